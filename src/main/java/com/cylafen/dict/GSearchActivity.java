/*
 * Online translation screen. maybeTranslate starts a TranslateTask that translates the query from
 * the configured language to the other one, stores the JSON in currentJsonString and posts
 * SEARCH_COMPLETE or SEARCH_UNCOMPLETE to soundMessageHandler. On the UI thread the handler parses
 * and shows the translation and dictionary text. The speak checkboxes build a speech URL and start
 * a SpeechTask, and the same handler restores them when the download ends. translateResult is
 * written by setOutputText and read by the source-speech button.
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

import com.cylafen.dict.common.Translate;
import com.cylafen.dict.model.TranslateResult;

import java.net.URLEncoder;
import java.util.ArrayList;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

/**
 * show and activity to search online, translating the word between the
 * configured language and the other one
 */
public class GSearchActivity extends SearchActivity implements
		View.OnClickListener {

	private static final int LANGUAGE_DIALOG_ID = 1;
	private static final int ABOUT_DIALOG_ID = 2;

	private static ArrayList<Integer> mWordIndices = null;
	private static byte[] mWordBuffer = null;
	private static int mWordCount = 0;
	
	/**
	 * Written by TranslateTask on its background thread before the completion message is sent, and
	 * read by the handler when that message arrives.
	 */
	protected String currentJsonString;
	
	TranslateResult translateResult;

	Translate translator = new Translate();

	@InjectView(R.id.dict_word)
	private TextView mDictWord;

	@InjectView(R.id.text_dict)
	private TextView mTextDict;

	@InjectView(R.id.scroll_view)
	private ScrollView mScrollView;

	@InjectView(R.id.btn_dict_tts_speak)
	CheckBox btn_dict_tts_speak;

	@InjectView(R.id.btn_translate_tts_speak)
	CheckBox btn_translate_tts_speak;
	
	@InjectView(R.id.dict_tts_loading)
	ProgressBar dict_tts_loading;
	
	@InjectView(R.id.translate_tts_loading)
	ProgressBar translate_tts_loading;	
	
	@InjectView(R.id.progress_bar)
	ProgressBar mProgressBar;

	@InjectView(R.id.translit_word)
	TextView tvTranslitWord;

	@InjectView(R.id.text_to)
	TextView tvTextTo;

	@InjectView(R.id.panel_dict)
	private LinearLayout mPanelDict;

	/**
	 * Gates maybeTranslate; nothing in this class sets it to false.
	 */
	private boolean mDoTranslate = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.gsearch, null);
	}

	/**
	 * callback after the view get created
	 * 
	 * set the onclick listener
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Injection must come before the listeners are set on the injected checkboxes.
		RoboGuice.getInjector(getActivity()).injectMembers(this);
		btn_translate_tts_speak.setOnClickListener(btnSpeakOnClickListener);
		btn_dict_tts_speak.setOnClickListener(btnSpeakOnClickListener);
		initSoundMessageHandler();
	}

	@Override
	public void onClick(View view) {
	}

	

	private void initSoundMessageHandler() {
		// The handler serves both sound-download results and search completion or failure.
		this.soundMessageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj.equals(SOUND_DOWNLOAD_COMPLETE)) {
					showSoundButton();
				} else if (msg.obj.equals(SOUND_DOWNLOAD_ERROR)) {
					showSoundButton();
				} else if(msg.obj.equals(SEARCH_COMPLETE)) {
					mProgressBar.setVisibility(View.INVISIBLE);
					Toast.makeText(getActivity(), getString(R.string.found_translation), Toast.LENGTH_SHORT).show();
					setOutputText(currentJsonString);
				} else if(msg.obj.equals(SEARCH_UNCOMPLETE)) {
					mProgressBar.setVisibility(View.INVISIBLE);
					Toast.makeText(getActivity(), getString(R.string.translation_failed), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * The old result is cleared first, so a failed parse leaves translateResult null; exceptions
	 * are swallowed and the output views are left unchanged.
	 */
	private void setOutputText(String result) {
		try {
			translateResult = null;
			translateResult = convertJsonStringToTranslateResultV3(result);
			if (translateResult != null) {			
				mScrollView.setVisibility(View.VISIBLE);
				tvTextTo.setText(translateResult.trans);
				mPanelDict.setVisibility(View.VISIBLE);
				mTextDict.setText(Html.fromHtml(translateResult.dictToString()));
			}
		} catch (Exception e) {

		}
	}

	/**
	 * called when back to the default condition
	 */
	private void showSoundButton() {
		btn_dict_tts_speak.setVisibility(View.VISIBLE);
		dict_tts_loading.setVisibility(View.GONE);
		btn_translate_tts_speak.setVisibility(View.VISIBLE);
		translate_tts_loading.setVisibility(View.GONE);
	}

	public void maybeTranslate(String q) {
		// A null or empty query is ignored; otherwise the previous output is hidden before the new
		// search starts.
		if (mDoTranslate && !TextUtils.isEmpty(q)) {
			mScrollView.setVisibility(View.GONE);
			doTranslate(q);
		}
	}

	private void doTranslate(String q) {
		// set the visibility
		btn_dict_tts_speak.setVisibility(View.VISIBLE);
		btn_translate_tts_speak.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);

		TranslateTask translateTask = new TranslateTask();
		translateTask.execute(q);
	}

	private View.OnClickListener btnSpeakOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Speech for the source uses the configured language and speech for the translation
			// uses the other one.
			String fromShortName = getConfigLang();
			String toShortName = Languages.getOtherShortName(getConfigLang());
			switch (v.getId()) {
			case R.id.btn_dict_tts_speak:
				try {
					// The source text comes from the last search's result; before any search
					// translateResult is null, the access throws and the error toast is shown.
					String url = String.format(GOOGLE_API_URL, fromShortName,
							URLEncoder.encode(translateResult.orign, "UTF-8"));
					// The button is swapped for its spinner until showSoundButton runs on the
					// handler's download message.
					btn_dict_tts_speak.setVisibility(View.GONE);
					dict_tts_loading.setVisibility(View.VISIBLE);
					new SpeechTask().execute(url);
				} catch (Exception e) {
					Toast.makeText(getActivity(),
							getString(R.string.play_sound_error),
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.btn_translate_tts_speak:
				try {
					// The translation's speech URL uses the text currently shown in tvTextTo.
					String url = String.format(GOOGLE_API_URL, toShortName,
							URLEncoder.encode(tvTextTo.getText().toString(),
									"UTF-8"));
					btn_translate_tts_speak.setVisibility(View.GONE);
					translate_tts_loading.setVisibility(View.VISIBLE);
					new SpeechTask().execute(url);
				} catch (Exception e) {
					Toast.makeText(getActivity(),
							getString(R.string.translation_failed),
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * async task to translate
	 * 
	 */
	private class TranslateTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// A null result is turned into an exception so the handler gets SEARCH_UNCOMPLETE; on
			// success currentJsonString is set before the message is sent, so the handler reads
			// the new JSON.
			String result = "";
			try {
				String from = getConfigLang();
				String to = Languages.getOtherShortName(from);
				String q = params[0];
				result = translator.translate(q, from, to);
				if(result == null) {
					throw new Exception(getString(R.string.translation_failed));
				}
				Message msg = Message.obtain();
				msg.obj = SEARCH_COMPLETE;
				currentJsonString = result;
			    soundMessageHandler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = Message.obtain();
				msg.obj = SEARCH_UNCOMPLETE;
				soundMessageHandler.sendMessage(msg);
			}

			return result;
		}

	}
	
	private int TRANSLATE_TYPE = 1;


}
