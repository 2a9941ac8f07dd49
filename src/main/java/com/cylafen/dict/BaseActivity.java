/*
 * Shared base fragment for the dictionary screens. It holds message tags, preference keys and
 * table names, and picks the word table and speech URLs from the application's configured
 * language. It also stores the last search in the default shared preferences. The static converter
 * turns a nested-array translation response into a TranslateResult, reading each section from
 * fixed array positions and tolerating missing parts. SpeechTask streams a URL into a MediaPlayer
 * off the UI thread and reports the outcome by posting SOUND_DOWNLOAD_COMPLETE or
 * SOUND_DOWNLOAD_ERROR to soundMessageHandler, which must be assigned before a task runs.
 */
package com.cylafen.dict;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cylafen.dict.model.Dict;
import com.cylafen.dict.model.TranslateResult;
import com.cylafen.dict.model.WordService;
import com.kyview.AdViewLayout;

import java.net.URLEncoder;

import org.json.JSONArray;

import roboguice.fragment.RoboFragment;

public class BaseActivity extends RoboFragment {

	/*ACTIONS
	 * */

	static String PROGRESS_START = "PROGRESS_START";
	static String PROGRESS_END = "PROGRESS_END";
	static String UPDATE_UI = "UPDATE_UI";
	static String SEARCH_COMPLETE = "SEARCH_COMPLETE";
	public static String SEARCH_DICT_COMPLETE = "SEARCH_DICT_COMPLETE";
	static String SEARCH_UNCOMPLETE = "SEARCH_UNCOMPLETE";
	static String DB_INSTALL_COMLETE = "DB_INSTALL_COMPLETE";
	static String DETAIL_MODEL_ID = "DETAIL_MODEL_ID";
	/**
	 * SpeechTask sends these as Message.obj, and the handler matches them with equals(), so the
	 * two strings only need to stay distinct.
	 */
	static String SOUND_DOWNLOAD_COMPLETE = "SOUND_DOWNLOAD_COMPLETE";
	static String SOUND_DOWNLOAD_ERROR = "SOUND_DOWNLOAD_ERROR";

	/**
	 * Format template with two %s slots: first the language short name, then the URL-encoded text
	 * to speak.
	 */
	public static String GOOGLE_API_URL = "http://translate.google.cn/translate_tts?ie=UTF-8&&tl=%s&&q=%s&&total=1&idx=0&client=t";

	/**
	 * initWordService chooses the first table when the configured language is LANG_FROM and the
	 * second table otherwise.
	 */
	public static String WORD_TABLE_NAME = "words";
	public static String WORD_TABLE_NAME_2 = "words2";

	static final String LAST_SEARCH = "last_search";
	static final int ITEM_TXT_LENGTH = 50;
	static final String JSON_STRING = "json-string";
	static final String FROM = "from";
	static final String TO = "to";

	WordService wordService;
	
	public MediaPlayer mediaPlayer;
	public Handler soundMessageHandler;

	/**
	 * These codes are instance fields rather than constants, so each fragment carries its own
	 * copy; I_NULL (-1) lies outside the 0 to 4 range of the others.
	 */
	public int I_LOCAL = 0;
	public int I_BING = 1;
	public int I_GOOGLE = 2;
	public int I_FAV = 3;
	public int I_WORDREF = 4;
	public int I_NULL = -1;

	/**
	 * Masks the size bits of screenLayout and compares them with LARGE. Android numbers the size
	 * constants in increasing order, so both large and extra-large screens count as tablets.
	 */
	public boolean isTablet(){
		 return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
		          >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * The host activity's layout must contain adLayout; each call adds another AdViewLayout child
	 * rather than replacing an earlier one.
	 */
	public void initAdLayout(){
		RelativeLayout adLayout = (RelativeLayout)getActivity().findViewById(R.id.adLayout);		
		AdViewLayout adViewLayout = new AdViewLayout(getActivity(), "YOUR_ADVIEW_KEY");
		
		adLayout.addView(adViewLayout);
		adLayout.invalidate();
	}

	/**
	 * commit() writes synchronously, and getLastSearch reads the value back under the same key.
	 */
	public void setLastSearch(String text){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(LAST_SEARCH, text);
		editor.commit();
	}


	/**
	 * Speaks in the configured language; getPlayToUrl below formats the same word with the other
	 * language from Languages.
	 */
	public String getPlayUrl(String word){
		return String.format(GOOGLE_API_URL, getConfigLang(),
				URLEncoder.encode(word));
	}
	
	public String getPlayToUrl(String word){
		return String.format(GOOGLE_API_URL, Languages.getOtherShortName(getConfigLang()),
				URLEncoder.encode(word));		
	}

	public void updateButton(Button button, Languages.Language language, boolean translate){
		language.configureButton(getActivity(), button);
	}
	
	/**
	 * A lang that matches neither short name leaves the button's background unchanged.
	 */
	public void updateButton(Button button, String lang){
		if(lang.equals(Languages.Language.LANG_FROM.getShortName())){
			button.setBackgroundResource(R.drawable.flag_from);
		}else if(lang.equals(Languages.Language.LANG_TO.getShortName())){
			button.setBackgroundResource(R.drawable.flag_to);
		}
	}

	/**
	 * Returns an empty string until setLastSearch has stored something.
	 */
	public String getLastSearch(){
		return PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(LAST_SEARCH, "");
	}


	/**
	 * The fragment must be attached and the application context must be a DictApplication, or the
	 * cast fails.
	 */
	protected String getConfigLang(){
		DictApplication app = (DictApplication) getActivity().getApplicationContext();
		return app.getConfigLang();
	}
	
	
	/**
	 * Must run while the fragment is attached. A later change of configured language takes effect
	 * only when this is called again, because wordService is replaced rather than updated.
	 */
	public void initWordService(){
		if(getConfigLang().equals(Languages.Language.LANG_FROM.getShortName())){
			wordService = new WordService(getActivity(), WORD_TABLE_NAME);
		}else{
			wordService = new WordService(getActivity(), WORD_TABLE_NAME_2);
		}
	}
	
	/**
	 * parse json string to Traslate Result
	 */
	public static TranslateResult convertJsonStringToTranslateResultV3(final String result){
		// Created before parsing, so any failure still returns a non-null, partly filled result.
		TranslateResult translateResult = new TranslateResult();
		try {
			JSONArray root = new JSONArray(result);
			// Element 0 holds the sentence pairs; its first row is translation then original text,
			// which some rows give at index 3 instead, with nulls between.
			JSONArray root_0 = root.getJSONArray(0);

			JSONArray root_0_0 = root_0.getJSONArray(0);
			//["北京",null,null,"Beijing"],
			translateResult.trans = root_0_0.getString(0);
			translateResult.orign = root_0_0.isNull(1) ? root_0_0.optString(3, null) : root_0_0.getString(1);
			//[null,null,"Běijīng"]
			if(root_0.length() >= 2){
				JSONArray root_0_1 = root_0.getJSONArray(1);
				try{
					translateResult.phonetic = root_0_1.getString(2); //拼音
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					translateResult.phonetic2 = root_0_1.getString(3);//音标
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			// Dictionary entries live at root[1]. A missing or null element throws inside this
			// block and leaves dicts empty without stopping the later sections.
			try{
				JSONArray dicts = root.getJSONArray(1);

				if(dicts!=null){
					for(int i=0; i<dicts.length(); i++){
						JSONArray dict = dicts.getJSONArray(i);
						Dict d = new Dict();
						d.pos = dict.getString(0);//noun/adj...
						StringBuffer sbTerms = new StringBuffer();
						// Term lists are read only from rows with at least four items; shorter
						// rows get an empty terms string. Example: terms
						// [["butterflies",…],["moths",…]] become "butterflies, moths", with no
						// separator after the last term.
						if(dict.length() >= 4){
							JSONArray terms = dict.getJSONArray(2);

							for(int j=0; j<terms.length(); j++){
								StringBuffer sb = new StringBuffer();

								JSONArray term = terms.getJSONArray(j); 
								String txt_rel = term.getString(0);//"butterflies",
								sb.append(txt_rel);

								if(j < terms.length()-1){
									sb.append(", ");
								}

								sbTerms.append(sb.toString());
							}
						}
						d.terms = sbTerms.toString();
						translateResult.dicts.add(d);
					}	
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			//definitions 包含英文解释, optional like the dictionary entries
			JSONArray dictions = root.optJSONArray(12);
			// This loop has no try block of its own. A malformed definition row jumps to the outer
			// catch, which leaves definitions unset and skips the example sentences.
			StringBuffer sb = new StringBuffer();
			for(int i=0; dictions != null && i<dictions.length();i++){

				JSONArray dictionArr = dictions.getJSONArray(i);

				String pos = dictionArr.getString(0);
				sb.append("<strong>");
				sb.append(pos);
				sb.append("</strong>");
				sb.append("<br />");

				JSONArray defs = dictionArr.getJSONArray(1);

				for(int j=0; j< defs.length(); j++){
					JSONArray def = defs.getJSONArray(j);
					sb.append(def.getString(0));
					sb.append("<br />");
					// A third item is appended in gray after the definition, and every definition
					// ends with a blank line. Example: ["a city","x","the city of Beijing"] yields
					// "a city", a break, the gray example, then two breaks.
					if(def.length() >= 3){
						sb.append("<font color='#666666'>");
						sb.append(def.getString(2));
						sb.append("</font>");
					}
					sb.append("<br />");
					sb.append("<br />");
				}
			}

			translateResult.definitions = sb.toString();


			try{
				//例句
				JSONArray sentArr = root.getJSONArray(13);
				// Sentences sit one level deeper, at root[13][0]. Only the first five are kept,
				// both in the HTML string and in sentenceArr.
				sentArr = sentArr.getJSONArray(0);
				
				StringBuffer sbExampleBuffer = new StringBuffer();
				for(int i=0; i< (sentArr.length()>5?5:sentArr.length()) ; i++){
					JSONArray sent = sentArr.getJSONArray(i);

					String s_sent = sent.getString(0);
					sbExampleBuffer.append(s_sent);
					translateResult.sentenceArr.add(s_sent);
					sbExampleBuffer.append("<br />");
					sbExampleBuffer.append("<br />");
				}
				String sentences = sbExampleBuffer.toString();
				// Wraps the bold markup from the response in a dark font tag so that the matched
				// word stands out.
				sentences = sentences.replace("<b>", "<b><font color='#333333'>");
				sentences = sentences.replace("</b>", "</font></b>");
				translateResult.sentences =  sentences;
			}catch(Exception e){
				e.printStackTrace();
			}

			return translateResult;
		}catch(Exception e){
			e.printStackTrace();
		}
		return translateResult;
	}


	/**
	 * Shares the fragment's mediaPlayer field, so starting a new task replaces the reference to
	 * any earlier player; each player is released once it has played or failed.
	 */
	class SpeechTask extends AsyncTask<String, String, String> {

		/**
		 * prepare() blocks until the stream is buffered, which is why it runs here off the UI
		 * thread. Playback continues after this returns, and the completion listener frees the
		 * player. Messages sent from this thread are handled on the thread that created
		 * soundMessageHandler.
		 */
		@Override
		protected String doInBackground(String... params) {
			//音效播放
			mediaPlayer = new MediaPlayer();
			try
			{
				mediaPlayer.setDataSource(params[0]);
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mediaPlayer.prepare();
				mediaPlayer.start();

				Message msg = Message.obtain();
				msg.obj = SOUND_DOWNLOAD_COMPLETE;
				soundMessageHandler.sendMessage(msg);

			} catch (Exception e) {
				// Frees the failed player before reporting the error so that it keeps no native
				// resources.
				mediaPlayer.release();
				Message msg = Message.obtain();
				msg.obj = SOUND_DOWNLOAD_ERROR;
				soundMessageHandler.sendMessage(msg);
			}
			return null;
		}

	}

}
