package com.aldatia.news_three;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatia.authclient_three.NPPlayGameSDK;
import com.mitanix.sdk.auth.XLNPSDKAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class NPNewsActivityTest {

    private final AtomicInteger logins = new AtomicInteger();
    private Activity game;

    @Before
    public void setUp() {
        PublisherServer.start();
        NPPlayGameSDK.setSSL(true);
        NPPlayGameSDK.getInstance().initPlayGameServices(RuntimeEnvironment.getApplication(), "1001", "key1001", 1);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void newsShowsAfterLoginButNotAgainTodayOnceChosen() throws Exception {
        login();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(NPNewsActivity.class.getName(), intent.getComponent().getClassName());
        NPNewsActivity news = Robolectric.buildActivity(NPNewsActivity.class, intent).setup().get();
        View root = news.getWindow().getDecorView();
        ViewPager pager = find(root, ViewPager.class, null);
        await(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());

        ViewGroup bar = (ViewGroup) find(root, TextView.class, "今日內不在顯示").getParent();
        bar.getChildAt(0).performClick(); // tick "don't show today"
        bar.getChildAt(2).performClick(); // close
        assertTrue(news.isFinishing());

        login();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    private void login() throws Exception {
        int before = logins.get();
        XLNPSDKAuth.getInstance().init(game, (type, uid, token, error) -> logins.incrementAndGet());
        await(() -> logins.get() > before);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
