package com.aldatia.niceplayevent;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one event (JSON) to the publisher's event server in the background; the reply is only logged.
 * Events go one after the other (AsyncTask's serial executor), so they arrive in the order they were logged.
 */
public class AsyncTaskEvent extends AsyncTask<String, Void, Integer> {
	private static final String TAG = "AsyncTaskEvent";
	private static final String EventUrl = "https://api-sdk.sdkvendor.example/api/Event/SetEvent";

	public AsyncTaskEvent(Activity act) {
	}

	public void fireInTheHole(String json) {
		execute(json);
	}

	@Override
	protected Integer doInBackground(String... params) {
		HttpURLConnection urlConn = null;
		try {
			urlConn = (HttpURLConnection) new URL(EventUrl).openConnection();
			urlConn.setRequestMethod("POST");
			urlConn.setDoOutput(true);
			urlConn.setConnectTimeout(30000);
			urlConn.setReadTimeout(30000);
			urlConn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = urlConn.getOutputStream();
			out.write(params[0].getBytes("UTF-8"));
			out.close();
			int status = urlConn.getResponseCode();
			InputStream in = status < 400 ? urlConn.getInputStream() : urlConn.getErrorStream();
			if (in != null) {
				in.close();
			}
			return status;
		} catch (Exception e) {
			Log.e(TAG, "event not sent: " + e);
			return -1;
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Integer status) {
		Log.d(TAG, "event server status " + status);
	}
}
