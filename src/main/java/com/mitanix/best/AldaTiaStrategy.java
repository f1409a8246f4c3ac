/*
 * Connects the Unity side of the game to the platform SDKs. Each IGameStrategy call from the game
 * becomes an SDK call, and SDK results go back to Unity as JSON messages through the SendMsgUnity
 * handle. setConfig must run first because it stores the activity and message handle that later
 * calls dereference. setListener must run before _login so the auth callback can record the user
 * ID and token. loginFlag, tokenFlag, mGameUID and mToken are shared by that callback, _login and
 * _tokenVerify; mServerId and mRoleId are filled by _enterServer and _startGame and reused by
 * payment and rating calls.
 */
package com.mitanix.best;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.mitanix.best.oversea.api.unity.IGameStrategy;
import com.mitanix.best.oversea.api.unity.SendMsgUnity;
import com.mitanix.sdk.auth.XLNPAuthCallBack;
import com.mitanix.sdk.auth.XLNPSDKAuth;
import com.mitanix.sdk.dataAnalyse.BaseDataTools;
import com.mitanix.sdk.dataAnalyse.DataAnalyseManage;
import com.mitanix.sdk.dataAnalyse.EventData;
import com.mitanix.sdk.evaluate.XLNPEvaluateCallBack;
import com.mitanix.sdk.evaluate.XLNPSDKEvaluate;
import com.mitanix.sdk.event.XLNPSDKEvent;
import com.mitanix.sdk.google.XLNPGooglePaySDK;
import com.mitanix.utils.AskForPermissions;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AldaTiaStrategy implements IGameStrategy {

    /**
     * Created lazily by getInstance and held statically, so the auth callback, the calls from
     * Unity and UnityPlayProxy's permission forwarding all read and write the same login and
     * permission state.
     */
    private static AldaTiaStrategy aldaTiaStrategy;

    private Activity currentActivity;

    private SendMsgUnity msgHandle;

    private String logTag = "AldaTiaStrategy";

    private String mGameUID;

    private String mToken;

    /**
     * Set to true by the auth callback on code 0 or 2, which also store a user ID and token, and
     * set to false on code 1. _login reports success to Unity only while this is true.
     */
    private boolean loginFlag = false;
    /**
     * Set by _tokenVerify when the server rejects the token and a refresh is requested. The next
     * code-0 callback calls _login once and then clears the flag, so the refreshed credentials
     * reach Unity without the game asking again.
     */
    private boolean tokenFlag = false;

    /**
     * Empty until _enterServer parses a serverId. _startGame, _roleUpgrade and _pay pass whatever
     * is stored, so calling them before entering a server passes the empty string.
     */
    private String mServerId = "";

    /**
     * Set by _startGame and passed to the rating dialog in _roleUpgrade. It stays empty until a
     * role has started.
     */
    private String mRoleId = "";

    /**
     * The one permission waiting for a dialog result from _activePermissions. A new request
     * overwrites it, and onPermissionResult clears it after reporting, so only the latest request
     * can complete.
     */
    private String activePermission;

    private AldaTiaStrategy() {
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static AldaTiaStrategy getInstance() {
        if (aldaTiaStrategy == null) {
            aldaTiaStrategy = new AldaTiaStrategy();
        }
        return aldaTiaStrategy;
    }

    /**
     * Sets config.
     *
     * @param activity the current activity
     * @param msg      the msg
     */
    public void setConfig(Activity activity, SendMsgUnity msg) {
        currentActivity = activity;
        msgHandle = msg;
        // Hands the same activity and handle to the config fragment and to UnityPlayProxy, whose
        // activity-result and permission-result paths lead back to this class.
        XLConfigFragment.install(activity, msg);
        UnityPlayProxy.install(activity, msg);
        // Analytics is started with the channel ID and version name, which are read from
        // currentActivity, so the assignment above must come first.
        DataAnalyseManage.getInstance().init(activity, _getChannelId(), _getAppVersionName());
        DataAnalyseManage.getInstance().setHttpAddress(ParamsConfig.XLCW_DATA_URL);
        Log.d(logTag, "setConfig");
    }

    public void setListener(Activity activity) {

        Log.d(logTag, "setListener >>");
        // The callback's statusCode chooses the outcome: 0 login success, 1 login failure, 2 and 3
        // switch-account success and failure, 4 account transfer, 5 account binding. Any other
        // code sends nothing.
        XLNPSDKAuth.getInstance().init(activity, new XLNPAuthCallBack() {
            @Override
            public void onCallBack(int statusCode, String GameUID, String token, String errorMessage) {
                JSONObject jsonObject = new JSONObject();
                String sendUnityMsg = "";
                switch (statusCode) {
                    case 0:
                        loginFlag = true;
                        mGameUID = GameUID;
                        mToken = token;
                        Log.d(logTag, "_init >>>> LOGIN_SUCCESS>>>" + "mGameUID=" + mGameUID);

                        // A token refresh requested by _tokenVerify is pending, so the new
                        // credentials are pushed to Unity now. Clearing the flag afterwards keeps
                        // later logins from being sent unasked.
                        if (tokenFlag) {
                            Log.d(logTag, "_init >>>> tokenFlag>>>" + tokenFlag);
                            _login();
                            tokenFlag = false;
                        }
                        break;
                    case 1:
                        // Nothing goes to Unity here. The failure shows only when the game calls
                        // _login, which then answers OnLogin with status 1.
                        loginFlag = false;
                        Log.d(logTag, "_init >>>> LOGIN_FAIL>>>" + sendUnityMsg);
                        break;
                    case 2:
                        // The switched account replaces the stored credentials, but Unity receives
                        // only status 0. It has to call _login to get the new openId and token.
                        loginFlag = true;
                        mGameUID = GameUID;
                        mToken = token;

                        sendUnityMsg = msgHandle.ToJson("OnSwitchAccount", 0);
                        msgHandle.CallUnity(sendUnityMsg);
                        Log.d(logTag, "_init >>>> SWITCH_ACCOUNT_SUCCESS>>>" + sendUnityMsg);
                        break;
                    case 3:
                        sendUnityMsg = msgHandle.ToJson("OnSwitchAccount", 1);
                        msgHandle.CallUnity(sendUnityMsg);
                        Log.d(logTag, "_init >>>> SWITCH_ACCOUNT_ERROR>>>" + sendUnityMsg);
                        break;
                    case 4:
                        try {
                            // Transfer and binding put openId and token straight into the payload.
                            // They leave loginFlag and the stored credentials unchanged.
                            jsonObject.put("openId", GameUID);
                            jsonObject.put("token", token);
                            sendUnityMsg = msgHandle.ToJson("OnAccountTransfer", 0, jsonObject.toString());
                            msgHandle.CallUnity(sendUnityMsg);
                            Log.d(logTag, "_init >>>> ACCOUNT_TRANSFER_SUCCESS>>>");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        try {
                            jsonObject.put("openId", GameUID);
                            jsonObject.put("token", token);
                            sendUnityMsg = msgHandle.ToJson("OnBindingAccount", 0, jsonObject.toString());
                            msgHandle.CallUnity(sendUnityMsg);
                            Log.d(logTag, "_init >>>> BINDING_SUCCESS>>>");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }


    @Override
    public boolean _useSelfSDK() {
        return false;
    }

    @Override
    public boolean _apiAvailable(int apiType) {
        // Every apiType is reported as available.
        return true;
    }

    @Override
    public void _init() {
        Log.d(logTag, "_init>>");
        // The event and billing SDKs are started with the base64 key, app ID and API key, looked
        // up by name through PlatFormUtils. OnInit is then sent with status 0 once both init calls
        // return.
        XLNPSDKEvent.getInstance().init(currentActivity);
        String base64 = PlatFormUtils.getValueByName(currentActivity, ParamsConfig.BASE64);
        String appId = PlatFormUtils.getValueByName(currentActivity, ParamsConfig.APPID);
        String apiKey = PlatFormUtils.getValueByName(currentActivity, ParamsConfig.APIKEY);
        Log.d(logTag, "appId =" + appId);
        XLNPGooglePaySDK.getInstance().init(currentActivity, base64, appId, apiKey);
        String sendUnityMsg = msgHandle.ToJson("OnInit", 0);
        msgHandle.CallUnity(sendUnityMsg);
    }

    @Override
    public void _initHost(String jsonData) {
        Log.d(logTag, "_initHost   start>>" + jsonData);
        URL plamtformURL = null;
        HttpURLConnection urlConn = null;
        try {
            // If jsonData has no version key, a JSONException is thrown, and the catch below
            // reports OnInitHost with status 1.
            JSONObject json = new JSONObject(jsonData);
            String version = json.getString(ParamsConfig.VETSION);
            String channel = _getChannelId();
            String hostUrl = PlatFormUtils.getValueByName(currentActivity, ParamsConfig.HOSTURL);
            // Builds hostUrl?version=<version>&channel=<channelId>; for example, version 1.2 on
            // channel 7 gives hostUrl?version=1.2&channel=7. The values are appended as they are,
            // without URL encoding.
            String url = new StringBuilder(hostUrl).append("?").append(ParamsConfig.VETSION).append("=").append(version).append("&")
                    .append("channel").append("=").append(channel).toString();
            Log.d(logTag, "_initHost  url >>" + url);
            plamtformURL = new URL(url);
            // The request runs on the calling thread and blocks it; connecting gives up after 5000
            // ms.
            urlConn = (HttpURLConnection) plamtformURL.openConnection();
            urlConn.setConnectTimeout(5000);
            urlConn.setRequestMethod("GET");
            if (urlConn.getResponseCode() == 200) {
                InputStream in = urlConn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String str = null;
                // Lines are joined with no separator, so a multi-line body reaches Unity with its
                // line breaks removed.
                while ((str = reader.readLine()) != null) {
                    sb.append(str);
                }
                reader.close();
                String sendUnityMsg = msgHandle.ToJson("OnInitHost", 0, sb.toString());
                msgHandle.CallUnity(sendUnityMsg);
                Log.d(logTag, "_initHost>>" + sendUnityMsg);
            } else {
                String sendUnityMsg = msgHandle.ToJson("OnInitHost", 1);
                msgHandle.CallUnity(sendUnityMsg);
            }

        } catch (Exception e) {
            String sendUnityMsg = msgHandle.ToJson("OnInitHost", 1);
            msgHandle.CallUnity(sendUnityMsg);
            e.printStackTrace();
        } finally {
            // Runs on success, on an HTTP error and on an exception, so the connection is released
            // in every case.
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
    }

    @Override
    public void _login() {
        Log.d(logTag, "_login >> loginFlag=" + loginFlag);
        // Answers from cached state only and starts no SDK login. While loginFlag is false,
        // because there has been no success callback yet or the last one failed, OnLogin carries
        // status 1.
        if (loginFlag) {
            try {
                Log.d(logTag, "_login >> mGameUID=" + mGameUID);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("openId", mGameUID);
                jsonObject.put("token", mToken);
                String sendUnityMsg = msgHandle.ToJson("OnLogin", 0, jsonObject.toString());
                msgHandle.CallUnity(sendUnityMsg);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String sendUnityMsg = msgHandle.ToJson("OnLogin", 1);
            msgHandle.CallUnity(sendUnityMsg);
        }
    }

    @Override
    public void _tokenVerify(String jsonData) {
        Log.d(logTag, "_tokenVerify >> jsonData=" + jsonData);
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // Only a false isSuccess does anything: it asks the auth SDK for a refresh and sets
            // tokenFlag so the next success callback pushes the new token through _login. A true
            // value sends nothing, and bad JSON only prints a stack trace.
            boolean isSuccess = jsonObject.getBoolean(ParamsConfig.ISSUCCESS);
            Log.d(logTag, "_tokenVerify >> isSuccess=" + isSuccess);
            if (!isSuccess) {
                XLNPSDKAuth.getInstance().refreshToken();
                tokenFlag = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void _createRole(String jsonData) {
        Log.d(logTag, "_createRole >> jsonData=" + jsonData);
    }

    @Override
    public void _enterServer(String jsonData) {
        Log.d(logTag, "_enterServer >> jsonData=" + jsonData);
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // On a parse failure the previous server ID is kept. The stored value later goes to
            // payment, rating and the tool-list setup.
            mServerId = jsonObject.getString(ParamsConfig.SERVERID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void _startGame(String jsonData) {
        Log.d(logTag, "_startGame >> jsonData=" + jsonData);
        // The VIP dialog is shown before parsing, so it appears even when jsonData has no roleId.
        // setToolListInfo gets a real server ID only if _enterServer ran earlier.
        XLNPSDKAuth.getInstance().showVIPDialog();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            mRoleId = jsonObject.getString(ParamsConfig.ROLEID);
            XLNPSDKAuth.getInstance().setToolListInfo(mRoleId, mServerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void _roleUpgrade(String jsonData) {

        Log.d(logTag, "_roleUpgrade >> jsonData=" + jsonData);

        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int newLevel = jsonObject.getInt(ParamsConfig.NEWLEVEL);
            String appId = _getAppId();
            // The rating dialog opens only when the new level is exactly 10. A jump that skips 10,
            // say from 9 to 11, never shows it.
            if (10 == newLevel) {
                XLNPSDKEvaluate.getInstance().showFiveStartDialog(currentActivity, appId, mServerId, mRoleId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void _pay(String jsonData) {
        Log.d(logTag, "_pay >> jsonData=" + jsonData);

        try {
            JSONObject json = new JSONObject(jsonData);
            // The product ID is read from the goodId key, not ParamsConfig.PRODUCTID. The purchase
            // result arrives later in UnityPlayProxy.onActivityResult, which sends OnPay.
            String productId = json.getString("goodId");
            XLNPGooglePaySDK.getInstance().pay(mGameUID, mServerId, productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void _logout() {
        Log.d(logTag, "_logout >>");
        // Sends nothing to Unity. It only calls refreshToken and leaves loginFlag and the stored
        // credentials as they are.
        XLNPSDKAuth.getInstance().refreshToken();
    }


    @Override
    public void _serviceCenter(String jsonData) {
    }

    @Override
    public void _switchUser() {
        Log.d(logTag, "_switchUser >> ");
        // Only opens the dialog. OnSwitchAccount is sent from the setListener callback's codes 2
        // and 3.
        XLNPSDKAuth.getInstance().showSwitchAndBindDialog();
    }


    @Override
    public String _getAppId() {
        // Uses the same literal key as ParamsConfig.APPID. This getter and the ones below need
        // currentActivity, which setConfig assigns.
        return PlatFormUtils.getValueByName(currentActivity, "appId");
    }

    @Override
    public String _getAppKey() {
        return PlatFormUtils.getValueByName(currentActivity, "appKey");
    }

    @Override
    public String _getAppSecret() {
        return PlatFormUtils.getValueByName(currentActivity, "appSecret");
    }

    @Override
    public int _getAppVersionCode() {
        return APKVersionUtils.getVersionCode(currentActivity);
    }

    @Override
    public String _getAppVersionName() {
        return APKVersionUtils.getVerName(currentActivity);
    }

    @Override
    public String _getChannelId() {
        return PlatFormUtils.getValueByName(currentActivity, ParamsConfig.CHANNELID);
    }

    @Override
    public String _getCMBIChannelId() {
        return "0";
    }

    @Override
    public String _getDeviceId() {
        int hasPermission = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.READ_PHONE_STATE);
        String mDeviceId = "";
        // Without READ_PHONE_STATE, callers get an empty string instead of an ID.
        // UnityPlayProxy.onCreate asks for this permission at startup.
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            mDeviceId = BaseDataTools.getUUid();
        }
        return mDeviceId;
    }

    @Override
    public void _accountTransfer(String jsonData) {
        Log.d(logTag, "_accountTransfer >> jsonData=" + jsonData);
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // level and roleId are both read as strings. If either key is missing, the dialog is
            // skipped and only a stack trace is printed.
            String level = jsonObject.getString(ParamsConfig.LEVEL);
            String roleId = jsonObject.getString(ParamsConfig.ROLEID);
            XLNPSDKAuth.getInstance().showTransferCustomDialog(roleId, level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void _homenetAccount() {
        Log.d(logTag, "_homeNetAccount >>");
        // Callback codes: 1 sends gameAccount and loginCode with status 0; -11 sends status 1 and
        // shows a toast asking the user to bind a Google account in settings; -1 sends status 1;
        // any other code sends nothing.
        XLNPSDKEvaluate.getInstance().getWebLoginAccount(currentActivity, _getAppId(), _getAppKey(),new XLNPEvaluateCallBack() {
            @Override
            public void onCallBack(int code, String gameAccount, String loginCode) {
                String sendUnityMsg = "";
                switch (code) {
                    case 1:
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put(ParamsConfig.GAMEACCOUNT, gameAccount);
                            jsonObject.put(ParamsConfig.LOGINCODE, loginCode);
                            sendUnityMsg = msgHandle.ToJson("OnHomenetAccount", 0, jsonObject.toString());
                            msgHandle.CallUnity(sendUnityMsg);
                            Log.d(logTag, "_homeNetAccount>>");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case -11:
                        sendUnityMsg = msgHandle.ToJson("OnHomenetAccount", 1);
                        msgHandle.CallUnity(sendUnityMsg);
                        Toast.makeText(currentActivity, "尚未綁定GOOGLE，請至設定綁定GOOGLE", Toast.LENGTH_LONG).show();
                        break;
                    case -1:
                        sendUnityMsg = msgHandle.ToJson("OnHomenetAccount", 1);
                        msgHandle.CallUnity(sendUnityMsg);
                        break;

                }
            }
        });
    }

    @Override
    public void _share(String jsonData) {
        return;
    }

    @Override
    public void _showFunShowVip() {
        return;
    }

    @Override
    public void _gameEvent(String jsonData) {
        Log.d(logTag, "_gameEvent >> jsonData=" + jsonData);
        try {
            JSONObject obj = new JSONObject(jsonData);
            // isSelfSDK chooses where the whole jsonData goes: true sends it to EventData, false
            // to the event SDK. If the flag is missing, an exception is thrown and the event is
            // dropped.
            boolean isSelfSDK = obj.getBoolean(ParamsConfig.IS_SELFSDK);
            if (isSelfSDK) {
                EventData.getInstance().custom(jsonData);
            } else {
                XLNPSDKEvent.getInstance().gameEvent(jsonData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void _activePermissions(String jsonData) {
        Log.d(logTag, "_activePermissions >> jsonData=" + jsonData);
        try {
            JSONObject json = new JSONObject(jsonData);
            String method = json.getString(ParamsConfig.METHOD);
            // Maps the method name to a branch index. Any other name leaves -1, which matches
            // neither case below, so Unity gets no answer.
            int flag = -1;
            switch (method) {
                case ParamsConfig.METHOD_CAMERA:
                    flag = 0;
                    break;
                case ParamsConfig.METHOD_RECORD_AUDIO:
                    flag = 1;
                    break;
            }
            switch (flag) {
                case 0:
                    final String[] permission = {Manifest.permission.CAMERA};
                    final String[][] desc = {{"相機權限", "避免用戶無法打開照相機功能"}};
                    // If the permission is already granted, status 0 is reported at once and no
                    // dialog is shown.
                    boolean isAll = AskForPermissions.isPermission(currentActivity, permission[0]);
                    if (isAll) {
                        Log.d(logTag, "_activePermissions  isPermission CAMERA>> ");
                        String sendUnityMsg = msgHandle.ToJson("OnActivePermissions", 0);
                        msgHandle.CallUnity(sendUnityMsg);
                    } else {
                        Log.d(logTag, "_activePermissions  Not Permission >> ");
                        // Records the pending permission so onPermissionResult can match the
                        // answer. The dialog is built on the UI thread, and its result reaches
                        // Unity later through UnityPlayProxy.getPermissions.
                        activePermission = permission[0];
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AskForPermissions.init(currentActivity, permission, desc);
                                AskForPermissions.checkPermission();
                            }
                        });
                    }
                    break;
                case 1:
                    final String[] permission1 = {Manifest.permission.RECORD_AUDIO};
                    final String[][] desc1 = {{"麥克風權限", "因遊戲支援語音發話，避免用戶無法正常使用"}};
                    boolean isPermission = AskForPermissions.isPermission(currentActivity, permission1[0]);
                    if (isPermission) {
                        Log.d(logTag, "_activePermissions  isPermission RECORD_AUDIO>> ");
                        String sendUnityMsg = msgHandle.ToJson("OnActivePermissions", 0);
                        msgHandle.CallUnity(sendUnityMsg);
                    } else {
                        // Same flow as the camera branch: record the pending permission, open the
                        // dialog on the UI thread, and answer Unity from onPermissionResult.
                        activePermission = permission1[0];
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AskForPermissions.init(currentActivity, permission1, desc1);
                                AskForPermissions.checkPermission();
                            }
                        });
                    }
                    break;
            }
        } catch (JSONException e) {
            // Only a JSON error, such as a missing method key, reports status 1 right away.
            String sendUnityMsg = msgHandle.ToJson("OnActivePermissions", 1);
            msgHandle.CallUnity(sendUnityMsg);
            e.printStackTrace();
        }
    }

    /**
     * 权限对话框流程的结果：_activePermissions 请求的权限被授予时回 0，第二次仍被拒绝时回 1。
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results from other requests, such as the startup permissions, are ignored because their
        // first permission differs from activePermission. When activePermission is null, equals
        // returns false, so every result is ignored.
        if (permissions.length == 0 || !permissions[0].equals(activePermission)) {
            return;
        }
        boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // A denial under any request code other than REQUESTCODE_02 sends nothing, which leaves
        // the dialog flow free to ask again. Clearing activePermission before reporting makes a
        // repeated result for the same permission return early at the check above.
        if (granted || requestCode == AskForPermissions.REQUESTCODE_02) {
            activePermission = null;
            msgHandle.CallUnity(msgHandle.ToJson("OnActivePermissions", granted ? 0 : 1));
        }
    }
}
