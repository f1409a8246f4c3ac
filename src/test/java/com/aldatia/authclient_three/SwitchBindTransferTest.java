package com.aldatia.authclient_three;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.mitanix.sdk.auth.XLNPSDKAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.GoogleAccountPicker;
import standin.PublisherServer;

/** Bind, switch and transfer through XLNPSDKAuth as AldaTiaStrategy joins it (callback 5 bind, 2/3 switch, 4 transfer). */
@RunWith(RobolectricTestRunner.class)
public class SwitchBindTransferTest {

    private final List<Object[]> calls = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        PublisherServer.start();
        NPPlayGameSDK.getInstance().initPlayGameServices(RuntimeEnvironment.getApplication(), "1001", "key1001", 1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // no Facebook login left from another test (the dialog's button would log it out instead)
        LoginManager.getInstance().logOut();
    }

    @Test
    public void bindWithGoogleReachesBindingSuccess() throws Exception {
        Object[] login = login();
        Object[] bound = bindWithGoogle(UUID.randomUUID().toString());
        assertEquals(5, bound[0]);
        assertEquals(login[1], bound[1]);
        assertEquals(login[2], bound[2]);
    }

    @Test
    public void switchToAccountBoundElsewhereKeepsIt() throws Exception {
        String googleId = UUID.randomUUID().toString();
        String oldUid = (String) login()[1];
        bindWithGoogle(googleId);
        newDevice();
        assertNotEquals(oldUid, login()[1]);
        Object[] switched = switchWithGoogle(googleId);
        assertEquals(2, switched[0]);
        assertEquals(oldUid, switched[1]);
        assertEquals(oldUid, login()[1]);
    }

    @Test
    public void switchToUnboundAccountReachesSwitchError() throws Exception {
        login();
        Object[] failed = switchWithGoogle(UUID.randomUUID().toString());
        assertEquals(3, failed[0]);
        assertTrue(texts(topDialog()).contains("尚未綁定"));
    }

    @Test
    public void bindWithFacebookReachesBindingSuccess() throws Exception {
        Object[] login = login();
        FacebookActivity.signInAs(UUID.randomUUID().toString(), "FB Player");
        XLNPSDKAuth.getInstance().showSwitchAndBindDialog();
        bindWithFacebook();
        Object[] bound = await(calls.size() + 1);
        assertEquals(5, bound[0]);
        assertEquals(login[1], bound[1]);
    }

    @Test
    public void failedFacebookProfileRequestShowsLoginFailed() throws Exception {
        login();
        GraphRequest.setFailing(true);
        try {
            XLNPSDKAuth.getInstance().showSwitchAndBindDialog();
            bindWithFacebook();
            waitFor(() -> texts(topDialog()).contains("登入失敗，請稍後再試。"));
        } finally {
            GraphRequest.setFailing(false);
        }
    }

    /** 綁定帳號 → Facebook: the Facebook login screen answers for its local account. */
    private void bindWithFacebook() throws Exception {
        tap("綁定帳號");
        tap("Facebook");
        tap("login_button2");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        firstButton(facebook.getWindow().getDecorView()).performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
    }

    @Test
    public void transferBringsOldAccountToFreshInstall() throws Exception {
        String oldUid = (String) login()[1];
        XLNPSDKAuth.getInstance().showTransferCustomDialog("role7", "12");
        tap("取得轉移碼");
        waitFor(() -> topDialog() != null && transferCode(topDialog().getWindow().getDecorView()) != null);
        String code = transferCode(topDialog().getWindow().getDecorView());
        newDevice();
        assertNotEquals(oldUid, login()[1]);
        enterTransferCode(code);
        waitFor(() -> texts(topDialog()).contains("role7"));
        tap("確定");
        Object[] moved = await(calls.size() + 1);
        assertEquals(4, moved[0]);
        assertEquals(oldUid, moved[1]);
        assertEquals(oldUid, login()[1]);
    }

    @Test
    public void wrongTransferCodeIsRefusedInTheDialog() throws Exception {
        login();
        enterTransferCode("ABCDEFGHIJKL");
        waitFor(() -> texts(topDialog()).contains("轉移碼錯誤或已失效"));
        assertTrue(topDialog() instanceof CustomDialog);
        assertEquals(1, calls.size());
    }

    private Object[] login() throws Exception {
        XLNPSDKAuth.getInstance().init(activity, (type, uid, token, error) -> calls.add(new Object[] {type, uid, token, error}));
        Object[] login = await(calls.size() + 1);
        assertEquals(0, login[0]);
        return login;
    }

    /** Another device: no app data, and none of what the SDK keeps or reads in the device settings. */
    private void newDevice() {
        activity.getSharedPreferences("DATA", 0).edit().clear().commit();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        for (String name : new String[] {"account", "password", "UserUid"}) {
            Settings.System.putString(activity.getContentResolver(), name, null);
        }
    }

    private Object[] bindWithGoogle(String googleId) throws Exception {
        XLNPSDKAuth.getInstance().showSwitchAndBindDialog();
        tap("綁定帳號");
        int before = calls.size();
        signInWithGoogle(googleId);
        return await(before + 1);
    }

    private Object[] switchWithGoogle(String googleId) throws Exception {
        XLNPSDKAuth.getInstance().showSwitchAndBindDialog();
        tap("切換帳號");
        int before = calls.size();
        signInWithGoogle(googleId);
        waitFor(() -> calls.size() > before || texts(topDialog()).contains("確定要切換"));
        if (calls.size() == before) {
            tap("確定");
        }
        return await(before + 1);
    }

    /** The Google button, then the account screen's answer handed back as UnityPlayProxy forwards request 9001. */
    private void signInWithGoogle(String googleId) throws Exception {
        tap("Google");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        GoogleAccountPicker.signInAs(googleId, "p@gmail.com", "P");
        GoogleAccountPicker picker = Robolectric.buildActivity(GoogleAccountPicker.class, started.intent).setup().get();
        firstButton(picker.getWindow().getDecorView()).performClick();
        XLNPSDKAuth.getInstance().onActivityResult(shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private void enterTransferCode(String code) throws Exception {
        XLNPSDKAuth.getInstance().showTransferCustomDialog("role1", "1");
        tap("輸入轉移碼");
        EditText input = find(topDialog().getWindow().getDecorView(), EditText.class);
        input.setText(code);
        // the confirm button sits beside the input
        ((ViewGroup) input.getParent()).getChildAt(1).performClick();
    }

    private Dialog topDialog() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog;
            }
        }
        return top;
    }

    /** Taps the view of the top dialog that shows this text or has this id name, once it is there. */
    private void tap(String textOrId) throws Exception {
        waitFor(() -> topDialog() != null && view(topDialog().getWindow().getDecorView(), textOrId) != null);
        view(topDialog().getWindow().getDecorView(), textOrId).performClick();
        idle(50);
    }

    private View view(View view, String textOrId) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(textOrId)) {
            return view;
        }
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f
                && view.getResources().getResourceEntryName(view.getId()).equals(textOrId)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = view(((ViewGroup) view).getChildAt(i), textOrId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Button firstButton(View view) {
        return find(view, Button.class);
    }

    private static String transferCode(View view) {
        for (String line : texts(view).split("\n")) {
            if (line.matches("[A-Z0-9]{12}")) {
                return line;
            }
        }
        return null;
    }

    private static String texts(Dialog dialog) {
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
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

    private Object[] await(int n) throws Exception {
        waitFor(() -> calls.size() >= n);
        return calls.get(n - 1);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(20);
        }
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }
}
