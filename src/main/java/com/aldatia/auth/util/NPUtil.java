package com.aldatia.auth.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.aldatia.niceplaygb.NPGBToolsV3;
import com.aldatia.toollist_three.tool.NPToolHttpPost;

import java.util.Locale;

public class NPUtil {

	public static int getOSVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getPackgetName(Context context) {
		return context.getApplicationContext().getPackageName();
	}

	public static Locale getCurrentLocale(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return context.getResources().getConfiguration().getLocales().get(0);
		} else {
			return context.getResources().getConfiguration().locale;
		}
	}

	public static String MD5(String mdinfo) {
		return NPToolHttpPost.MD5(mdinfo);
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(getPackgetName(context), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getIDFromDrawable(Context context, String name) {
		return resourcesID(context, name, "drawable");
	}

	public static int getIDFromID(Context context, String name) {
		return resourcesID(context, name, "id");
	}

	public static int getIDFromLayout(Context context, String name) {
		return resourcesID(context, name, "layout");
	}

	public static int getIDFromAnim(Context context, String name) {
		return resourcesID(context, name, "anim");
	}

	public static String getStringFromXml(Activity act, String name) {
		return NPGBToolsV3.getStringByName(act, name);
	}

	private static int resourcesID(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
