package com.aldatia.niceplaygb;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class NPGBServerUtilitiesV3Test {

    @Test
    public void receiptFallsBackToHttpAsAPost() throws Exception {
        PublisherServer.start();
        String verifyUrl = NPGBServerUtilitiesV3.VerifyReceiptUrl;
        // https on the plain http port: the TLS handshake fails, the fallback goes over http
        NPGBServerUtilitiesV3.VerifyReceiptUrl = "https://apibilling.example:80/IAP/MobileReceipt";
        try {
            Bundle receipt = new Bundle();
            receipt.putString("tradeid", "no-such-trade");
            JSONObject reply = NPGBServerUtilitiesV3.getTradeInfoWithGet(RuntimeEnvironment.getApplication(), receipt,
                    NPGBServerUtilitiesV3.VerifyReceiptUrl);
            assertEquals("the signed form reached the server", -2, reply.getInt("Status"));
        } finally {
            NPGBServerUtilitiesV3.VerifyReceiptUrl = verifyUrl;
        }
    }
}
