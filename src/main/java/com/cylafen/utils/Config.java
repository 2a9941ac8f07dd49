/*
 * Holds one shared instance that reads and writes boolean switches in the default shared
 * preferences; setCon uses commit, so a value is stored before it returns.
 */
package com.cylafen.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Switches the user sets, kept in the default shared preferences.
 */
public class Config {

	private static final Config config = new Config();

	public static Config getConfig() {
		return config;
	}

	public boolean getCon(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public void setCon(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
