package com.mitanix.best.oversea.api.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.mitanix.best.oversea.api.unity.photo.AlbumActivity;
import com.mitanix.best.oversea.api.unity.photo.AvatarActivity;
import com.mitanix.best.oversea.api.unity.photo.XLAndroidUtility;
import com.mitanix.screenadapter.ScreenAdaptation;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import testing.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class GameUtilityTest {

    private Activity activity;
    private GameUtility utility;

    @Before
    public void setUp() throws Exception {
        UnityMessages.record();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // each test is a new start of the game: its utility fragment is not there yet
        XLAndroidUtility.attachActivity = null;
        Field fragment = XLAndroidUtility.class.getDeclaredField("mInstance");
        fragment.setAccessible(true);
        fragment.set(null, null);
        GameBridge bridge = new GameBridge("oversea");
        bridge._setStrategy("AldaTia");
        utility = bridge.gameUtility;
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceInfo() throws Exception {
        JSONObject info = new JSONObject(utility._getDeviceInfo());
        assertEquals(Build.MODEL, info.getString("device"));
        assertEquals("android", info.getString("os"));
    }

    @Test
    public void batteryAndNetworkChangesReachUnity() throws Exception {
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject battery = UnityMessages.last(FunctionConstant.OnUpdateDeviceInfo);
        assertEquals(0, battery.getInt("ErrorCode"));
        assertEquals(80, new JSONObject(battery.getString("Data")).getJSONObject("UPDATE_DEVICE_INFO").getInt("BatteryValue"));

        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject net = UnityMessages.last(FunctionConstant.OnUpdateDeviceInfo);
        assertEquals("", new JSONObject(net.getString("Data")).getJSONObject("UPDATE_DEVICE_INFO").getString("NetChange"));
    }

    @Test
    public void notchInfo() throws Exception {
        JSONObject notch = new JSONObject(utility._getNotchInfo()).getJSONObject("GET_NOTCH_INFO");
        assertFalse(notch.getBoolean("isNotchScreen"));
        int width = notch.getInt("currentPhoneWidth");
        assertEquals(ScreenAdaptation.getStatusBarHeight(activity) * 10000 / width, notch.getInt("statusBarHeight"));
        assertEquals(Build.MODEL, notch.getString("phoneModel"));
    }

    @Test
    public void copyFillsTheClipboardAndEmptyFails() {
        utility._doCopy("hello");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功!", ShadowToast.getTextOfLatestToast());
        utility._doCopy("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("复制失败!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savePhotoCopiesIntoTheCameraFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        File shot = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        utility._savePhoto(shot.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(camera, "shot.png").length() > 0);
    }

    @Test
    public void albumPictureReachesUnityAsSavedFile() throws Exception {
        utility._showPhoneAlbum();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://gallery.example/picture/7");
        byte[] bytes = {1, 2, 3, 4};
        shadowOf(album.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(bytes));
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        JSONObject message = UnityMessages.last(FunctionConstant.OnShowPhoneAlbum);
        assertEquals(0, message.getInt("ErrorCode"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(message.getString("Data")).toPath()));
        assertTrue(album.isFinishing());
    }

    @Test
    public void avatarIsScaledToTheMaxSizeAndBackingOutFails() throws Exception {
        utility._selectAvatar(50);
        AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Intent capture = shadowOf(avatar).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        shadowOf(avatar).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        JSONObject message = UnityMessages.last(FunctionConstant.OnSelectAvatar);
        assertEquals(0, message.getInt("ErrorCode"));
        Bitmap saved = BitmapFactory.decodeFile(message.getString("Data"));
        assertEquals(50, saved.getWidth());
        assertEquals(25, saved.getHeight());

        utility._selectAvatar(50);
        AvatarActivity again = Robolectric.buildActivity(AvatarActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, UnityMessages.last(FunctionConstant.OnSelectAvatar).getInt("ErrorCode"));
        assertEquals(2, UnityMessages.count(FunctionConstant.OnSelectAvatar));
    }
}
