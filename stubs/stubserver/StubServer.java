/*
 * Runs one HTTP server on a loopback port that answers the app's translator and ad requests.
 * start() reads words.txt into the lookup maps before the server exists and then sets the JVM
 * proxy properties, so it must run before any request; url() calls it for callers that bypass the
 * proxy. Each exchange goes through handle(), which first appends "METHOD /path?query" to requests
 * and merges query and POST body parameters, then routes by path: /agent/ paths go to ad(), the
 * translator paths get JSON, script or WAV answers built from translate(), and anything else gets
 * 404. The static fields requests, ad and adsDown are shared with the tests, which set ad and
 * adsDown and count entries in requests while the server writes to it from another thread; an
 * exception in a handler becomes a 500 answer carrying its text.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the servers the app calls and that can't be reached here, on loopback only: the
 * online translators (translate.google.*, api.microsofttranslator.com,
 * www.microsofttranslator.com) and the ad server (ads.example). start() points the JVM's HTTP
 * proxy at it, so the app's own URLs reach it unchanged.
 *
 * The translators translate for real with the word list words.txt beside this file (an unknown
 * word stays as it is). The ad server is a plain stand-in: it offers the one ad in field ad (at
 * first an interlink ad; a test may give another), serves its PNG images and accepts the
 * reports, or refuses everything while adsDown is set. Its JSON answers name no charset.
 */
public class StubServer {

	/** Every request, as "METHOD /path?query", in the order received. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** While true the ad server answers every request with 503. */
	public static volatile boolean adsDown = false;
	/** The interlink ad the ad server offers at first. */
	public static final String AD = "{\"at\":1,\"aic\":\"icon.png\",\"abi\":\"button.png\",\"giu\":\"http://ads.example/agent/img/\","
			+ "\"ati\":\"{Learn} German words\",\"ast\":\"Free for a week\",\"al\":\"http://ads.example/landing.html\","
			+ "\"adi\":\"1\",\"ai\":\"stand-in-ad\",\"adl\":\"banner\",\"act\":0}";
	/** The ad the ad server offers, as JSON. */
	public static volatile String ad = AD;

	private static HttpServer server;
	private static final Map<String, String> deEn = new HashMap<String, String>();
	private static final Map<String, String> enDe = new HashMap<String, String>();
	private static final Map<String, String> partOfSpeech = new HashMap<String, String>();
	private static final List<String[]> sentences = new ArrayList<String[]>();

	/** Starts the server once and sets http.proxyHost/http.proxyPort to it; returns its port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			readWords();
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", StubServer::handle);
			server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		}
		return server.getAddress().getPort();
	}

	/** The address of path on the stand-in itself, for callers that take no proxy. */
	public static String url(String path) throws IOException {
		return "http://127.0.0.1:" + start() + path;
	}

	private static void readWords() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				StubServer.class.getResourceAsStream("words.txt"), StandardCharsets.UTF_8));
		for (String line; (line = reader.readLine()) != null;) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			deEn.put(f[0].toLowerCase(Locale.ROOT), f[1]);
			enDe.putIfAbsent(f[1].toLowerCase(Locale.ROOT), f[0]);
			partOfSpeech.put(f[0].toLowerCase(Locale.ROOT), f[2]);
			partOfSpeech.put(f[1].toLowerCase(Locale.ROOT), f[2]);
			if (f[2].equals("sentence")) {
				sentences.add(f);
			}
		}
		reader.close();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		requests.add(exchange.getRequestMethod() + " " + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
		Map<String, List<String>> params = parse(uri.getRawQuery());
		if (exchange.getRequestMethod().equals("POST")) {
			params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		try {
			if (path.startsWith("/agent/")) {
				ad(exchange, path);
			} else if (path.equals("/translate_a/single")) {
				send(exchange, 200, "application/json", single(one(params, "q"), one(params, "sl"), one(params, "tl")).toString());
			} else if (path.equals("/translate_a/t")) {
				JSONArray all = new JSONArray();
				for (String q : params.getOrDefault("q", Collections.<String>emptyList())) {
					all.put(new JSONArray().put(new JSONArray().put(new JSONArray().put(translate(q, one(params, "sl"), one(params, "tl"))))));
				}
				send(exchange, 200, "application/json", new JSONArray().put(all).toString());
			} else if (path.equals("/V2/Ajax.svc/Translate")) {
				send(exchange, 200, "application/json", JSONObject.quote(translate(one(params, "text"), one(params, "from"), one(params, "to"))));
			} else if (path.equals("/V2/Ajax.svc/GetTranslations")) {
				JSONObject t = new JSONObject().put("TranslatedText", translate(one(params, "text"), one(params, "from"), one(params, "to")))
						.put("MatchDegree", 100).put("Rating", 5).put("Count", 1);
				send(exchange, 200, "application/json", new JSONObject().put("From", one(params, "from"))
						.put("Translations", new JSONArray().put(t)).toString());
			} else if (path.equals("/dictionary.ashx")) {
				String html = dictionaryHtml(one(params, "text"), one(params, "from"), one(params, "to"));
				send(exchange, 200, "text/javascript", "onDictComplete(decodeURIComponent(\""
						+ URLEncoder.encode(html, "UTF-8").replace("+", "%20") + "\"));");
			} else if (path.equals("/v2/Http.svc/Speak")) {
				send(exchange, 200, "audio/wav", speech(one(params, "text")));
			} else {
				send(exchange, 404, "text/plain", "not found");
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	private static Map<String, List<String>> parse(String query) throws IOException {
		Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.computeIfAbsent(pair.substring(0, eq), k -> new ArrayList<String>())
							.add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private static String one(Map<String, List<String>> params, String name) {
		List<String> values = params.get(name);
		return values == null ? "" : values.get(0);
	}

	private static Map<String, String> words(String from) {
		return from.equals("en") ? enDe : deEn;
	}

	/** The whole text if the list holds it, else word by word, keeping a capital first letter; unknown words stay. */
	static String translate(String text, String from, String to) {
		if (from.equals(to)) {
			return text;
		}
		Map<String, String> words = words(from);
		String whole = words.get(text.trim().toLowerCase(Locale.ROOT));
		if (whole != null) {
			return whole;
		}
		Matcher matcher = Pattern.compile("\\p{L}+").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String word = words.get(matcher.group().toLowerCase(Locale.ROOT));
			matcher.appendReplacement(sb, Matcher.quoteReplacement(word == null ? matcher.group() : word));
		}
		matcher.appendTail(sb);
		if (!text.isEmpty() && Character.isUpperCase(text.charAt(0)) && sb.length() > 0) {
			sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
		}
		return sb.toString();
	}

	/** Example sentences in the source language that hold the word, with the word in bold. */
	private static List<String> examples(String word, String from) {
		List<String> found = new ArrayList<String>();
		Pattern pattern = Pattern.compile("\\b(" + Pattern.quote(word) + ")\\b", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		for (String[] pair : sentences) {
			Matcher matcher = pattern.matcher(from.equals("en") ? pair[1] : pair[0]);
			if (!word.isEmpty() && matcher.find()) {
				found.add(matcher.replaceAll("<b>$1</b>"));
			}
		}
		return found;
	}

	/** The translate_a/single array: 0 sentence, 1 dictionary, 12 definitions, 13 examples. */
	private static JSONArray single(String q, String sl, String tl) {
		String trans = translate(q, sl, tl);
		String pos = partOfSpeech.get(q.trim().toLowerCase(Locale.ROOT));
		boolean word = words(sl).containsKey(q.trim().toLowerCase(Locale.ROOT)) && !"sentence".equals(pos);
		List<String> examples = examples(q.trim(), sl);
		JSONArray root = new JSONArray();
		root.put(new JSONArray().put(new JSONArray().put(trans).put(q).put(JSONObject.NULL).put(JSONObject.NULL)));
		if (word) {
			JSONArray terms = new JSONArray().put(trans);
			JSONArray reverse = new JSONArray().put(new JSONArray().put(trans).put(new JSONArray().put(q)));
			root.put(new JSONArray().put(new JSONArray().put(pos).put(terms).put(reverse).put(q)));
		} else {
			root.put(JSONObject.NULL);
		}
		for (int i = 2; i < 12; i++) {
			root.put(JSONObject.NULL);
		}
		JSONArray definitions = new JSONArray();
		if (word) {
			JSONArray definition = new JSONArray().put(trans).put("");
			if (!examples.isEmpty()) {
				definition.put(examples.get(0).replaceAll("</?b>", ""));
			}
			definitions.put(new JSONArray().put(pos).put(new JSONArray().put(definition)));
		}
		root.put(definitions);
		JSONArray sentenceArray = new JSONArray();
		for (String example : examples) {
			sentenceArray.put(new JSONArray().put(example));
		}
		root.put(examples.isEmpty() ? new JSONArray() : new JSONArray().put(sentenceArray));
		return root;
	}

	private static String dictionaryHtml(String text, String from, String to) {
		String key = text.trim().toLowerCase(Locale.ROOT);
		String translation = words(from).get(key);
		if (translation == null) {
			return "";
		}
		return "<div><b>" + text + "</b> <i>" + partOfSpeech.get(key) + "</i>: " + translation + "</div>";
	}

	/** 8 kHz 8-bit mono PCM in a WAV file: a short tone for each letter of the text. */
	private static byte[] speech(String text) {
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		for (char c : text.toCharArray()) {
			double frequency = Character.isLetter(c) ? 200 + 20 * (Character.toLowerCase(c) - 'a') : 0;
			for (int i = 0; i < 800; i++) {
				pcm.write((int) (128 + 100 * Math.sin(2 * Math.PI * frequency * i / 8000)));
			}
		}
		byte[] data = pcm.toByteArray();
		ByteArrayOutputStream wav = new ByteArrayOutputStream();
		wav.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		writeInt(wav, 36 + data.length, 4);
		wav.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		writeInt(wav, 16, 4);
		writeInt(wav, 1, 2);
		writeInt(wav, 1, 2);
		writeInt(wav, 8000, 4);
		writeInt(wav, 8000, 4);
		writeInt(wav, 1, 2);
		writeInt(wav, 8, 2);
		wav.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
		writeInt(wav, data.length, 4);
		wav.writeBytes(data);
		return wav.toByteArray();
	}

	private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write(value >> (8 * i));
		}
	}

	private static void ad(HttpExchange exchange, String path) throws Exception {
		if (adsDown) {
			send(exchange, 503, "text/plain", "down");
		} else if (path.equals("/agent/getAd")) {
			send(exchange, 200, "application/json", new JSONObject().put("res", 1).put("src", 0).put("sgt", 0)
					.put("ad", new JSONArray().put(new JSONObject(ad))).toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/agent/img/") && !path.endsWith(".png")) {
			send(exchange, 404, "text/plain", "not found");
		} else if (path.startsWith("/agent/img/")) {
			BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 48; x++) {
				for (int y = 0; y < 48; y++) {
					image.setRGB(x, y, path.contains("button") ? Color.ORANGE.getRGB() : Color.BLUE.getRGB());
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			send(exchange, 200, "image/png", png.toByteArray());
		} else {
			send(exchange, 200, "application/json", "{\"res\":1}".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
