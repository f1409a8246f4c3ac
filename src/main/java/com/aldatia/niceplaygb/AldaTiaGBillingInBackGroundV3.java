/*
 * Keeps a queue of purchase records awaiting server verification in the private SharedPreferences
 * file "GoogleBilling", under key "niceplaykeyjson", as a JSON array of objects holding the verify
 * URL and the trade fields, newest first. Each task saves its Bundle into that queue, adds a
 * timestamp and an MD5 signature, posts the Bundle as form fields and parses the reply as JSON.
 * When the reply's Status is 1 or -410, the record with the current tradeid is removed and a new
 * task is started for the record now at index 0. A missing reply, or one without an integer
 * Status, restarts the record at index 0. Context, URL, tradeid and the preferences handle are
 * static, so every task shares them and setContext must run before execute.
 */
package com.aldatia.niceplaygb;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.FROYO)
public class AldaTiaGBillingInBackGroundV3 extends AsyncTask<Bundle, Void, JSONObject> {
	
	String TAG = "BACKGROUND"; 
	/**
	 * These static fields are shared by all instances, so a later setContext or doInBackground
	 * overwrites the values an earlier task will read in onPostExecute.
	 */
	private static String VerifyUrl = "";
	/**
	 * Set in getTradeInfoWithGet and read in onPostExecute to choose which record to delete.
	 */
	private static String mTradeid = "";
	private static Context mApplicationContext;
	private static SharedPreferences settings;
	private static final String niceplaysharedpreferences = "GoogleBilling"; 
	Bundle mBundle;
	
	/**
	 * Starts one task for the record at index 0, the most recently added one, and each successful
	 * task then chains to the next. Nothing happens when nothing is stored or the stored text does
	 * not parse, and a malformed first record is silently skipped.
	 */
	public static void CheckBackground(Context mCon){
		JSONArray jary =readData(mCon);
		if(jary!=null&&jary.length()>0){
			try {
				JSONObject savearyjobj = (JSONObject)jary.get(0);
				String verurl = (String)savearyjobj.get("niceplayverifyurl");
				JSONObject jsonobj = (JSONObject)savearyjobj.get("jobj");
				Bundle b = jSONtoBundle(jsonobj);
				AldaTiaGBillingInBackGroundV3 npgib = new AldaTiaGBillingInBackGroundV3();
				npgib.setContext(mCon, verurl);
				npgib.execute(b);
			} catch (JSONException e) {
			}
		}
	}
	
	/**
	 * Returns null when the key is absent or holds text that is not a JSON array; the empty string
	 * written after the queue drains takes this path, since new JSONArray("") throws.
	 */
	public static JSONArray readData(Context context)
	{
		JSONArray b = null;
		settings = context.getSharedPreferences(niceplaysharedpreferences, Context.MODE_PRIVATE);

		if(settings!=null){
			if(settings.contains("niceplaykeyjson")){
				try {
					NPGBLog.i("readData data = " + settings.getString("niceplaykeyjson", ""));
					b = new JSONArray(settings.getString("niceplaykeyjson", ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return b;
	}
	
	/**
	 * Adds a record to the front of the queue unless a record with the same tradeid already
	 * exists, in which case the stored array is written back unchanged and the new URL and fields
	 * are dropped. A jsonstr without a tradeid leaves num at -1, so it is always prepended; stored
	 * [A] plus new B gives [B, A].
	 */
	public static void saveData(Context context, String url, JSONObject jsonstr)
	{
		NPGBLog.i("saveData");
		settings = context.getSharedPreferences(niceplaysharedpreferences, Context.MODE_PRIVATE);
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("niceplayverifyurl" , url);
			jobj.put("jobj", jsonstr);
		} catch (JSONException e) {
			e.printStackTrace();
			NPGBLog.i("JSONException : " +  e.toString());
		}
		JSONArray ary =readData( context);
		JSONArray newAry = new JSONArray();
		if( ary == null || ary.length()==0){
			newAry.put(jobj);
		}else{
			int num = -1;
			try {
				String curTradeid = jsonstr.getString("tradeid").toString();
				num = CompareTradeidgetID(curTradeid , ary);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(num == -1){
				try {
					newAry.put(jobj);
					for(int i = 0;i<ary.length();i++)
					{
						newAry.put(ary.get(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					NPGBLog.i("JSONException : " +  e.toString());
				}
			}else{
				newAry = ary;
			}
		}
		NPGBLog.i("AldaTiaGBillingInBackGround save data = " + newAry.toString());
		// commit writes synchronously, so the read-back logged on the next line sees the new
		// value.
		settings.edit().putString("niceplaykeyjson", newAry.toString()).commit();
	
		NPGBLog.i("AldaTiaGBillingInBackGround data = " + settings.getString("niceplaykeyjson", ""));
	}
	
	/**
	 * Overwrites the whole queue with jary; deleteVerifyFinishData uses it to store the shortened
	 * array.
	 */
	public static void saveData(Context context,JSONArray jary)
	{
		settings = context.getSharedPreferences(niceplaysharedpreferences, Context.MODE_PRIVATE);
		settings.edit().putString("niceplaykeyjson", jary.toString()).commit();
	}
	
	/**
	 * Returns the index of the first record whose jobj.tradeid equals comparetradeid, or -1;
	 * records missing jobj or tradeid are skipped.
	 */
	private static int CompareTradeidgetID(String comparetradeid ,JSONArray ary )
	{
		int cn = -1;
		if(ary != null && ary.length()!=0){
			for(int i = 0;i<ary.length();i++)
			{
				try {
					JSONObject savearyjobj = (JSONObject) ary.get(i);
					JSONObject jsonobj = savearyjobj.getJSONObject("jobj"); 
					String tradeid  = jsonobj.getString("tradeid");
					if(tradeid.compareTo(comparetradeid)==0)
					{
						return i;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		
		return cn;
	}
	/**
	 * Each key is copied with its getString value, so the record stored in the queue holds only
	 * string fields.
	 */
	public static JSONObject BundletoJson(Bundle b) throws JSONException{
		JSONObject jobj = new JSONObject();
		Set<String> keys = b.keySet();
		for (String key : keys)
		{
			jobj.put(key, b.getString(key));
		}
		return jobj;
	}
	/**
	 * getString turns numbers and booleans into text, so every value comes back as a String.
	 */
	private static Bundle jSONtoBundle(JSONObject Jobj) throws JSONException{
		Bundle b = new Bundle();
		Iterator<String> Keys = Jobj.keys();
		while( Keys.hasNext() ){
			String key = Keys.next();
			b.putString( key, Jobj.getString(key) );
		}
		return b;	
	}
	/**
	 * Changes the Bundle in place, and it runs after saveData, so stored records never hold ts or
	 * sign and each retry is signed with a fresh timestamp. A missing tradeid makes the hashed
	 * text begin with "null".
	 */
	private  static void processBundle(Bundle b) {
		// Timestamp
		String ts = getTimestamp();
		b.putString("ts", ts);

		// Signature = MD5(TradeID + TimeStamp + Command)
		String sign = MD5( b.getString("tradeid") + ts + "buy");
		b.putString("sign", sign);
	}

	private static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Returns the lowercase hex MD5 of input, or an empty string when no MD5 digest is available.
	 */
	private static String MD5(String input) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		char[] charArray = input.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++) {
			// Keeps only the low 8 bits of each char, so characters above U+00FF hash as a
			// different byte.
			byteArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = md5.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking turns the signed byte into 0..255, so byte -1 becomes 255 and prints "ff".
			// Values below 16 get a leading zero, so 10 prints "0a" and the result is always 32
			// characters.
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		String s =  hexValue.toString();
		return s;
	}
	
	/**
	 * Its only effect is signing the Bundle through processBundle; the request is still sent by
	 * POST to the same URL.
	 */
	private static String generateHttpGetURL(Context context, Bundle b, String URL) {
		// Adds timestamp and signature to the bundle; the URL is returned unchanged
		processBundle(b);

		return URL;
	}

	/**
	 * Must be called before execute, because doInBackground and onPostExecute read both values
	 * from these static fields.
	 */
	public void setContext(Context context,String url){
		mApplicationContext = context;
		VerifyUrl = url;
	}
	
	/**
	 * Sends the trade data in the given Bundle to the verify URL.
	 */
	@Override
	protected JSONObject doInBackground(Bundle ... params) {
		NPGBLog.i("Bundle = " + params[0]);
		JSONObject jObj = getTradeInfoWithGet( mApplicationContext ,params[0] , VerifyUrl);
		return jObj;
	}
	/**
	 * Sends every Bundle key as a form field and parses element 1 of the httpPost result as JSON.
	 * Any exception, including a reply that is not JSON, yields null, which onPostExecute treats
	 * as a retry.
	 */
	private static JSONObject httpPostStart( String endpoint ,Bundle b){
		JSONObject object;
		Map<String, String> map = new HashMap<String, String>();
		Set<String> set = b.keySet();
		Iterator<String> itKey = set.iterator();
		while( itKey.hasNext() ){
			String key = itKey.next();
			map.put(key, b.getString(key));
		}
		NPGBLog.d("Post Body "+map.toString());
		try {
			String result =  NPConnectJavaHttp.httpPost(endpoint, map)[1];
			object = new JSONObject(result);

		} catch (Exception e1) {
			e1.printStackTrace();
			object = null;
		}
		return object;
	}	
	public static JSONObject getTradeInfoWithGet(Context context,
			Bundle post,String url) {
		JSONObject JSONObj;
		try {
			mTradeid = post.getString("tradeid");
			// Persisted before the request, so the record stays queued if the post fails. This
			// call uses the static context rather than the context parameter.
			saveData(mApplicationContext, url, BundletoJson( post));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String httpGetURL = generateHttpGetURL(context, post, url);
		NPGBLog.i("URL " + httpGetURL);

		// Posts to url directly; httpGetURL is only logged.
		JSONObj = httpPostStart( url , post);
		return JSONObj;
	}
	
	@Override
	protected void onPostExecute(final JSONObject jObj) {
		super.onPostExecute(jObj);
		if (jObj != null) {			
			NPGBLog.d( TAG + " msg1:" + jObj.toString());
			try {
					// Status 1 and -410 both count as done. Any other integer leaves the record
					// queued and starts no further task.
					int code = jObj.getInt("Status");
					if(code==1||code==-410){
						NPGBLog.d(TAG + " VerifyReceipt success");
						deleteVerifyFinishData(mApplicationContext, mTradeid);
						JSONArray newsaveary = readData( mApplicationContext);
						if(newsaveary != null && newsaveary.length() != 0){
							NPGBLog.d( TAG + "newsaveary.length() != 0");
							JSONObject savearyjobj = (JSONObject)newsaveary.get(0);
							String verurl = (String)savearyjobj.get("niceplayverifyurl");
							JSONObject jsonobj = (JSONObject)savearyjobj.get("jobj");
							Bundle b = jSONtoBundle(jsonobj);
							AldaTiaGBillingInBackGroundV3 npgib = new AldaTiaGBillingInBackGroundV3();
							npgib.setContext(mApplicationContext, verurl);
							npgib.execute(b);
						}else{
							NPGBLog.d( TAG + "newsaveary.length() == 0");
							settings = mApplicationContext.getSharedPreferences(niceplaysharedpreferences, Context.MODE_PRIVATE);
							// Writes an empty string rather than removing the key, so readData
							// then returns null.
							settings.edit().putString("niceplaykeyjson", "").commit();
						}
					}else{
						NPGBLog.d( TAG + " VerifyReceiptError: " + code);
					}
			} catch (JSONException e) {
				// The reply had no integer Status, so the record at index 0 is restarted at once;
				// an empty queue makes Jary.get(0) throw, which ends the chain.
				JSONArray Jary  = readData(mApplicationContext);
				if(Jary !=null){
					try {
						JSONObject savearyjobj = (JSONObject)Jary.get(0);
						String verurl = (String)savearyjobj.get("niceplayverifyurl");
						JSONObject jsonobj = (JSONObject)savearyjobj.get("jobj");
						Bundle b = jSONtoBundle(jsonobj);
						AldaTiaGBillingInBackGroundV3 npgib = new AldaTiaGBillingInBackGroundV3();
						npgib.setContext(mApplicationContext, verurl);
						npgib.execute(b);
					} catch (JSONException e1) {
					}
				}
			}
		}else{
			// No reply at all triggers the same immediate retry of the record at index 0.
			JSONArray Jary  = readData(mApplicationContext);
			if(Jary !=null){
				try {
					JSONObject savearyjobj = (JSONObject)Jary.get(0);
					String verurl = (String)savearyjobj.get("niceplayverifyurl");
					JSONObject jsonobj = (JSONObject)savearyjobj.get("jobj");
					Bundle b = jSONtoBundle(jsonobj);
					AldaTiaGBillingInBackGroundV3 npgib = new AldaTiaGBillingInBackGroundV3();
					npgib.setContext(mApplicationContext, verurl);
					npgib.execute(b);
				} catch (JSONException e1) {
				}
			}
		}
	}
	
	/**
	 * Rewrites the queue without the first record matching comparetradeid; when nothing matches or
	 * the queue is empty, nothing is written.
	 */
	public static void deleteVerifyFinishData(Context context,String comparetradeid)
	{
		JSONArray ary = readData( context );
		NPGBLog.d("JSONArray = " + ary);
		
		JSONArray newsaveary= new JSONArray();
		if( ary == null || ary.length()==0){
			return ;
		}else{
			int num = CompareTradeidgetID( comparetradeid , ary);
			NPGBLog.d("getDeleteVerifyFinishData num = " + num);
			
			if(num !=-1){
				try {
					for(int cn = 0;cn<ary.length();cn++){
						if(num != cn){
							newsaveary.put(ary.get(cn));
						}
					}
					saveData( context, newsaveary);
				} catch (Exception e) {
					NPGBLog.d("getDeleteVerifyFinishData Exception = " + e.toString());
				}
			}
		}
	}
}
