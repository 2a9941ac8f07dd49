/*
 * Drives the offline dictionary through its screens on the Robolectric device that AppTestBase
 * prepares. Each test builds TabActivity, DetailActivity or StartUpActivity, or calls DBHelper and
 * WordService directly. It then runs the main looper with waitFor until the install or search,
 * done off the main thread, has posted its result. Every test starts with no database file, since
 * setUpDevice deletes it, so the first app start or createDataBase call installs it.
 */
package com.cylafen.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cylafen.dict.common.DBHelper;
import com.cylafen.dict.model.WordModel;
import com.cylafen.dict.model.WordService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The offline dictionary's jobs, through the screens as the app joins them. */
public class DictionaryTest extends AppTestBase {

	/**
	 * The first build finds no database, so it installs and shows a progress dialog. The dialog is
	 * fetched before waitFor runs the looper, so it is the install's dialog and not a later one.
	 */
	@Test
	public void firstStartInstallsTheDictionaryAndASecondStartFindsIt() throws Exception {
		TabActivity first = Robolectric.buildActivity(TabActivity.class).setup().get();
		// the install's progress dialog was shown, and goes once the list is there
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The install is done only when the word list on tab 1 has an adapter and the favourites
		// tab holds its list.
		waitFor(() -> list(first, R.id.tab_1).getAdapter() != null && list(first, R.id.tab_4) != null);
		assertFalse(progress.isShowing());
		assertEquals(20, rows(list(first, R.id.tab_1)).size());
		assertEquals("Abend", rows(list(first, R.id.tab_1)).get(0));
		assertEquals(4, ((TabHost) first.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());

		// A second build in the same test finds the database the first one installed. MainFragment
		// therefore never creates its progress dialog, and the rows are there without any waitFor.
		TabActivity second = Robolectric.buildActivity(TabActivity.class).setup().get();
		MainFragment main = (MainFragment) second.getSupportFragmentManager().findFragmentById(R.id.tab_1);
		assertNull(main.progressInitDialog);
		assertEquals(20, rows(list(second, R.id.tab_1)).size());
	}

	/**
	 * A directory in the place of deen.db makes the copy fail. The test passes only if the dialog
	 * still goes away.
	 */
	@Test
	public void failedInstallStillClosesTheProgressDialog() throws Exception {
		// a folder where the database file goes: the copy can't write it
		new File(dbFolder(), "deen.db/keep").mkdirs();
		// The finally block deletes the child before the folder, because File.delete removes only
		// an empty directory; a leftover folder would make every later install fail.
		try {
			Robolectric.buildActivity(TabActivity.class).setup();
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			// The dialog closes only when the failed install's result is handled on the main
			// looper, so the test waits rather than asserting at once.
			waitFor(() -> !progress.isShowing());
		} finally {
			new File(dbFolder(), "deen.db/keep").delete();
			new File(dbFolder(), "deen.db").delete();
		}
	}

	@Test
	public void searchListsTheEntriesStartingWithTheText() throws Exception {
		// setText alone starts the search, with no button click; the rows match by prefix, so
		// "Hau" gives three words.
		TabActivity activity = startApp();
		ListView words = list(activity, R.id.tab_1);
		EditText search = (EditText) activity.findViewById(R.id.edtSearch);
		search.setText("Hau");
		waitFor(() -> rows(words).equals(Arrays.asList("Haus", "Hausaufgabe", "Haustür")));
		// a translation past 50 characters is cut
		TextView cut = (TextView) words.getAdapter().getView(1, null, words).findViewById(R.id.tvLangTo);
		// Row 1 is "Hausaufgabe". Its cut translation is exactly 50 characters, ending with the
		// space after "for".
		assertEquals("homework; a piece of work that a teacher sets for ", cut.getText().toString());

		// the list's rows change only on the main thread, when the search's message is handled
		MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tab_1);
		// search is called on the test thread here, not through the edit text, to check where the
		// list changes.
		Object shown = main.searchList;
		main.search("Katze");
		// The loop sleeps without running the looper, for at most five seconds, until the search
		// posts its message. Only then can the list be checked before that message is handled.
		for (long end = System.currentTimeMillis() + 5000; shadowOf(Looper.getMainLooper()).isIdle()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(5);
		}
		// The message is posted but not yet handled, so the fragment still holds the same list
		// object.
		assertSame(shown, main.searchList);

		// A quote in the text gives an empty list, with no rows and no crash.
		search.setText("Hau'");
		waitFor(() -> rows(words).isEmpty());
		search.setText("Kat");
		// The search button also searches the current text; "Kat" matches only "Katze".
		activity.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> rows(words).equals(Collections.singletonList("Katze")));
	}

	@Test
	public void specialCharacterKeysTypeIntoTheSearchBox() throws Exception {
		// The special-character button toggles the keyboard's visibility. Its fourth child types ß
		// after the text and so starts a new search.
		TabActivity activity = startApp();
		ViewGroup keyboard = (ViewGroup) activity.findViewById(R.id.frmKeyboard);
		activity.findViewById(R.id.btnSpecChar).performClick();
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		((EditText) activity.findViewById(R.id.edtSearch)).setText("gro");
		Button sharpS = (Button) keyboard.getChildAt(3);
		assertEquals("ß", sharpS.getText().toString());
		sharpS.performClick();
		assertEquals("groß", ((EditText) activity.findViewById(R.id.edtSearch)).getText().toString());
		// Typing ß through the key also runs the search, so "groß" becomes the only row.
		waitFor(() -> rows(list(activity, R.id.tab_1)).equals(Collections.singletonList("groß")));
		activity.findViewById(R.id.btnSpecChar).performClick();
		assertEquals(View.GONE, keyboard.getVisibility());
	}

	@Test
	public void swapFlipsTheLanguagesAndTheTable() throws Exception {
		// Each swap flips the configured language, swaps the two flags and switches the list
		// between tables words and words2. The English list starts with "apple", the German one
		// with "Abend".
		TabActivity activity = startApp();
		activity.btnSwap.performClick();
		assertEquals("en", ((DictApplication) activity.getApplication()).getConfigLang());
		assertEquals(R.drawable.flag_to, shadowOf(activity.btnFrom.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.flag_from, shadowOf(activity.btnTo.getBackground()).getCreatedFromResId());
		assertEquals("apple", rows(list(activity, R.id.tab_1)).get(0));
		activity.btnSwap.performClick();
		assertEquals("de", ((DictApplication) activity.getApplication()).getConfigLang());
		assertEquals(R.drawable.flag_from, shadowOf(activity.btnFrom.getBackground()).getCreatedFromResId());
		assertEquals("Abend", rows(list(activity, R.id.tab_1)).get(0));
	}

	@Test
	public void tappingAWordOpensItsDetail() throws Exception {
		TabActivity activity = startApp();
		ListView words = list(activity, R.id.tab_1);
		// A row tap only records the started intent, because Robolectric does not launch
		// activities. The test builds DetailActivity from that intent to check what it shows.
		words.performItemClick(words.getAdapter().getView(0, null, words), 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		assertEquals("Abend", ((TextView) detail.findViewById(R.id.tvLangFrom)).getText().toString());
		assertEquals("evening", ((TextView) detail.findViewById(R.id.tvLangTo)).getText().toString());
		detail.findViewById(R.id.btnBack).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void theStarAddsAFavouriteThatTabFourListsOpensAndRemoves() throws Exception {
		// openDetail installs the database before the app starts. startApp then keeps that
		// database, with the new favourite, because createDataBase leaves a usable database in
		// place.
		DetailActivity detail = openDetail("Haus");
		detail.findViewById(R.id.btnStar).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.success_add_to_fav), ShadowToast.getTextOfLatestToast());

		TabActivity activity = startApp();
		ListView favourites = list(activity, R.id.tab_4);
		assertEquals(Collections.singletonList("Haus"), rows(favourites));
		// A null view is enough here, since the item click uses only the position.
		favourites.performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());

		// the long press is consumed, so no item click opens the detail under the question
		assertTrue(favourites.getOnItemLongClickListener().onItemLongClick(favourites, null, 0, 0));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The positive answer removes the favourite. The list refreshes on the main looper, so the
		// test waits for the list to empty.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(favourites).isEmpty());
	}

	@Test
	public void startUpActivityShowsItsLayout() {
		StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The first child of the content layout is the title text, which shows the app name.
		assertEquals(activity.getString(R.string.app_name), ((TextView) layout.getChildAt(0)).getText().toString());
	}

	@Test
	public void dbHelperInstallsOnlyWhenNoUsableDatabaseIsThere() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DBHelper helper = new DBHelper(app);
		// checkDataBase is false both with no file and with a file that is not a database.
		assertFalse(helper.checkDataBase());
		File db = new File(dbFolder(), "deen.db");
		FileOutputStream damaged = new FileOutputStream(db);
		damaged.write("not a database".getBytes());
		damaged.close();
		assertFalse(helper.checkDataBase());
		helper.createDataBase();
		assertTrue(helper.checkDataBase());
		// After the install the file holds 20480 bytes.
		assertEquals(20480, db.length());
		long installed = db.lastModified();
		// The modified time is set a minute back. A second createDataBase that rewrote the file
		// would move it forward, so an unchanged time shows that nothing was copied.
		db.setLastModified(installed - 60000);
		helper.createDataBase();
		assertEquals(installed - 60000, db.lastModified());
	}

	@Test
	public void wordServiceCapsSearchesAndKeepsFavourites() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new DBHelper(app).createDataBase();
		WordService words = new WordService(app, "words");
		// An empty search, like getAll, returns 20 rows. An unknown id such as 9999 gives null.
		assertEquals(20, words.search("").size());
		assertEquals(20, words.getAll().size());
		assertNull(words.getById(9999));
		WordModel haus = words.search("Haus").get(0);
		words.addToFav(haus.id);
		assertEquals("Haus", words.getFav().get(0).langFrom);
		// Favourites belong to one table, so marking a word in words leaves words2's favourites
		// empty.
		assertTrue(new WordService(app, "words2").getFav().isEmpty());
		words.removeFromFav(haus.id);
		assertTrue(words.getFav().isEmpty());
	}
}
