/*
 * Fragment that shows a remote translation and dictionary entry for a keyword and can speak either
 * the keyword or its translation. doTranslate starts two AsyncTasks that call msTranslate off the
 * UI thread and update the views in onPostExecute; the dictionary result is first stripped of its
 * script wrapper and URL-decoded. Each speak button builds a speech URL from the configured
 * language or its counterpart, swaps itself for a spinner and starts a SpeechTask. The Handler set
 * up in onViewCreated restores all the buttons when the task posts its completion or error tag.
 */
package com.cylafen.dict;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylafen.service.MSTranslate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class BingActivity extends SearchActivity {

	
	@InjectView(R.id.btn_translate_tts_speak)
	CheckBox btn_translate_tts_speak;
	@InjectView(R.id.translate_tts_loading)
	ProgressBar translate_tts_loading;
	
	@InjectView(R.id.dict_tts_loading)
	ProgressBar dict_tts_loading;
	@InjectView(R.id.btn_dict_tts_speak)
	CheckBox btn_dict_tts_speak;
	
	@InjectView(R.id.scroll_view)
	private ScrollView mScrollView;
	
	@InjectView(R.id.text_dict)
	private TextView mTextDict;
	@InjectView(R.id.dict_word)
	private TextView mDictWord;
	@InjectView(R.id.panel_dict)
	private LinearLayout mPanelDict;
	@InjectView(R.id.progress_bar)
	ProgressBar mProgressBar;
	@InjectView(R.id.translit_word)
	TextView tvTranslitWord;
	@InjectView(R.id.text_to)
	TextView tvTextTo;
	
	String example;
	private boolean mDoTranslate = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.gsearch, null);
	}	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Injection runs here, after the view exists, because the InjectView fields are looked up
		// in the fragment's view; the listener setup below depends on it.
		RoboGuice.getInjector(getActivity()).injectMembers(this);
		btn_translate_tts_speak.setOnClickListener(btnSpeakOnClickListener);
		btn_dict_tts_speak.setOnClickListener(btnSpeakOnClickListener);
		initSoundMessageHandler();
		// The scroll view stays hidden until translateTask returns a non-empty translation.
		mScrollView.setVisibility(View.GONE);
	}
	
	

	private void initSoundMessageHandler(){
		// The handler is created on the UI thread, so messages sent from SpeechTask's background
		// thread are handled here and may touch views.
		soundMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Both outcomes restore the buttons in the same way; the error case shows nothing
				// extra.
				if(msg.obj.equals(SOUND_DOWNLOAD_COMPLETE)){
					showSoundButton();
				}else if(msg.obj.equals(SOUND_DOWNLOAD_ERROR)){
					showSoundButton();
				}
			}
		};
	}
	
	final MSTranslate msTranslate = new MSTranslate();
	
	/**
	 * Each call builds fresh tasks, because an AsyncTask can execute only once. Both tasks read
	 * the configured language in the background and translate into its counterpart from Languages.
	 */
	public void doTranslate(final String keyword){
		btn_dict_tts_speak.setVisibility(View.VISIBLE);
		btn_translate_tts_speak.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		
		AsyncTask<String, String, String> dictTask = new AsyncTask<String, String, String>(){
			private String source;
			
			@Override
			protected void onPreExecute() {
				mProgressBar.setVisibility(View.VISIBLE);
				mPanelDict.setVisibility(View.GONE);
			};
			
			@Override
			protected void onPostExecute(String result) {
				mProgressBar.setVisibility(View.GONE);
				// A failed lookup returns an empty string, or null from decodeExample; either one
				// hides the dictionary panel.
				if(!TextUtils.isEmpty(result)){
					mDictWord.setText(source);
					mPanelDict.setVisibility(View.VISIBLE);
					mTextDict.setText(Html.fromHtml(result));
				}else {
					mPanelDict.setVisibility(View.GONE);
				}
			}
			
			@Override
			protected String doInBackground(String... params) {
				String from = getConfigLang();
				String to = Languages.getOtherShortName(from);
				
				String example = "";
				try{
					source = params[0];
					example = msTranslate.getDictionary(params[0], from, to);
					
					example = decodeExample(example);
				}catch(Exception e){
					e.printStackTrace();
				}
				return example;
			}
		};
		
		AsyncTask<String, String, String> translateTask = new AsyncTask<String, String, String>(){
			
			@Override
			protected void onPreExecute() {
				mProgressBar.setVisibility(View.VISIBLE);
			};
			
			@Override
			protected void onPostExecute(String result) {
				mProgressBar.setVisibility(View.GONE);
				// On failure the old translation text is cleared, so a later speak request does
				// not reuse it.
				if(!TextUtils.isEmpty(result)){
					mScrollView.setVisibility(View.VISIBLE);
					tvTextTo.setVisibility(View.VISIBLE);
					tvTextTo.setText(result);
				}else {
					tvTextTo.setVisibility(View.GONE);
					tvTextTo.setText("");
				}
			}
			
			@Override
			protected String doInBackground(String... params) {
				String from = getConfigLang();
				String to = Languages.getOtherShortName(from);
				
				String translate = "";
				try{
					translate = msTranslate.translate(params[0], from, to);
				}catch(Exception e){
					e.printStackTrace();
				}
				return translate;
			}
		};

		translateTask.execute(keyword);
		dictTask.execute(keyword);
	}
	
	private View.OnClickListener btnSpeakOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//配置语言
			//原语言
			String fromShortName = getConfigLang();
			String toShortName = Languages.getOtherShortName(getConfigLang());
			String url = "";
			switch (v.getId()) {
			case R.id.btn_dict_tts_speak:
				try{
					// The dictionary headword is spoken in the configured language. The button
					// stays hidden until the handler receives SpeechTask's outcome.
					url = String.format(GOOGLE_API_URL, fromShortName,
							URLEncoder.encode(mDictWord.getText().toString(), "UTF-8"));
					btn_dict_tts_speak.setVisibility(View.GONE);
					dict_tts_loading.setVisibility(View.VISIBLE);
					new SpeechTask().execute(url);
				}catch(Exception ex){
					Toast.makeText(getActivity(), getString(R.string.play_sound_error), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.btn_translate_tts_speak:
				try{
					// The translation is spoken in the other language, the reverse of the
					// dictionary button.
					url = String.format(GOOGLE_API_URL, toShortName,
							URLEncoder.encode(tvTextTo.getText().toString(), "UTF-8" ));
					btn_translate_tts_speak.setVisibility(View.GONE);
					translate_tts_loading.setVisibility(View.VISIBLE);
					new SpeechTask().execute(url);
				}catch(Exception e){
					Toast.makeText(getActivity(), getString(R.string.translation_failed), Toast.LENGTH_LONG).show();
				}
			default:
				break;
			}
			
			
		}
	};

	/**
	 * Restores both button and spinner pairs, whichever button started playback.
	 */
	private void showSoundButton(){
		btn_dict_tts_speak.setVisibility(View.VISIBLE);
		dict_tts_loading.setVisibility(View.GONE);
		btn_translate_tts_speak.setVisibility(View.VISIBLE);
		translate_tts_loading.setVisibility(View.GONE);
	}
	
	/**
	 * Removes the callback wrapper and then URL-decodes the rest. Example:
	 * onDictComplete(decodeURIComponent("a%20b")); becomes a%20b and then "a b". Each replace
	 * removes every occurrence, and an unsupported encoding makes the method return null.
	 */
	private String decodeExample(final String example){
		String s1 = null;
		
		String s = example.replace("onDictComplete", "").replace("(decodeURIComponent(\"", "").replace("\"));", "");
		try {
			s1 = URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s1;
	}
}
