package com.aldatia.niceplaytoollist;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.aldatia.authclient_three.LocalData;

import org.json.JSONObject;

/**
 * The web account of the logged-in player (MemberV3/GetWebAccountLogin through NPToolHttpPost): its account name
 * and login code, for signing in to the game's web site. The listener gets 1 with the Bundle keys of
 * AldaTiaToolKeys, -11 when the account has no Google account bound yet, -1 on any other failure.
 */
public class NPToolList {
	private static final String TAG = "NPToolList";

	public interface onToolListListener {
		public void onEvent(int errorCode, String erroStr, Bundle bundle);
	}

	public NPToolList() {
	}

	public void getWebAccountLogin(Activity activity, String gameId, String apiKey, final onToolListListener listener) {
		NPToolHttpPost.AppID = gameId;
		NPToolHttpPost.AppKey = apiKey;
		NPToolHttpPost toolHttpPost = new NPToolHttpPost(activity);
		toolHttpPost.setToolHttpListener(new NPToolHttpPost.OnToolHttpListener() {
			@Override
			public void onEvent(int StatusCode, String StatusDescription, String Content) {
				Log.i(TAG, "GetWebAccountLogin " + StatusCode + " " + StatusDescription);
				if (StatusCode == 1) {
					try {
						JSONObject json = new JSONObject(Content);
						Bundle bundle = new Bundle();
						bundle.putString(AldaTiaToolKeys.Account.toString(), json.getString("Account"));
						bundle.putString(AldaTiaToolKeys.Password.toString(), json.getString("Password"));
						listener.onEvent(1, StatusDescription, bundle);
					} catch (Exception e) {
						listener.onEvent(-1, "DataParseError", null);
					}
				} else if (StatusCode == -11) {
					listener.onEvent(-11, StatusDescription, null);
				} else {
					listener.onEvent(-1, StatusDescription, null);
				}
			}
		});
		toolHttpPost.toolHttpConnection(activity, "", "", LocalData.getNPGameUid(activity, true));
	}
}
