package com.mitanix.best;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * 读取 AndroidManifest.xml 中 application 的 meta-data 配置（appId、appKey、appSecret、channelId、base64、hostUrl）
 */
public class PlatFormUtils {

    public static String getValueByName(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(name) != null) {
                return String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.e("PlatFormUtils", "meta-data not found: " + name);
        return "";
    }
}
