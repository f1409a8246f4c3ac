/*
 * Builds signed requests for a billing server, sends them through NPConnectJavaHttp and parses the
 * replies as JSON. getTradeInfoWithGet first has processBundle add a timestamp and an MD5
 * signature to the caller's bundle. It then either posts the bundle for receipt verification or
 * sends a GET to a query URL built from it. The app and user IDs from the latest trade-info
 * request stay in static fields for sendDebugLog, so a log sent before any such request carries
 * null for both.
 */
package com.aldatia.niceplaygb;

import android.content.Context;
import android.os.Bundle;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

public final class NPGBServerUtilitiesV3 {

	private static final int MAX_ATTEMPTS = 1;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();
	
	public static String TradeInfoUrl = "https://apibilling.example/IAP/MobileCreate";
	public static String VerifyReceiptUrl = "https://apibilling.example/IAP/MobileReceipt";
	public static String DebugLogUrl = "http://api-sdk.example/api/Log/SetLog";
	public static final String TestAPI = "http://api-sdktest.example/api/open/test";
	
	private static String appId;
	private static String userId;
	
	
	/**
	 * Returns the parsed reply, or null when every attempt fails. With MAX_ATTEMPTS at 1 the loop
	 * tries at most twice, waiting 2000 to 2999 ms between tries. After the last failure it
	 * reports the request bundle as JSON, or its tradeid if conversion fails, through
	 * AldaTiaGBillingV3.sendDebugLogToServer.
	 */
	public static JSONObject getTradeInfoWithGet(Context context, Bundle b, String url) {

		JSONObject result = null;
		// Signing adds ts and sign to b even on the POST path, so those keys also go out in the
		// posted body.
		String getURLString = generateHttpGetURL(context, b, url); 
		
		// Only trade-info requests set the IDs that sendDebugLog later sends.
		if(url.equals(TradeInfoUrl)){
				appId  = b.getString("AppID");
				userId = b.getString("GameUID");
		}
		
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		boolean isVerify = url.equals(VerifyReceiptUrl);
		
		for (int i = 0; i <= MAX_ATTEMPTS; i++) {
			try {
				 if(isVerify)
					 result = httpPostStart(url, b);
				 else
					 result = httpGetStart(getURLString);
				
				break;
				
			} catch (Exception e) {
				NPGBLog.d("Exception : "+e.toString());
				// On SSL failure, try once more over plain HTTP
				if(e instanceof SSLException && url.contains("https")){
					url = url.replace("https", "http");
					try {
						 if(isVerify)
							 return httpPostStart(url, b);
						 else
							 return httpGetStart(getURLString.replace("https", "http"));
						
					} catch (Exception e1) {
						e.printStackTrace();
					}
				}
				
				if (i == MAX_ATTEMPTS) {
					
					String _Id = "";
					try {
						_Id = AldaTiaGBillingInBackGroundV3.BundletoJson(b).toString();
					} catch (JSONException e1) {
						_Id = b.getString("tradeid");
					}
					AldaTiaGBillingV3.sendDebugLogToServer("getTradeInfoWithGet", _Id, "Exception", e.toString());
					
					break;
				}
				try {
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// The interrupt flag is restored and no further attempt is made, so the result
					// stays null.
					Thread.currentThread().interrupt();
					break;
				}
				backoff *= 2;
			}
		}
		
		return result;
	}
	
	/**
	 * Posts one log record to DebugLogUrl, sending Id as key1 only when it is non-empty; a null Id
	 * throws inside the try. Any failure is reported once more as an Exception record from
	 * sendDebugLog. If that second post also fails, the error is only written to the local log.
	 */
	public static void sendDebugLog(String FunctionName, String Id, String Status, String Message){
		
		try{
			Bundle _Debug = new Bundle();
			_Debug.putString("appid", appId);
			_Debug.putString("projectname", "Payment");
			_Debug.putString("features", "Google IAP");
			_Debug.putString("functionname", FunctionName);
			_Debug.putString("uid", userId);
			if(!(Id.length()==0)) _Debug.putString("key1", Id);
			_Debug.putString("status", Status);
			_Debug.putString("message", Message);
			_Debug.putString("timeout", "30");
			
			httpPostStart(DebugLogUrl, _Debug);
		}catch(Exception e){
			Bundle _Debug = new Bundle();
			_Debug.putString("appid", appId);
			_Debug.putString("projectname", "Payment");
			_Debug.putString("features", "Google IAP");
			_Debug.putString("functionname", "sendDebugLog");
			_Debug.putString("uid", userId);
			_Debug.putString("key1", "");
			_Debug.putString("status", "Exception");
			_Debug.putString("message", e.toString());
	
			try {
				httpPostStart(DebugLogUrl, _Debug);
			} catch (Exception e1) {
				NPGBLog.d("sendDebugLog Exception = "+e.toString());
			}
		}
	}
	
	/**
	 * Any fetch or parse failure is printed and rethrown, so the caller's retry loop sees it.
	 */
	private static JSONObject httpGetStart(String myurl) throws Exception{
		
		NPGBLog.d("Get = "+myurl);
		
		JSONObject jObj = null;
		try {

			String jsondata = NPConnectJavaHttp.httpGet(myurl);

			jObj = new JSONObject(jsondata);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return jObj;
	}
	
	/**
	 * Each bundle key is read with getString, so values that are not strings become null in the
	 * body. The reply body is element 1 of the array that httpPost returns, and an empty body
	 * gives null rather than a JSON parse error.
	 */
	private static JSONObject httpPostStart(String myurl, Bundle b) throws Exception{
		
		Map<String, String> postdata = new HashMap<String, String>();
		
		for (String Key : b.keySet()) {
			postdata.put(Key, b.getString(Key));
		}
		
		NPGBLog.d("Post Body "+postdata.toString());
		
		JSONObject jObj = null;
		try {
			String content = NPConnectJavaHttp.httpPost(myurl,postdata)[1];
			
			if(content.compareTo("") != 0 && content.length() != 0){
				jObj = new JSONObject(content);
				return jObj;
			}else{
				return jObj;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}
	
	/**
	 * A receipt-verification URL comes back unchanged, and signing is the only effect. Any other
	 * URL gets each bundle key appended as key=value in keySet order, joined by & and without
	 * encoding.
	 */
	private static String generateHttpGetURL(Context context, Bundle bundle, String url){
		
		processBundle(context, bundle, url.equals(VerifyReceiptUrl));
		
		if(!url.equals(VerifyReceiptUrl)){
	        StringBuilder query = new StringBuilder(url + "?");

	        Iterator<String> iterator = bundle.keySet().iterator();

	        while (iterator.hasNext()) {
	            String key = iterator.next();
	            query.append(key + "=" + bundle.getString(key));
	            if (iterator.hasNext()) {
	                query.append("&");
	            }
	        }
	        url = query.toString();
		}
		
		return url;
	}

	/**
	 * Returns a 32-character lowercase hex digest, padding each byte below 16 with a leading 0
	 * (0x0a becomes 0a). It returns an empty string if MD5 is unavailable.
	 */
	private static String MD5(String str){
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] charArray = str.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];
		byte[] md5Bytes = md.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		String result = hexValue.toString();
		return result;
	}
	
	private static String getTimestamp(){
		long timestamp = System.currentTimeMillis();
		return String.valueOf(timestamp);
	}
	
	/**
	 * Adds ts, the current epoch milliseconds, and sign. Verification signs tradeid + ts + "buy";
	 * other requests sign GameUID, GOOGLE, the package name, ItemID, ts and AppID in that order. A
	 * missing key is concatenated as the text null.
	 */
	private static void processBundle(Context context, Bundle bundle, boolean ismd5){
		
		if(ismd5){
			String timestamp = getTimestamp();
			String sign;
			bundle.putString("ts", timestamp);
			
			sign = MD5(bundle.getString("tradeid") + timestamp + "buy");
			
			bundle.putString("sign", sign);
		}else{
			String timestamp = getTimestamp();
			String pkgstr = context.getPackageName();
			String sign;
			
			bundle.putString("ts", timestamp);
			sign = MD5(bundle.getString("GameUID") + "GOOGLE" + pkgstr + bundle.getString("ItemID") + timestamp + bundle.getString("AppID"));
			
			bundle.putString("sign", sign);
		}
	}
}
