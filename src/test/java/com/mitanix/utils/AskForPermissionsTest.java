package com.mitanix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AskForPermissionsTest {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AskForPermissions.init(activity, new String[]{PHONE, STORAGE},
                new String[][]{{"手機適配需求", "收集裝置訊息"}, {"外部存儲權限", "資源下載更新"}});
        AskForPermissions.checkPermission();
    }

    @Test
    public void explainsRequestsAndGoesOnToTheNextPermission() {
        assertEquals("手機適配需求", text(R.id.tv_desc));
        click(R.id.btn_next);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(AskForPermissions.REQUESTCODE_01, request.requestCode);
        assertEquals(PHONE, request.requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        PermissionCallback.getPermissions(activity, 1, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("外部存儲權限", text(R.id.tv_desc));
    }

    @Test
    public void deniedTwiceOffersLeaveAndSettings() {
        click(R.id.btn_next);
        PermissionCallback.getPermissions(activity, 1, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("抱歉", text(R.id.tv_desc));
        click(R.id.btn_next);
        assertEquals(AskForPermissions.REQUESTCODE_02, shadowOf(activity).getLastRequestedPermission().requestCode);

        PermissionCallback.getPermissions(activity, 2, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, exit.findViewById(R.id.btn_next).getVisibility());
        assertEquals(View.VISIBLE, exit.findViewById(R.id.ll_step).getVisibility());
        click(R.id.step_btn);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // back from the settings the check runs again
        AskForPermissions.checkPermission();
        assertEquals("手機適配需求", text(R.id.tv_desc));
    }

    @Test
    public void interruptedRequestEndsQuietly() {
        click(R.id.btn_next);
        // Android answers an interrupted request with empty arrays
        PermissionCallback.getPermissions(activity, 1, new String[0], new int[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
