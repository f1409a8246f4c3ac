package com.mitanix.sdk.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.niceplayevent.Saveaccountandpassword;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class XLNPSDKEventTest {
    private Activity activity;

    @Before
    public void setUp() {
        PublisherServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XLNPSDKEvent.getInstance().init(activity);
    }

    @Test
    public void gameEventReachesEventServerAfterEventInit() throws Exception {
        Saveaccountandpassword.saveUserUid("7001", activity);
        String mark = "m" + System.nanoTime();
        XLNPSDKEvent.getInstance().gameEvent("{\"event\":\"mission\",\"mission_type\":\"2\","
                + "\"mission_status\":\"1\",\"mission_id\":\"" + mark + "\"}");

        JSONArray events = eventsWith("MID", mark);
        int at = indexOf(events, "MID", mark);
        JSONObject event = events.getJSONObject(at);
        assertEquals("EventMission", event.getString("EventCommand"));
        assertEquals("2", event.getString("Type"));
        assertEquals("1", event.getString("Status"));
        assertEquals("7001", event.getString("UID"));
        int init = indexOf(events, "EventCommand", "EventInit");
        assertTrue("EventInit before the event", init >= 0 && init < at);
    }

    @Test
    public void storeCoinReachesAppsFlyerAndFacebookPurchase() throws Exception {
        AldaTiaEvent.initAppsFlyerSDK(activity.getApplication());
        String mark = "c" + System.nanoTime();
        XLNPSDKEvent.getInstance().gameEvent("{\"event\":\"get_store_coin\",\"channel_type\":\"1\","
                + "\"channel_amount\":\"" + mark + "\",\"currency\":\"TWD\",\"valueToSum\":\"150\"}");

        JSONArray events = eventsWith("Amount", mark);
        JSONObject event = events.getJSONObject(indexOf(events, "Amount", mark));
        assertEquals("EventGetStoreCoin", event.getString("EventCommand"));
        assertEquals("TWD", event.getString("Currency"));
        assertEquals(150.0, event.getDouble("ValueToSum"), 0);
        String appsFlyer = log("AppsFlyer", "trackEvent af_purchase");
        assertTrue(appsFlyer, appsFlyer.contains("af_revenue=150.0") && appsFlyer.contains("currency TWD"));
        String facebook = log("AppEvents", "Event: fb_mobile_purchase");
        assertTrue(facebook, facebook.contains("_valueToSum 150.0") && facebook.contains("fb_currency=TWD"));
    }

    private static String log(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return item.msg;
            }
        }
        throw new AssertionError("no " + tag + " log " + start);
    }

    private static JSONArray eventsWith(String key, String value) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONArray events = new JSONArray(PublisherServer.standin("events", ""));
            if (indexOf(events, key, value) >= 0) {
                return events;
            }
        }
        throw new AssertionError("no event with " + key + "=" + value + " reached the event server");
    }

    private static int indexOf(JSONArray events, String key, String value) throws Exception {
        for (int i = 0; i < events.length(); i++) {
            if (value.equals(events.getJSONObject(i).optString(key))) {
                return i;
            }
        }
        return -1;
    }
}
