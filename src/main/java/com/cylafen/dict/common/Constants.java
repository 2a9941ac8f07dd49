/*
 * Static values shared across the app: a log tag, two search-mode codes, preference key names, and
 * speech URL prefixes that take the query text appended after them.
 */
package com.cylafen.dict.common;

import com.cylafen.dict.Languages;

/**
 * The Constant class
 */
public class Constants {

	public static String TAG = "T";
	
	public static int FULL_SEARCH 	= 0;
	public static int FILTER_SEARCH 	= 1;
	
	/**
	 * 
	 * Record Favorites words' IDs and Search Language.
	 * 
	 */
	
	
	public static String SETTING_FAV_WORDS 	= "SETTING_FAV_WORDS";

	
	public static String IDS				= "IDS";
	public static String LANG_TYPE 			= "LANG_TYPE";
	
	public static String SETTING_LANG_TYPE 	= "SETTING_LANG_TYPE";
	public static String GOOGLE_API_URL 		= "http://translate.google.com/translate_tts?ie=UTF-8&&tl=en&&q=";
	/**
	 * Built once at class load, with LANG_TO's short name as the target language.
	 */
	public static String GOOGLE_API_URL2 		= "http://translate.google.com/translate_tts?ie=UTF-8&&tl="+Languages.Language.LANG_TO.getShortName()+"&&q=";

	
	
}
