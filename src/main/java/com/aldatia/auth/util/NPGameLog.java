package com.aldatia.auth.util;

import android.util.Log;

public class NPGameLog {

	private static boolean debugMode = false;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void d(String tag, String msg) {
		if (debugMode) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (debugMode) {
			Log.i(tag, msg);
		}
	}
}
