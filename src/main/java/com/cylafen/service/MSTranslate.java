/*
 * Sends text to a remote translator's Ajax endpoints and plays the spoken audio that the service
 * returns. Each request URL is built by string concatenation with the fixed app id and fetched
 * through the inherited getJsonString. Fetch errors are caught, so the methods return an empty
 * string, or null in the case of getDictionary. translate is the public entry point and delegates
 * to translateSimple. getTTSUrl builds a speech URL that doTextToSpeech can download and play
 * through an AudioTrack.
 */
package com.cylafen.service;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;

import com.cylafen.dict.common.TranslateBase;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MSTranslate extends TranslateBase {
	private static final String URL_DICTIONARY = "http://www.microsofttranslator.com/dictionary.ashx";
	private static final String URL_TRANSLATE_AJAX = "http://api.microsofttranslator.com/V2/Ajax.svc/Translate";
	private static final String URL_TRANSLATE_ARRYA_AJAX = "http://api.microsofttranslator.com/V2/Ajax.svc/Translate";
	private static final String URL_GET_TRANSLATIONS_AJAX = "http://api.microsofttranslator.com/V2/Ajax.svc/GetTranslations";
	/**
	 * Sent as appId in every translation and speech URL built here.
	 */
	private static String bingKey = "YOUR_BING_APP_ID";

	AudioTrack audioTrack;
	byte[] byteData;

	// Simple translate
	public String translate(String text, String from, String to) throws Exception {
		return translateSimple(text,from,to);
	}

	/**
	 * from, to and text are appended as given, without encoding; the method returns null if the
	 * fetch throws.
	 */
	public String getDictionary(String text, String from, String to) {
		String url = URL_DICTIONARY + "?from=" + from + "&to=" + to + "&text=" + text;
		String jsonString = null;
		try {
			jsonString = getJsonString(url);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * Translates a string from a language to another using
	 * http://api.microsofttranslator.com/V2/Ajax.svc
	 * 
	 * @param text
	 *            - string to translate
	 * @param from
	 *            - language code to translate from
	 * @param to
	 *            - language code to translate to
	 */
	private static String getTranslations(String text, String from, String to) {

		// Empty or null text throws before any request is made.
		if (TextUtils.isEmpty(text)) {
			throw new IllegalArgumentException("No translation for empty string");
		}
		String urlString = "";
		try {
			// Asks for up to five alternatives; only text is URL-encoded.
			urlString = URL_GET_TRANSLATIONS_AJAX
					+ "?appId=" + bingKey + "&from=" + from + "&to=" + to + "&text=" + URLEncoder.encode(text, "UTF-8")
					+ "&maxTranslations=5" + "&options=";

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String result = "";
		try {
			result = getJsonString(urlString);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Translate array string using
	 * http://api.microsofttranslator.com/V2/Ajax.svc/Translate
	 * 
	 * @param text
	 * @param from
	 * @param to
	 * @return
	 */
	private static String translateArray(String text, String from, String to) {
		if (TextUtils.isEmpty(text)) {
			throw new IllegalArgumentException("No translation for empty string");
		}
		// text goes into the texts parameter as given, without encoding; the method returns "" if
		// the fetch throws.
		String urlString = URL_TRANSLATE_ARRYA_AJAX + "?appId=" + bingKey + "&from=" + from + "&to=" + to + "&texts=" + text;
		String result = "";
		try {
			result = getJsonString(urlString);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Translate simple
	 * 
	 * @param text
	 * @param from
	 * @param to
	 * @return
	 * @throws Exception
	 */
	private static String translateSimple(String text, String from, String to) throws Exception {
		// Empty or null text throws before any request is made, so callers of translate get
		// IllegalArgumentException rather than "".
		if (TextUtils.isEmpty(text)) {
			throw new IllegalArgumentException("No translation for empty string");
		}

		String urlString = URL_TRANSLATE_AJAX + "?appId=" + bingKey + "&from=" + from + "&to=" + to + "&text="
				+ URLEncoder.encode(text, "UTF-8");
		String result = "";
		try {
			// Removes every double quote from the reply, so a quoted "hola" becomes hola; quotes
			// inside the translation are removed too.
			result = getJsonString(urlString).replace("\"", "");
		} catch (Exception e) {
		}
		return result;
	}

	public static String getTTSUrl(String text, String lang) throws UnsupportedEncodingException {
		String encodeText = URLEncoder.encode(text, "UTF-8");
		// Only text is URL-encoded; lang is appended as given.
		String url = "http://api.microsofttranslator.com/v2/Http.svc/Speak" + "?appId=" + bingKey + "&text=" + encodeText
				+ "&language=" + lang;
		return url;
	}

	/**
	 * Download speech audio from the given url and play it
	 * 
	 * @param url
	 * @throws Exception
	 */
	public static void doTextToSpeech(String url) throws Exception {
		URI uri = new URI(url);
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = httpClient.execute(new HttpGet(uri));
		StatusLine statusLine = response.getStatusLine();
		// A non-200 status plays nothing and raises no error.
		if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Buffers the whole body before playback starts.
			response.getEntity().writeTo(out);
			out.close();
			byte[] byteData = out.toByteArray();
			// Sets up streamed playback at 8000 Hz, mono, 8-bit PCM on the voice-call stream,
			// using the smallest buffer the device allows for that format.
			int iMinBufSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_8BIT);
			AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_8BIT, 
					iMinBufSize, AudioTrack.MODE_STREAM);
			if (audioTrack != null) {
				audioTrack.play();
				// Skips the first 126 bytes of the body and plays the rest.
				audioTrack.write(byteData, 126, byteData.length - 126);
			}
		}
		// Releases the client's connections after a completed request, whatever the status.
		httpClient.getConnectionManager().shutdown();
	}

}
