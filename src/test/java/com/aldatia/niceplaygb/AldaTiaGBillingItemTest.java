package com.aldatia.niceplaygb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import playstore.PlayStore;

@RunWith(RobolectricTestRunner.class)
public class AldaTiaGBillingItemTest {

    @Test
    public void priceListHasPlaysSkuDetails() throws Exception {
        PlayStore.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String key = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("base64");
        Object[] answer = new Object[2];
        new AldaTiaGBillingItem().getGBillingData(activity, new String[] {"gas", "gem_980"}, key,
                (status, items, message) -> {
                    answer[0] = status;
                    answer[1] = items;
                });
        for (long end = System.currentTimeMillis() + 10000; answer[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answer[0]);
        JSONArray items = new JSONArray((String) answer[1]);
        assertEquals(2, items.length());
        JSONObject gem = items.getJSONObject(1);
        assertEquals("gem_980", gem.getString("id"));
        assertEquals("TWD", gem.getString("currencyCode"));
        assertEquals("NT$", gem.getString("currencySymbol"));
        assertEquals("490.00", gem.getString("price"));
    }
}
