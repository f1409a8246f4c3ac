/*
 * Stand-in for the Facebook SDK's app events logger (com.facebook.appevents.AppEventsLogger); the Facebook SDK
 * can't be had here. Does the logger's work on the device: turns each call into a Facebook app event (name,
 * value to sum, parameters; a purchase is "fb_mobile_purchase" with "fb_currency") and reports it to the log
 * (tag "AppEvents") instead of Facebook's servers.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEvents";

    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static void activateApp(Application application) {
        newLogger(application).log(AppEventsConstants.EVENT_NAME_ACTIVATED_APP, null, null);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName) {
        log(eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum) {
        log(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", currency.getCurrencyCode());
        log("fb_mobile_purchase", purchaseAmount.doubleValue(), parameters);
    }

    private void log(String eventName, Double valueToSum, Bundle parameters) {
        StringBuilder line = new StringBuilder("Event: ").append(eventName).append(" app ").append(packageName);
        if (valueToSum != null) {
            line.append(" _valueToSum ").append(valueToSum);
        }
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                line.append(' ').append(key).append('=').append(parameters.get(key));
            }
        }
        Log.i(TAG, line.toString());
    }
}
