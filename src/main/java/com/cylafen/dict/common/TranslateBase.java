package com.cylafen.dict.common;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the answers of the online translators.
 */
public class TranslateBase {

	/**
	 * Reads the stream as UTF-8 text; stops early, with what was read, once the task is cancelled.
	 * The task may be null.
	 */
	public String toString(InputStream is, AsyncTask task) throws IOException {
		StringBuilder sb = new StringBuilder();
		Reader reader = new InputStreamReader(is, "UTF-8");
		char[] buffer = new char[1024];
		int length;
		// The cancel check comes before each read: a task cancelled during a read keeps that
		// buffer, then reads no more.
		while ((task == null || !task.isCancelled()) && (length = reader.read(buffer)) != -1) {
			sb.append(buffer, 0, length);
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * HTTP GET of the url; the body as text. A failed request throws.
	 */
	public static String getJsonString(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// With no task the whole body is read; getInputStream throws for a failed connection
			// or an error status.
			return new TranslateBase().toString(connection.getInputStream(), null);
		} finally {
			// Runs whether the read returned or threw.
			connection.disconnect();
		}
	}
}
