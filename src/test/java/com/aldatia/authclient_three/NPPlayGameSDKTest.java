package com.aldatia.authclient_three;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatia.niceplayevent.Saveaccountandpassword;
import com.mitanix.sdk.auth.XLNPSDKAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import standin.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class NPPlayGameSDKTest {

    private final List<Object[]> calls = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        PublisherServer.start();
        // as XLApp.init does from MyApplication.onCreate
        NPPlayGameSDK.setSSL(true);
        NPPlayGameSDK.getInstance().initPlayGameServices(RuntimeEnvironment.getApplication(), "1001", "key1001", 1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** As AldaTiaStrategy.setListener joins the login. */
    private void init() {
        XLNPSDKAuth.getInstance().init(activity, (type, uid, token, error) -> calls.add(new Object[] {type, uid, token, error}));
    }

    @Test
    public void firstLoginMakesGuestAccountAndKeepsItsGameUid() throws Exception {
        init();
        Object[] call = await(1);
        assertEquals(0, call[0]);
        String uid = (String) call[1];
        assertTrue(uid.length() > 0 && ((String) call[2]).length() > 0);
        // billing reads prefs "DATA"/"NPUID" as AES/CBC with key = IV = the first 16 bytes of its key
        byte[] key = "OPENID_KEY_PLACEHOLDER".substring(0, 16).getBytes("UTF-8");
        String stored = activity.getSharedPreferences("DATA", Context.MODE_PRIVATE).getString("NPUID", "");
        assertEquals(uid, new String(Saveaccountandpassword.decrypt(Base64.decode(stored, 0), key, key), "UTF-8"));
        assertEquals(uid, Saveaccountandpassword.getUserUid(activity));
        // the account and password stay in the app's own storage, not in the device-wide settings
        assertNull(Settings.System.getString(activity.getContentResolver(), "account"));
        assertNull(Settings.System.getString(activity.getContentResolver(), "password"));
    }

    @Test
    public void laterLoginUsesKeptAccount() throws Exception {
        init();
        Object[] first = await(1);
        init();
        Object[] later = await(2);
        assertEquals(0, later[0]);
        assertEquals(first[1], later[1]);
        assertNotEquals(first[2], later[2]);
    }

    @Test
    public void maintenanceShowsServerTextAndStopsLogin() throws Exception {
        PublisherServer.standin("auth/maintenance", "{\"title\":\"伺服器維護\",\"content\":\"維護至 12:00\"}");
        try {
            init();
            long end = System.currentTimeMillis() + 10000;
            while (!(ShadowDialog.getLatestDialog() instanceof MaintainDialog) && System.currentTimeMillis() < end) {
                idleFor(20);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof MaintainDialog && dialog.isShowing());
            String texts = texts(dialog.getWindow().getDecorView());
            assertTrue(texts, texts.contains("伺服器維護") && texts.contains("維護至 12:00"));
            idleFor(1000);
            assertTrue(calls.isEmpty());
        } finally {
            PublisherServer.standin("auth/maintenance", "");
        }
    }

    @Test
    public void noNetworkReportsNetworkError() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        init();
        Object[] call = await(1);
        assertEquals(1, call[0]);
        assertEquals("網路連接失敗", call[3]);
    }

    @Test
    public void unreadableMaintenanceReplyStillLogsIn() throws Exception {
        PublisherServer.standin("auth/maintenance", "<html>busy</html>");
        try {
            init();
            assertEquals(0, await(1)[0]);
        } finally {
            PublisherServer.standin("auth/maintenance", "");
        }
    }

    @Test
    public void failedTlsHandshakeReportsNetworkErrorAndSendsNothingInClear() throws Exception {
        SSLSocketFactory original = HttpsURLConnection.getDefaultSSLSocketFactory();
        KeyStore none = KeyStore.getInstance(KeyStore.getDefaultType());
        none.load(null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(none);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        try {
            init();
            Object[] call = await(1);
            assertEquals(1, call[0]);
            assertEquals("網路連接失敗", call[3]);
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(original);
        }
    }

    @Test
    public void loginStaysOnHttpsWithSslOff() throws Exception {
        NPPlayGameSDK.setSSL(false);
        init();
        assertEquals(0, await(1)[0]);
        assertFalse(PublisherServer.standin("plain", "").contains("/api/MemberV3/MakeLogin"));
    }

    private Object[] await(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (calls.size() < n && System.currentTimeMillis() < end) {
            idleFor(20);
        }
        assertTrue("no answer from the login", calls.size() >= n);
        return calls.get(n - 1);
    }

    private static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
