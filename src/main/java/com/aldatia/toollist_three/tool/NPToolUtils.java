package com.aldatia.toollist_three.tool;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.TextView;

import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.view.NPVIPWebViewPage;

import java.util.Locale;

/**
 * The tool list's resource and text helpers: lookups by name go through NPUtil, the text sizing through the
 * VIP pages' adjustTvTextHeightSize.
 */
public class NPToolUtils {

    public static int getIDFromDrawable(Context context, String name) {
        return NPUtil.getIDFromDrawable(context, name);
    }

    public static String getStringFromXml(Activity act, String name) {
        return NPUtil.getStringFromXml(act, name);
    }

    public static float adjustTvTextHeightSize(TextView tv, int maxHeight, String text) {
        return NPVIPWebViewPage.adjustTvTextHeightSize(tv, maxHeight, text);
    }

    /** A WebView made on Android N and later puts the system language back; this sets the app's language again. */
    public static void settingToolListLanguage(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(Locale.getDefault());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
