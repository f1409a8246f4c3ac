package com.mitanix.screenadapter;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.WindowInsets;

/**
 * 刘海屏适配：按厂商判断是否有刘海
 */
public class ScreenAdaptation {

	public static String LogTag = "ScreenAdaptation";

	public static boolean StartScreenAdapation(Activity activity) {
		String manufacturer = Build.MANUFACTURER.toLowerCase();
		Log.i(LogTag, "manufacturer:" + manufacturer);
		if (manufacturer.contains("xiaomi")) {
			return OtherPhoneAdapter.xiaomiScreenAdaptation(activity);
		} else if (manufacturer.contains("oppo")) {
			return OtherPhoneAdapter.oppoScreenAdaptation(activity);
		} else if (manufacturer.contains("vivo")) {
			return VivoAdapter.vivoScreenAdaptation(activity);
		} else if (Build.VERSION.SDK_INT >= 28) {
			WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
			return insets != null && insets.getDisplayCutout() != null;
		}
		return false;
	}

	public static int getStatusBarHeight(Activity activity) {
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return activity.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	public static String GetModel() {
		return Build.MODEL;
	}
}
