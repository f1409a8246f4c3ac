/*
 * Wraps two third-party tool calls behind a lazily created singleton: showing a landscape
 * five-star rating dialog on the UI thread, and fetching the web-login account, whose result is
 * translated into XLNPEvaluateCallBack codes. Neither method keeps state between calls; the
 * activity and callback passed in are used only for that call.
 */
package com.mitanix.sdk.evaluate;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.aldatia.niceplayfivestarrate.NPRateBuilder;
import com.aldatia.niceplaytoollist.NPToolList;
import com.aldatia.niceplaytoollist.AldaTiaToolKeys;
import com.mitanix.sdk.auth.XLNPSDKAuth;

public class XLNPSDKEvaluate {
	
	private static XLNPSDKEvaluate xlnpsdkEvaluate;
	
	private XLNPSDKEvaluate(){
	}
	
	/**
	 * Lazily creates the single instance on first call; the class has no fields to set up.
	 */
	public static XLNPSDKEvaluate getInstance(){
		if(xlnpsdkEvaluate==null){
			xlnpsdkEvaluate = new XLNPSDKEvaluate();
		}
		return xlnpsdkEvaluate;
	}
	
	
	/**
	 * 打开五星评价
	 * @param activity
	 * @param gameId
	 * @param serverId
	 * @param userName
	 */
	public void showFiveStartDialog(final Activity activity,final String gameId,final String serverId,final String userName){
		Log.i(XLNPSDKAuth.TAG, "#####showFiveStartDialog#####");
		// Android view work must run on the main thread, so the dialog is built and shown inside
		// runOnUiThread, letting callers invoke this from any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NPRateBuilder mNpRateBuilder = new NPRateBuilder(activity,
						NPRateBuilder.LandScape, gameId,
						serverId, userName).setFiveStarDialogListener(new NPRateBuilder.OnFiveStarDialogListener() {
							// Rating events are received but ignored, so the stars and any error
							// message never reach the caller.
							@Override
							public void onEvent(int action, int stars, String errorMsg) {
							}
						});
				mNpRateBuilder.create().show();
			}
		});
	}

	/**
	 * 获取用户登录时的账户名密码
	 * @param activity
	 * @param gameId
	 * @param apiKey
	 */
	public void getWebLoginAccount(Activity activity,String gameId,String apiKey,final XLNPEvaluateCallBack callBack){
		NPToolList npToolList = new NPToolList();
		npToolList.getWebAccountLogin(activity, gameId, apiKey, new NPToolList.onToolListListener() {
			@Override
			public void onEvent(int errorCode, String erroStr, Bundle bundle) {
				// The tool's codes map onto the callback constants of the same value (1, -1, -11).
				// Account and password are read from the bundle only on success, and any other
				// code produces no callback at all.
				switch (errorCode) {
				case 1:
					String account = bundle.getString(AldaTiaToolKeys.Account.toString());
					String password = bundle.getString(AldaTiaToolKeys.Password.toString());
					callBack.onCallBack(XLNPEvaluateCallBack.SUCCESS, account, password);
					break;
				case -1:
					callBack.onCallBack(XLNPEvaluateCallBack.FAIL, null, null);
					break;
				case -11:
					callBack.onCallBack(XLNPEvaluateCallBack.NO_BINDING, null, null);
					break;
				default:
					break;
				}
			}
		});
	}
	
}
