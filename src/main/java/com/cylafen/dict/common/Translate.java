package com.cylafen.dict.common;

import java.net.URLEncoder;

/**
 * The online translator: the sentence (t), dictionary (bd), definitions (md) and examples (ex)
 * for a text, as the JSON array that BaseActivity.convertJsonStringToTranslateResultV3 reads.
 */
public class Translate extends TranslateBase {

	private static String TRANSLATE_API_URL = "http://translate.google.com/translate_a/single?client=t&sl=%s&tl=%s&dt=t&dt=bd&dt=md&dt=ex&q=%s";

	public String translate(String text, String from, String to) throws Exception {
		// Only the text is URL-encoded; from and to go into the query as given, e.g. "de" and
		// "en".
		return getJsonString(String.format(TRANSLATE_API_URL, from, to, URLEncoder.encode(text, "UTF-8")));
	}
}
