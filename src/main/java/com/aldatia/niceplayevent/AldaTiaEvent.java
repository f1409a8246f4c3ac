/*
 * Collects app events, turns them into JSON parameter objects through NPParametersBuilder and
 * hands them to AsyncTaskEvent, while mirroring some events to AppsFlyer and the Facebook
 * AppEventsLogger. The constructor stores the Activity in a static field that every instance and
 * static helper shares, and starts a background lookup of the advertising ID that later fills the
 * static AID attached to outgoing payloads. logEvent sends at once and makes sure an "EventInit"
 * payload goes out before the first other event in the process. logstackEvent instead queues
 * payloads in default SharedPreferences and flushes them as one "EventStackEvent" batch. The
 * static senders read mAct, which only the constructor sets, so an instance must exist before they
 * run.
 */
package com.aldatia.niceplayevent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AldaTiaEvent {
	private static String TAG = "AldaTiaEvent";
	/**
	 * Gates the mirroring steps at the end of logEvent; isAppsflyer is also passed to
	 * NPParametersBuilder.getInstance.
	 */
	private static boolean isAppsflyer = true;
	private static boolean isFacebook = true;

	/**
	 * Static, so the one-time "EventInit" send happens once per loaded class, not once per
	 * instance.
	 */
	private static boolean isEventInit=false;
	private static final String mAppsFlyerDevKey = "YOUR_APPSFLYER_DEV_KEY";
	
	/**
	 * Stays "" until the background lookup in getAID finishes, so payloads built before then carry
	 * an empty AID.
	 */
	private static String AID = "";
	/**
	 * Preference key under which the queued payloads are kept as one serialized JSON array.
	 */
	private static String StackKey = "eventstackkey";

	/**
	 * Holds the parameters of the latest logEvent or logstackEvent call and is overwritten by each
	 * one.
	 */
	JSONObject jsonobj_params;
	private NPParametersBuilder mBuilder;
	/**
	 * Static: each new instance replaces the Activity that all instances and static senders use.
	 */
	private static Activity mAct;
	private String fileName = "/image";
	private OnOpenIdListener monOpenIdListener;

	public static final Uri ATTRIBUTION_ID_CONTENT_URI = Uri
			.parse("content://com.facebook.katana.provider.AttributionIdProvider");
	public static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";

	public interface OnOpenIdListener {
		public void onAldaTiaUIDBack(int code, String uid);
	}

	/**
	 * The lookup runs only while AID is still empty, so once an ID has arrived later instances
	 * skip it, but after a failed lookup each new instance tries again.
	 */
	public AldaTiaEvent(Activity context) {
		mAct = context;
		mBuilder = NPParametersBuilder.getInstance(mAct, isAppsflyer);  
		if (AID.compareTo("") == 0) {
			getAID(mAct);
		}
	}
	
	/**
	 * Getting AldaTia UID to application
	 * @return
	 */
	public String GetAldaTiaUID(){
		// Returns "0" when no Activity has been stored; otherwise the decrypted stored UID, which
		// is itself "0" when none was saved.
		return (mAct != null) ? Saveaccountandpassword.getUserUid(mAct) : "0";
	}

	/**
	 * init AppsFlyer
	 */
	public static void initAppsFlyerSDK(Application app) {
		AppsFlyerLib.getInstance().startTracking(app, mAppsFlyerDevKey);
	}

	private static final String GooglePlayStorePackageNameOld = "com.google.market";
	private static final String GooglePlayStorePackageNameNew = "com.android.vending";

	/**
	 * Try to decide if GooglePlay Application Installed
	 * @param context
	 * @return
	 */
	private static boolean CheckGooglePlayAppInstalled(Context context) {
		// Scans every installed package, including those flagged as uninstalled, and matches
		// either Play Store package name.
		List<PackageInfo> packages = context.getApplicationContext()
				.getPackageManager()
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (PackageInfo packageInfo : packages) {
			if (packageInfo.packageName
					.equals(GooglePlayStorePackageNameOld)
					|| packageInfo.packageName
							.equals(GooglePlayStorePackageNameNew))
				return true;
		}
		return false;
	}


	public void logstackEvent(String EventName) {
		this.logstackEvent(EventName, null);
	}

	/**
	 * Builds the parameters with value 0 and an empty Bundle when none is given; every exception
	 * is caught here, so a failed build or preference write drops the event without a trace.
	 */
	public void logstackEvent(String EventName, Bundle eventBundle) {
		try {
			if (eventBundle == null) {
				Bundle Building = new Bundle();
				jsonobj_params = mBuilder.getEventParameters(mAct, EventName,
						0, Building);
			} else {
				jsonobj_params = mBuilder.getEventParameters(mAct, EventName,
						0, eventBundle);
			}
			setstackEvent(jsonobj_params);
		} catch (Exception e) {

		}
	}

	/**
	 * Adds the current AID and queues the payload through the non-forced path (sendanyway false).
	 */
	private static void setstackEvent(JSONObject params) throws Exception {
		Log.d("AldaTiaSDK", "versionCode: " + NPParametersBuilder.versionCode);
		params.put("AID", AID);
		Log.d("AldaTiaSDK", "AID: " + AID);
		Log.d("AldaTiaSDK", "Event Parameters: " + params);
		CheckIfNeedToSendEventOrSave(params, false);
	}

	
	/**
	 * Reads the queued array from StackKey. In the forced branch the new payload is appended and
	 * the whole array is posted at once. Otherwise, when 9 payloads are already queued, the new
	 * one becomes the 10th and all 10 go out as StackData. With fewer queued, the payload is
	 * appended and saved, and it is flushed right away only when its EventCommand is the toollist
	 * open or close name. Each flush posts one JSON object with EventCommand "EventStackEvent" and
	 * UtcTimeStamp, and then empties the stored queue.
	 */
	private static void CheckIfNeedToSendEventOrSave(JSONObject params,
			boolean sendanyway) throws Exception {
		// sendanyway for send the preference array jsonobject
		if (sendanyway) {
			SharedPreferences spref = PreferenceManager
					.getDefaultSharedPreferences(mAct
							.getApplicationContext());
			String eventsave = spref.getString(StackKey,
					"");
			SharedPreferences.Editor editor = spref.edit();
			JSONArray jary = null;

			// An empty stored string means nothing is queued yet.
			if (eventsave.compareTo("") == 0) {
				jary = new JSONArray();
			} else {
				jary = new JSONArray(eventsave);
			}

			JSONObject jObj = new JSONObject();
			long utctimestamp = System.currentTimeMillis();
			jObj.put("EventCommand", "EventStackEvent");
			jObj.put("UtcTimeStamp", utctimestamp);
			// put appends to jary and returns the same array, so StackData is the full queue
			// serialized as a string nested inside the outer JSON.
			jObj.put("StackData", jary.put(params).toString());

			new AsyncTaskEvent(mAct).fireInTheHole(jObj
					.toString());
			// The queue is emptied as soon as the batch has been handed to AsyncTaskEvent.
			editor.putString(
					StackKey, "");
			editor.commit();

		} else {
			SharedPreferences spref = PreferenceManager
					.getDefaultSharedPreferences(mAct
							.getApplicationContext());
			String eventsave = spref.getString(StackKey,
					"");
			SharedPreferences.Editor editor = spref.edit();
			JSONArray jary = null;

			if (eventsave.compareTo("") == 0) {
				jary = new JSONArray();
			} else {
				jary = new JSONArray(eventsave);
			}

			// Example: 9 stored payloads plus this one make 10, so they are sent together and the
			// key is reset to "".
			if (jary.length() == 9) {
				JSONObject jObj = new JSONObject();
				long utctimestamp = System.currentTimeMillis();
				jObj.put("EventCommand", "EventStackEvent");
				jObj.put("UtcTimeStamp", utctimestamp);
				jObj.put("StackData", jary.put(params).toString());

				new AsyncTaskEvent(mAct)
						.fireInTheHole(jObj.toString());
				editor.putString(
						StackKey, "");
				editor.commit();
			} else {

				// The append is committed before EventCommand is read; if params has no
				// "EventCommand", getString throws and the exception reaches logstackEvent's
				// catch, but the payload stays queued.
				editor.putString(StackKey, jary
						.put(params).toString());
				editor.commit();

				if (params.getString("EventCommand").compareTo(
						NPEventToollist.EVENT_NAME_TOOLLIST_OPEN) == 0
						|| params.getString("EventCommand")
								.compareTo(
										NPEventToollist.EVENT_NAME_TOOLLIST_CLOSE) == 0) {

					JSONObject jObj = new JSONObject();
					long utctimestamp = System.currentTimeMillis();
					jObj.put("EventCommand", "EventStackEvent");
					jObj.put("UtcTimeStamp", utctimestamp);
					// jary already holds params because of the put above, so the flushed batch
					// includes this event.
					jObj.put("StackData", jary
							.toString());

					new AsyncTaskEvent(mAct)
							.fireInTheHole(jObj.toString());
					editor.putString(
							StackKey, "");
					editor.commit();
				}

			}
		}
	}

	/*
	 * non-params logEvent
	 */
	public void logEvent(String EventName) {
		// Delegates with a value of 0 and no Bundle.
		this.logEvent(EventName, 0, null);
	}

	/*
	 * params Bundle logEvent
	 */
	public void logEvent(String EventName, Bundle eventBundle) {
		this.logEvent(EventName, 0, eventBundle);
	}
	
	/*
	 * params Bundle logEvent
	 */
	public void logEvent(String EventName, Bundle eventBundle, OnOpenIdListener listener) {
		// Stores the listener on this instance before logging.
		monOpenIdListener = listener;
		this.logEvent(EventName, 0, eventBundle);
	}

	/*
	 * params logEvent
	 */
	public void logEvent(String EventName, double valueToSum, Bundle eventBundle) {
		// Builds the parameters, posts them through send, then mirrors them to AppsFlyer and
		// Facebook; any exception is only printed.
		try {
			if (eventBundle == null) {
				Bundle Building = new Bundle();
				jsonobj_params = mBuilder.getEventParameters(mAct, EventName,
						valueToSum, Building);
			} else {
				jsonobj_params = mBuilder.getEventParameters(mAct, EventName,
						valueToSum, eventBundle);
			}

			// When the caller's first event is "EventInit" itself, the flag is set before the
			// check below, so no second init payload is built.
			if(EventName.compareTo("EventInit") == 0){
				isEventInit = true;
			}
			
			// Otherwise a synthetic "EventInit" payload is sent ahead of the first event, and the
			// flag keeps that from happening again.
			if(!isEventInit){
				Bundle b = new Bundle();
				send(mBuilder.getEventParameters(mAct, "EventInit",
						0, b));
				isEventInit = true;
			}
			
			send(jsonobj_params);
			Log.e("aldatia", "eventName " + EventName);

			// Passes the caller's original bundle, which may be null, not the empty one built
			// above.
			if (isAppsflyer) {
				sendToAppsFlyer(EventName, valueToSum, eventBundle);
			}
			
			if (isFacebook) {
				sendToFbEvent(EventName, valueToSum, eventBundle);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SaveUserID(String accid) {

		// saveUserUid itself skips null, "" and "0", so only real IDs are stored.
		if (accid.length() >= 0) {
			Saveaccountandpassword.saveUserUid(accid, mAct);
		}

	}

	/**
	 * Main method to send the event package to server
	 * @param params
	 */
	public static void send(JSONObject params) {
		// Adds Email (always "") and AID before posting; if either put throws, the payload is
		// still posted without them.
		Log.d("AldaTiaSDK", "versionCode: " + NPParametersBuilder.versionCode);
		
		try {
			params.put("Email", getEmail(mAct));
			
			params.put("AID", AID);
			Log.d("AldaTiaSDK", "AID: " + AID);
			Log.d("AldaTiaSDK", "Event Parameters: " + params);
			new AsyncTaskEvent(mAct).fireInTheHole(params.toString());

		} catch (Exception e) {
			e.printStackTrace();
			new AsyncTaskEvent(mAct).fireInTheHole(params.toString());
		}

	}
 
	/**
	 * Reads the "aid" column from the Facebook attribution provider. Returns null when the
	 * provider is missing or has no row, closing the cursor in both cases.
	 */
	public static String getAttributionId() throws Exception {
		String attributionId = null;
		String columns[] ={ATTRIBUTION_ID_COLUMN_NAME};
		    
		Cursor c = mAct.getContentResolver().query(ATTRIBUTION_ID_CONTENT_URI, columns, null, null, null);
		        
		if (c == null || !c.moveToFirst()) {
		    if (c != null) {
		        c.close();
		    }
		    return null;
		}
		attributionId = c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
		c.close();
		        
		return attributionId;
	}
	
	/**
	 * @param  naiveEvendName: facebook naive event
	 * Call this function when no parameters.
	 */
	private void sendfbevent(Context act, String naiveEvendName){
		// Each sendfbevent overload creates a fresh logger and logs any exception instead of
		// throwing it.
		try{
			Log.i("sendfbevent", "eventName1 "+naiveEvendName);
			AppEventsLogger logger = AppEventsLogger.newLogger(act);
			logger.logEvent(naiveEvendName);
		}catch(Exception e){
			Log.e("tag", e.toString());
		}
	}

	/**
	 * @param  naiveEvendName: facebook naive event
	 * @param  parameters: need to send
	 * Call this function when use Bundle parameters.
	 */
	private void sendfbevent(Context act, String naiveEvendName, Bundle parameters){
		try{
			Log.i("sendfbevent", "eventName2 "+naiveEvendName);
			AppEventsLogger logger = AppEventsLogger.newLogger(act);
			logger.logEvent(naiveEvendName, parameters);
		}catch(Exception e){
			Log.e("tag", e.toString());
		}
	}
	
	/**
	 * @param  naiveEvendName：  facebook Event Name
	 * @param  valueToSum： amount if payment event 
	 * Send event to FaceBook
	 */
	private void sendfbevent(Context act, String naiveEvendName, double valueToSum){
		try{
			AppEventsLogger logger = AppEventsLogger.newLogger(act);
			logger.logEvent(naiveEvendName, valueToSum);
		}catch(Exception e){
			Log.e("tag", e.toString());
		}
	}
	
	/**
	 * @param  naiveEvendName：  facebook Event Name
	 * @param  valueToSum： amount if payment event 
	 * @param  parameters: Bundle parameters
	 * Send event to FaceBook
	 */
	private void sendfbevent(Context act, String naiveEvendName, double valueToSum,Bundle parameters){
		try{
			AppEventsLogger logger = AppEventsLogger.newLogger(act);
			logger.logEvent(naiveEvendName, valueToSum, parameters);
		}catch(Exception e){
			Log.e("tag", e.toString());
		}
		
	}
	
	/**
	 * Check FaceBook sdk files exist
	 * @return
	 */
	private boolean CheckfbClassExist() {
		
		// Returns false, and sendToFbEvent sends nothing, when the Facebook AppEventsConstants
		// class cannot be loaded.
		try {
			Class.forName("com.facebook.appevents.AppEventsConstants");
			return true;

		} catch (ClassNotFoundException e) {
			Log.e(TAG, "facebook class not exist! not sending event to facebook");
			return false;
		}
	}
	
	/**
	 * Maps app events to Facebook standard events; any other name sends nothing. EventGetLevel
	 * needs Type "0" and uses Amount as the level. EventRegistration passes Registrationway.
	 * EventMission needs Type "0" and Status "1" and sends MID with success 1. Every branch except
	 * activate_app reads eventBundle directly, so these events need a non-null bundle, or a
	 * NullPointerException reaches logEvent's catch.
	 */
	private void sendToFbEvent(String EventName, double valueToSum, Bundle eventBundle) {
		if(CheckfbClassExist()){
			if (EventName.compareTo("fb_mobile_activate_app") == 0) {
				sendfbevent(mAct, AppEventsConstants.EVENT_NAME_ACTIVATED_APP);

			} else if (EventName.compareTo("EventGetLevel") == 0) {
				if (eventBundle.getString("Type").compareTo("0") == 0) {
					// if UserLevel to up done;
					Bundle b = new Bundle();
					b.putString(AppEventsConstants.EVENT_PARAM_LEVEL,
							eventBundle.getString("Amount"));
					sendfbevent(mAct, AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,
							b);
				}
			} else if (EventName.compareTo("EventRegistration") == 0) {
				Bundle b = new Bundle();
				b.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD,
						eventBundle.getString("Registrationway"));
				sendfbevent(mAct, AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,
						b);
			} else if (EventName.compareTo("EventMission") == 0) {
				String missiontype = eventBundle.getString("Type");
				String missionstate = eventBundle.getString("Status");
				if (missiontype.compareTo("0") == 0
						&& missionstate.compareTo("1") == 0) {
					Bundle b = new Bundle();
					b.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,
							eventBundle.getString("MID")); // Mission
					b.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS,
							1); // 0:失败，1:成功
					sendfbevent(mAct, AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL,
							b);
				}

			} else if (EventName.compareTo("EventGetStoreCoin") == 0) {
				AppEventsLogger logger = AppEventsLogger.newLogger(mAct);
				if(eventBundle.getString("Currency") != null && valueToSum != 0){
					Log.i("tag", "CURRENCY is not Empty");
					String currency = eventBundle.getString("Currency");
					// Currency.getInstance throws IllegalArgumentException for a code that is not
					// an ISO 4217 currency.
					logger.logPurchase(BigDecimal.valueOf(valueToSum),
							Currency.getInstance(currency));
				}else{
					Log.i("tag", "CURRENCY is null");
				}
			}
		}
	}
	
	/**
	 * Only positive-value "EventGetStoreCoin" events with a Currency entry are sent to AppsFlyer,
	 * as "af_purchase". Example: value 4.99 with Currency "USD" sends af_revenue 4.99, af_currency
	 * and af_content_type "USD", and af_content_id "4.99".
	 */
	private void sendToAppsFlyer(final String EventName, double valueToSum, Bundle eventBundle) {
		//AppsFlyer Event
		String currency;
		if (valueToSum <= 0)
			return;
		if (EventName.equals("EventGetStoreCoin")&&!EventName.equals("EventGetGameCoin")) {

			Context appContext = NPParametersBuilder.getAppContext();
			if(eventBundle.getString("Currency") != null && valueToSum != 0){
				currency = eventBundle.getString("Currency");
				AppsFlyerLib.getInstance().setCurrencyCode(currency);

				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_revenue", valueToSum);
				eventValue.put("af_content_type", currency);
				eventValue.put("af_content_id", Double.toString(valueToSum));
				eventValue.put("af_currency", currency);
				AppsFlyerLib.getInstance().trackEvent(appContext, "af_purchase", eventValue);   
			}
		}		
	}

	/**
	 * Get the advertising ID in the background
	 * @param context
	 */
	private static void getAID(Context context) {
	    // Check whether the Google Play store exists on this device.
	    if (!CheckGooglePlayAppInstalled(context)) {
			AID = "";

	    } else {
	    	// The ID is fetched off the main thread; onPostExecute then writes the static AID, so
	    	// AID changes some time after the constructor returns.
	    	new AsyncTask<Void, Void, String>() {
	    	    @Override
	    	    protected String doInBackground(Void... params) {
	    	    	String ADId = null;
	    	        AdvertisingIdClient.Info idInfo = null;
	    	        try {
	    	            try {
	    					try {
								idInfo = AdvertisingIdClient
										.getAdvertisingIdInfo(context
												.getApplicationContext());
							} catch (GooglePlayServicesNotAvailableException e) {
								e.printStackTrace();
							} catch (GooglePlayServicesRepairableException e) {
								e.printStackTrace();
							}
	    	            } catch (IOException e) {
	    	                // Unrecoverable error connecting to Google Play services (e.g.,
	    	                // the old version of the service doesn't support getting AdvertisingId).
	    	            	e.printStackTrace();
	    	            }
	    	            try {
	    	            	// If getAdvertisingIdInfo failed, idInfo is null and the
	    	            	// NullPointerException is caught, so ADId stays null and AID becomes
	    	            	// "".
	    	            	ADId = idInfo.getId();
						} catch (NullPointerException e) {
							e.printStackTrace();							
						}
	    	        } catch (Exception e) {
	    	            // Unknown issue; the ID stays empty.
	    	        	Log.i(TAG, e.toString());
	    	        }
	    	        return ADId;
	    	    }
	    	    @Override
	    	    protected void onPostExecute(String AnId) {
	    	    	if(AnId != null){
		    	        AID = AnId;
	    	    	}else{
			    	    AID = "";
	    	        }
	    	    }
	    	}.execute();
	    }
	}
	
	
	/**
	 * E-mail address is not collected; always empty
	 * @param context
	 * @return
	 */
	private static String getEmail(Context context) {
		// Always returns "", so every payload from send carries an empty Email.
		return "";
		
	}
	
}
