/*
 * Bridges the NP game SDK to a caller-supplied XLNPAuthCallBack. init stores the activity and the
 * callback, then registers an SDK service listener that turns SDK event codes into the callback's
 * result codes. Successes pass the user id and token; failures pass a message instead. The SDK
 * instance is held in a field, so init must run before the dialog, tool list, VIP and token
 * methods, which use that field directly; only onActivityResult fetches the instance itself if it
 * is missing.
 */
package com.mitanix.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.aldatia.auth.util.NPGameLog;
import com.aldatia.authclient_three.NPCallBackKeys;
import com.aldatia.authclient_three.NPPlayGameKeys;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.tool.OnToollistVIPListener;
import com.aldatia.vip_three.NPVIPDialog;

public class XLNPSDKAuth {
    public static String TAG = "SDKLOG";

    private static XLNPSDKAuth npSdkAuth;
    private XLNPAuthCallBack callBack;
    private NPPlayGameSDK npPlayGameSDK;

    private Activity activity;

    /**
     * Lazy singleton created on the first call; no locking guards the null check.
     */
    public static XLNPSDKAuth getInstance() {
        if (npSdkAuth == null) {
            npSdkAuth = new XLNPSDKAuth();
        }
        return npSdkAuth;
    }

    private XLNPSDKAuth() {

    }

    //activity 和 XLNPAuthCallBack 必须
    public void init(Activity activity, XLNPAuthCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
        // The auth listener must be set first because it assigns npPlayGameSDK, which the VIP
        // listener setup dereferences.
        this.setAuthListener();
        this.setToolListVipListener();
    }


    private void setAuthListener() {
        // debug 模式
        NPGameLog.setDebugMode(true);
        npPlayGameSDK = NPPlayGameSDK.getInstance();
        npPlayGameSDK.setPlayGameServiceListener(new NPPlayGameSDK.onNPServiceListener() {
            @Override
            public void event(String eventKey, int eventCode, String eventValue, Bundle data) {
                Log.i(TAG, "--listener -- code=" + eventCode);
                // Event codes that the switch below does not name are ignored, and the callback is
                // not called for them.
                NPCallBackKeys npCallBackKeys = NPCallBackKeys.valueOf(eventCode);
                switch (npCallBackKeys) {
                    case NPSignInSuccess:
                        parseData(XLNPAuthCallBack.LOGIN_SUCCESS, data);
                        break;
                    case GooglePlaySignInSuccess:
                        // Google Play sign-in only logs the avatar URL and display name; no
                        // callback is made.
                        String iconImage = data.getString(NPPlayGameKeys.ICONIMAGEURL.toString());
                        String nickname = data.getString(NPPlayGameKeys.DISPLAYNAME.toString());
                        Log.i(TAG, "--GooglePlaySignInSuccess -- icon=" + iconImage + ", name=" + nickname);
                        break;
                    case BindindSuccess:
                        parseData(XLNPAuthCallBack.BINDING_SUCCESS, data);
                        break;
                    case SwitchAccountSuccess:
                        parseData(XLNPAuthCallBack.SWITCH_ACCOUNT_SUCCESS, data);
                        break;
                    case SwitchAccountError:
                        // Failure codes pass null for the user id and token and carry only a
                        // message.
                        callBack.onCallBack(XLNPAuthCallBack.SWITCH_ACCOUNT_ERROR, null, null, "切换账号失败");
                        break;
                    case AccountTransferSuccess:
                        parseData(XLNPAuthCallBack.ACCOUNT_TRANSFER_SUCCESS, data);
                        break;
                    // Denied permissions and network errors both report LOGIN_FAIL and differ only
                    // in the message text.
                    case PermissionsDenied:
                        callBack.onCallBack(XLNPAuthCallBack.LOGIN_FAIL, null, null, "玩家拒絕權限");
                        break;
                    case NetworkError:
                        callBack.onCallBack(XLNPAuthCallBack.LOGIN_FAIL, null, null, "網路連接失敗");
                        break;
                }
            }
        });
    }


    private void parseData(int npauth, Bundle data) {
        // Success events carry the game UID and token in the bundle; the Google Play binding flag
        // is read only for logging.
        String GameUID = data.getString(NPPlayGameKeys.NPGameUid.toString());
        String token = data.getString(NPPlayGameKeys.TOKEN.toString());
        boolean isGooglePlayBinding = data.getBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString());
        callBack.onCallBack(npauth, GameUID, token, null);
        Log.i(TAG, "--parseData -- GameUID=" + GameUID + ",isGooglePlayBinding=" + isGooglePlayBinding);
    }


    public void onActivityResult(int resultCode, Intent data) {
        if (npPlayGameSDK == null) {
            npPlayGameSDK = NPPlayGameSDK.getInstance();
        }
        // The request code is always passed as 9001, so callers supply only the result code and
        // the intent.
        npPlayGameSDK.onActivityResult(9001, resultCode, data);
    }

    //绑定
    public void showSwitchAndBindDialog() {
        npPlayGameSDK.showSwitchAndBindDialog();
    }

    //角色转移
    public void showTransferCustomDialog(String roleId, String level) {
        npPlayGameSDK.showTransferCustomDialog(roleId, level);
    }

    //设置角色
    public void setToolListInfo(String roleId, String serverId) {
        Log.i(TAG, "--setToolListInfo -- roleId=" + roleId + ",serverId=" + serverId);
        npPlayGameSDK.setToolListInfo(roleId, serverId);
    }

    //设置 VIP中心的监听
    private void setToolListVipListener() {
        npPlayGameSDK.setToollistVIPListener(new OnToollistVIPListener() {
            @Override
            public void onEvent(int message, String error) {

            }
        });
    }

    //显示 vip 中心页面
    public void showVIPDialog() {
        // Shows the VIP page in landscape on the activity saved by init.
        npPlayGameSDK.showVIPDialog(activity, NPVIPDialog.NP_LANDSCAPE_ORIENTATION, new NPVIPDialog.OnVIPBindingListener() {
            @Override
            public void onEvent(int i, String s) {
            }
        });
    }

    //刷新 token
    public void refreshToken() {
        npPlayGameSDK.refreshToken();
    }

}
