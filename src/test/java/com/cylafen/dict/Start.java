/*
 * Boots whatever activity the manifest marks as the launcher, using the running StubServer and the
 * device that AppTestBase prepares. It waits for the dictionary install and for adLayout to hold a
 * view with id 10002, then measures the window. Finally it prints the visible view tree to
 * standard output: texts with their strings, images with their app drawable names, and list rows
 * built through the adapter.
 */
package com.cylafen.dict;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.jalnotra.adfill.ad.AdFillView;

/**
 * The README's start: boots the launcher activity that the manifest names on a Robolectric
 * device, with the stand-in server running, and prints what its first screen shows.
 */
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cylafen.dict");
		// The class comes from the launch intent, so a change of launcher in the manifest changes
		// what boots here, not this code.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		waitFor(() -> list(activity, R.id.tab_1).getAdapter() != null && list(activity, R.id.tab_4) != null);
		waitFor(() -> ((ViewGroup) activity.findViewById(R.id.adLayout)).findViewById(10002) != null);
		// Raw 480 and 800 have no mode bits set, so they measure as UNSPECIFIED with those sizes.
		activity.getWindow().getDecorView().measure(480, 800);
		print(activity.getWindow().getDecorView(), "");
	}

	/** The resource a drawable was made from, if it came from the app's own. */
	private static String art(View view, Drawable drawable) {
		// Robolectric's shadow keeps the resource id a drawable was created from; a null drawable
		// counts as 0.
		int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
		// The top byte of an id is its package; app resources use 0x7f, so 0x7f020001 >>> 24 is
		// 0x7f. Framework resources and 0 give "".
		return id >>> 24 == 0x7f ? "[" + view.getResources().getResourceEntryName(id) + "]" : "";
	}

	private static void print(View view, String indent) {
		// A view that is not visible is skipped with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = view.getClass().getSimpleName();
		if (view instanceof TextView) {
			System.out.println(indent + name + " \"" + ((TextView) view).getText() + "\" " + art(view, view.getBackground()));
		} else if (view instanceof ImageView) {
			System.out.println(indent + name + " " + art(view, ((ImageView) view).getDrawable()));
		} else if (view instanceof TabHost || view instanceof AdFillView) {
			System.out.println(indent + name);
		}
		// ListView comes before ViewGroup because it is one. Its rows are built fresh from the
		// adapter, so every row prints whether or not the list has laid it out.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			System.out.println(indent + "ListView, " + list.getAdapter().getCount() + " rows:");
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				print(list.getAdapter().getView(i, null, list), indent + "  ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
