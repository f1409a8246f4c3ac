/*
 * Sends a sign-in request to a fixed web API in several asynchronous stages and reports the result
 * to an OnToolHttpListener. toolHttpConnection checks AppID/AppKey and the network, builds the
 * form parameters into the shared params map, then starts an AsyncTask that looks up the Google
 * advertising ID. Its result goes through getHttpPostHandler to authHttpConnectionAfterADID, which
 * adds DeviceID and posts from a new Thread. httpPOST turns the outcome into a Message with a
 * "Code" for httpPostHandler, which parses the JSON or raises an error event. setToolHttpListener
 * must be called before toolHttpConnection, because every path calls the listener without a null
 * check.
 */
package com.aldatia.niceplaytoollist;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

public class NPToolHttpPost {
	private OnToolHttpListener onToolHttpListener;

	/**
	 * Static and shared by all instances. Both must be non-null and non-empty before
	 * toolHttpConnection is called, or it reports -501.
	 */
	public static String AppID = "";
	public static String AppKey = "";
	private static final String WEB_ACCOUNT_LOGIN_URL = "https://api.9splay.com/api/MemberV3/GetWebAccountLogin";
	private static final String OSTYPE = "1";
	private Activity mAct = null;
	final String TAG = "NPhttpLog";

	private Map<String, String> params = null; // post的parameter
	private Activity act = null;
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that builds this object. That thread must therefore have a Looper, and listener callbacks
	 * run on it. "Code" 1 means a non-empty body to parse, 2 means a status other than "200", 3
	 * means an exception, and anything else gives -100099.
	 */
	Handler httpPostHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.getData().getInt("Code")) {

			case 1:
				String cmdstr = msg.getData().getString("ToolValue");

				Log.i(TAG, "cmdstr = " + cmdstr);

				try {
					processToolBackData(cmdstr);
					System.out.println("getDtaFromJSON--------");
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 2:
				onToolHttpListener.onEvent(-1001,
						msg.getData().getString("ToolStatusCode"), "");
				break;
			case 3:
				onToolHttpListener.onEvent(-1000,
						msg.getData().getString("ToolException"), "");
				break;
			default:
				onToolHttpListener.onEvent(-100099, "error", "");
				break;
			}
		}
	};

	public NPToolHttpPost(Activity act) {
		this.act = act;
		Log.i(TAG, "deviceIdTask.execute()");

	}

	public void setToolHttpListener(OnToolHttpListener onToolHttpListener) {
		this.onToolHttpListener = onToolHttpListener;
	}

	public interface OnToolHttpListener {
		public void onEvent(int StatusCode, String StatusDescription,
				String Content);

	}

	/**
	 * 確認網路是否有連線
	 * 
	 * @return
	 */
	public boolean isInternetAvailable() {
		// Returns true if Wi-Fi is connected or connecting. Otherwise it falls back to mobile
		// data, and returns false only when neither network type is up.
		ConnectivityManager conMgr = (ConnectivityManager) act
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isAvaiable = true;
		NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi == null || !wifi.isConnectedOrConnecting()) {
			NetworkInfo mobile = conMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobile != null && mobile.isConnectedOrConnecting()) {
			} else {
				isAvaiable = false;
			}
		}
		return isAvaiable;
	}

	private boolean isApiInfoExists() {
		return (AppID != null && AppKey != null && AppID.length() != 0 && AppKey
				.length() != 0);
	}

	/**
	 * Static, so it is shared across instances. It is set true on the worker thread just before
	 * the POST and back to false on both the success and the exception paths of httpPOST.
	 */
	public static boolean isNetWorking = false;

	/*
	 * Start to establish HTTP Post connection
	 */
	private void httpPOST(String TargetURL, final Map<String, String> map) {
		try {
			// Runs on the worker thread, so results are passed by Message instead of calling the
			// listener directly. That keeps the listener on the handler's thread.
			String[] httpResponse = httpPost(TargetURL, map);
			Log.i(TAG, "httpResponse after ");
			Log.i(TAG, "status code= " + httpResponse[0]);
			if (httpResponse[0].compareTo("200") == 0) {
				String cmdstr = httpResponse[1];

				Message msg = new Message();
				Bundle bundle = new Bundle();

				bundle.putInt("Code", 1);
				bundle.putString("ToolValue", cmdstr);
				msg.setData(bundle);
				httpPostHandler.sendMessage(msg);

			} else {
				Log.i(TAG, "status NO OK");
				Message msg = new Message();
				Bundle bundle = new Bundle();

				bundle.putInt("Code", 2);
				bundle.putString("ToolStatusCode", "ServerHttpStatusError : "
						+ httpResponse[0]);
				msg.setData(bundle);
				httpPostHandler.sendMessage(msg);
			}
			isNetWorking = false;

		} catch (Exception e) {
			// SSL failures get one extra log line, but otherwise they follow the same Code 3 path
			// as any other exception.
			if (e instanceof SSLException) {
				Log.i("AldaTiaSSLexception", e.toString());
			}
			isNetWorking = false;
			e.printStackTrace();
			Message msg = new Message();
			Bundle bundle = new Bundle();

			bundle.putInt("Code", 3);
			bundle.putString("ToolException", "HttpPostError");
			msg.setData(bundle);
			httpPostHandler.sendMessage(msg);
		}
	}

	/**
	 * Checks with reflection whether the Play Services advertising class is present at runtime, so
	 * that a missing library leads to a fallback value and not a crash.
	 */
	private boolean CheckAdvertisingClassExist() {
		try {
			Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
		} catch (ClassNotFoundException e) {
			Log.i("NPhttpLog", "Advertising class not exist!");
			return false;
		}
		Log.i("NPhttpLog", "Advertising class exist!");
		return true;
	}

	public Locale getCurrentLocale() {
		return Locale.getDefault();
	}

	private String getPackgetName(Context context) {
		return context.getApplicationContext().getPackageName();
	}

	private int getOSVersion() {
		return Build.VERSION.SDK_INT;
	}

	/*
	 * 
	 * Start to establish HTTP POST connection for getting information
	 */
	public void toolHttpConnection(Activity mAct, String openID,
			String openIDChannel, String npGameUID) {
		// The Activity is stored for the advertising-ID lookup. The package name, however, comes
		// from the constructor's act.
		this.mAct = mAct;
		if (!isApiInfoExists()) {
			/* Check if AppInfo is set */
			onToolHttpListener.onEvent(-501, "Appid or Appkey error", "");
		} else {
			if (!isInternetAvailable()) {
				/* 判斷網路是否有連線 */
				onToolHttpListener.onEvent(-500, "網路連線失敗", "");
			} else {
				// 加入要送出給後臺API的參數--------------------------------------------------
				params = new HashMap<String, String>();

				// Empty strings are left out of the form. A null argument here would throw a
				// NullPointerException, because compareTo is called on it.
				if (!(openID.compareTo("") == 0)) {
					params.put("OpenID", openID);
				}
				if (!(openIDChannel.compareTo("") == 0)) {
					params.put("OpenIDChannel", openIDChannel);
				}
				if (!(npGameUID.compareTo("") == 0)) {
					params.put("NPUID", npGameUID);
				}
				// AppKey itself is never sent; it only goes into the sign.
				params.put("AppID", AppID);
				params.put("OSType", OSTYPE);
				params.put("OSVersion", "Android API level " + getOSVersion());
				params.put("PackageName", getPackgetName(act));
				params.put("Languages", getCurrentLocale().toString());
				// The sign is the MD5 hex of npGameUID, AppKey, package name, AppID and AppKey
				// joined in that order. For example, with npGameUID "U1", AppKey "K", package "p"
				// and AppID "A", it hashes "U1KpAK". npGameUID is hashed even when it is empty and
				// therefore not sent.
				params.put("sign", MD5(npGameUID + AppKey
						+ getPackgetName(act) + AppID + AppKey));

				Log.i(TAG, "openID = " + openID + "　, openIDChannel = "
						+ openIDChannel);
				// get Advertising ID
				AsyncTask<Void, Void, String> deviceIdTask = new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... arg) {
						String advertisingId;

						// Every failure returns a fixed placeholder rather than throwing, so the
						// POST still goes ahead with some DeviceID value.
						if (!CheckAdvertisingClassExist())
							return "None_googleclass";

						try {
							Log.i(TAG, "getAdvertisingIdInfo");
							AdvertisingIdClient.Info advAdvertisingIdInfo = AdvertisingIdClient
									.getAdvertisingIdInfo(mAct);
							if (advAdvertisingIdInfo == null) {
								Log.i(TAG, "advertisingId = None_advertising");
								return "None_advertising";
							} else {
								advertisingId = advAdvertisingIdInfo.getId();
							}

						} catch (IOException e) {
							Log.i(TAG, e.toString());
							Log.i(TAG,
									"signaling connection to Google Play Services failed.");
							return "None_advertising";
						} catch (GooglePlayServicesNotAvailableException e) {
							Log.i(TAG, e.toString());
							Log.i(TAG,
									"indicating that Google Play is not installed on this device.");
							return "None_advertising";
						} catch (GooglePlayServicesRepairableException e) {
							Log.i(TAG, e.toString());
							Log.i(TAG,
									"\tindicating that there was a recoverable error connecting to Google Play Services.");
							return "None_advertising";
						} catch (IllegalStateException e) {
							Log.i(TAG, e.toString());
							Log.i(TAG,
									"indicating this method was called on the main thread.");
							return "None_advertising";
						} catch (Exception e) {
							Log.i(TAG, e.toString());
							return "None_advertising";
						}
						return advertisingId;
					}

					@Override
					protected void onPostExecute(String advertId) {
						// return advertisingId to handler
						Log.i(TAG, "AuthHttpClient.deviceID = advertId");
						// The ID is sent through getHttpPostHandler instead of continuing straight
						// from here, so the next step runs on that handler's thread.
						Message msg = new Message();
						Bundle bundle = new Bundle();

						bundle.putString("advertId", advertId);
						msg.setData(bundle);
						getHttpPostHandler.sendMessage(msg);
					}

				};
				deviceIdTask.execute();

			}

		}
	}

	/**
	 * Like httpPostHandler, it is bound to the constructing thread's Looper. The only message it
	 * handles is one carrying "advertId".
	 */
	private Handler getHttpPostHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String advertId = msg.getData().getString("advertId");
			authHttpConnectionAfterADID(advertId);
		}
	};

	private void authHttpConnectionAfterADID(String advertId) {
		// Changes the shared params map that toolHttpConnection built. A second toolHttpConnection
		// call before this runs would replace that map.
		params.put("DeviceID", advertId);
		String key = "";
		String value = "";
		Iterator<?> i = params.keySet().iterator();
		while (i.hasNext()) {
			key = (String) i.next();
			value = params.get(key);
			Log.i(TAG, " 參數: KEY = " + key + " , Value = " + value);
		}

		// 啟動Thread to post url---------------------------------------------------------
		new Thread(new Runnable() {
			// The network call runs on its own thread, because HttpURLConnection I/O cannot run on
			// the main thread. The worker reads params while they are in use.
			public void run() {
				isNetWorking = true;
				httpPOST(WEB_ACCOUNT_LOGIN_URL, params);
			}

		}).start();
	}

	private void processToolBackData(String Data) {
		try {
			//Data 就是回傳的字串
			Log.i("NPNetWork","qa");
			
				// Expects a JSON object with a "Status" field that parses as an int. That int
				// becomes the listener's StatusCode, and the raw text is passed on as Content.
				JSONObject jsonObject = new JSONObject(Data);
				String strCode = jsonObject.getString("Status");
				int code = Integer.parseInt(strCode);
				Log.i(TAG, "code : " + code);
				onToolHttpListener.onEvent(code, "連線回傳", Data);

		} catch (Exception e) {
			// Bad JSON, a missing "Status" or a status that isn't a number all end up as -1002
			// with empty content.
			onToolHttpListener.onEvent(-1002, "DataParseError", "");
		}
	}

	public static String MD5(String str) {
		MessageDigest md5 = null;

		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		// Each char is cast to a byte and keeps only its low 8 bits, so this matches UTF-8 hashing
		// only for ASCII input.
		char[] charArray = str.toCharArray();

		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];

		byte[] md5Bytes = md5.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();

		for (int i = 0; i < md5Bytes.length; i++) {
			// The mask turns the signed byte into 0–255. Values under 16 get a leading zero, so
			// byte 10 gives "0a" and byte -1 gives "ff", for 32 hex characters in all.
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	/**
	 * Reads the whole stream into memory in 8 KB chunks. If an IOException occurs before
	 * toByteArray, it returns null.
	 */
	private byte[] getBytesByInputStream(InputStream is) {
		byte[] bytes = null;
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(baos);

		byte[] buffer = new byte[1024 * 8];
		int length = 0;
		try {
			while ((length = bis.read(buffer)) > 0) {
				bos.write(buffer, 0, length);
			}
			bos.flush();
			bytes = baos.toByteArray();

		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

			try {
				bis.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return bytes;
	}

	/**
	 * 參數代入並取得資料回傳
	 * 
	 * @param targeturl
	 * @param map
	 * @return
	 * @throws Exception
	 */
	public String[] httpPost(String targeturl, Map<String, String> map)
			throws Exception {
		Log.i(TAG, "httpPost start");
		Log.i(TAG, "targeturl = " + targeturl);

		String resultData = "";
		// Create connection

		URL url = new URL(targeturl);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setDoOutput(true);
		urlConn.setDoInput(true);
		urlConn.setRequestMethod("POST");
		urlConn.setUseCaches(false);
		urlConn.setInstanceFollowRedirects(true);

		urlConn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");

		urlConn.setRequestProperty("charset", "utf-8");
		String urlParameters = "";
		String key = "";
		String value = "";
		// Builds key=value& pairs in the map's iteration order. Only the values are URL-encoded,
		// and the keys are used as they are.
		Iterator<?> i = map.keySet().iterator();
		while (i.hasNext()) {
			key = (String) i.next();
			value = map.get(key);
			String delimiter = "=";
			String splitString = "&";
			urlParameters += key + delimiter
					+ URLEncoder.encode(value, "UTF-8") + splitString;
		}
		// Strips the trailing separator, so "a=1&b=2&" becomes "a=1&b=2". An empty map sends an
		// empty body.
		if (!urlParameters.isEmpty()) {
			urlParameters = deleteLastChar(urlParameters);
		}

		byte[] postDataBytes = urlParameters.getBytes(Charset
				.forName("UTF-8"));
		// The length is counted on the UTF-8 bytes, not on the characters, so it matches what is
		// written.
		urlConn.setRequestProperty("Content-Length",
				Integer.toString(postDataBytes.length));

		urlConn.connect();
		// Send request
		DataOutputStream output = new DataOutputStream(urlConn.getOutputStream());
		output.write( postDataBytes );
		output.flush();
		output.close();
		
		// Get response
		InputStreamReader in = new InputStreamReader(urlConn.getInputStream());
		BufferedReader buffer = new BufferedReader(in);
		String inputLine = "";
		while ((inputLine = buffer.readLine()) != null) {
			resultData += inputLine + "\n";
		}
		String[] response = null;
		// The first slot is not read from the connection. Any non-empty body gives "200", and an
		// empty one gives "-100000", which httpPOST reports as Code 2. A non-2xx response makes
		// getInputStream throw instead, so it ends up as Code 3.
		if (!resultData.equals("")) {
			response = new String[2];
			response[0] = "200";
			response[1] = resultData;
		} else {
			response = new String[2];
			response[0] = "-100000";
			response[1] = "";
		}
		in.close();
		urlConn.disconnect();
		return response;
	}

	// 去尾字串
	private static String deleteLastChar(String str) {
		// Removes only a single trailing '&'. Null or empty input is returned unchanged.
		if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == '&') {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
}
