package com.aldatia.niceplaygb;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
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

		String result = readBody(urlConn);
		NPGBLog.d("httpGet code = " + urlConn.getResponseCode() + " result = " + result);
		urlConn.disconnect();
		return result;
	}

	/** Form-urlencoded UTF-8 POST; returns {"200", body}, or {"-100000", ""} when the body is empty. */
	public static String[] httpPost(String targeturl, Map<String, String> map) throws Exception {
		NPGBLog.d("httpPost " + targeturl);
		HttpURLConnection urlConn = (HttpURLConnection) new URL(targeturl).openConnection();
		urlConn.setDoOutput(true);
		urlConn.setDoInput(true);
		urlConn.setRequestMethod("POST");
		urlConn.setUseCaches(false);
		urlConn.setConnectTimeout(TIMEOUT);
		urlConn.setReadTimeout(TIMEOUT);
		urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		urlConn.setRequestProperty("charset", "utf-8");

		StringBuilder params = new StringBuilder();
		for (Iterator<String> iter = map.keySet().iterator(); iter.hasNext();) {
			String key = iter.next();
			params.append(key).append("=").append(URLEncoder.encode(map.get(key), "UTF-8"));
			if (iter.hasNext()) {
				params.append("&");
			}
		}
		byte[] postData = params.toString().getBytes(Charset.forName("UTF-8"));
		urlConn.setRequestProperty("Content-Length", Integer.toString(postData.length));

		DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
		out.write(postData);
		out.flush();
		out.close();

		String responseResult = readBody(urlConn);
		urlConn.disconnect();

		if (!responseResult.equals("")) {
			String[] resultary = { "200", responseResult };
			return resultary;
		} else {
			String[] resulterrorary = { "-100000", "" };
			return resulterrorary;
		}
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
