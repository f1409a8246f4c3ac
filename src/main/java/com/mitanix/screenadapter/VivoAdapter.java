/*
 * Checks vivo devices for a notch and for gesture navigation. The notch test reflectively calls a
 * vendor feature class with a bit flag and treats a case-insensitive "TRUE" string as a hit, and
 * vivoScreenAdaptation wraps it with logging. The gesture test reads a secure setting and treats a
 * missing setting as off.
 */
package com.mitanix.screenadapter;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

/***
 * 
 * vivo 折叠屏适配
 *
 */
public class VivoAdapter {
	
	  /**
	   * Flag passed to isFeatureSupport for the notch query.
	   */
	  private static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;//是否有刘海

	  //是否有圆角
	  private static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;
	  
	  //判断是否关闭虚拟按键
	  private static final String NAVIGATION_GESTURE = "navigation_gesture_on";
	  private static final int NAVIGATION_GESTURE_OFF = 0;
		
		//=====vivo 手机判断虚拟按键 虚拟按键的默认状态值为0，关闭的状态为1
	  public static boolean vivoNavigationGestureEnabled(Context ctx) {
		  int val = Settings.Secure.getInt(ctx.getContentResolver(), NAVIGATION_GESTURE, NAVIGATION_GESTURE_OFF);
		  // Any non-zero setting counts as enabled, so a missing setting (default 0) yields false.
		  return val != NAVIGATION_GESTURE_OFF;
	  }
	  
	  // ------------ vivo adaptation -------------
	  public static boolean vivoScreenAdaptation(Context ctx) {
		if (VivoAdapter.hasNotchInScreen_Vivo(ctx)) {
			Log.e(ScreenAdaptation.LogTag,  "vivoScreenAdaptation true");
			return true;
		} else {
			Log.e(ScreenAdaptation.LogTag,  "vivoScreenAdaptation false");
			return false;
		}
	}
	  
	  // vivo 刘海屏幕适配--
	  public static boolean hasNotchInScreen_Vivo(Context ctx) {
		  boolean ret = false;
	        try {
	            ClassLoader cl = ctx.getClassLoader();
	            Class ftFeature = cl.loadClass("android.util.FtFeature");
	            // The method is looked up with an int parameter, matching the int flag passed on
	            // the next line.
	            Method get = ftFeature.getMethod("isFeatureSupport", int.class);//反射方法
	          Object invoke = get.invoke(ftFeature, NOTCH_IN_SCREEN_VOIO);
	          Log.e(ScreenAdaptation.LogTag,  "000:"+invoke.toString());
	          if(invoke != null){
	        	  // Comparing the uppercased string form accepts a Boolean true or any spelling of
	        	  // "true"; anything else gives false.
	        	  if (invoke.toString().toUpperCase().equals("TRUE")) {
		                ret = true;
		            } else {
		                ret = false;
		            }
	          }else {
	        	  Log.e(ScreenAdaptation.LogTag,  "obj is null!");
			}
	        } catch (ClassNotFoundException e) {
	        	Log.e(ScreenAdaptation.LogTag,  "hasNotchInScreen ClassNotFoundException");
	        } catch (NoSuchMethodException e) {
	        	Log.e(ScreenAdaptation.LogTag,  "hasNotchInScreen NoSuchMethodException");
	        } catch (Exception e) {
	        	Log.e(ScreenAdaptation.LogTag,  "hasNotchInScreen Exception");
	        } finally {
	            // The finally return absorbs every caught exception, so a device without the
	            // feature class reports no notch.
	            return ret;
	        }
	    }
}
