package com.aldatia.niceplaygb;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AldaTiaGBillingInBackGroundV3Test {

    @Test
    public void savingAStoredTradeAgainKeepsThePendingReceipts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = "https://apibilling.example/IAP/MobileReceipt";
        AldaTiaGBillingInBackGroundV3.saveData(context, url, new JSONObject().put("tradeid", "T1"));
        AldaTiaGBillingInBackGroundV3.saveData(context, url, new JSONObject().put("tradeid", "T2"));
        AldaTiaGBillingInBackGroundV3.saveData(context, url, new JSONObject().put("tradeid", "T1"));
        assertEquals(2, AldaTiaGBillingInBackGroundV3.readData(context).length());
    }
}
