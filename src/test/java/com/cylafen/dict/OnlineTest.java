/*
 * Exercises the features that fetch over HTTP: detail examples, the Google and Microsoft tabs,
 * speech playback, ExampleService, MSTranslate and the Google JSON parser. Requests reach
 * StubServer through the JVM's HTTP proxy. offline points that proxy at port 1 so requests fail,
 * and restores the port afterwards. Tests wait on the main looper with waitFor, because results
 * arrive from background threads and AsyncTasks. Media and audio playback are watched through
 * Robolectric's ShadowMediaPlayer and ShadowAudioTrack.
 */
package com.cylafen.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.cylafen.dict.model.Example;
import com.cylafen.dict.model.ExampleService;
import com.cylafen.dict.model.TranslateResult;
import com.cylafen.service.MSTranslate;
import com.cylafen.utils.Config;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** The jobs that fetch from the online translators, here the stand-in server. */
public class OnlineTest extends AppTestBase {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Like Runnable, but it may throw checked exceptions, so a lambda can call waitFor and the
	 * app's throwing methods.
	 */
	interface Step {
		void run() throws Exception;
	}

	/** Runs the step as if the servers were down: the proxy points at a closed port. */
	private static void offline(Step step) throws Exception {
		// A proxy port must already be set, because System.setProperty throws on a null value when
		// the finally block restores it. Restoring in finally keeps later steps and tests on the
		// server even when an assertion fails.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			step.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Selects a tab and searches the text with the search button. */
	private static View searchOnTab(TabActivity activity, int tab, int tabId, String text) {
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		((EditText) activity.findViewById(R.id.edtSearch)).setText(text);
		// The button searches on the current tab, so the tab must be selected before the click.
		activity.findViewById(R.id.btnSearch).performClick();
		return activity.findViewById(tabId);
	}

	@Test
	public void detailShowsExamplesWhileTheBoxIsChecked() throws Exception {
		// Examples are shown by default, because k_example is read with true as its default.
		DetailActivity detail = openDetail("Haus");
		View examples = detail.findViewById(R.id.layoutExample);
		waitFor(() -> examples.getVisibility() == View.VISIBLE);
		// Each example is followed by a blank line, so two examples give four newlines.
		assertEquals("Das Haus ist alt.\n\nIch sehe ein kleines Haus im Garten.\n\n", text(examples.getRootView(), R.id.tvExample));

		((CheckBox) detail.findViewById(R.id.cbExample)).setChecked(false);
		assertEquals(View.GONE, examples.getVisibility());
		// Unchecking the box both hides the examples and stores false under k_example. A new
		// detail screen reads that switch, starts unchecked and never shows them.
		assertFalse(Config.getConfig().getCon(detail, "k_example", true));
		DetailActivity again = openDetail("Haus");
		assertFalse(((CheckBox) again.findViewById(R.id.cbExample)).isChecked());
		assertEquals(View.GONE, again.findViewById(R.id.layoutExample).getVisibility());
	}

	@Test
	public void googleTabShowsTranslationAndDictionary() throws Exception {
		TabActivity activity = startApp();
		int asked = StubServer.requests.size();
		// Searching empty text sends no request, since the server's request count is unchanged,
		// and leaves the result hidden.
		View tab = searchOnTab(activity, 1, R.id.tab_2, "");
		assertEquals(View.GONE, tab.findViewById(R.id.scroll_view).getVisibility());
		assertEquals(asked, StubServer.requests.size());

		searchOnTab(activity, 1, R.id.tab_2, "Hund");
		waitFor(() -> tab.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
		assertEquals("dog", text(tab, R.id.text_to));
		// The dictionary shows a part-of-speech line, then its terms on the next line.
		assertEquals("noun\ndog\n", text(tab, R.id.text_dict));
		assertEquals(activity.getString(R.string.found_translation), ShadowToast.getTextOfLatestToast());

		offline(() -> {
			searchOnTab(activity, 1, R.id.tab_2, "Katze");
			// A failed request ends with the progress bar INVISIBLE here, where the other tab uses
			// GONE, and a failure toast.
			waitFor(() -> tab.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE);
			assertEquals(activity.getString(R.string.translation_failed), ShadowToast.getTextOfLatestToast());
		});
	}

	@Test
	public void bingTabShowsTranslationAndDictionaryEntry() throws Exception {
		TabActivity activity = startApp();
		View tab = searchOnTab(activity, 2, R.id.tab_3, "Katze");
		// Both the dictionary panel and the translation become visible, possibly at different
		// times, so the test waits for the two together.
		waitFor(() -> tab.findViewById(R.id.panel_dict).getVisibility() == View.VISIBLE
				&& tab.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
		assertEquals("cat", text(tab, R.id.text_to));
		assertEquals("Katze", text(tab, R.id.dict_word));
		assertEquals("Katze noun: cat", text(tab, R.id.text_dict).trim());

		// a second search that fails leaves no earlier translation behind
		offline(() -> {
			searchOnTab(activity, 2, R.id.tab_3, "Hund");
			waitFor(() -> tab.findViewById(R.id.panel_dict).getVisibility() == View.GONE
					&& tab.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
			waitFor(() -> text(tab, R.id.text_to).isEmpty());
		});
	}

	@Test
	public void speakButtonsPlayTheSpeechAndComeBack() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Players are collected in creation order: the first plays the German word, the second
		// plays its translation.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		String haus = String.format(BaseActivity.GOOGLE_API_URL, "de", "Haus");
		// Only registered URLs can play. Each is given a duration of 1000 ms and no preparation
		// delay, so an unregistered URL, like the translation's here, makes its player fail.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(haus), new ShadowMediaPlayer.MediaInfo(1000, 0));
		DetailActivity detail = openDetail("Haus");
		View progress = detail.findViewById(R.id.progressSound);
		detail.findViewById(R.id.btnSound).performClick();
		// The progress view hides once playback of "Haus" has started.
		waitFor(() -> progress.getVisibility() == View.INVISIBLE);
		assertEquals(DataSource.toDataSource(haus), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// no speech for the translation: the player fails and says so
		detail.findViewById(R.id.btnSoundTo).performClick();
		waitFor(() -> detail.getString(R.string.play_sound_error).equals(ShadowToast.getTextOfLatestToast()));
		// each player is released once it failed or played to its end
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
		// Two seconds pass the 1000 ms duration, so the first player completes and is released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

		// The tabs speak the translation in "en", so "dog" and "cat" are registered for playback.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(String.format(BaseActivity.GOOGLE_API_URL, "en", "dog")),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(String.format(BaseActivity.GOOGLE_API_URL, "en", "cat")),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		TabActivity activity = startApp();
		// Each pair gives a tab index and its view id: "Hund" is searched on the Google tab and
		// "Katze" on the Microsoft tab.
		int[][] tabs = { { 1, R.id.tab_2 }, { 2, R.id.tab_3 } };
		String[] words = { "Hund", "Katze" };
		for (int i = 0; i < tabs.length; i++) {
			View tab = searchOnTab(activity, tabs[i][0], tabs[i][1], words[i]);
			waitFor(() -> tab.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
			// The count before the click gives the index of the player this click creates.
			int played = players.size();
			View speak = tab.findViewById(R.id.btn_translate_tts_speak);
			speak.performClick();
			// The speak button hides at once on the click. It comes back only when the loading
			// view is gone and playback has begun.
			assertEquals(View.GONE, speak.getVisibility());
			waitFor(() -> speak.getVisibility() == View.VISIBLE
					&& tab.findViewById(R.id.translate_tts_loading).getVisibility() == View.GONE);
			assertEquals(ShadowMediaPlayer.State.STARTED, players.get(played).getState());
		}
	}

	@Test
	public void exampleServiceGivesSentencesWithTranslations() {
		// The result depends only on StubServer's answer for "Hund": two sentences, each with its
		// translation.
		List<Example> examples = new ExampleService().getExampleAPI("Hund", "de", "en", null);
		assertEquals(2, examples.size());
		assertEquals("Der <b>Hund</b> spielt im Garten.", examples.get(0).sentence);
		assertEquals("The <b>dog</b> spielt in the garden.", examples.get(0).translate);
		assertEquals("Der <b>Hund</b> ist mein Freund.", examples.get(1).sentence);
		assertEquals("The <b>dog</b> is my friend.", examples.get(1).translate);
	}

	@Test
	public void textToSpeechPlaysTheFetchedSpeech() throws Exception {
		String url = MSTranslate.getTTSUrl("Haus", "de");
		// Only the start and the end of the speech URL are fixed.
		assertTrue(url, url.startsWith("http://api.microsofttranslator.com/v2/Http.svc/Speak?"));
		assertTrue(url, url.endsWith("&text=Haus&language=de"));
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.writeBytes(data));
		// The path from "/v2/" on is sent to StubServer directly. For example,
		// "…/v2/Http.svc/Speak?…&text=Haus&language=de" keeps everything after the host.
		MSTranslate.doTextToSpeech(StubServer.url(url.substring(url.indexOf("/v2/"))));
		// a 44-byte WAV header and 800 samples a letter, played from byte 126
		assertEquals(44 + 4 * 800 - 126, played.size());
	}

	@Test
	public void translationJsonIsReadFieldByField() {
		// Element 0 holds [translation, original] pairs, and element 12 is the empty definitions
		// list. With null at element 1 there is no dictionary, and with no element 13 the
		// sentences are "".
		TranslateResult noDictionary = BaseActivity.convertJsonStringToTranslateResultV3(
				"[[[\"the dog\",\"der Hund\"]],null,null,null,null,null,null,null,null,null,null,null,[]]");
		assertEquals("the dog", noDictionary.trans);
		assertEquals("der Hund", noDictionary.orign);
		assertTrue(noDictionary.dicts.isEmpty());
		assertEquals("", noDictionary.sentences);

		TranslateResult noDefinitions = BaseActivity.convertJsonStringToTranslateResultV3(
				"[[[\"dog\",null,null,\"Hund\"]],null,null,null,null,null,null,null,null,null,null,null,null,[[[\"Der Hund\"]]]]");
		assertEquals("Hund", noDefinitions.orign);
		assertEquals("Der Hund<br /><br />", noDefinitions.sentences);

		// The three-element noun entry gets empty terms despite its term list. The four-element
		// verb entry joins its third element's terms with ", ". Of the seven examples only the
		// first five are kept.
		TranslateResult shortEntry = BaseActivity.convertJsonStringToTranslateResultV3(
				"[[[\"dog\",\"Hund\"]],[[\"noun\",[\"dog\"],[[\"dog\"]]],[\"verb\",[\"hound\"],[[\"hound\"],[\"chase\"]],\"Hund\"]],"
						+ "null,null,null,null,null,null,null,null,null,null,[],[[[\"1\"],[\"2\"],[\"3\"],[\"4\"],[\"5\"],[\"6\"],[\"7\"]]]]");
		assertEquals("noun", shortEntry.dicts.get(0).pos);
		assertEquals("", shortEntry.dicts.get(0).terms);
		assertEquals("hound, chase", shortEntry.dicts.get(1).terms);
		assertEquals(5, shortEntry.sentenceArr.size());
		assertEquals("1<br /><br />2<br /><br />3<br /><br />4<br /><br />5<br /><br />", shortEntry.sentences);
	}

	@Test
	public void failedRequestsGiveNoResult() throws Exception {
		// Each service fails quietly when offline: an empty list, an empty string and null, with
		// no exception.
		offline(() -> {
			assertTrue(new ExampleService().getExampleAPI("Hund", "de", "en", null).isEmpty());
			assertEquals("", new MSTranslate().translate("Hund", "de", "en"));
			assertNull(new MSTranslate().getDictionary("Hund", "de", "en"));
		});
	}
}
