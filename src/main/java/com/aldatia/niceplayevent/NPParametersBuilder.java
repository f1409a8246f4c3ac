package com.aldatia.niceplayevent;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the parameters of one event for the publisher's event server:
 * the event name, its value, the player's UID, the app and the device, and the caller's own Bundle values.
 */
public class NPParametersBuilder {
	private static final String TAG = "NPParametersBuilder";
	private static NPParametersBuilder mBuilder;
	private static Context mAppContext;

	/** versionCode of the game app */
	public static int versionCode = 0;

	private NPParametersBuilder() {
	}

	public static NPParametersBuilder getInstance(Activity act, boolean isAppsflyer) {
		if (mBuilder == null) {
			mBuilder = new NPParametersBuilder();
		}
		mAppContext = act.getApplicationContext();
		try {
			versionCode = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.toString());
		}
		return mBuilder;
	}

	public static Context getAppContext() {
		return mAppContext;
	}

	public JSONObject getEventParameters(Activity act, String eventName, double valueToSum, Bundle params)
			throws JSONException {
		JSONObject json = new JSONObject();
		json.put("EventCommand", eventName);
		json.put("ValueToSum", valueToSum);
		json.put("UID", Saveaccountandpassword.getUserUid(act));
		json.put("UtcTimeStamp", System.currentTimeMillis());
		json.put("PackageName", act.getPackageName());
		json.put("VersionCode", versionCode);
		json.put("OSType", "1");
		json.put("OSVersion", "Android API level " + Build.VERSION.SDK_INT);
		json.put("DeviceModel", Build.MODEL);
		for (String key : params.keySet()) {
			json.put(key, params.get(key));
		}
		return json;
	}
}
