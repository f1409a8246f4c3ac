/*
 * Device and UI helpers for the Unity side, bound to one Activity and one SendMsgUnity given at
 * construction. The constructor also hands both to XLAndroidUtility, which the avatar and album
 * methods delegate to. The other methods return device info as JSON and free storage in bytes,
 * copy text to the clipboard with a toast, save an image file into the gallery, and measure the
 * notch and status bar for screen adaptation. Methods that show UI post their work to the
 * Activity's UI thread.
 */
package com.mitanix.best.oversea.api.unity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.mitanix.best.oversea.api.unity.photo.XLAndroidUtility;
import com.mitanix.screenadapter.ScreenAdaptation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GameUtility {

    private Activity currentActivity = null;
    private SendMsgUnity msgHandle = null;

    private static final String GET_NOTCH_INFO = "GET_NOTCH_INFO";
    private boolean isNotchScreen;

    public GameUtility(Activity activity, SendMsgUnity msgUnity) {
        currentActivity = activity;
        msgHandle = msgUnity;
        XLAndroidUtility.install(activity);
        XLAndroidUtility.setSendMsgUnity(msgHandle);
    }

    public String _getDeviceInfo() {
        // Returns null when no Activity was supplied; otherwise it returns the JSON built by
        // SystemInfomation from the application context.
        String deviceInfo = null;
        if (this.currentActivity != null) {
            SystemInfomation systemInfomation = new SystemInfomation(this.currentActivity.getApplicationContext());
            deviceInfo = systemInfomation.getJSonString();
        }
        return deviceInfo;
    }

    public long _getSystemAvailSize() {
        File root = Environment.getRootDirectory();
        StatFs sf = new StatFs(root.getPath());
        long blockSize = 0;
        long blockCount = 0;
        long availCount = 0;
        // API level 18 added the long-returning StatFs getters; older releases fall back to the
        // int versions.
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = sf.getBlockSizeLong();
            blockCount = sf.getBlockCountLong();
            availCount = sf.getAvailableBlocksLong();
        } else {
            blockSize = sf.getBlockSize();
            blockCount = sf.getBlockCount();
            availCount = sf.getAvailableBlocks();
        }
        // Free bytes equal available blocks times block size; for example, 1000 blocks of 4096
        // bytes gives 4096000.
        return blockSize * availCount;
    }

    public long _getSDCardAvailSize() {
        // Stays 0 unless external storage is mounted; otherwise it uses the same block calculation
        // on the external storage directory.
        long result = 0;
        String sdcard = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdcard)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = 0;
            long blockCount = 0;
            long availCount = 0;
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = sf.getBlockSizeLong();
                blockCount = sf.getBlockCountLong();
                availCount = sf.getAvailableBlocksLong();
            } else {
                blockSize = sf.getBlockSize();
                blockCount = sf.getBlockCount();
                availCount = sf.getAvailableBlocks();
            }
            result = blockSize * availCount;
        }
        return result;
    }

    public void _restartApp() {
    }

    public void _savePhoto(final String fileName) {
        // Decoding and saving run on the UI thread, and any exception is only printed, so neither
        // the caller nor Unity learns the outcome.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    File file = new File(fileName);
                    // decodeFile yields null for a missing or undecodable file, which
                    // saveImageToGallery reports with a toast.
                    Bitmap bitmap = BitmapFactory.decodeFile(fileName);
                    saveImageToGallery(currentActivity, bitmap, file.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The external storage state picks the path: mounted writes a PNG into DCIM/Camera under the
     * same file name, removed inserts through MediaStore, and any other state does nothing.
     */
    private void saveImageToGallery(Activity activity, Bitmap bmp, String fileName) {
        // 首先保存图片
        if (bmp == null) {
            Toast.makeText(activity.getApplicationContext(), " 照片读取失败 ", Toast.LENGTH_SHORT).show();
        } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 有SD卡的情况
            String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
            File file = new File(filePath, fileName);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // The quality argument has no effect for lossless PNG.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    // Closing in finally releases the stream even if compress throws; an
                    // IOException shows a failure toast and returns before the media scan.
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(activity.getApplicationContext(), " 照片保存失败 ", Toast.LENGTH_SHORT).show();
                return;
            }
            // Asking the media scanner to index the new file makes it visible to gallery apps.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), bmp, fileName, null);
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    public void _showToast(final String content) {
        // Skipped silently without an Activity; the toast is shown on the UI thread so this may be
        // called from any thread.
        if (this.currentActivity != null)
            this.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(currentActivity.getApplicationContext(), content, Toast.LENGTH_SHORT).show();
                }
            });
    }

    public void _doCopy(String copyInfo) {
        // Null or empty text shows the failure toast and leaves the clipboard untouched.
        if (copyInfo != null && !copyInfo.equals("")) {
            ClipboardManager cm = (ClipboardManager) this.currentActivity.getSystemService(this.currentActivity.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", copyInfo);
            cm.setPrimaryClip(mClipData);
            _showToast("复制成功!");
        } else {
            _showToast("复制失败!");
        }
    }

    public void _showPhoneAlbum() {
        XLAndroidUtility.getInstance().ShowPhoneAlbum();
    }

    public void _selectAvatar(int maxSize) {
        XLAndroidUtility.getInstance().SelectAvatar(maxSize);
    }

    public String _getNotchInfo() {
        Log.i("PhotoUtility", "getNotchInfo");
        // Each call also stores the notch result in isNotchScreen.
        isNotchScreen = ScreenAdaptation.StartScreenAdapation(currentActivity);
        int statusBarHeight = ScreenAdaptation.getStatusBarHeight(currentActivity);

        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics exists from API 17 and reports the full physical size, while the older
        // getMetrics may leave out system decoration areas.
        if (Build.VERSION.SDK_INT < 17) {
            currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        } else {
            currentActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        }
        // The ratio is computed in int arithmetic before widening to float: height 80 on width
        // 1080 gives 800000 / 1080 = 740.
        int currentPhoneWidth = dm.widthPixels;

        // 状态栏乘以 10000传回unity
        float statusBarHeightTemp = statusBarHeight * 10000 / currentPhoneWidth;

        String phoneModel = ScreenAdaptation.GetModel();

        Log.d("PhotoUtility", "tw_phoneModel=" + phoneModel);
        Log.d("PhotoUtility", "tw_isNotchScreen=" + isNotchScreen);
        Log.d("PhotoUtility", "tw_状态栏高度*10000上传=" + statusBarHeightTemp);
        Log.d("PhotoUtility", "tw_currentPhoneWidth=" + currentPhoneWidth);

        // Result shape: {"GET_NOTCH_INFO": {isNotchScreen, statusBarHeight, currentPhoneWidth,
        // phoneModel}}, returned to the caller rather than sent through SendMsgUnity.
        JSONObject jsonObject = new JSONObject();
        JSONObject js = new JSONObject();
        try {
            js.put("isNotchScreen", isNotchScreen);
            js.put("statusBarHeight", statusBarHeightTemp);
            js.put("currentPhoneWidth", currentPhoneWidth);
            js.put("phoneModel", phoneModel);
            jsonObject.put(GET_NOTCH_INFO, js);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("PhotoUtility", "tw_刘海屏Json=" + jsonObject.toString());
        return jsonObject.toString();
    }
}
