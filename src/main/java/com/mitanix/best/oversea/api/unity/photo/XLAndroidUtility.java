/*
 * Keeps one retained, view-less Fragment attached to a host Activity, so the static calls have an
 * Activity to start the album and avatar screens from, and so a device-info broadcast receiver
 * lives as long as the fragment. install stores the Activity and calls getInstance, which creates
 * the fragment and commits it to that Activity's FragmentManager. The commit is asynchronous, so
 * onCreate runs later; it fills in the Activity from GameBridge if it is still unset, takes the
 * Unity message sender from GameBridge, and registers the receiver on the application context.
 * onDestroy unregisters the receiver.
 */
package com.mitanix.best.oversea.api.unity.photo;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mitanix.best.oversea.api.unity.DeviceInfoReceiver;
import com.mitanix.best.oversea.api.unity.GameBridge;
import com.mitanix.best.oversea.api.unity.SendMsgUnity;

/**
 * Android图片存储工具类
 *
 */
public class XLAndroidUtility extends Fragment {
    public static String LOG_TAG = "[Roshan]";
    public static Activity attachActivity;

    public DeviceInfoReceiver mReceiver;//定义广播接收函数

    private static XLAndroidUtility mInstance;

    // unity消息回传
    private static SendMsgUnity mMessage;

    // 初始化
    public static void install(Activity act) {
        // Only the first Activity is kept; later calls with another Activity change nothing and
        // add no second fragment.
        if (attachActivity == null) {
            attachActivity = act;
            getInstance();
        }
    }

    // 接收回传数据
    public static void setSendMsgUnity(SendMsgUnity mMessage) {
        // onCreate overwrites this field with GameBridge.getSendMsgUnity(), so a sender set here
        // before the fragment is created is replaced.
        XLAndroidUtility.mMessage = mMessage;
    }

    // 获取自身的实例对象
    public static XLAndroidUtility getInstance() {
        if (mInstance == null) {
            mInstance = new XLAndroidUtility();
            // attachActivity must already be set here, normally through install.
            FragmentManager fm = XLAndroidUtility.attachActivity.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(mInstance, XLAndroidUtility.class.getName()).commitAllowingStateLoss();
        }
        return mInstance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (XLAndroidUtility.attachActivity == null)
            XLAndroidUtility.attachActivity = GameBridge.getCurrentUnityActivity();

        mMessage = GameBridge.getSendMsgUnity();

        //注册广播接收函数
        setUpdateDeviceInfoRec();

        super.onCreate(savedInstanceState);
        // A retained fragment survives configuration changes, so onCreate and the receiver
        // registration do not repeat on rotation.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        if (mReceiver != null) {
            // Unregisters through the application context because that is the context
            // setUpdateDeviceInfoRec registers on.
            XLAndroidUtility.attachActivity.getApplicationContext().unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    private void setUpdateDeviceInfoRec() {
        if (XLAndroidUtility.attachActivity != null) {

            //注册广播接收函数
            if (this.mReceiver != null) {
                // Drops any earlier receiver so only one is registered at a time.
                XLAndroidUtility.attachActivity.getApplicationContext().unregisterReceiver(this.mReceiver);
            }
            mReceiver = new DeviceInfoReceiver(mMessage);
            XLAndroidUtility.attachActivity.getApplicationContext().registerReceiver(mReceiver, mReceiver.getListenerIntent());
        }
    }

    public static void ShowPhoneAlbum() {
        Intent intent = new Intent(attachActivity, AlbumActivity.class);
        attachActivity.startActivity(intent);
    }

    public static void SelectAvatar(int flag) {
        Intent intent = new Intent(attachActivity, AvatarActivity.class);
        // The flag is passed unchanged under the key "FLAG".
        intent.putExtra("FLAG", flag);
        XLAndroidUtility.attachActivity.startActivity(intent);
        Log.d(LOG_TAG, "-SelectAvatar-flag=" + flag);
    }


}
