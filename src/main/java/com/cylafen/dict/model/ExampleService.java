/*
 * Fetches example sentences for a query from a remote translation service, then fetches a
 * translation for each with a second request. getExampleAPI first sends a GET whose JSON reply
 * holds the example sentences in its last top-level element, and collects the sentence strings. It
 * then POSTs all of them at once as repeated q form fields, built by getExampleToParam, and pairs
 * the translations back to the sentences by position. If the second request fails, the sentences
 * are still returned without translations. An exception in the first request is printed, and the
 * list as built so far is returned.
 */
package com.cylafen.dict.model;

import android.os.AsyncTask;

import com.cylafen.dict.common.TranslateBase;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ExampleService extends TranslateBase {

	private static String UTF8 = "UTF-8";
	private static String EXAMPLE_API_URL = "http://translate.google.com/translate_a/single?client=t&sl=%s&tl=%s&dt=ex&q=%s";
	private static String EXAMPLE_TO_API_URL = "http://translate.google.com/translate_a/t?client=t&sl=%s&tl=%s&format=html&hl=en";

	/**
	 * Builds the POST body, where each sentence becomes one URL-encoded q field: ["a b", "c"]
	 * gives "&q=a+b&q=c". An empty list gives "", and a sentence that fails to encode is left out.
	 */
	private String getExampleToParam(List<String> sentences) {
		StringBuffer sb = new StringBuffer();
		for (String s : sentences) {
			try {
				sb.append("&q=").append(URLEncoder.encode(s, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Get example sentences and their translations from Google
	 * 
	 * @param q
	 * @param sl
	 * @param tl
	 * @param task
	 * @return
	 */
	public List<Example> getExampleAPI(String q, String sl, String tl, AsyncTask task) {
		// Returned empty when the first reply is too short, or when an exception reaches the outer
		// catch before any example is added.
		List<Example> exampleList = new ArrayList<Example>();
		try {

			// Only the query is URL-encoded; sl and tl go into the URL unchanged.
			String requestURL = String.format(EXAMPLE_API_URL, sl, tl, URLEncoder.encode(q, UTF8));
			URL url = new URL(requestURL);

			// Http Connection
			HttpURLConnection uc = (HttpURLConnection) url.openConnection();
			// Waits up to 5 seconds for data on the GET.
			uc.setReadTimeout(5000);
			uc.setDoInput(true);
			uc.setDoOutput(true);
			try {
				InputStream is = uc.getInputStream();
				// Reads the whole reply through the inherited helper, passing the task along.
				String result = toString(is, task);
				// Parser json example
				JSONArray exampleArray = new JSONArray(result);

				// A reply with two or fewer top-level elements is treated as having no examples.
				if (exampleArray == null || exampleArray.length() <= 2) {
					return exampleList;
				}

				// An empty last element returns null rather than an empty list, so callers must
				// handle both results.
				if (exampleArray.getJSONArray(exampleArray.length() - 1) == null
						|| exampleArray.getJSONArray(exampleArray.length() - 1).length() == 0) {
					return null;
				}

				// The sentences sit in the first array inside the last top-level element; each
				// entry is an array whose index 0 is the sentence text.
				JSONArray childArray = exampleArray.getJSONArray(exampleArray.length() - 1).getJSONArray(0);
				List<String> sentenceArray = new ArrayList<String>();
				List<String> translateArray = new ArrayList<String>();
				for (int i = 0; i < childArray.length(); i++) {
					JSONArray jsonExample = childArray.getJSONArray(i);
					sentenceArray.add(jsonExample.getString(0));
				}

				// create POST request translating the sentences
				try {

					// Language codes go in the query string and the sentences go in the body; any
					// exception in this block is ignored, so translateArray may stay empty or
					// partly filled.
					String postURL = String.format(EXAMPLE_TO_API_URL, sl, tl);
					URL urlPost = new URL(postURL);
					HttpURLConnection connectionPost = (HttpURLConnection) urlPost.openConnection();
					connectionPost.setReadTimeout(6000);
					connectionPost.setDoInput(true);
					connectionPost.setDoOutput(true);
					connectionPost.setRequestMethod("POST");
					connectionPost.setUseCaches(false);
					connectionPost.setInstanceFollowRedirects(true);
					connectionPost.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					connectionPost.setRequestProperty("Accept-Charset", UTF8);
					connectionPost.setRequestProperty("User-Agent",
							"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
					connectionPost.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
					connectionPost.connect();

					// All sentences travel in one request, which is why the replies are matched to
					// sentences by index below.
					String postContent = getExampleToParam(sentenceArray);

					DataOutputStream outPost = new DataOutputStream(connectionPost.getOutputStream());
					outPost.writeBytes(postContent);
					outPost.flush();
					outPost.close();
					connectionPost.getHeaderField("Content-Type");
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connectionPost.getInputStream(), UTF8));

					// read result
					StringBuffer sb = new StringBuffer();
					for (String inputLine; (inputLine = bufferedReader.readLine()) != null;) {
						sb.append(inputLine);
					}
					bufferedReader.close();
					String postResult = sb.toString();

					// parser json
					JSONArray postResultArray = new JSONArray(postResult);
					// Each entry j of the first element holds one translation at [0][0][0]; for
					// example, the entry [[["hola"]]] adds "hola".
					if (postResultArray != null && postResultArray.length() > 0) {
						JSONArray postResultChildArray = postResultArray.getJSONArray(0);
						for (int j = 0; j < postResultChildArray.length(); j++) {
							JSONArray translateJsonArray = postResultChildArray.getJSONArray(j);
							String translateString = translateJsonArray.getJSONArray(0).getJSONArray(0).getString(0);
							translateArray.add(translateString);
						}
					}

				} catch (Exception e) {}

				// add example to exampleList
				Example example;
				// A sentence with no translation at its index is added without a translate value;
				// with 5 sentences and 3 translations, the last two have none.
				for (int i = 0; i < sentenceArray.size(); i++) {
					example = new Example();
					example.sentence = sentenceArray.get(i);
					if (i < translateArray.size()) {
						example.translate = translateArray.get(i);
					}
					exampleList.add(example);
				}

			} finally {
				// Closes the GET streams whether or not parsing succeeded.
				uc.getInputStream().close();
				if (uc.getErrorStream() != null) {
					uc.getErrorStream().close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return exampleList;
	}
}
