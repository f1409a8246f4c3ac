/*
 * Each instance holds its own billing settings plus a table that maps the game's billing point IDs
 * to Google product codes. init stores the settings and builds the table, then pay looks up the
 * product code for a point ID and launches the billing activity with it.
 */
package com.mitanix.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aldatia.niceplaygb.AldaTiaGBillingV3;

import java.util.HashMap;
import java.util.Map;

/**
 * 谷歌支付SDK
 *
 */
public class XLNPPaySDK {

	private Map mConfigs;
	
	private String base64;
	private String appId;
	private String apiKey;
	
	
	private Activity activity;


	public XLNPPaySDK() {
	}

	
	/**
	 * 初始化
	 * @param activity
	 * @param base64
	 * @param appId
	 * @param apiKey
	 * @param configDatas 计费点ID与谷歌商品ID对应表
	 */
	public void init(Activity activity,String base64,String appId,String apiKey,String[][] configDatas) {
		this.activity = activity;
		this.base64 = base64;
		this.appId = appId;
		this.apiKey = apiKey;
		parseData(configDatas);
	}

	/**
	 * Replaces any earlier table. In each row, the first element is the point ID and the second is
	 * the Google code, so every row needs at least two elements; a repeated point ID keeps the
	 * last row's code. Example: {{"p1","coin_100"}} maps p1 to coin_100.
	 */
	public void parseData(String[][] configDatas) {
		mConfigs = new HashMap();
		for (int i = 0; i < configDatas.length; i++) {
			String[] item = configDatas[i];

			GoogleConfig gc = new GoogleConfig(item[0].toString(),item[1].toString());

			mConfigs.put(item[0].toString(), gc);
		}
	}

	/**
	 * 打开支付界面
	 * @param goodsId 商品ID
	 * @param User_ID_9s 用户id
	 * @param Server
	 */
	public void pay(String goodsId,String User_ID_9s,String Server){
		// A goodsId absent from the table gives null here, so it must be one of the point IDs
		// passed to init.
		GoogleConfig gc = (GoogleConfig) mConfigs.get(goodsId);
		String SKU_GAS = gc.getGooglePayCode();
		Intent mBIntent = new Intent(activity, AldaTiaGBillingV3.class);
		Bundle bundle = new Bundle();
		bundle.putString(AldaTiaGBillingV3.ItemID, SKU_GAS);
		bundle.putString(AldaTiaGBillingV3.base64EncodedPublicKey, base64);
		bundle.putString(AldaTiaGBillingV3.User_ID_9s, User_ID_9s);
		bundle.putString(AldaTiaGBillingV3.Server, Server);
		bundle.putString(AldaTiaGBillingV3.APPID, appId);
		bundle.putBoolean(AldaTiaGBillingV3.DebugMode, true);
		mBIntent.putExtras(bundle);
		activity.startActivityForResult(mBIntent, AldaTiaGBillingV3.GBilling_REQUEST);
	
	}
	
	
	public static class GoogleConfig {
		private String pointId;
		private String googlePayCode;

		public GoogleConfig(String pointId, String googlePayCode) {
			this.pointId = pointId;
			this.googlePayCode = googlePayCode;
		}

		public String getPointId() {
			return pointId;
		}

		public String getGooglePayCode() {
			return googlePayCode;
		}

	}
	
}
