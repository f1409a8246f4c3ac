/*
 * Fetches the body of a URL with an HTTP GET on a background thread and hands it as text to a
 * Handler on the UI thread. The caller calls sethandler and then execute; doInBackground passes
 * the first argument to connectHttpGet, and onPostExecute puts the result under the "data" key of
 * a Message's Bundle. Any failure is logged and yields an empty string.
 */
package com.aldatia.toollist_three.icon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NPToolHttpGet extends AsyncTask<String, Void, String> {
    private String TAG = "NPToolListService";
    private Handler mhandler;

    public void sethandler(Handler handler) {
        mhandler = handler;
    }

    @Override
    protected String doInBackground(String... url) {
        // Stays empty if the request throws, so the Handler still gets a message with "" rather
        // than none.
        String response = "";
        Log.i(TAG, "URL " + url[0]);
        try {
            response = connectHttpGet(url[0]);
            Log.i(TAG, "URL " + response);

        } catch (Exception ee) {
            Log.i(TAG, "DOINBACK " + ee.toString());
        }

        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("data", result);
        msg.setData(bundle);
        // Assumes sethandler was called before execute; otherwise mhandler is null here.
        mhandler.sendMessage(msg);
    }

    private String connectHttpGet(String targeturl) throws Exception {
        String resultData = "";
        URL url = new URL(targeturl);
        HttpURLConnection urlConn = (HttpURLConnection) url
                .openConnection();
        urlConn.setDoInput(true);
        urlConn.setRequestMethod("GET");

        // An error status such as 404 makes getInputStream throw, so error bodies are never read
        // and the caller sees "".
        int responseCode = urlConn.getResponseCode();
        Log.i(TAG, "responseCode = " + responseCode);

        InputStreamReader in = new InputStreamReader(
                urlConn.getInputStream(), "UTF-8");

        BufferedReader buffer = new BufferedReader(in);
        String inputLine = null;
        while ((inputLine = buffer.readLine()) != null) {
            // Each line gets a trailing newline, so a one-line body "ok" comes back as "ok\n".
            resultData += inputLine + "\n";
        }
        String result = "";
        if (!resultData.equals("")) {
            result = resultData;
            Log.i(TAG, "result = " + result);
        } else {
            result = "";
            Log.i(TAG, "result = " + result);
        }
        in.close();
        urlConn.disconnect();
        return result;

    }

}
