/*
 * Saves the chosen language's short name in the default SharedPreferences under CONFIG_LANG and
 * reads it back, falling back to LANG_FROM's short name when nothing was saved.
 */
package com.cylafen.dict;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * save the config lang
 */
public class DictApplication extends Application {

	static final String CONFIG_LANG = "CONFIG_LANG";

	/**
	 * save the config lang
	 */
	protected void saveLangToConfig(String langShortName) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(CONFIG_LANG, langShortName);
		// commit writes synchronously, so a following getConfigLang sees the new value.
		editor.commit();
	}

	/**
	 * get the config lang
	 */
	public String getConfigLang() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		return settings.getString(CONFIG_LANG, Languages.Language.LANG_FROM
				.getShortName());
	}

}
