/*
 * Shows one dictionary entry, loaded by the id in the hosting activity's intent, with buttons to
 * go back, add it to favourites and play sound for the source and translated text, plus an
 * optional example panel. onCreateView loads the word and onViewCreated injects the views, fills
 * the text and wires the listeners. Example loading runs an ExampleTask that translates the source
 * text in the background and shows the returned sentences. A checkbox saved under K_EXAMPLE
 * switches examples on or off. exampleList and indexExample are shared by the prev/next listener
 * and fillExampleTextView.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylafen.dict.common.Translate;
import com.cylafen.dict.model.Example;
import com.cylafen.dict.model.TranslateResult;
import com.cylafen.dict.model.WordModel;
import com.cylafen.utils.Config;

import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

/**
 * detail view
 */
public class DetailFragment extends BaseActivity {

	/**
	 * Entry shown by this screen, looked up in onCreateView by the intent's id; it may be null, so
	 * the text views are filled only when it was found.
	 */
	WordModel detailWord;

	@InjectView(R.id.tvLangFrom)
	TextView tvLangFrom;

	@InjectView(R.id.tvLangTo)
	TextView tvLangTo;

	@InjectView(R.id.tvSynonym)
	TextView tvSynonym;

	@InjectView(R.id.btnBack)
	Button btnBack;

	@InjectView(R.id.btnStar)
	Button btnStar;

	@InjectView(R.id.btnSound)
	Button btnSound;

	@InjectView(R.id.btnSoundTo)
	Button btnSoundTo;

	@InjectView(R.id.progressSound)
	ProgressBar progressSound;

	@InjectView(R.id.tvExample)
	TextView tvExample;

	@InjectView(R.id.pbExample)
	ProgressBar pbExample;

	@InjectView(R.id.tvPageNo)
	TextView tvPageNo;

	@InjectView(R.id.layoutExample)
	RelativeLayout layoutExample;

	@InjectView(R.id.btnPrev)
	ImageButton btnPrev;

	@InjectView(R.id.btnNext)
	ImageButton btnNext;

	@InjectView(R.id.cbExample)
	CheckBox cbExample;

	/**
	 * Examples paged by the prev/next buttons; indexExample is the shown position, kept within 0
	 * to size-1 by the navigation listener.
	 */
	List<Example> exampleList;

	int indexExample = 0;

	Config config;

	static final String CONFIG_LANG = "CONFIG_LANG";

	/**
	 * Preference key under which the show-examples checkbox state is saved; the default when
	 * nothing was saved is true.
	 */
	int configShowExample = 1;

	private static String K_EXAMPLE = "k_example";

	private static String EXAMPLE_ERROR = "example_error";

	private static String EXAMPLE_COMPLETE = "example_complete";

	Handler exampleHandler;

	View mRoot;

	/**
	 * moves to the previous or next example
	 */
	private View.OnClickListener btnExampleNavOnClickListener = new View.OnClickListener() {

		// Each step is bounds-checked, e.g. with 3 examples at index 2, Next does nothing and Prev
		// at index 0 does nothing.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnPrev:
				if (indexExample > 0) {
					indexExample--;
					fillExampleTextView();
				}
				break;
			case R.id.btnNext:
				if (indexExample < exampleList.size() - 1) {
					indexExample++;
					fillExampleTextView();
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Injection must run before any @InjectView field below is touched.
		RoboGuice.getInjector(getActivity()).injectMembers(this);

		progressSound.setVisibility(View.INVISIBLE);

		// Download results come in on the inherited handler and are identified by msg.obj; the
		// spinner is hidden on both outcomes, and an error also shows a toast.
		soundMessageHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.obj.equals(SOUND_DOWNLOAD_COMPLETE)) {
					progressSound.setVisibility(View.INVISIBLE);
				} else if (msg.obj.equals(SOUND_DOWNLOAD_ERROR)) {
					progressSound.setVisibility(View.INVISIBLE);
					Toast.makeText(getActivity(),
							getString(R.string.play_sound_error),
							Toast.LENGTH_LONG).show();
				}
			}
		};

		// The example spinner stays hidden until an example load begins.
		pbExample.setVisibility(View.GONE);
		pbExample.setIndeterminate(false);
		if (detailWord != null) {
			tvLangFrom.setText(detailWord.langFrom);
			tvLangTo.setText(detailWord.langTo);
			// The synonym view keeps its layout text when the entry has no synonym.
			if (!TextUtils.isEmpty(detailWord.synonym)) {
				tvSynonym.setText(detailWord.synonym);
			}
		}

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}

		});

		btnStar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Adds the entry by its id; the success toast is shown whatever the service does.
				wordService.addToFav(detailWord.id);
				Toast.makeText(getActivity(), R.string.success_add_to_fav,
						Toast.LENGTH_SHORT).show();
			}

		});
		btnSound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// A failure while building the URL is shown as a toast, and the progress bar
					// is only shown once a URL was built.
					String url = getPlayUrl(detailWord.langFrom);
					progressSound.setVisibility(View.VISIBLE);
					new SpeechTask().execute(url);
				} catch (Exception e) {
					Toast.makeText(getActivity(),
							getString(R.string.play_sound_error),
							Toast.LENGTH_LONG).show();
				}
			}

		});

		btnSoundTo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Builds the playback URL from the translated text and starts the download, with
				// the spinner shown until the handler hears back.
				String url = getPlayToUrl(detailWord.langTo);
				progressSound.setVisibility(View.VISIBLE);
				new SpeechTask().execute(url);
			}

		});

		initAdLayout();

		/*
		 * fill examlple load the example and show them
		 */
		exampleHandler = new Handler() {

			// On EXAMPLE_COMPLETE a null or empty list hides the panel with a toast; otherwise the
			// panel is shown and the current example is rendered.
			public void handleMessage(Message msg) {
				if (msg.obj.equals(EXAMPLE_COMPLETE)) {
					pbExample.setVisibility(View.GONE);
					pbExample.setIndeterminate(false);
					if (exampleList == null || exampleList.size() == 0) {
						Toast.makeText(getActivity(),
								getString(R.string.example_error),
								Toast.LENGTH_SHORT).show();
						layoutExample.setVisibility(View.GONE);
					} else {
						layoutExample.setVisibility(View.VISIBLE);
						fillExampleTextView();
					}
				}

			}

		};

		btnNext.setOnClickListener(btnExampleNavOnClickListener);
		btnPrev.setOnClickListener(btnExampleNavOnClickListener);

		// The panel stays hidden until results arrive; the saved flag decides whether a load
		// starts at once.
		config = Config.getConfig();
		layoutExample.setVisibility(View.GONE);
		boolean showExample = config.getCon(getActivity(), K_EXAMPLE, true);
		if (showExample) {
			pbExample.setVisibility(View.VISIBLE);
			pbExample.setIndeterminate(true);
			cbExample.setChecked(true);
			new ExampleTask().execute();
		} else {
			cbExample.setChecked(false);
		}

		cbExample.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking saves true and reloads; unchecking hides the panel, saves false and
				// resets indexExample to 0 so a later load starts at the first example.
				if (isChecked) {
					pbExample.setVisibility(View.VISIBLE);
					pbExample.setIndeterminate(true);
					config.setCon(getActivity(), K_EXAMPLE, true);
					new ExampleTask().execute();
				} else {
					layoutExample.setVisibility(View.GONE);
					config.setCon(getActivity(), K_EXAMPLE, false);
					indexExample = 0;
				}
			}

		});

		// Nothing else in this class changes the visibility of the navigation buttons.
		btnNext.setVisibility(View.GONE);
		btnPrev.setVisibility(View.GONE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.detail_fragment, null);
		// The id defaults to 0 when the extra is absent; initWordService must run before getById
		// uses the service.
		int id = getActivity().getIntent().getIntExtra(DETAIL_MODEL_ID, 0);
		initWordService();
		detailWord = wordService.getById(id);

		return mRoot;
	}

	/**
	 * Renders exampleList[indexExample] as HTML with a 1-based page label, e.g. index 1 of 4
	 * examples shows "2/4"; does nothing on a null or empty list.
	 */
	private void fillExampleTextView() {
		if (exampleList != null && exampleList.size() > 0) {
			Example e = exampleList.get(indexExample);
			tvExample.setText(Html.fromHtml(e.toString()));
			tvPageNo.setText(new StringBuilder().append(indexExample + 1)
					.append("/").append(exampleList.size()).toString());
		}
	}

	private class ExampleTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			pbExample.setVisibility(View.GONE);
			pbExample.setIndeterminate(false);
			TranslateResult t = DetailFragment
					.convertJsonStringToTranslateResultV3(result);
			if (t != null) {
				tvExample.setText(Html.fromHtml(t.sentences));
				if (!TextUtils.isEmpty(t.sentences)) {
					layoutExample.setVisibility(View.VISIBLE);
				} else {
					layoutExample.setVisibility(View.GONE);
				}
			}

			super.onPostExecute(result);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... params) {
			// Translates the source text from the configured language to the other one; any
			// failure is printed and "" is returned to onPostExecute.
			DictApplication app = (DictApplication) getActivity()
					.getApplicationContext();
			Translate translate = new Translate();
			String result = "";
			try {
				result = translate.translate(
						detailWord.langFrom,
						app.getConfigLang(),
						Languages.getOtherShortName(app.getConfigLang()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

	}

}
