/*
 * Fetches a URL's body as text with an HTTP GET on a background thread and hands it back through a
 * Handler. The caller sets the Handler with sethandler, then runs execute with the URL as the
 * first argument. doInBackground calls connectHttpGet, and onPostExecute wraps the text under the
 * key "data" in a Message.
 */
package com.aldatia.niceplaytoollist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NPToolHttpGet extends AsyncTask<String, Void, String>{
	/**
	 * Must be set before the task finishes, because onPostExecute calls sendMessage on it without
	 * a null check.
	 */
	private Handler mhandler;
	private String TAG = "NPToolListService";
	
	
	public void sethandler(Handler mhandler) {
		this.mhandler = mhandler;
	}
	/**
	 * Only url[0] is used. Any failure, such as a bad URL or an IOException, is logged and turns
	 * into an empty string, so the handler always gets a message.
	 */
	@Override
	protected String doInBackground(String... url) {
		Log.i(TAG, "URL " + url[0]);
		try {
			String data = connectHttpGet(url[0]);
			Log.i(TAG, "URL " + data);
			return data;
		} catch (Exception e) {
			Log.i(TAG, "DOINBACK " + e.toString());
			return "";
		}
	}
	/**
	 * Runs on the thread that owns the AsyncTask's callbacks. An empty "data" value stands for
	 * either a failure or an empty body.
	 */
	@Override 
     protected void onPostExecute(String result) {  
		Message msg = new Message();
		Bundle bundle = new Bundle(); 
		bundle.putString("data",result);
		msg.setData(bundle);
	    mhandler.sendMessage(msg);
     }
	/**
	 * 使用 Get方式取得連線
	 */
	private String connectHttpGet(String targeturl) throws Exception {
		String resultData = "";
		URL url = new URL(targeturl);
		
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setRequestMethod("GET");

		InputStreamReader in = new InputStreamReader(urlConn.getInputStream());
		BufferedReader buffer = new BufferedReader(in);
		String inputLine = "";
		while ((inputLine = buffer.readLine()) != null) {
			// Each line gets a "\n" added back, so a body "a\nb" without a final newline comes
			// back as "a\nb\n".
			resultData += inputLine + "\n";
		}
		if (!resultData.equals("")) {
			resultData = resultData;
		} else {
			resultData = "";
		}
		in.close();
		urlConn.disconnect();
		urlConn.disconnect();
		return resultData;
	}
}
