package com.aldatia.vip_three;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aldatia.auth.util.NPGameLog;
import com.aldatia.auth.util.NPHttpPost;
import com.aldatia.authclient_three.AuthHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The VIP phone binding's requests: POST (form) https://api.sdkvendor.example/API/PhoneMemberBind/<command> of
 * NPVIPCommandType (the path of AuthHttpClient.QueryVIPUrl) with the AppID and the command's params, on a background
 * thread. The reply's "code" (lower-case, as VIPMemberQualifications) and the whole body come back on the main
 * thread, with the command's int as type.
 * Errors: -501 no AppID/AppKey, -1000 the request failed, -1001 an HTTP status other than 200, -1002 reply without a
 * numeric code.
 */
public class NPVIPHttpClient {

	private static final String TAG = "NPVIPHttpClient";
	private static final String PhoneMemberBindUrl = "https://api.sdkvendor.example/API/PhoneMemberBind/";
	private static final int TIMEOUT = 10000;

	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnVIPHttpListener onVIPHttpListener;

	public interface OnVIPHttpListener {
		void onEvent(int code, String msg, String data, int type);
	}

	public void setVIPHttpListener(OnVIPHttpListener listener) {
		onVIPHttpListener = listener;
	}

	/** @param params the command's own params (NPUID, Phone, VerifyCode) */
	public void vipHttpConnection(final NPVIPCommandType t, Map<String, String> params) {
		if (AuthHttpClient.AppID == null || AuthHttpClient.AppID.length() == 0
				|| AuthHttpClient.AppKey == null || AuthHttpClient.AppKey.length() == 0) {
			answer(t, -501, "Appid or Appkey error", "");
			return;
		}
		final Map<String, String> form = new HashMap<String, String>(params);
		form.put("AppID", AuthHttpClient.AppID);
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpPOST(t, form);
			}
		}).start();
	}

	private void httpPOST(NPVIPCommandType t, Map<String, String> form) {
		String api = PhoneMemberBindUrl + t.toString();
		String[] reply;
		try {
			reply = new NPHttpPost().send(api, form, TIMEOUT);
		} catch (Exception e) {
			Log.i(TAG, t + " Exception : " + e);
			answer(t, -1000, "HttpPostError : " + e, "");
			return;
		}
		NPGameLog.d(TAG, t + " reply = " + reply[1]);
		if (!reply[0].equals("200")) {
			answer(t, -1001, "ServerHttpStatusError : " + reply[0], "");
			return;
		}
		try {
			answer(t, Integer.parseInt(new JSONObject(reply[1]).getString("code")), "連線回傳", reply[1]);
		} catch (Exception e) {
			answer(t, -1002, "DataParseError", reply[1]);
		}
	}

	private void answer(final NPVIPCommandType t, final int code, final String msg, final String data) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (onVIPHttpListener != null) {
					onVIPHttpListener.onEvent(code, msg, data, t.getIntValue());
				}
			}
		});
	}
}
