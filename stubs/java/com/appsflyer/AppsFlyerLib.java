/*
 * Stand-in for AppsFlyer's SDK (com.appsflyer:af-android-sdk 4.x), an outside tracking service not to be had here.
 * Does AppsFlyer's work on the device: takes the dev key at start and reports each tracked event with its values
 * and currency, here to the log (tag "AppsFlyer") instead of AppsFlyer's servers. Without a dev key an event is
 * dropped, as AppsFlyer does.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private String currencyCode = "USD";

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void startTracking(Application application, String key) {
        devKey = key;
        Log.i(TAG, "startTracking " + application.getPackageName() + " devKey " + key);
    }

    public void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (devKey == null) {
            Log.w(TAG, "dev key is missing, event " + eventName + " dropped");
            return;
        }
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues + " currency " + currencyCode
                + " app " + context.getPackageName());
    }
}
