/*
 * Sends account, login, binding, migration and Facebook-link commands to a remote member API and
 * hands each JSON reply to a listener chosen by the command's group. authHttpConnection checks the
 * static credentials and the network, builds a parameter map with an MD5 sign for the command, and
 * looks up the advertising ID on an AsyncTask. It then posts on a worker thread through httpPOST,
 * and the result comes back through httpPostHandler to processAuthBackData or onHttpFailed.
 * Maintenance and tool-list queries build a GET URL for httpGET and return through httpGetHandler
 * the same way. Static fields hold the app ID, the key, the test URL overrides and the timeout
 * switch for all instances, and failed requests also report themselves through sendDebugLog.
 */
package com.aldatia.authclient_three;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.aldatia.auth.util.NPGameLog;
import com.aldatia.auth.util.NPHttpPost;
import com.aldatia.auth.util.NPUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

/**
 * The Handler fields are created during construction on the constructing thread's Looper, so the
 * client must be built on a thread that has one, typically the UI thread. All listener callbacks
 * then run on that thread.
 */
@SuppressLint("HandlerLeak")
public class AuthHttpClient {
	
	final String                     TAG                               = "NPhttpLog";
	
	/**
	 * Sent as OSType with every POST command and the tool-list queries, and concatenated into the
	 * TransferTokenQuery and Facebook signatures.
	 */
	private static final String      OSTYPE                            = "1";
	/**
	 * Sent as ToolListVersion in both tool-list queries.
	 */
	private static final int         ToolListVersion                   = 2;

	private static final String		 FBConnectionUrl				   = "https://api.sdkvendor.example/api/MemberV3/FBConnection";
	private static final String      LoginApiUrl                       = "https://api.sdkvendor.example/api/MemberV3/MakeLogin";
	private static final String      QueryOpenIDApiUrl                 = "https://api.sdkvendor.example/api/MemberV3/OpenIDQuery";
	private static final String      OpenIDApiUrl                      = "https://api.sdkvendor.example/api/MemberV3/OpenID";
	private static final String      GetAccountMigrateUrl              = "https://api.sdkvendor.example/api/MemberV3/GetAccountMigrate";
	private static final String      QueryAccountMigrateUrl            = "https://api.sdkvendor.example/api/MemberV3/QueryAccountMigrate";
	private static final String      UseAccountMigrateUrl              = "https://api.sdkvendor.example/api/MemberV3/UseAccountMigrate";
	private static final String      DeactiveAccountUrl                = "https://api.sdkvendor.example/api/MemberV3/Cancel";
	
	private static final String		 QueryFBConnectionUrl			   = "https://api.sdkvendor.example/api/MemberV3/QueryFBConnection";
	
	/**
	 * When non-empty, these replace the built-in maintenance-state, OpenID-login and guest-login
	 * URLs. TestServerStateAPI must already end where a query string can start, because "appid="
	 * is appended to it directly.
	 */
	public static String             TestServerStateAPI                = "";
	public static String             TestOpenIDApiUrl                  = "";
	public static String             TestLoginApiUrl                   = "";
	private static final String      ServerStateAPI                    = "https://api-sdk.sdkvendor.example/api/Open/GetMaintainStatusV3?";
	private static final String GetToolListStateUrl                    = "https://api-sdk.sdkvendor.example/api/ToolList/GetToolListState?";
	private static final String GetToolListBookmarkUrl                 = "https://api-sdk.sdkvendor.example/api/ToolList/GetToolListBookmark?";
	/**
	 * Endpoint for sendDebugLog; public and static, so every instance posts its logs to the same
	 * place.
	 */
	public static String DebugLogUrl= "https://api-sdk.sdkvendor.example/api/Log/SetLog";
	
	public static String QueryVIPUrl = "https://api.sdkvendor.example/API/PhoneMemberBind/VIPMemberQualifications";

	/**
	 * Both must be non-empty before any authHttpConnection. AppID is sent as a parameter, while
	 * AppKey only goes into the sign hashes and is not put in any map here.
	 */
	public static String             AppID                             = "";
	public static String             AppKey                            = "";
	/**
	 * Set on a worker thread when a request starts and cleared in the finally blocks of httpPOST
	 * and httpGET. Being static, the flag is shared by requests from all instances.
	 */
	public static boolean		     isNetWorking			           = false;
	/**
	 * Holds the last advertising ID, or the placeholder used in its place, found by
	 * authHttpConnection.
	 */
	public static String             ADVERT_ID                         = "";
	public static String             TOKEN_ID                          = "";
	
	

	/**
	 * Outcome codes carried under the Bundle key "Code" from worker threads to the handlers: Post
	 * values go to httpPostHandler and Get values to httpGetHandler.
	 */
	enum NetWorkState {

		PostSuccess(1), PostError(2), PostException(3), GetSuccess(4), GetError(
				5), GetException(6);
		private int intValue;

		private NetWorkState(int Value) {
			this.intValue = Value;
		}

		public int value() {
			return intValue;
		}

		/**
		 * Maps a carried Code back to its constant, and any other number gives null. This
		 * overloads the enum's built-in valueOf(String) rather than replacing it.
		 */
		public static NetWorkState valueOf(int value) {
			switch (value) {
			case 1:
				return PostSuccess;
			case 2:
				return PostError;
			case 3:
				return PostException;
			case 4:
				return GetSuccess;
			case 5:
				return GetError;
			case 6:
				return GetException;
			default:
				return null;
			}
		}
	}

	/**
	 * Each listener gets a status code, a message, the raw reply text (or "" on failure) and the
	 * int value of the AuthCommandType. Listeners are called without a null check, so the one for
	 * a command's group must be set before that command is sent.
	 */
	public interface OnAuthHttpListener {
		public void onEvent(int code, String msg, String data, int type);
	}

	public interface OnTransferHttpListener {
		public void onEvent(int code, String msg, String data, int type);
	}

	public interface OnSwitchBindingHttpListener {
		public void onEvent(int code, String msg, String data, int type);
	}

	public interface OnMaintainHttpListener {
		public void onEvent(int code, String msg, String data, int type);
	}
	
	public interface OnToolListHttpListener {
		public void onEvent(int code, String msg, String data, int type);
	}
	
	public interface OnFacebookHttpListener {
		public void onEvent(int code, String msg, String data, int type);
	}
	
	public interface OnVIPHttpListener {
		public void onEvent(int code, String msg, String data, int type);
	}
	
	private OnAuthHttpListener       onAuthHttpListener;
	private OnSwitchBindingHttpListener onSwitchBindingHttpListener;
	private OnTransferHttpListener onTransferHttpListener;
	private OnMaintainHttpListener onMaintainHttpListener;
	private OnToolListHttpListener onToolListHttpListener;
	private OnFacebookHttpListener onFacebookHttpListener;
	private OnVIPHttpListener onVIPHttpListener;

	/**
	 * mAct is replaced on every authHttpConnection and used for the advertising-ID lookup and the
	 * SSL toast. act comes from the constructor and serves the connectivity, package-name, locale
	 * and app-version lookups.
	 */
	private Activity                    mAct;
	private Activity                    act;
	/**
	 * cmdType and params carry one authHttpConnection into its later asynchronous step. A second
	 * call made before the first reaches authHttpConnectionAfterADID replaces what the first will
	 * send.
	 */
	private AuthCommandType          cmdType;
	private Map<String, String>      params                             = null;

	private Map<String, String>      debugParams                        = null;
	/**
	 * NPUID of the current command, or empty; httpPOST attaches it to its debug logs.
	 */
	private String                   UserID 							= "";
	/**
	 * Starts true, so POSTs get a 10000 ms timeout. A timeout exception turns it off for every
	 * later POST from any instance, and those POSTs then pass -1.
	 */
	public static boolean            switchTimeOut                      = true;

	public AuthHttpClient(Activity act) {
		this.act = act;
		Log.i(TAG, "deviceIdTask.execute()");
	}

	public void setAuthHttpListener(OnAuthHttpListener httpListener) {
		this.onAuthHttpListener = httpListener;
	}
	
	public void setSwitchBindingHttpListener(OnSwitchBindingHttpListener httpListener){
	    this.onSwitchBindingHttpListener = httpListener ;
	}

	public void setTransferHttpListener(OnTransferHttpListener httpListener) {
		this.onTransferHttpListener = httpListener;
	}

	public void setMaintainHttpListener(OnMaintainHttpListener httpListener) {
		this.onMaintainHttpListener = httpListener;
	}
	
	public void setToolListHttpListener(OnToolListHttpListener httpListener) {
		this.onToolListHttpListener = httpListener;
	}

	public void setFackbookHttpListener(OnFacebookHttpListener httpListener) {
		this.onFacebookHttpListener = httpListener;
	}
	
	public void setVIPHttpListener(OnVIPHttpListener httpListener) {
		this.onVIPHttpListener = httpListener;
	}
	

	/**
	 * Checks only Wi-Fi and then mobile networks, and a network that is still connecting counts as
	 * available. A device whose only link is some other transport gets false.
	 */
	public boolean isInternetAvailable() {
		ConnectivityManager conManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			networkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Both static credentials must be non-null and non-empty. For example, AppID "9" with AppKey
	 * "" gives false.
	 */
	private boolean isApiInfoExists() {
	    if (AppID == null || AppKey== null){
	    	return false ; 
	    }
	    if (AppID.length() == 0 || AppKey.length() == 0){
	    	return false ; 
	    } else {
	    	return true ; 
	    }	   
	}
	
	/**
	 * Looks the class up by name, so a build without the advertising library still runs and later
	 * falls back to a placeholder instead of failing.
	 */
	private boolean CheckAdvertisingClassExist(){
		try  
	    {  
		    Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");  
		    Log.i(TAG,"Advertising class exist!");
		    return true;
	    }  
	    catch (ClassNotFoundException e)  
	    {  
	    	Log.i(TAG,"Advertising class not exist!");
	        return false;
	    }	    		
	}

	public void authHttpConnection(Activity mAct,
                                   AuthCommandType cmdType,
                                   String openID,
                                   String openIDChannel,
                                   String account,
                                   String password,
                                   String npUID,
                                   String npGameUID,
                                   String transferToken,
                                   String gameRoleInfo,
                                   String FBAppID,
                                   String FBUserID
                                   ) {

		Log.d(TAG,"start authHttpConnection");
		
		this.mAct = mAct ;
		this.cmdType = cmdType;
		// Reset on every call, and set again below only when npUID is given.
		UserID = "";
		// The credential and network checks fail fast through onHttpFailed: the listener for
		// cmdType's group gets -501 or -500, and no request is made.
		if (isApiInfoExists() == false){
			onHttpFailed(-501,
										"Appid or Appkey error", cmdType.getIntValue());
			return;
		}
        if (isInternetAvailable() == false){
        	onHttpFailed(-500, "網路連線失敗",
					cmdType.getIntValue());
        	return ;
        } 
		
		// A new map is made per call. Every String argument must be non-null, because compareTo is
		// called on each; pass "" to leave a field out of the request.
		params = new HashMap<String, String>();
		
		if (openID.compareTo("") != 0 ) {
			params.put("OpenID", openID);
		}
		if (openIDChannel.compareTo("") != 0 ) {
			params.put("OpenIDChannel", openIDChannel);
		}
		if (account.compareTo("") != 0 ) {
			params.put("Account", account);
		}
		if (password.compareTo("") != 0 ) {
			params.put("Password", password);
		}
		
		if (npUID.compareTo("") != 0 ) {
			UserID = npUID;
			params.put("NPUID", npUID);
		}
		if (npGameUID.compareTo("") != 0 ) {
			params.put("GameUID", npGameUID);
		}
		if (transferToken.compareTo("") != 0 ) {
			params.put("AccountTransferToken", transferToken);
		}
		if (gameRoleInfo.compareTo("") != 0 ) {
			params.put("GameRoleInfo", gameRoleInfo);
		}
		
		if (FBAppID.compareTo("") != 0 ) {
			params.put("FBAppID", FBAppID);
		}
		if (FBUserID.compareTo("") != 0 ) {
			params.put("FBUserID", FBUserID);
		}
		// These five fields are added for every command, whatever cmdType is.
		params.put("AppID", AppID);
		params.put("OSType", OSTYPE);
		params.put("OSVersion", "Android API level " + NPUtil.getOSVersion());
		params.put("PackageName", NPUtil.getPackgetName(act));
		params.put("Languages", NPUtil.getCurrentLocale(act).toString());
		
		 // Adds the MD5 sign the server checks. The parts and their order differ per command: for
		 // OpenIDLogin with AppKey "k", channel "2", openID "u1" and AppID "9", the hash input is
		 // "k2u19k". Facebook commands use the key "Sign" with a capital S and the rest use
		 // "sign"; commands with no case here, such as QueryVIP, get no sign.
		 switch (cmdType) {
			case OpenIDLogin:
                Log.i(TAG , "OpenIDLogin");
				params.put("sign",NPUtil.MD5(AppKey
                                        + openIDChannel
                                        + openID
                                        + AppID
                                        + AppKey));
				break;
			 // Guest and QA logins hash the package name and account, and put the password last
			 // where the OpenID commands put the key.
			 case GuestLogin:
                 Log.i(TAG , "GuestLogin");
				params.put("sign",NPUtil.MD5(AppKey
                                        + NPUtil.getPackgetName(act)
                                        + account
                                        + AppID
                                        + password));
				break;
			 case QALogin:
                 Log.i(TAG , "QALogin");
				 params.put("sign",NPUtil.MD5(AppKey
                                         + NPUtil.getPackgetName(act)
                                         + account
                                         + AppID
                                         + password));
				 break;
			case QueryOpenID:
                Log.i(TAG , "QueryOpenID");
				params.put("sign", NPUtil.MD5(AppKey
                                   + openIDChannel
                                   + openID
                                   + AppID
                                   + AppKey));
				break;
			case BindingOpenID:
                Log.i(TAG , "BindingOpenID");
				params.put("sign",
						NPUtil.MD5(AppKey + openIDChannel + openID + AppID + AppKey));
				break;
			case SwitchOpenID:
                Log.i(TAG , "SwitchOpenID");
				params.put("sign",
						NPUtil.MD5(AppKey + openIDChannel + openID + AppID + AppKey));
				break;
			case GetAccTransferToken:
                Log.i(TAG , "GetAccTransferToken");
				// The hash input starts with npUID, so GetAccTransferToken needs that argument.
				params.put("sign",
						NPUtil.MD5(npUID + AppKey + NPUtil.getPackgetName(act) + AppID + AppKey));
				break;
			case TransferTokenQuery:
                Log.i(TAG , "TransferTokenQuery");
				// Here the key appears only at the end, and OSTYPE sits between the channel and
				// AppID.
				params.put("sign", NPUtil.MD5(openIDChannel+OSTYPE+AppID+transferToken+AppKey));
				break;
			case UseAccountMigrate:
                Log.i(TAG , "UseAccountMigrate");
				params.put("sign", NPUtil.MD5(AppKey + npGameUID + AppID + transferToken + AppKey));
				break ;
			case DeactiveAccount:
                Log.i(TAG , "DeleteAccount");
				// Adds an empty CancelDelete field and replaces the locale put in above with the
				// fixed value "KR".
				params.put("CancelDelete", "");
				params.put("Languages", "KR");
				params.put("sign", NPUtil.MD5(AppKey + npGameUID + AppID + transferToken + AppKey));
				break ;
			case AccountMigrateLogin:
                Log.i(TAG , "AccountMigrateLogin");
				params.put("sign",NPUtil.MD5(AppKey + openIDChannel + openID + AppID + AppKey));
				break ;
			case QueryFBConnection:
                Log.i(TAG , "QueryFBConnection");
				params.put("Sign", NPUtil.MD5(AppID +FBAppID+OSTYPE+FBUserID+AppKey));
				break ;
			case FBBinding:
                Log.i(TAG , "FBBinding");
				params.put("Sign", NPUtil.MD5(AppID +FBAppID+OSTYPE+FBUserID+AppKey));
			case FBSwitch:
                Log.i(TAG , "FBSwitch");
				params.put("Sign", NPUtil.MD5(AppID +FBAppID+OSTYPE+FBUserID+AppKey));
				break ;
			case FBLogin:
                Log.i(TAG , "FBLogin");
				params.put("Sign", NPUtil.MD5(AppID +FBAppID+OSTYPE+FBUserID+AppKey));
				break ;
			case QuerySwitchOpenID:
                Log.i(TAG , "QuerySwitchOpenID");
                params.put("sign", NPUtil.MD5(AppKey + openIDChannel + openID + AppID + AppKey));
                break;
			default:
				break;
		}
        // Logs the identifying arguments. The password is left out here and masked in the later
        // parameter dump.
        NPGameLog.i(TAG, "openID = " + openID + "　, openIDChannel = " + openIDChannel
                + " , account = " + account);

		// The advertising-ID call blocks and must not run on the main thread, so it runs in
		// doInBackground. Each failure still yields a string, "None_googleclass" or
		// "None_advertising", so the request goes ahead.
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				String advertisingID = "";
				if (CheckAdvertisingClassExist() == false){
					advertisingID = "None_googleclass" ;
				} else {
					try{
						Log.i(TAG, "getAdvertisingIdInfo");
						AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mAct);
						if (adInfo == null){
							advertisingID = "None_advertising" ;
							Log.i(TAG,"advertisingId = None_advertising") ;
						} else {
							advertisingID = adInfo.getId() ;
						}
					}
					catch(IOException e) {
						Log.i(TAG,e.toString());
					    Log.i(TAG,"signaling connection to Google Play Services failed.");
						advertisingID = "None_advertising" ;
					}
					catch (GooglePlayServicesNotAvailableException e) {
						Log.i(TAG,e.toString());
						Log.i(TAG,"indicating that Google Play is not installed on this device.");
						advertisingID = "None_advertising" ;
					}
					catch (GooglePlayServicesRepairableException e) {
						Log.i(TAG,e.toString());
					    Log.i(TAG,"	indicating that there was a recoverable error connecting to Google Play Services.");
						advertisingID = "None_advertising" ;
					}
					catch (IllegalStateException e) {
						Log.i(TAG,e.toString());
					    Log.i(TAG,"indicating this method was called on the main thread.");
						advertisingID = "None_advertising" ;
					}
					catch(Exception e){
						Log.i(TAG,e.toString());
						advertisingID = "None_advertising" ;
					}
			    }
				return advertisingID;
			}
			@Override
			protected void onPostExecute(final String advertId) {
				// Stores the result statically, then sends it to getHttpPostHandler so that
				// authHttpConnectionAfterADID runs from a Handler message.
				AuthHttpClient.ADVERT_ID = advertId ;
				Log.i(TAG,"AuthHttpClient.deviceID = advertId") ;
		        Message message = new Message();
			    Bundle bundle = new Bundle();
				bundle.putString("advertId", advertId);
				message.setData(bundle);
			    getHttpPostHandler.sendMessage(message);
			}
		}.execute();
	}
	
	/**
	 * Unpacks "advertId" from the message Bundle and resumes the pending command held in params
	 * and cmdType.
	 */
	private Handler getHttpPostHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String advertId = msg.getData().getString("advertId");
			authHttpConnectionAfterADID(advertId);
		}
	};
	
	private void authHttpConnectionAfterADID(final String advertId) {
		// DeviceID is the last parameter added. It may be a placeholder such as
		// "None_advertising".
		params.put("DeviceID", advertId);
		for (String key: params.keySet()){
		     // The Password value is shown as "***" in the log, and every other value is logged as
		     // sent.
		     String value = "Password".equals(key) ? "***" : params.get(key);
		     NPGameLog.i(TAG , " 參數: KEY = " + key + " , Value = " + value );
		   }
		
		// The POST runs on a new thread, and the switch picks the endpoint. A non-empty test URL
		// overrides only OpenIDLogin and GuestLogin; QALogin always uses the built-in login URL.
		// BindingOpenID, SwitchOpenID and AccountMigrateLogin share the OpenID URL with
		// OpenIDLogin.
		new Thread(new Runnable() {
			@Override
			public void run() {			
				isNetWorking = true;
				switch (cmdType) {
				case OpenIDLogin:
					Log.i(TAG, "UrlType = OpenIDLogin");
					if (TestOpenIDApiUrl.compareTo("") != 0) {
						httpPOST(cmdType, TestOpenIDApiUrl, params);
					} else {
						httpPOST(cmdType, OpenIDApiUrl, params);
					}

					break;
				case GuestLogin:
					Log.i(TAG, "UrlType = GuestLogin");
					if (TestLoginApiUrl.compareTo("") != 0) {
						httpPOST(cmdType, TestLoginApiUrl, params);
					} else {
						httpPOST(cmdType, LoginApiUrl, params);
					}
					break;
				case QALogin:
					Log.i(TAG, "UrlType = GuestLogin");
					httpPOST(cmdType, LoginApiUrl, params);
					break;
				case QueryOpenID:
					Log.i(TAG, "UrlType = QueryOpenID");
					httpPOST(cmdType, QueryOpenIDApiUrl, params);
					break;
				case BindingOpenID:
					Log.i(TAG, "UrlType = OpenIDLogin");
					httpPOST(cmdType, OpenIDApiUrl, params);
					break;
				case SwitchOpenID:
					Log.i(TAG, "UrlType = OpenIDLogin");
					httpPOST(cmdType, OpenIDApiUrl, params);
					break;
				case GetAccTransferToken:
					Log.i(TAG, "UrlType = GetAccTransferToken");
					httpPOST(cmdType, GetAccountMigrateUrl, params);
					break;
				case TransferTokenQuery:
					Log.i(TAG, "UrlType = TransferTokenQuery");
					httpPOST(cmdType, QueryAccountMigrateUrl, params);
					break;
				case UseAccountMigrate:
					Log.i(TAG, "UrlType = UseAccountMigrate");
					httpPOST(cmdType, UseAccountMigrateUrl, params);
					break;
				case DeactiveAccount :
					Log.i(TAG, "UrlType = DeactiveAccount");
					httpPOST(cmdType, DeactiveAccountUrl, params);
					break;
				case AccountMigrateLogin :
					Log.i(TAG, "UrlType = OpenIDLogin");
					httpPOST(cmdType, OpenIDApiUrl, params);
					break;
				case QueryFBConnection :
					Log.i(TAG, "UrlType = QueryFBConnection");
					httpPOST(cmdType, QueryFBConnectionUrl, params);
					break;
				case FBBinding :
					Log.i(TAG, "UrlType = FBConnection");
					httpPOST(cmdType, FBConnectionUrl, params);
					break; 
				case FBSwitch :
					Log.i(TAG, "UrlType = FBConnection");
					httpPOST(cmdType, FBConnectionUrl, params);
					break;
				case FBLogin :
					Log.i(TAG, "UrlType = FBConnection");
					httpPOST(cmdType, FBConnectionUrl, params);
					break;
				case QuerySwitchOpenID:
                    Log.i(TAG, "UrlType = QueryOpenID");
                    httpPOST(cmdType, QueryOpenIDApiUrl, params);
                    break;
                case QueryVIP:
					Log.i(TAG, "UrlType = QueryVIP");
					httpPOST(cmdType, QueryVIPUrl, params);
					break;
				default:
					break;
				}
			}
		}).start();
	}

	/**
	 * Runs on the constructing thread with each POST outcome. A success body goes to
	 * processAuthBackData. A non-200 status becomes -1001 and an exception becomes -1000, and both
	 * go through onHttpFailed to the command's listener.
	 */
	Handler httpPostHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int postStatus = msg.getData().getInt("Code");
			// Code picks the branch, and the payload key depends on it: AuthValue on success,
			// AuthStatusCode on error, AuthException on exception.
			switch (NetWorkState.valueOf(postStatus)) {
			case PostSuccess:
				int authtype = msg.getData().getInt("AuthType");
				String cmdstr = msg.getData().getString("AuthValue");
				NPGameLog.i(TAG, "cmdstr = "+cmdstr);
				try {
					processAuthBackData(authtype, cmdstr);
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
				break;
			case PostError:
				onHttpFailed(-1001,
						msg.getData().getString("AuthStatusCode"),
						msg.getData().getInt("AuthType"));
				break;
			case PostException:
				onHttpFailed(-1000,
						msg.getData().getString("AuthException"),
						msg.getData().getInt("AuthType"));
				break;
			default:
				// A Get code arriving here reaches the auth listener as -100099 with type -1.
				onAuthHttpListener.onEvent(-100099, "error", "",
						-1);
				break;

			}
		}
	};

	/**
	 * Handles GET outcomes. A success is parsed like a POST reply. An error or exception is passed
	 * on with code 2000 and the error text as data, and only to the maintenance or tool-list
	 * listener that matches AuthType.
	 */
	Handler httpGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int Status = msg.getData().getInt("Code");
			int AuthType = msg.getData().getInt("AuthType");
			switch (NetWorkState.valueOf(Status)) {
			case GetSuccess:
				String helmetCmdstr = msg.getData().getString("AuthValue");
				NPGameLog.i(TAG, "helmetCmdstr = "+helmetCmdstr);
				try {
					processAuthBackData(AuthType, helmetCmdstr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GetError:
				if(AuthType == AuthCommandType.GetHelmetInfo.getIntValue()) {
					onMaintainHttpListener.onEvent(2000, "連線回傳",
							msg.getData().getString("AuthValue"), AuthType);
				}
				if(AuthType == AuthCommandType.GetToolListState.getIntValue() ||
						AuthType == AuthCommandType.GetToolListBookmark.getIntValue()) {
					onToolListHttpListener.onEvent(2000, "連線回傳",
							msg.getData().getString("AuthValue"), AuthType);
				}
				break;
			case GetException:
				if(AuthType == AuthCommandType.GetHelmetInfo.getIntValue()) {
					onMaintainHttpListener.onEvent(2000, "連線回傳",
							msg.getData().getString("AuthValue"), AuthType);
				}
				if(AuthType == AuthCommandType.GetToolListState.getIntValue() ||
						AuthType == AuthCommandType.GetToolListBookmark.getIntValue()) {
					onToolListHttpListener.onEvent(2000, "連線回傳",
							msg.getData().getString("AuthValue"), AuthType);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Parse JSON String
	 */
	private void processAuthBackData(int authType, String Data) {
		// Each command group reads its status from a different field. Maintenance reads "code" and
		// the tool lists read "Status" with getInt; the VIP query parses "code" from a string, and
		// the other groups parse "Status" from a string, so a reply {"Status":"0"} gives code 0.
		// Invalid JSON, a missing field, a non-numeric status or an exception thrown by the
		// listener itself all end in onHttpFailed with -1002.
		try {
			Log.i("NPNetWork", "qa");
			if(authType == AuthCommandType.GetHelmetInfo.getIntValue()) {
				JSONObject Params = new JSONObject(Data);
				int code = Params.getInt("code");
				Log.d(TAG, "code = " + code);
				onMaintainHttpListener.onEvent(code, "連線回傳", Data, authType);
			}
			if(authType == AuthCommandType.GetToolListState.getIntValue() ||
			   authType == AuthCommandType.GetToolListBookmark.getIntValue()) {
				JSONObject Params = new JSONObject(Data);
				int code = Params.getInt("Status");
				Log.d(TAG, "code = " + code);
				onToolListHttpListener.onEvent(code, "連線回傳", Data, authType);
			}
			if(authType == AuthCommandType.FBBinding.getIntValue()||
					authType == AuthCommandType.QueryFBConnection.getIntValue()||
					authType == AuthCommandType.FBSwitch.getIntValue()||
					authType == AuthCommandType.FBLogin.getIntValue()) {
				JSONObject Params = new JSONObject(Data);
				int code = Integer.parseInt(Params.getString("Status"));
				Log.d(TAG, "code : " + code );
				onFacebookHttpListener.onEvent(code, "連線回傳", Data, authType);
			}
            if(authType == AuthCommandType.QuerySwitchOpenID.getIntValue() ||
                    authType == AuthCommandType.QueryOpenID.getIntValue()||
                    authType == AuthCommandType.BindingOpenID.getIntValue()||
                    authType == AuthCommandType.SwitchOpenID.getIntValue()) {
                JSONObject Params = new JSONObject(Data);
                int code = Integer.parseInt(Params.getString("Status"));
                Log.d(TAG, "code : " + code );
                onSwitchBindingHttpListener.onEvent(code, "連線回傳", Data, authType);
            }
			if(authType == AuthCommandType.GetAccTransferToken.getIntValue() ||
					authType == AuthCommandType.UseAccountMigrate.getIntValue()||
					authType == AuthCommandType.TransferTokenQuery.getIntValue()||
					authType == AuthCommandType.AccountMigrateLogin.getIntValue()) {
				JSONObject Params = new JSONObject(Data);
				int code = Integer.parseInt(Params.getString("Status"));
				Log.d(TAG, "code : " + code );
				onTransferHttpListener.onEvent(code, "連線回傳", Data, authType);
				
			}
			if(authType == AuthCommandType.OpenIDLogin.getIntValue() ||
					authType == AuthCommandType.GuestLogin.getIntValue() ||
					authType == AuthCommandType.QALogin.getIntValue()) {
				JSONObject Params = new JSONObject(Data);
				int code = Integer.parseInt(Params.getString("Status"));
				Log.d(TAG, "code : " + code );
				onAuthHttpListener.onEvent(code, "連線回傳", Data, authType);
			}
			if(authType == AuthCommandType.QueryVIP.getIntValue()) {
				JSONObject Params = new JSONObject(Data);
				int code = Integer.parseInt(Params.getString("code"));
				Log.d(TAG, "code : " + code );
				onVIPHttpListener.onEvent(code, "連線回傳", Data, authType);
			}

		} catch (Exception e) {
			Log.i(TAG, "Exception(-1002) : " + e);
			onHttpFailed(-1002, "DataParseError",
					authType);
		}
	}

	/**
	 * Tells a failed command to the listener that its reply goes to (as processAuthBackData does)
	 */
	private void onHttpFailed(int code, String msg, int authType) {
		// Uses the same command groups as processAuthBackData. Anything not listed, including the
		// login commands and DeactiveAccount, goes to onAuthHttpListener, and data is always "".
		if(authType == AuthCommandType.GetHelmetInfo.getIntValue()) {
			onMaintainHttpListener.onEvent(code, msg, "", authType);
		} else if(authType == AuthCommandType.GetToolListState.getIntValue() ||
				authType == AuthCommandType.GetToolListBookmark.getIntValue()) {
			onToolListHttpListener.onEvent(code, msg, "", authType);
		} else if(authType == AuthCommandType.FBBinding.getIntValue()||
				authType == AuthCommandType.QueryFBConnection.getIntValue()||
				authType == AuthCommandType.FBSwitch.getIntValue()||
				authType == AuthCommandType.FBLogin.getIntValue()) {
			onFacebookHttpListener.onEvent(code, msg, "", authType);
		} else if(authType == AuthCommandType.QuerySwitchOpenID.getIntValue() ||
				authType == AuthCommandType.QueryOpenID.getIntValue()||
				authType == AuthCommandType.BindingOpenID.getIntValue()||
				authType == AuthCommandType.SwitchOpenID.getIntValue()) {
			onSwitchBindingHttpListener.onEvent(code, msg, "", authType);
		} else if(authType == AuthCommandType.GetAccTransferToken.getIntValue() ||
				authType == AuthCommandType.UseAccountMigrate.getIntValue()||
				authType == AuthCommandType.TransferTokenQuery.getIntValue()||
				authType == AuthCommandType.AccountMigrateLogin.getIntValue()) {
			onTransferHttpListener.onEvent(code, msg, "", authType);
		} else if(authType == AuthCommandType.QueryVIP.getIntValue()) {
			onVIPHttpListener.onEvent(code, msg, "", authType);
		} else {
			onAuthHttpListener.onEvent(code, msg, "", authType);
		}
	}

	/**
	 * Copies the whole stream into a byte array in 8192-byte chunks and closes both wrappers. On a
	 * read error it logs the error and returns null.
	 */
	private byte[] getBytesByInputStream(InputStream is) {
		byte[] bytes = null;
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(baos);

		byte[] buffer = new byte[1024 * 8];
		int length = 0;
		try {
			// read returns -1 at end of stream, and the > 0 test also stops on a zero-byte read.
			while ((length = bis.read(buffer)) > 0) {
				bos.write(buffer, 0, length);
			}
			bos.flush();
			bytes = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bytes;
	}

	private void httpPOST(AuthCommandType posttype, String url,
			Map<String, String> params) {
		Log.i(TAG, posttype + " httpPost start");
		try {
			
			// While switchTimeOut is on, the timeout is 10000; once a timeout has turned it off,
			// -1 is passed to NPHttpPost.send instead.
			int timeout = 0 ;
			if (switchTimeOut == true) {
				timeout = 10000 ;
			} else{
				timeout = -1 ;
			}
			
			NPHttpPost post = new NPHttpPost();
			// send returns the status as text at index 0 and the body at index 1; the body is read
			// only when the status is "200".
			String[] POSTresult = post.send(url, params, timeout);
			String status = POSTresult[0];
			Log.i(TAG, "httpResponse after ");
			Log.i(TAG, "status code= " + status);

			// Debug-log posts stop here whatever their status, so they never reach a handler or
			// trigger another debug log.
			if (posttype == AuthCommandType.SendDebugLog) {
				return;
			}
			if (status.compareTo("200") == 0) {
			    String strResult = POSTresult[1] ;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("Code", NetWorkState.PostSuccess.value());
				bundle.putInt("AuthType", posttype.getIntValue());
				bundle.putString("AuthValue", strResult);
				message.setData(bundle);
				httpPostHandler.sendMessage(message);

			} else {
				Log.i(TAG, posttype + " status NO OK");
				
				// The failure is reported to the log endpoint before the handler message is sent.
				// sendDebugLog starts its own thread and returns at once.
				sendDebugLog("ASAldaTiaAuthClient_Three", posttype.toString(), "httpPOST", 
						this.UserID, "", "Log", "PostError : " + status);
				
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("Code", NetWorkState.PostError.value());
				bundle.putInt("AuthType", posttype.getIntValue());
				bundle.putString("AuthStatusCode",
						"ServerHttpStatusError : " + status);
				message.setData(bundle);
				httpPostHandler.sendMessage(message);
			}

		} catch (final Exception e) {// 撈取資料的例外處理
			// A failing debug-log post only logs locally, which keeps sendDebugLog from calling
			// itself again.
			if (posttype == AuthCommandType.SendDebugLog) {
				Log.i(TAG, posttype + " Exception = " + e.toString());
				return;
			}
			
			sendDebugLog("ASAldaTiaAuthClient_Three", posttype.toString(), "httpPOST", 
					this.UserID, "", "Exception", e.toString());
			
			// SSL errors on https URLs are also shown as a long toast. A Toast must be shown from
			// the UI thread, hence the runOnUiThread call on mAct.
			if (e instanceof SSLException && url.contains("https")==true) {
				mAct.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						
						Toast.makeText(mAct, e.toString(), Toast.LENGTH_LONG).show();
					}
				});				
				Log.i("AldaTiaSSLexception", "" + e.toString());
			} 
			// Any timeout turns off the 10000 ms POST timeout for all later posts, and nothing in
			// this class sets it back to true.
			if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
				AuthHttpClient.switchTimeOut = false ;
			} 

			Log.i(TAG, "Exception = " + e.toString());
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("Code", NetWorkState.PostException.value());
			bundle.putInt("AuthType", posttype.getIntValue());
			bundle.putString("AuthException", e.toString());
			message.setData(bundle);
			httpPostHandler.sendMessage(message);
		} finally {
			// Runs on every path, including the early returns for debug-log posts.
			isNetWorking = false;
			Log.i(TAG, posttype + " httpPost end");
		}
	}

	/**
	 * Connect and read timeouts are each fixed at 10000 ms, whatever switchTimeOut holds. Callers
	 * set isNetWorking before calling, and this method clears it.
	 */
	private void httpGET(final AuthCommandType gettype, final String api) {
		Log.i(TAG, gettype + " httpGET start");
		HttpURLConnection connection = null;
		try {
			/** 取得HttpUrlConnection物件 **/
			URL url = new URL(api);
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(10000);
			/** 該url的伺服器回傳值==HTTP_OK **/
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				/** 建立InputStreamReader輸入資料流物件 **/
				InputStream inputStream = connection.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				StringBuffer strBuffer = new StringBuffer();
				String tempStr;
				// readLine strips line breaks, so a body sent as the lines '{' and '"code":0}'
				// arrives as '{"code":0}'.
				while ((tempStr = reader.readLine()) != null) {
					strBuffer.append(tempStr);
				}
				reader.close();
				inputStream.close();
				isNetWorking = false;

				String responseString = strBuffer.toString();
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("Code", NetWorkState.GetSuccess.value());
				bundle.putString("AuthValue", responseString);
				bundle.putInt("AuthType", gettype.getIntValue());
				message.setData(bundle);
				httpGetHandler.sendMessage(message);

			} else {
				// A non-OK status is logged remotely with no uid, then forwarded as GetError with
				// "Get Error : " plus the code as data.
				sendDebugLog("ASAldaTiaAuthClient_Three", gettype.toString(), "httpGet", 
						"", "", "Log", "GetError : " + connection.getResponseCode());				
				Log.i(TAG, "getResponseCode != HttpsURLConnection.HTTP_OK ");
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("Code", NetWorkState.GetError.value());
				bundle.putString("AuthValue", "Get Error : "
						+ connection.getResponseCode());
				bundle.putInt("AuthType", gettype.getIntValue());
				message.setData(bundle);
				httpGetHandler.sendMessage(message);
			}
		}

		catch (Exception e) {
			// Covers a malformed api URL, connection failures and timeouts. Each is logged
			// remotely and forwarded as GetException.
			sendDebugLog("ASAldaTiaAuthClient_Three", gettype.toString(), "httpGet", 
					"", "", "Exception", e.toString());				
			e.printStackTrace();
			Log.i(TAG, "Exception : " + e.toString());
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("Code", NetWorkState.GetException.value());
			bundle.putString("AuthValue", "Get Exception : " + e.toString());
			bundle.putInt("AuthType", gettype.getIntValue());
			message.setData(bundle);
			httpGetHandler.sendMessage(message);

		} finally {
			// The connection is disconnected only when openConnection returned one.
			if (connection != null) {
				connection.disconnect();
			}
			isNetWorking = false;
			Log.i(TAG, gettype + " httpGET end");
		}
	}

	/**
	 * Maintain Helmet 
	 *
	 */

	public void queryMaintainServerState(String slang) {
		// Values are appended as given, without encoding, so slang must already be URL-encoded.
		// With AppID "9" and slang "en", the text after the base URL's '?' is
		// appid=9&maintaintype=3&slang=en&OSType=1.
		final StringBuilder api = new StringBuilder();
		if (TestServerStateAPI.compareTo("") != 0) {
			api.append(TestServerStateAPI);
		} else {
			api.append(ServerStateAPI);
		}
		api.append("appid=");
		api.append(AppID);
		
		api.append("&maintaintype=" + 3);	
		api.append("&slang=");
		api.append(slang);
		api.append("&OSType=1");
		
		NPGameLog.d(TAG,"get url = " + api.toString());
		
		Runnable rn = new Runnable() {
			@Override
			public void run() {
				// Set on the worker thread just before the request; httpGET clears it in its
				// finally block.
				isNetWorking = true;
				httpGET(AuthCommandType.GetHelmetInfo, api.toString());
			}
		};
		new Thread(rn).start();
	}	
	
	/**
	 * Removes a trailing 'x' from the string
	 */
	private static String deleteLastChar(String str) {
		// Removes only one trailing 'x': "abxx" gives "abx" and "x" gives "", while null and ""
		// are returned unchanged.
		if (str != null && str.length() > 0
				&& str.charAt(str.length() - 1) == 'x') {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
	
	public void queryToolListState() {
		// Each value follows its key directly after the base URL's '?' or an '&'. The query sends
		// the app ID, OSTYPE, the package name, ToolListVersion and the app version.
		final StringBuilder api = new StringBuilder();
		
		api.append(GetToolListStateUrl);
		api.append("AppID=");
		api.append(AppID);
		api.append("&Ostype=");
		api.append(OSTYPE);
		api.append("&PackageName=");
		api.append(NPUtil.getPackgetName(act));
		api.append("&ToolListVersion=");
		api.append(ToolListVersion);
		api.append("&APPVersion=");
		api.append(NPUtil.getAppVersion(act));
		
		NPGameLog.d(TAG,"get url = " + api.toString());
		
		Runnable rn = new Runnable() {
			@Override
			public void run() {
				isNetWorking = true;
				httpGET(AuthCommandType.GetToolListState, api.toString());
			}
		};
		new Thread(rn).start();
	}	
	
	public void queryToolListBookMark() {
		final StringBuilder api = new StringBuilder();
		
		api.append(GetToolListBookmarkUrl);
		api.append("AppID=");
		api.append(AppID);
		api.append("&Ostype=");
		api.append(OSTYPE);
		api.append("&PackageName=");
		api.append(NPUtil.getPackgetName(act));
		api.append("&ToolListVersion=");
		api.append(ToolListVersion);
		api.append("&APPVersion=");
		api.append(NPUtil.getAppVersion(act));
		// The bookmark query adds the current locale and the game UID read through LocalData to
		// the fields the state query sends.
		api.append("&Language=");
		api.append(NPUtil.getCurrentLocale(act));
		api.append("&UID=");
		api.append(LocalData.getNPGameUid(act, true));
		
		NPGameLog.d(TAG,"get url = " + api.toString());
		
		Runnable rn = new Runnable() {
			@Override
			public void run() {
				isNetWorking = true;
				httpGET(AuthCommandType.GetToolListBookmark, api.toString());
			}
		};
		new Thread(rn).start();
	}
	
	public void sendDebugLog(String projectname, String features, String functionname, 
			String uid, String key1, String status, String message) {
		
		try{
			Log.d(TAG, "sendDebugLog");
			
            // A new local map is made per call, and it shadows the field of the same name. uid and
            // key1 must be non-null, since their length is read, and empty ones are left out of
            // the map.
            final Map<String, String> debugParams = new HashMap<String, String>();
            debugParams.put("appid", AppID);
            debugParams.put("projectname", projectname);
            debugParams.put("features", features);
            debugParams.put("functionname", functionname);
            if (uid.length() != 0) {
            	debugParams.put("uid", uid);
            }
            if (key1.length() != 0) {
                debugParams.put("key1", key1);
            }
            debugParams.put("status", status);
            debugParams.put("message", message);
            // Posted on its own thread as SendDebugLog, which httpPOST sends and then drops: no
            // handler message and no nested log.
            new Thread(new Runnable() {
                public void run() {
                	httpPOST(AuthCommandType.SendDebugLog, DebugLogUrl, debugParams);
                }
            }).start();

		}catch(Exception e1){
			// Only failures while building the map land here. Errors from the post itself are
			// handled inside httpPOST.
			Log.d(TAG,e1.toString());
		}
		
	}

}
