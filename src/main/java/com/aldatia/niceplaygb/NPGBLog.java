/*
 * Wraps Android logging under one fixed tag and drops debug, error and info messages unless debug
 * mode is on, while SetDebugMode logs every change regardless.
 */
package com.aldatia.niceplaygb;

import android.util.Log;

public class NPGBLog {
	
	private static String tag = "NicePlayGBillingV3";
	private static boolean Debugmode = false;
	
	public static void SetDebugMode(boolean debugmode){
		Log.d(tag, "Setting DebugMode to "+debugmode);
		Debugmode = debugmode;
	}
	
	public static void d(String msg){
		if (Debugmode){
			Log.d(tag, msg);
		}
	}

	public static void e(String msg){
		if (Debugmode){
			Log.e(tag, msg);
		}
	}

	public static void i(String msg){
		if (Debugmode){
			Log.i(tag, msg);
		}
	}
}
