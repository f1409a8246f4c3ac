/*
 * Application entry point. MultiDex is installed as the base context attaches, and on creation the
 * SDK core is started with appId and appKey read through PlatFormUtils.
 */
package com.mitanix.best;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.mitanix.sdk.XLApp;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		XLApp.init(this, PlatFormUtils.getValueByName(this, "appId"), PlatFormUtils.getValueByName(this, "appKey"));
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
}
