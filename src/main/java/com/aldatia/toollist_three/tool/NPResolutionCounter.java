package com.aldatia.toollist_three.tool;

import android.os.Bundle;
import android.util.Log;

/**
 * Sizes of the tool list and news windows for a screen (long side, short side), in pixels:
 * the banner area 16:9, the bookmark buttons a fifth of the banner's short side, a bar for the close button.
 */
public class NPResolutionCounter {

    private static final String TAG = "NPResolutionCounter";

    public static Bundle countbannerratio(String tag, int longSide, int shortSide) {
        int bar = shortSide * 8 / 100;
        // 16:9 banner plus the bookmark column (a fifth of it) must fit the long side
        int bannerShort = Math.min(shortSide * 65 / 100, (longSide * 95 / 100 - bar) * 45 / 89);
        int bannerLong = bannerShort * 16 / 9;
        int titleButton = bannerShort / 5;
        Bundle b = new Bundle();
        b.putInt("titlebutton", titleButton);
        b.putInt("bannershortside", bannerShort);
        b.putInt("bannerlongside", bannerLong);
        b.putInt("cancelbutton", bar * 8 / 10);
        b.putInt("webviewshortport", bannerShort);
        b.putInt("webviewlongport", bannerLong + titleButton + bar);
        b.putInt("webviewlongland", bannerLong + titleButton);
        b.putInt("webviewshortland", bannerShort + bar);
        Log.d(TAG, tag + " " + b);
        return b;
    }

    public static Bundle countnewsbannerratio(String tag, int longSide, int shortSide) {
        return countbannerratio(tag, longSide, shortSide);
    }
}
