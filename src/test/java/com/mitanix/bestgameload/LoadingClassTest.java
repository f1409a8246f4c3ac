package com.mitanix.bestgameload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingClassTest {

    @Test
    public void openAdvanceAndClose() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingClass loading = new LoadingClass();
        loading.setPercentAndTime("50,99", "1,1");
        loading.openLoading(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ProgressBar bar = dialog.findViewById(LoadingClass.GetResourceId(activity, "xlcw_loading_best_progressbar", "id"));

        // without real progress the bar stops at the first step (50 %)
        runFor(1500);
        assertEquals(bar.getMax() / 2, bar.getProgress());
        // the game reports its progress: the bar goes on to the next step
        loading.setTrueProgress("60");
        runFor(1500);
        assertTrue(bar.getProgress() > bar.getMax() / 2);

        loading.closeLoading(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static void runFor(long millis) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
