/*
 * Sends a signed, form-encoded POST to the web account login endpoint and reports the outcome
 * through OnToolHttpListener. toolHttpConnection checks the app credentials and connectivity,
 * fills the shared params map, then looks up the advertising ID on an AsyncTask. The ID travels
 * through getHttpPostHandler to authHttpConnectionAfterADID, which adds DeviceID and runs httpPOST
 * on a new thread. httpPOST posts a coded Bundle to httpPostHandler, whose handleMessage turns it
 * into listener events and parses the JSON Status field on success. Both handlers use the looper
 * of the thread that builds the object, so listener callbacks arrive on that thread.
 */
package com.aldatia.toollist_three.tool;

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
import com.aldatia.authclient_three.AuthHttpClient;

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

@SuppressWarnings({"deprecation", "unused"})
public class NPToolHttpPost {

	final String TAG = "NPhttpLog";
	// Request parameters shared by two methods: toolHttpConnection replaces the map on each call
	// that passes its checks, and authHttpConnectionAfterADID adds DeviceID and hands this same
	// map to the worker thread.
	private Map<String, String> params = null;
	// Static flag shared by every instance; it is set true on the worker thread just before the
	// POST and reset to false when httpPOST finishes, whether by a response or an exception.
	public static boolean isNetWorking = false;
	// Receives every result and is called without a null check on each path, so it must be set
	// before toolHttpConnection.
	private OnToolHttpListener onToolHttpListener;
	// Carries the advertising ID from the AsyncTask back into authHttpConnectionAfterADID.
	private Handler getHttpPostHandler;
	private static final String WebAccountLoginUrl = "https://api.gameportal.example/api/MemberV3/GetWebAccountLogin";
	private static final String OSTYPE = "1";
	// act supplies the system services and the package name; mAct is replaced on each
	// toolHttpConnection call and is used only as the context for the advertising ID lookup.
	private Activity act,mAct;
	
	public void setToolHttpListener(OnToolHttpListener obl){ this.onToolHttpListener = obl; }
	
	public interface OnToolHttpListener {
		public void onEvent(int bkCode, String bkAboutCode, String data);
	}
	

	public NPToolHttpPost (Activity act){
		this.act = act;
		
		Log.i("NPhttpLog", "deviceIdTask.execute()");
		// The no-argument Handler binds to the current thread's Looper, so the constructor must
		// run on a thread that has one, such as the UI thread.
		getHttpPostHandler = new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				String advertId = msg.getData().getString("advertId");
				authHttpConnectionAfterADID(advertId);
			}
		}; 
	}
	
    // Checks Wi-Fi before mobile data; a network that is still connecting counts as available, and
    // a missing NetworkInfo for a type counts as unavailable.
    public boolean isInternetAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.isConnectedOrConnecting())
            return true;
        else {
            NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return (info != null && info.isConnectedOrConnecting());
        }
    }
    
	// True only when AppID and AppKey on AuthHttpClient are both non-null and non-empty; these two
	// values feed both the AppID parameter and the sign hash.
	private boolean isApiInfoExists() {
		return AuthHttpClient.AppID != null && AuthHttpClient.AppKey != null
				&& AuthHttpClient.AppID.length() != 0 && AuthHttpClient.AppKey.length() != 0;
	}
	
	// Maps the Code posted by httpPOST to listener events: 1 parses the body, 2 reports -1001 with
	// the status text, 3 reports -1000, and any other value reports -100099.
	Handler httpPostHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.getData().getInt("Code")) {
			case 1://成功
				String cmdstr = msg.getData().getString("ToolValue");
				Log.i(TAG, "cmdstr = " + cmdstr);
				// processToolBackData catches its own exceptions, including one thrown by the
				// listener inside its try block, so this catch is reached only if its fallback
				// -1002 call throws.
				try {
					processToolBackData(cmdstr);
					System.out.println("getDtaFromJSON--------");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;			
			case 2://失敗
				// Code 2 comes only from a non-"200" result of httpPost, which returns "200" or
				// "-100000", so for an empty body the text here is "ServerHttpStatusError :
				// -100000".
				onToolHttpListener.onEvent(-1001,msg.getData().getString("ToolStatusCode"), "");
				break;
			case 3:
				onToolHttpListener.onEvent(-1000, msg.getData().getString("ToolException"), "");
				break;			
			default:
				onToolHttpListener.onEvent(-100099, "error", "");
				break;
			}
			
		}
	};
	
	// Runs on the worker thread and never calls the listener itself; it posts Code 1, 2 or 3 to
	// httpPostHandler so that the listener runs on the handler's thread.
	private void httpPOST(final String url,final Map<String, String> map) {
		try {
			// call function "httpPost" to get Strings data from server.
			String[] httpResponse = httpPost(url, map);

			Log.i(TAG, "httpResponse after ");
			Log.i(TAG, "status code= " + httpResponse[0]);

			// httpResponse[0] is "200" whenever httpPost read a non-empty body; the real HTTP
			// status code is not checked here.
			if (httpResponse[0].compareTo("200") == 0) {
				String strResult = httpResponse[1];
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("Code", 1);
				data.putString("ToolValue", strResult);
				msg.setData(data);
				httpPostHandler.sendMessage(msg);

			} else {
				Log.i(TAG, "status NO OK");
				Message msg = new Message();
				Bundle data = new Bundle();
				
				data.putInt("Code", 2);
				data.putString("ToolStatusCode", "ServerHttpStatusError : "
						+ httpResponse[0]);
				msg.setData(data);
				httpPostHandler.sendMessage(msg);
			}
			isNetWorking = false;
		}  catch (Exception e) {
			// Connection and SSL failures land here, and so do HTTP error codes of 400 and above,
			// because HttpURLConnection.getInputStream throws IOException for them; SSL failures
			// also get a log line under their own tag.
			if(e instanceof SSLException){
				Log.i("AldaTiaSSLexception", ""+e.toString());
			}
			isNetWorking = false;
			e.printStackTrace();

			Message msg = new Message();
			Bundle data = new Bundle();

			data.putInt("Code", 3);
			data.putString("ToolException", "HttpPostError");
			msg.setData(data);
			httpPostHandler.sendMessage(msg);
		}
	}
	
	// Looks up the Play services advertising class by name so that the ID can fall back to
	// "None_googleclass" when that library is absent at run time.
	private boolean CheckAdvertisingClassExist() {
		try {
			Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

		} catch (ClassNotFoundException e) {
			Log.i(TAG, "Advertising class not exist!");
			return false;
		}
		Log.i(TAG,"Advertising class exist!");
		return true;
	}
	
	// The locale's toString form, such as zh_TW, is sent as the Languages parameter.
	public Locale getCurrentLocale() {
		return Locale.getDefault();
	}
	
	private String getPackgetName(Context context) {
		return context.getApplicationContext().getPackageName();
	}
	
	private int getOSVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}
	
	// The credentials check reports -501 before the connectivity check can report -500, and the
	// request starts only when both pass. openID, openIDChannel and npGameUID must be non-null
	// because compareTo is called on each; empty ones are left out of params.
	public void toolHttpConnection(Activity mAct,String openID,String openIDChannel,String npGameUID) {
		this.mAct = mAct;
		if(!isApiInfoExists()){
			onToolHttpListener.onEvent(-501, "Appid or Appkey error", "") ;
		}else if(!isInternetAvailable()){
			onToolHttpListener.onEvent(-500, "網路連線失敗", "");
		}else{
			params = new HashMap<String, String>();
			if(openID.compareTo("")!=0){
				params.put("OpenID", openID);
			}
			if(openIDChannel.compareTo("")!=0){
				params.put("OpenIDChannel", openIDChannel);
			}
			
			if(npGameUID.compareTo("")!=0){
				params.put("NPUID", npGameUID);
			}
			
			params.put("AppID", AuthHttpClient.AppID);
			params.put("OSType", OSTYPE);
			params.put("OSVersion", "Android API level " + getOSVersion());
			params.put("PackageName", getPackgetName(act));
			params.put("Languages", getCurrentLocale().toString());
			// sign is the lowercase hex MD5 of npGameUID, AppKey, package name, AppID and AppKey
			// joined in that order; npGameUID goes into the hash even when it is empty and left
			// out of params.
			params.put("sign",MD5(npGameUID+AuthHttpClient.AppKey+getPackgetName(act)+AuthHttpClient.AppID+AuthHttpClient.AppKey));
					
			Log.i(TAG, "openID = " + openID + "　, openIDChannel = " + openIDChannel);
			
			// getAdvertisingIdInfo may not be called on the main thread, so it runs in
			// doInBackground, and onPostExecute forwards the result on the UI thread.
			new AsyncTask<Void, Void, String>() {
			    @Override
			    protected String doInBackground(Void... params) {
			    	String advertisingId = null;

			    	// Without the Play services class the ID becomes "None_googleclass"; a null
			    	// Info or any exception during the lookup gives "None_advertising".
			    	if (!CheckAdvertisingClassExist()) {
						advertisingId = "None_googleclass";
						return advertisingId;
					}

					try {
						Log.i(TAG, "getAdvertisingIdInfo");
						AdvertisingIdClient.Info adInfo = null;
						
						adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mAct);
						
						if (adInfo == null) {
							Log.i(TAG, "advertisingId = None_advertising");
							return "None_advertising";
						}
						advertisingId = adInfo.getId();
					} catch (IOException e) {
						Log.i(TAG, e.toString());
						Log.i(TAG, "signaling connection to Google Play Services failed.");
						advertisingId = "None_advertising";
					} catch (GooglePlayServicesNotAvailableException e) {
						Log.i(TAG, e.toString());
						Log.i(TAG, "indicating that Google Play is not installed on this device.");
						advertisingId = "None_advertising";
					} catch (GooglePlayServicesRepairableException e) {
						Log.i(TAG, e.toString());
						Log.i(TAG, "\tindicating that there was a recoverable error connecting to Google Play Services.");
						advertisingId = "None_advertising";
					} catch (IllegalStateException e) {
						Log.i(TAG, e.toString());
						Log.i(TAG, "indicating this method was called on the main thread.");
						advertisingId = "None_advertising";
					} catch (Exception e) {
						Log.i(TAG, e.toString());
						advertisingId = "None_advertising";
					}
					return advertisingId;
			    }

			    @Override
			    protected void onPostExecute(String advertId) {
					Log.i(TAG, "AuthHttpClient.deviceID = advertId");
					
					// Sending the ID through getHttpPostHandler runs authHttpConnectionAfterADID
					// on that handler's thread.
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("advertId",advertId);
					msg.setData(data);
					getHttpPostHandler.sendMessage(msg);
			    }
			}.execute();
		}
	}
	
	// Must follow toolHttpConnection, which fills params. It adds DeviceID, logs every pair and
	// starts a plain thread for the blocking POST, and that thread works on the shared map itself,
	// not a copy.
	private void authHttpConnectionAfterADID(String advertId){
			params.put("DeviceID", advertId);

			for (String key : params.keySet()) {
				String value = params.get(key);
				
				Log.i(TAG," 參數: KEY = " + key +" , Value = " + value);
			}
			
			new Thread(new Runnable() {

				@Override
				public void run() {
					isNetWorking = true;

					httpPOST(WebAccountLoginUrl,params);
					
				}
			}).start();
	}
	
	// Reads the Status field of the JSON body as an integer and passes it as the event code, with
	// the whole body as data. For example, {"Status":"1"} gives onEvent(1, ..., body). Invalid
	// JSON, a missing Status or a non-numeric one gives -1002 instead.
	private void processToolBackData(String Data){
		try {
			int code;
			Log.i("NPNetWork", "qa");
			JSONObject json = new JSONObject(Data);
			code = Integer.parseInt(json.getString("Status"));
			Log.i(TAG, "code : "+ code);
			onToolHttpListener.onEvent(code, "連線回傳", Data);
		}catch(Exception e){
			onToolHttpListener.onEvent(-1002, "DataParseError", "");
		}
	}

	// Returns the 32-character lowercase hex MD5 of the input, or an empty string if no MD5 digest
	// can be obtained.
	public static String MD5(String mdinfo) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// 轉換為char 陣列
		char[] chars = mdinfo.toCharArray();
		byte[] bytes = new byte[chars.length];
		// 利用迴圈做char → byte 動作
		for (int i = 0; i < chars.length; i++) {
			// Each char keeps only its low 8 bits; for example 'a' (U+0061) becomes 0x61, while
			// U+4E2D becomes 0x2D.
			bytes[i] = (byte) chars[i];
		}
		// 計算後獲得後的資訊 OK 獲得一組byte 資訊了
		byte[] md5Bytes = md5.digest(bytes);
		// 轉換為16 位元的字串
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking with 0xff turns a signed byte such as -1 into 255 ("ff"), and values below
			// 16 get a leading zero so every byte gives two digits, e.g. 10 becomes "0a".
			int val = ((int) md5Bytes[i]) & 0xff;
			// 小於0F 前面補0
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}
	
	// Copies the whole stream into a byte array in 8 KB chunks until read returns no more data; it
	// returns null if reading fails and tries to close both buffered streams either way.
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

		} catch (IOException e) {
			e.printStackTrace();
		}  finally {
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
	
	// Blocks on network I/O, so it must run off the main thread, and any I/O error is thrown to
	// the caller. It returns a two-element array holding a status string and the body.
	public String[] httpPost(String targeturl, Map<String, String> map) throws Exception{
		Log.i(TAG, "httpPost start");
		Log.i(TAG, "targeturl = " + targeturl);

		String params = "";// POST 的参数
		String paramsstring = "";// POST 的参数
		String key = "";// POST 的参数
		String value = "";// POST 的参数
		URL url = new URL(targeturl); // 創建URL
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setDoOutput(true);
		urlConn.setDoInput(true);

		urlConn.setRequestMethod("POST");
		urlConn.setUseCaches(false);
		urlConn.setInstanceFollowRedirects(true);
		urlConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		urlConn.setRequestProperty("charset", "utf-8");

		params = "";

		// Only values are URL-encoded, so keys must already be form-safe. Each pair gets a
		// trailing &, in the map's iteration order, e.g. {AppID=12, OSType=1} becomes
		// "AppID=12&OSType=1&" before the last & is removed.
		for (Iterator<String> iter = map.keySet().iterator(); iter.hasNext();) {
			key = iter.next();
			value = map.get(key);			
			paramsstring = key + "=" + URLEncoder.encode(value,"UTF-8") + "&";
			params = params + paramsstring; 
		}

		if (!params.isEmpty()) {
    		params = deleteLastChar(params);
    	}

		byte[] postData = params.getBytes(Charset.forName("UTF-8"));

		// The body is built completely before connect, so its byte length is known in advance for
		// Content-Length.
		urlConn.setRequestProperty("Content-Length",Integer.toString(postData.length));

		urlConn.connect();
		// 发送数据
		DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
		out.write(postData);
		out.flush();
		out.close();

		// Each line read gets a trailing newline, so a non-empty body always ends with "\n" when
		// it reaches the listener.
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				urlConn.getInputStream()));
		// 输出的内容
		String responseResult = "";

		String inputLine = null;

		while ((inputLine = reader.readLine()) != null) {
			responseResult += inputLine + "\n";
		}
		reader.close();

		urlConn.disconnect();

		// A non-empty body is reported as "200", an empty one as "-100000"
		if (!responseResult.equals("")) {
			String[] resultary = { "200", responseResult };
			return resultary;
		} else {
			String[] resulterrorary = { "-100000", "" };
			return resulterrorary;
		}
	}
	
	// Strips a single trailing &, e.g. "a=1&b=2&" becomes "a=1&b=2"; null, an empty string or a
	// string ending in any other character comes back unchanged.
	private static String deleteLastChar(String str) {  
	    if (str == null) {  
	        return str;  
	    }  
	    
	    if (str.length() > 0 && str.charAt(str.length()-1)=='&') {  
	        return str.substring(0,str.length()-1);  
	    }  
	    return str;  
	} 

	
}
