/*
 * Starts the game SDK with SSL enabled and the given package name and app key, then starts the
 * AppsFlyer event SDK on the same application.
 */
package com.mitanix.sdk;

import android.app.Application;

import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.niceplayevent.AldaTiaEvent;

public class XLApp {
    public static void init(Application application, String packageName, String appkey) {
        NPPlayGameSDK.setSSL(true);
        // appkey 和 packageName 自行修改
        NPPlayGameSDK.getInstance().initPlayGameServices(application, packageName, appkey, 1);
        //appsflyer
        AldaTiaEvent.initAppsFlyerSDK(application);
    }

}
