package com.cylafen.dict;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.cylafen.dict.common.DBHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		StubServer.start();
		StubServer.adsDown = false;
		// Frames wait for the clock, which waitFor moves on: the ad's text flips forever, and frames
		// that moved the clock on by themselves would never let the looper become idle.
		ShadowChoreographer.setPaused(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File db = new File(dbFolder(), "deen.db");
		db.getParentFile().mkdirs();
		db.delete();
	}

	/** DBHelper's card folder, fixed when the class first loaded. */
	static String dbFolder() throws Exception {
		Field field = DBHelper.class.getDeclaredField("SDCARD_PATH");
		field.setAccessible(true);
		return (String) field.get(null);
	}

	/** Runs the main looper until the condition holds, as the app's threads and tasks post to it. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}
}
