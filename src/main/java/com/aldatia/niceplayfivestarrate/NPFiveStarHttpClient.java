package com.aldatia.niceplayfivestarrate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aldatia.auth.util.NPHttpPost;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The publisher's five-star rating API: the campaign to show, the log of how the player left the dialog, and the
 * player's proposal. Each request is a form POST on its own thread (NPHttpPost); the reply goes to the
 * listener on the main thread: Code 1 with the server's body, 2000 when the request failed.
 */
public class NPFiveStarHttpClient {
	private static final String TAG = "NPFiveStarHttpClient";
	private static final String FIVE_STAR_URL = "https://api-sdk.sdkvendor.example/api/FiveStar/";
	private static final String FIVE_STAR_TEST_URL = "http://api-sdktest.example/api/FiveStar/";
	private static final String OSTYPE = "1";
	private static final int TIMEOUT = 30000;

	/** authCommandType of the listener's events */
	public static final int QueryFiveStarRatingContent = 0;
	public static final int SendFiveStarRatingLog = 1;
	public static final int SendFiveStarRatingProposal = 2;

	private Activity mAct;
	private String baseUrl;
	private NPHttpPost httpPost = new NPHttpPost();
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnFiveStarRatingHttpListener mListener = null;

	public interface OnFiveStarRatingHttpListener {
		public void onEvent(int Code, String Message, String jsonData, int authCommandType);
	}

	public NPFiveStarHttpClient(Activity act, boolean isTest) {
		mAct = act;
		baseUrl = isTest ? FIVE_STAR_TEST_URL : FIVE_STAR_URL;
	}

	public void setFiveStarRatingHttpListener(OnFiveStarRatingHttpListener listener) {
		mListener = listener;
	}

	public void queryFiveStarRatingContent() {
		post("GetFiveStarRating", gameParams(), QueryFiveStarRatingContent);
	}

	public void sendFiveStarRatingLog(String serverid, String roleid, String gameUID, String id, String actionrecord, String memo) {
		Map<String, String> params = playerParams(serverid, roleid, gameUID, id, memo);
		params.put("ActionRecord", actionrecord);
		post("SetFiveStarRatingLog", params, SendFiveStarRatingLog);
	}

	public void sendFiveStarRatingProposal(String serverid, String roleid, String gameUID, String id, String proposal, String memo) {
		Map<String, String> params = playerParams(serverid, roleid, gameUID, id, memo);
		params.put("Proposal", proposal);
		post("SetFiveStarRatingProposal", params, SendFiveStarRatingProposal);
	}

	private Map<String, String> gameParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("PackageName", mAct.getPackageName());
		params.put("Languages", Locale.getDefault().toString());
		params.put("OSType", OSTYPE);
		return params;
	}

	private Map<String, String> playerParams(String serverid, String roleid, String gameUID, String id, String memo) {
		Map<String, String> params = gameParams();
		params.put("ServerID", serverid);
		params.put("RoleID", roleid);
		params.put("GameUID", gameUID);
		params.put("ID", id);
		params.put("Memo", memo);
		return params;
	}

	private void post(final String api, final Map<String, String> params, final int commandType) {
		new Thread(new Runnable() {
			public void run() {
				int code = 2000;
				String message = "HttpPostError";
				String data = "";
				try {
					String[] response = httpPost.send(baseUrl + api, params, TIMEOUT);
					if (response[0].compareTo("200") == 0) {
						code = 1;
						message = api;
						data = response[1];
					} else {
						message = "ServerHttpStatusError : " + response[0];
					}
				} catch (Exception e) {
					Log.d(TAG, api + " : " + e);
				}
				final int fCode = code;
				final String fMessage = message;
				final String fData = data;
				mainHandler.post(new Runnable() {
					public void run() {
						if (mListener != null) {
							mListener.onEvent(fCode, fMessage, fData, commandType);
						}
					}
				});
			}
		}).start();
	}
}
