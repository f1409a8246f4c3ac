package com.aldatia.niceplaygb;

import com.aldatia.auth.util.NPHttpPost;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HttpURLConnection requests for the billing server.
 * Network errors (SSLException too) are thrown to the caller, which retries and falls back to http.
 */
public class NPConnectJavaHttp {

	private static final int TIMEOUT = 30000;

	/** GET of the whole URL (query included); returns the body. */
	public static String httpGet(String targeturl) throws Exception {
		NPGBLog.d("httpGet " + targeturl);
		HttpURLConnection urlConn = (HttpURLConnection) new URL(targeturl).openConnection();
		urlConn.setDoInput(true);
		urlConn.setRequestMethod("GET");
		urlConn.setConnectTimeout(TIMEOUT);
		urlConn.setReadTimeout(TIMEOUT);

		String result;
		try {
			result = readBody(urlConn);
			NPGBLog.d("httpGet code = " + urlConn.getResponseCode() + " result = " + result);
		} finally {
			urlConn.disconnect();
		}
		return result;
	}

	/** Form-urlencoded UTF-8 POST (NPHttpPost); returns {"200", body}, or {"-100000", ""} when the body is empty. */
	public static String[] httpPost(String targeturl, Map<String, String> map) throws Exception {
		NPGBLog.d("httpPost " + targeturl);
		return new NPHttpPost().send(targeturl, map, TIMEOUT);
	}

	private static String readBody(HttpURLConnection urlConn) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "UTF-8"));
		StringBuilder result = new StringBuilder();
		String inputLine;
		while ((inputLine = reader.readLine()) != null) {
			result.append(inputLine).append("\n");
		}
		reader.close();
		return result.toString();
	}
}
