/*
 * Loads a JSON config file from the app's assets once, through a lazily created singleton, and
 * answers code lookups by id from four static tables taken from it. Each lookup falls back to a
 * default when the table is absent or the key is missing: the id itself for channel names, "00"
 * for channel and level codes, and "0" for version and point-location codes.
 */
package com.mitanix.tools.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 渠道信息辅助对象
 */
public class XArgsUtils {
	private final static String TAG = XArgsUtils.class.getSimpleName();
	private static XArgsUtils xlcwArgs;

	/**
	 * These statics are filled only by the constructor. If the asset is empty they stay null. If
	 * parsing stops at a missing table, the tables read before it keep their values and the later
	 * ones stay null.
	 */
	private static String all_info = null;

	private static JSONObject channel_table = null;
	private static JSONObject version_table = null;
	private static JSONObject point_location_table = null;
	private static JSONObject level_table = null;

	private XArgsUtils(Context cx) {
		all_info = XIOUtils.getFromAssets(cx, "xlcwargs.cfg", "com.mitanix");
		if (!TextUtils.isEmpty(all_info)) {
			try {
				JSONObject xargs = new JSONObject(all_info);
				channel_table = xargs.getJSONObject("channel_table");
				version_table = xargs.getJSONObject("version_table");
				point_location_table = xargs
						.getJSONObject("point_location_table");
				level_table = xargs.getJSONObject("level_table");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * There is no synchronization, and only the Context from the first call is used to read the
	 * asset.
	 */
	public static XArgsUtils getInstance(Context cx) {
		if (xlcwArgs == null) {
			xlcwArgs = new XArgsUtils(cx);
		}
		return xlcwArgs;
	}

	public String getChannelName(String id) {
		try {
			if (channel_table != null) {
				JSONObject channel = channel_table.getJSONObject(id);
				return getString(channel, "name");
			}
		} catch (JSONException e) {
			Log.i(TAG, "Can't find value by " + id);
			e.printStackTrace();
		}
		// Also reached when the table is null, so an unknown id is returned unchanged as its own
		// name.
		return id;
	}

	public String getChannelCode(String id) {
		try {
			if (channel_table != null) {
				JSONObject channel = channel_table.getJSONObject(id);
				return getString(channel, "code");
			}
		} catch (JSONException e) {
			Log.i(TAG, "Can't find value by " + id);
			e.printStackTrace();
		}
		return "00";
	}

	public String getVersionCode(String unionid) {
		String code = getString(version_table, unionid);
		if (code == null || "".equals(code)) {
			code = "0";
		}
		return code;
	}

	public String getPointLocationCode(String unionid) {
		String code = getString(point_location_table, unionid);
		// On a miss, an id with a leading '0' is retried without it: "05" not found leads to a
		// lookup of "5".
		if ("".equals(code) && unionid.length() > 1) {
			if ('0' == unionid.charAt(0)) {
				code = getString(point_location_table, unionid.substring(1));
			}
		}
		if (code == null || "".equals(code)) {
			code = "0";
		}
		return code;
	}

	public String getLevelCode(String unionid) {
		String code = getString(level_table, unionid);
		if ("".equals(code) && unionid.length() > 1) {
			if ('0' == unionid.charAt(0)) {
				code = getString(level_table, unionid.substring(1));
			}
		}
		if (code == null || "".equals(code)) {
			code = "00";
		}
		return code;
	}

	/**
	 * Returns "" rather than null when the table is null or the key is absent; callers test for ""
	 * to apply their defaults.
	 */
	private String getString(JSONObject jsonObject, String key) {
		String value = "";
		try {
			if (jsonObject != null) {
				value = jsonObject.getString(key);
			}
		} catch (JSONException e) {
			Log.i(TAG, "Can't find value by " + key);
			e.printStackTrace();
		}
		return value;
	}
}
