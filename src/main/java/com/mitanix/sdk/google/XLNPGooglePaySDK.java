/*
 * Lazily created singleton that stores billing settings from init and launches the billing
 * activity for one item per pay call. init must come first, because pay builds its Intent from the
 * stored activity, public key and app id.
 */
package com.mitanix.sdk.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aldatia.niceplaygb.AldaTiaGBillingInBackGroundV3;
import com.aldatia.niceplaygb.AldaTiaGBillingV3;

/**
 * 谷歌支付SDK
 *
 */
public class XLNPGooglePaySDK {

	private static XLNPGooglePaySDK xlnpGooglePaySDK;
	
	private String base64;
	private String appId;
	private String apiKey;
	
	
	private Activity activity;

	private XLNPGooglePaySDK() {
	}

	public static XLNPGooglePaySDK getInstance() {
		if (xlnpGooglePaySDK == null) {
			xlnpGooglePaySDK = new XLNPGooglePaySDK();
		}
		return xlnpGooglePaySDK;
	}
	
	/**
	 * 初始化
	 * @param activity
	 * @param base64
	 * @param appId
	 * @param apiKey
	 */
	public void init(Activity activity,String base64,String appId,String apiKey) {
		this.activity = activity;
		this.base64 = base64;
		this.appId = appId;
		this.apiKey = apiKey;
		AldaTiaGBillingInBackGroundV3.CheckBackground(activity);
	}
	
	/**
	 * ItemID is passed through unchanged as the store item; the purchase result comes back to the
	 * stored activity's onActivityResult with request code GBilling_REQUEST.
	 */
	public void pay(String User_ID_9s,String Server,String ItemID){

		Intent mBIntent = new Intent(activity, AldaTiaGBillingV3.class);

		Bundle bundle = new Bundle();
		bundle.putString(AldaTiaGBillingV3.ItemID, ItemID);
		bundle.putString(AldaTiaGBillingV3.base64EncodedPublicKey, base64);
		bundle.putString(AldaTiaGBillingV3.User_ID_9s, User_ID_9s);
		bundle.putString(AldaTiaGBillingV3.Server, Server);
		bundle.putString(AldaTiaGBillingV3.APPID, appId);
		bundle.putBoolean(AldaTiaGBillingV3.DebugMode, true);

		mBIntent.putExtras(bundle);
		activity.startActivityForResult(mBIntent, AldaTiaGBillingV3.GBilling_REQUEST);
	
	}
	
	
}
