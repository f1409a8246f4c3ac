package com.aldatia.toollist_three.tool;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aldatia.auth.util.NPGameLog;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.toollist_three.data.NPMemberData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The tool list pages' requests: GET https://api-sdk.sdkvendor.example/api/ToolList/<command> with the app,
 * player and language, on a background thread. The reply's "Status" (1 = success) and the whole JSON body come
 * back on the main thread to the listener of the command's group, with the command's int as type. A command with
 * its own data (a QR code, a question with its pictures) is POSTed, the data as the form field "Data".
 * Errors: -501 no AppID/AppKey, -1000 no connection, -1001 HTTP status not 200, -1002 reply not JSON.
 */
public class ToolListHttpClient {

    private static final String TAG = "ToolListHttpClient";
    private static final String ToolListApiUrl = "https://api-sdk.sdkvendor.example/api/ToolList/";
    private static final int OSTYPE = 1;

    private Activity act;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnBannerHttpListener onBannerHttpListener;
    private OnBoardHttpListener onBoardHttpListener;
    private OnToolVIPListener onToolVIPListener;
    private OnVIPStoreListener onVIPStoreListener;
    private OnMemberHttpListener onMemberHttpListener;
    private OnSuggestHttpListener onSuggestHttpListener;

    public interface OnBannerHttpListener {
        void onEvent(int Code, String Message, String jsonData, int type);
    }

    public interface OnBoardHttpListener {
        void onEvent(int Code, String Message, String jsonData, int type);
    }

    public interface OnToolVIPListener {
        void onEvent(int Code, String Message, String jsonData, int type);
    }

    public interface OnVIPStoreListener {
        void onEvent(int Code, String Message, String jsonData, int type);
    }

    public interface OnMemberHttpListener {
        void onEvent(int Code, String Message, String jsonData, int type);
    }

    public interface OnSuggestHttpListener {
        void onEvent(int Code, String Message, String jsonData, int type);
    }

    public ToolListHttpClient(Activity act) {
        this.act = act;
    }

    public void setBannerHttpListener(OnBannerHttpListener listener) {
        onBannerHttpListener = listener;
    }

    public void setBoardHttpListener(OnBoardHttpListener listener) {
        onBoardHttpListener = listener;
    }

    public void setToolVIPHttpListener(OnToolVIPListener listener) {
        onToolVIPListener = listener;
    }

    public void setVIPStoreHttpListener(OnVIPStoreListener listener) {
        onVIPStoreListener = listener;
    }

    public void setMemberHttpListener(OnMemberHttpListener listener) {
        onMemberHttpListener = listener;
    }

    public void setSuggestHttpListener(OnSuggestHttpListener listener) {
        onSuggestHttpListener = listener;
    }

    public void getGameToolsVVIPMainTitle() {
        toolListHttpConnection(act, ToolListCommandType.GameToolsVVIPMainTitle, -1, "");
    }

    public void getGameToolsVVIPNewDiscountInfo() {
        toolListHttpConnection(act, ToolListCommandType.GameToolsVVIPNewDiscountInfo, -1, "");
    }

    /**
     * @param index the item the page asks about (the board's second page), -1 for none
     * @param data  the command's own data, sent as "Data" when not ""
     */
    public void toolListHttpConnection(Activity act, final ToolListCommandType t, int index, String data) {
        if (AuthHttpClient.AppID == null || AuthHttpClient.AppID.length() == 0
                || AuthHttpClient.AppKey == null || AuthHttpClient.AppKey.length() == 0) {
            answer(t, -501, "AppID or AppKey is empty", "");
            return;
        }
        final StringBuilder api = new StringBuilder(ToolListApiUrl);
        api.append(t.toString());
        api.append("?AppID=").append(encode(AuthHttpClient.AppID));
        api.append("&Ostype=").append(OSTYPE);
        api.append("&PackageName=").append(encode(NPUtil.getPackgetName(act)));
        api.append("&Language=").append(encode(NPUtil.getCurrentLocale(act).toString()));
        api.append("&UID=").append(encode(LocalData.getNPGameUid(act, true)));
        api.append("&RoleID=").append(encode(NPMemberData.getMemberRoleID()));
        api.append("&ServerID=").append(encode(NPMemberData.getMemberServerID()));
        if (index >= 0) {
            api.append("&Index=").append(index);
        }
        final String form = data != null && data.length() > 0 ? "Data=" + encode(data) : null;
        NPGameLog.d(TAG, "get url = " + api);
        new Thread(new Runnable() {
            @Override
            public void run() {
                httpGET(t, api.toString(), form);
            }
        }).start();
    }

    private void httpGET(ToolListCommandType t, String api, String form) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(api).openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            if (form != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                answer(t, -1001, "ServerHttpStatusError : " + connection.getResponseCode(), "");
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            int code;
            try {
                code = new JSONObject(body.toString()).getInt("Status");
            } catch (Exception e) {
                answer(t, -1002, "DataParseError", body.toString());
                return;
            }
            answer(t, code, "連線回傳", body.toString());
        } catch (Exception e) {
            Log.i(TAG, t + " Exception : " + e);
            answer(t, -1000, "HttpGetError : " + e, "");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Hands the reply to the listener of the command's group, on the main thread. */
    private void answer(final ToolListCommandType t, final int code, final String message, final String jsonData) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int type = t.getIntValue();
                switch (t) {
                    case GetToollistBanner:
                        if (onBannerHttpListener != null)
                            onBannerHttpListener.onEvent(code, message, jsonData, type);
                        break;
                    case GetAnnouncementListMainPage:
                    case GetAnnouncementListSecondPage:
                        if (onBoardHttpListener != null)
                            onBoardHttpListener.onEvent(code, message, jsonData, type);
                        break;
                    case GameToolsVVIPMainTitle:
                    case GameToolsVVIPNewDiscountInfo:
                    case GetVIPGiftListInfo:
                        if (onToolVIPListener != null)
                            onToolVIPListener.onEvent(code, message, jsonData, type);
                        break;
                    case VIPStoreLink:
                        if (onVIPStoreListener != null)
                            onVIPStoreListener.onEvent(code, message, jsonData, type);
                        break;
                    case QRCodeLogin:
                        if (onMemberHttpListener != null)
                            onMemberHttpListener.onEvent(code, message, jsonData, type);
                        break;
                    case GetCustomerServicePage:
                    case CSQuestionType:
                    case GetCustomerServicesInfo:
                    case CSUploadPicture:
                        if (onSuggestHttpListener != null)
                            onSuggestHttpListener.onEvent(code, message, jsonData, type);
                        break;
                    default:
                        Log.d(TAG, t + " has no listener, code = " + code);
                        break;
                }
            }
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
