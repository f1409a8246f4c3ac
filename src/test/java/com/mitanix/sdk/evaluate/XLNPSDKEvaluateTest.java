package com.mitanix.sdk.evaluate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldatia.authclient_three.NPPlayGameSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class XLNPSDKEvaluateTest {
    private Activity activity;

    @Before
    public void setUp() {
        PublisherServer.start();
        // as XLApp.init does from MyApplication.onCreate
        NPPlayGameSDK.setSSL(true);
        NPPlayGameSDK.getInstance().initPlayGameServices(RuntimeEnvironment.getApplication(), "1001", "key1001", 1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void goodAnswerRateButtonOpensStorePage() throws Exception {
        String role = "role" + System.nanoTime();
        View page = showRating(role);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        ResolveInfo playStore = new ResolveInfo();
        playStore.activityInfo = new ActivityInfo();
        playStore.activityInfo.packageName = "com.android.vending";
        playStore.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, playStore);

        page.findViewWithTag(2).performClick();
        first(page, ImageButton.class).performClick();
        page = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(page).contains("感謝您的支持"));
        first(page, ImageButton.class).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(store.getData(), opened.getData());
        JSONObject log = received("logs", "RoleID", role);
        assertEquals("P1_3|P2_1", log.getString("ActionRecord"));
    }

    @Test
    public void badAnswerSubmitPostsTheProposal() throws Exception {
        View page = showRating("role1");
        page.findViewWithTag(4).performClick();
        first(page, ImageButton.class).performClick();
        page = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(page).contains("請告訴我們哪裡可以做得更好"));
        String proposal = "更多關卡 " + System.nanoTime();
        first(page, EditText.class).setText(proposal);
        first(page, ImageButton.class).performClick();

        JSONObject received = received("proposals", "Proposal", proposal);
        assertEquals("s1", received.getString("ServerID"));
        assertEquals("role1", received.getString("RoleID"));
        assertEquals("1001", received.getString("GameUID"));
        assertEquals("1", received.getString("ID"));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("感謝您的意見"));
    }

    /** The rating dialog as _roleUpgrade {"newLevel":10} shows it (com.mitanix.best.AldaTiaStrategyTest); returns the campaign's page. */
    private View showRating(String role) throws Exception {
        XLNPSDKEvaluate.getInstance().showFiveStartDialog(activity, "1001", "s1", role);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(dialog.getWindow().getDecorView()).contains("五星評價");
            }
        });
        return dialog.getWindow().getDecorView();
    }

    private static JSONObject received(String list, String key, String value) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            JSONArray items = new JSONObject(PublisherServer.standin("fivestar", "")).getJSONArray(list);
            for (int i = 0; i < items.length(); i++) {
                if (value.equals(items.getJSONObject(i).optString(key))) {
                    return items.getJSONObject(i);
                }
            }
        }
        throw new AssertionError("the stand-in received no " + list + " with " + key + "=" + value);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    private static String texts(View view) {
        List<View> all = new ArrayList<>();
        collect(view, all);
        StringBuilder texts = new StringBuilder();
        for (View v : all) {
            if (v instanceof TextView) {
                texts.append(((TextView) v).getText()).append('|');
            }
        }
        return texts.toString();
    }

    private static <T extends View> T first(View root, Class<T> type) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void collect(View view, List<View> all) {
        all.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }
}
