package com.aldatia.auth.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

/** Form-encoded UTF-8 POST; runs on the caller's (worker) thread. A negative timeout sets none. */
public class NPHttpPost {

	final String TAG = "NPhttpLog";

	public String[] send(String targeturl, Map<String, String> map, int timeout) throws Exception {
		Log.i(TAG, "httpPost start");
		Log.i(TAG, "targeturl = " + targeturl);

		String params = "";
		String key = "";
		String value = "";
		URL url = new URL(targeturl);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		if (timeout >= 0) {
			urlConn.setConnectTimeout(timeout);
			urlConn.setReadTimeout(timeout);
		}
		urlConn.setDoOutput(true);
		urlConn.setDoInput(true);

		urlConn.setRequestMethod("POST");
		urlConn.setUseCaches(false);
		urlConn.setInstanceFollowRedirects(true);
		urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		urlConn.setRequestProperty("charset", "utf-8");

		for (Iterator<String> iter = map.keySet().iterator(); iter.hasNext();) {
			key = iter.next();
			value = map.get(key);
			params = params + key + "=" + URLEncoder.encode(value, "UTF-8") + "&";
		}
		if (params.endsWith("&")) {
			params = params.substring(0, params.length() - 1);
		}

		byte[] postData = params.getBytes(Charset.forName("UTF-8"));
		urlConn.setRequestProperty("Content-Length", Integer.toString(postData.length));

		String responseResult = "";
		try {
			urlConn.connect();
			DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
			out.write(postData);
			out.flush();
			out.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			String inputLine = null;
			while ((inputLine = reader.readLine()) != null) {
				responseResult += inputLine + "\n";
			}
			reader.close();
		} finally {
			urlConn.disconnect();
		}

		// A non-empty body is reported as "200", an empty one as "-100000"
		if (!responseResult.equals("")) {
			return new String[] { "200", responseResult };
		} else {
			return new String[] { "-100000", "" };
		}
	}
}
