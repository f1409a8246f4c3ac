/*
 * Detects screen cut-outs on two device families: Xiaomi through a system property read by
 * reflection, OPPO through a package manager system feature. Both checks return plain booleans and
 * log under the shared ScreenAdaptation tag. When a notch is found, the Xiaomi wrapper also looks
 * up and logs the platform status bar height.
 */
package com.mitanix.screenadapter;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 其他手机 折叠屏适配及刘海屏幕适配
 *
 */
public class OtherPhoneAdapter {
	// -----------xiaomi 刘海屏适配 -------
	public static boolean xiaomiScreenAdaptation(Context ctx) {
		if (OtherPhoneAdapter.hasNotchInScreen_Xiaomi(ctx)) {
			// The status bar height is only logged; the result is true whenever the notch check
			// passes, even if this lookup finds no resource.
			int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				// 根据资源ID获取响应的尺寸值
				int statusBarHeight = ctx.getResources().getDimensionPixelSize(resourceId);
				Log.e(ScreenAdaptation.LogTag,"xiaomiScreenAdaptation:"+statusBarHeight);
			}
			Log.e(ScreenAdaptation.LogTag,"00000:"+resourceId);
			return true;
		} else {
			Log.e(ScreenAdaptation.LogTag,"小米手机无刘海~");
			return false;
		}
	}
	
	/**
	 * 系统属性 ro.miui.notch 为 "1" 表示有刘海屏
	 */
	public static boolean hasNotchInScreen_Xiaomi(Context ctx) {
		boolean ret = false;
		try {
			// SystemProperties is not public API, so it is loaded and its static get(String) is
			// called by reflection; the class object passed as receiver is ignored for a static
			// method.
			Class<?> SystemProperties = ctx.getClassLoader().loadClass("android.os.SystemProperties");
			String key ="ro.miui.notch";
			Method get = SystemProperties.getMethod("get", String.class);
			Object invoke = get.invoke(SystemProperties, key);
			
			if (invoke != null) {
				String res = (String) invoke;
				// Only the exact string "1" counts as a notch; a null or any other value leaves
				// the result false.
				if ("1".equals(res))
		        ret = true;
			}
			Log.e(ScreenAdaptation.LogTag,  "curResult:"+ret);
		} catch (ClassNotFoundException e) {
			Log.e(ScreenAdaptation.LogTag,  "error hasNotchInScreen_Xiaomi ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e(ScreenAdaptation.LogTag,  "error hasNotchInScreen_Xiaomi NoSuchMethodException");
		} catch (Exception e) {
			Log.e(ScreenAdaptation.LogTag,  "error hasNotchInScreen_Xiaomi Exception:"+e.getMessage());
		} finally {
			// Returning from finally means every caught exception yields false.
			return ret;
		}
	}
		
	// ------- 	OPPO  折叠屏判断 ---------------
	public static boolean oppoScreenAdaptation(Context ctx) {
		if (ctx.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")){
			Log.i(ScreenAdaptation.LogTag, "oppoScreenAdaptation true");
			return true;
		}else {
			Log.i(ScreenAdaptation.LogTag, "oppoScreenAdaptation false");
			return false;
		}
	}
}
