/*
 * Stand-in for the Facebook SDK's GraphRequest (com.facebook.GraphRequest), the "me" request only; the Facebook
 * SDK and its Graph API can't be had here. Answers the requested fields (id, name) of the token's user (the local Facebook account), on the
 * main thread, as the SDK's executeAsync does; after setFailing(true) (tests) it answers no object, as on a network error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static boolean failing;

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /** The next requests fail (true) or answer again (false). */
    public static void setFailing(boolean fail) {
        failing = fail;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            String fields = parameters.getString("fields", "id,name");
            for (String field : fields.split(",")) {
                if (field.trim().equals("id")) {
                    me.put("id", accessToken.getUserId());
                } else if (field.trim().equals("name")) {
                    me.put("name", FacebookActivity.nameOf(accessToken.getUserId()));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
        final JSONObject answer = failing ? null : me;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer, new GraphResponse(answer));
            }
        });
    }
}
