package com.cylafen.dict;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cylafen.dict.common.DBHelper;
import com.cylafen.dict.model.WordService;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * Runs the app as a device would: the card mounted with DBHelper's folder on it (no database yet),
 * and the stand-in server behind the JVM's proxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void setUpDevice() throws Exception {
		// The ad and the outage flag are reset because tests change them; each test starts with
		// the ad served.
		StubServer.start();
		StubServer.adsDown = false;
		StubServer.ad = StubServer.AD;
		// Frames wait for the clock, which waitFor moves on: the ad's text flips forever, and frames
		// that moved the clock on by themselves would never let the looper become idle.
		ShadowChoreographer.setPaused(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File db = new File(dbFolder(), "deen.db");
		db.getParentFile().mkdirs();
		// Deleting the database makes every test a first start, so the install runs again.
		db.delete();
	}

	/**
	 * Lets the test's own background work (the app's threads and AsyncTasks) answer within it: an
	 * answer that came during the next test's start would draw the ad's endless text flip there,
	 * before that test pauses the frames.
	 */
	@After
	public void finishBackgroundWork() throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only default-named threads running code from the two app packages are joined;
			// framework threads are left.
			if (thread.getName().startsWith("Thread-") && Arrays.stream(thread.getStackTrace())
					.anyMatch(frame -> frame.getClassName().matches("com\\.(cylafen|jalnotra)\\..*"))) {
				// At most 10 seconds a thread, so a hung thread slows the teardown but never
				// blocks it.
				thread.join(10000);
			}
		}
		// AsyncTask.execute runs the tasks one after another, so this waits for all given before it.
		FutureTask<Void> last = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		// Throws a TimeoutException if the queue has not drained within 10 seconds.
		last.get(10, TimeUnit.SECONDS);
		// Then runs what those tasks posted to the main looper, so their screen updates land in
		// this test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** DBHelper's card folder, fixed when the class first loaded. */
	protected static String dbFolder() throws Exception {
		// A private static field, read by reflection so the tests use the path the app writes.
		Field field = DBHelper.class.getDeclaredField("SDCARD_PATH");
		field.setAccessible(true);
		return (String) field.get(null);
	}

	/** Starts the app and waits for the first start's install: the word list and the favourites. */
	protected static TabActivity startApp() throws InterruptedException {
		final TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
		// An adapter on tab 1 means the words are loaded; a list on tab 4 means the favourites
		// view is built.
		waitFor(() -> list(activity, R.id.tab_1).getAdapter() != null && list(activity, R.id.tab_4) != null);
		return activity;
	}

	protected static ListView list(Activity activity, int tab) {
		return (ListView) activity.findViewById(tab).findViewById(R.id.lvSearch);
	}

	/** The words a list shows, as its rows draw them. */
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no recycled view builds a fresh row, showing what the adapter binds
			// now.
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvLangFrom)).getText().toString());
		}
		return rows;
	}

	/** Installs the dictionary and opens the detail screen of a German word. */
	protected static DetailActivity openDetail(String word) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Installs without TabActivity; get(0) throws if the word is not in table words.
		new DBHelper(app).createDataBase();
		Intent intent = new Intent(app, DetailActivity.class)
				.putExtra(BaseActivity.DETAIL_MODEL_ID, new WordService(app, "words").search(word).get(0).id);
		return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, as the app's threads and tasks post to it. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// A deadline in wall time; each round also moves the looper's clock on by 20 ms.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			// Gives background threads time to post before the next round.
			Thread.sleep(10);
		}
		fail("timed out");
	}
}
