package com.aldatia.authclient_three;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.aldatia.niceplayevent.Saveaccountandpassword;

/**
 * The login's local store: SharedPreferences "DATA", values AES/CBC/PKCS5 encrypted and Base64 encoded with the
 * key (and IV) that AldaTiaGBillingV3.getNPUid decrypts "NPUID" with. Getters give "" when nothing is stored;
 * decrypt == false gives the stored (encrypted) text.
 */
public class LocalData {

	private static final String DATA = "DATA";
	private static final String NPUID = "NPUID";
	private static final String TOOLLIST_LOGDATE = "TOOLLISTLOGDATE";
	private static final String NEWS_DATE = "NEWSDATE";
	private static final String OPENID_KEY = "OPENID_KEY_PLACEHOLDER";

	public static String getNPGameUid(Context context, boolean decrypt) {
		return get(context, NPUID, decrypt);
	}

	public static void saveNPGameUid(Context context, String gameUid) {
		save(context, NPUID, gameUid);
	}

	public static String getToollistLogdate(Context context, boolean decrypt) {
		return get(context, TOOLLIST_LOGDATE, decrypt);
	}

	public static void saveToollistLogdate(Context context, String json) {
		save(context, TOOLLIST_LOGDATE, json);
	}

	public static void clearToollistLogdate(Context context) {
		prefs(context).edit().remove(TOOLLIST_LOGDATE).commit();
	}

	public static String getNewsDate(Context context, boolean decrypt) {
		return get(context, NEWS_DATE, decrypt);
	}

	public static void saveNewsDate(Context context, String date) {
		save(context, NEWS_DATE, date);
	}

	public static void clearNewsDate(Context context) {
		prefs(context).edit().remove(NEWS_DATE).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(DATA, Context.MODE_PRIVATE);
	}

	private static String get(Context context, String key, boolean decrypt) {
		String stored = prefs(context).getString(key, "");
		if (!decrypt || stored.length() == 0) {
			return stored;
		}
		try {
			byte[] keyBytes = keyBytes();
			return new String(Saveaccountandpassword.decrypt(Base64.decode(stored, Base64.DEFAULT), keyBytes, keyBytes), "UTF-8");
		} catch (Exception e) {
			Log.d("LocalData", e.toString());
			return "";
		}
	}

	private static void save(Context context, String key, String value) {
		try {
			byte[] keyBytes = keyBytes();
			String encrypted = Base64.encodeToString(
					Saveaccountandpassword.encrypt(value.getBytes("UTF-8"), keyBytes, keyBytes), Base64.DEFAULT);
			prefs(context).edit().putString(key, encrypted).commit();
		} catch (Exception e) {
			Log.d("LocalData", e.toString());
		}
	}

	private static byte[] keyBytes() throws Exception {
		byte[] keyBytes = new byte[16];
		byte[] parameterKeyBytes = OPENID_KEY.getBytes("UTF-8");
		System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
		return keyBytes;
	}
}
