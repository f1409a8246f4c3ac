package com.aldatia.niceplaygb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.mitanix.sdk.google.XLNPGooglePaySDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import playstore.PlayStore;
import standin.PublisherServer;

/** Rules of the purchase below _pay (com.mitanix.best.AldaTiaStrategyTest runs _pay itself). */
@RunWith(RobolectricTestRunner.class)
public class AldaTiaGBillingV3Test {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        PublisherServer.start();
        PlayStore.install();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        String base64 = game.getPackageManager().getApplicationInfo(game.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("base64");
        XLNPGooglePaySDK.getInstance().init(game, base64, "1001", "key");
    }

    @Test
    public void unboundGoogleAccountGivesMinus11() throws Exception {
        String uid = "u-unbound-" + System.nanoTime();
        PublisherServer.standin("billing/unbound", uid);
        Intent result = pay(uid, "gas");
        assertEquals(-11, result.getIntExtra(AldaTiaGBillingV3.code, 0));
    }

    @Test
    public void paidPurchaseIsConsumed() throws Exception {
        PlayStore.setPaid("gem_300");
        assertEquals(1, pay("u-paid-" + System.nanoTime(), "gem_300").getIntExtra(AldaTiaGBillingV3.code, 0));
        assertEquals(0, AldaTiaGBillingInBackGroundV3.readData(game).length());
        // consumed: the same product can be bought again
        assertEquals(1, pay("u-paid-" + System.nanoTime(), "gem_300").getIntExtra(AldaTiaGBillingV3.code, 0));
    }

    /** XLNPGooglePaySDK.pay, then the billing activity runs (with the Play Store's screen) until it finishes. */
    private Intent pay(String uid, String sku) throws Exception {
        XLNPGooglePaySDK.getInstance().pay(uid, "1", sku);
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        AldaTiaGBillingV3 billing = Robolectric.buildActivity(AldaTiaGBillingV3.class, started).setup().get();
        await(() -> billing.isFinishing() || shadowOf(billing).getLastIntentSenderRequest() != null);
        if (!billing.isFinishing()) {
            assertTrue(PlayStore.showBuyScreen(billing));
            await(billing::isFinishing);
        }
        return shadowOf(billing).getResultIntent();
    }

    private static void await(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
