/*
 * Forwards the host activity's lifecycle events to the SDKs and reports results to Unity. install,
 * called from AldaTiaStrategy.setConfig, stores the activity and message handle in static fields
 * that onActivityResult uses later. onCreate asks for the startup permissions and registers the
 * login listener. getPermissions passes each permission result to the generic callback and then to
 * AldaTiaStrategy, so in-game permission requests can complete.
 */
package com.mitanix.best;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.aldatia.niceplaygb.AldaTiaGBillingV3;
import com.mitanix.best.oversea.api.unity.SendMsgUnity;
import com.mitanix.sdk.auth.XLNPSDKAuth;
import com.mitanix.utils.AskForPermissions;
import com.mitanix.utils.PermissionCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayProxy {
    /**
     * The current main activity.
     */
    private static Activity attachActivity;

    private static UnityPlayProxy mInstance;
    /**
     * The constant TAG.
     */
    public static String TAG = "SDKLOG";

    private static SendMsgUnity msgHandle;

    /**
     * 启动时申请的权限及其说明
     */
    public static String[] permission = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Rows line up with permission by index: READ_PHONE_STATE gets the device-information
     * explanation, and WRITE_EXTERNAL_STORAGE gets the one about downloading resource updates.
     */
    public static String[][] desc = new String[][]{{"手機適配需求", "為讓玩家有更好的遊戲體驗，故需收集玩家的裝置訊息，以便持續優化遊戲適配"}, {"外部存儲權限", "因需進行資源下載更新，避免使用者手機容量不足"}};


    /**
     * Install.
     *
     * @param activity the activity
     * @param msg      the msg
     */
    public static void install(Activity activity, SendMsgUnity msg) {
        attachActivity = activity;
        msgHandle = msg;

    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static UnityPlayProxy getInstance() {
        if (mInstance == null) {
            mInstance = new UnityPlayProxy();
        }
        return mInstance;
    }


    /**
     * Requests the startup permissions and registers the login listener.
     *
     * @param activity the activity
     */
    public void onCreate( Activity activity) {

        // The permission dialog is built on the UI thread. setListener is called right after,
        // without waiting for the user's answer.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AskForPermissions.init(activity, permission, desc);
                AskForPermissions.checkPermission();
            }
        });
        AldaTiaStrategy.getInstance().setListener(activity);
    }
    /**
     * 恢复时重新检查权限
     */
    public void onResume() {
        AskForPermissions.checkPermission();
    }

    /**
     * On activity result.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "UnityPlayProxy onActvityResult  requestCode=" + requestCode);
        // Request code 9001 goes to the auth SDK. A billing result is handled only when data is
        // non-null, so a null Intent sends no OnPay.
        if (requestCode == 9001) {

            XLNPSDKAuth.getInstance().onActivityResult(resultCode, data);


        } else if (requestCode == AldaTiaGBillingV3.GBilling_REQUEST) {
            if (data != null) {
                int code = data.getExtras().getInt(AldaTiaGBillingV3.code);
                String message = data.getExtras().getString(AldaTiaGBillingV3.message);
                String sendMsg = "";
                JSONObject jsonObject = new JSONObject();
                Log.d(TAG, "code =" + code + ", message=" + message);
                try {
                    // The message is packed before branching so both failure paths can attach it.
                    // The success path sends OnPay 0 without it.
                    jsonObject.put("message", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Code 1 means success and sends OnPay 0. Code -11 shows a toast asking the user
                // to bind a Google account before buying, and any other code shows a
                // purchase-failed toast; both send OnPay 1 with the message.
                if (code == 1) {
                    String tradeId = data.getExtras().getString(AldaTiaGBillingV3.Tradeid);
                    Bundle b = data.getExtras().getBundle("Data");
                    Log.d(TAG, "pay success tradeId=" + tradeId + ",bundle=" + b);
                    sendMsg = msgHandle.ToJson("OnPay", 0);
                    msgHandle.CallUnity(sendMsg);
                } else if (code == -11) {
                    Toast.makeText(attachActivity, "尚未綁定Google帳號，請先綁定後再儲值", Toast.LENGTH_LONG).show();
                    sendMsg = msgHandle.ToJson("OnPay", 1, jsonObject.toString());
                    msgHandle.CallUnity(sendMsg);
                } else {
                    Toast.makeText(attachActivity, "購買失敗", Toast.LENGTH_LONG).show();
                    sendMsg = msgHandle.ToJson("OnPay", 1, jsonObject.toString());
                    msgHandle.CallUnity(sendMsg);
                }
            }
        }

    }

    /**
     * On request permissions result.
     *
     * @param context       the context
     * @param requestCode   the request code
     * @param permissions   the permissions
     * @param grantResults  the grant results
     */
    public void getPermissions(Context context, int requestCode, String[] permissions, int[] grantResults) {
        // The generic handler runs first, then AldaTiaStrategy, which acts only when the first
        // permission matches its pending in-game request.
        PermissionCallback.getPermissions(context, requestCode, permissions, grantResults);
        AldaTiaStrategy.getInstance().onPermissionResult(requestCode, permissions, grantResults);
    }
}
