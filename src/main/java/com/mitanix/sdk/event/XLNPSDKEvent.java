/*
 * Turns JSON event descriptions from the game into named analytics events, each carrying a Bundle
 * of string parameters. init must run before gameEvent, because the logger field stays null until
 * init creates it; init also activates the Facebook app events logger for the application.
 * gameEvent reads the "event" key to choose the analytics event name and which fields to copy into
 * the Bundle.
 */
package com.mitanix.sdk.event;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.aldatia.niceplayevent.AldaTiaEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class XLNPSDKEvent {
	
	private static XLNPSDKEvent xlnpSdkEvent;
	private AldaTiaEvent aldaTiaEvent;
	
	private XLNPSDKEvent(){}
	
	public static XLNPSDKEvent getInstance(){
		if(xlnpSdkEvent==null){
			xlnpSdkEvent = new XLNPSDKEvent();
		}
		return xlnpSdkEvent;
	}
	
	public void init(Activity activity){
		aldaTiaEvent = new AldaTiaEvent(activity);
		AppEventsLogger.activateApp(activity.getApplication());
	}
	
	/**
	 * Json 格式:
	 * 角色創建：
	 * {"event":"role_create","role_create_type":""}
	 * 
	 * 任務事件：
	 * {"event":"mission","mission_type":"","mission_status":"","mission_id":""}
	 * 
	 * 提升等級：
	 * {"event":"get_level","level_type":"","level_amount":""}
	 *
	 * 道具消費：
	 * {"event":"get_store_coin","channel_type":"","channel_amount":"","currency":"","valueToSum":""}
	 *
	 * 每日簽到：
	 * {"event":"daily_check"}
	 *
	 * 首次儲值：
	 * {"event":"first_pay","channel_type":"","channel_amount":"","currency":"","valueToSum":""}
	 * 所有value值都必須是字串
	 * @param jsonParam
	 */
	public void gameEvent(String jsonParam){
		
		Bundle bundle = new Bundle();
		
		try {
			// A malformed string or a missing key raises JSONException, caught below, so the whole
			// event is printed and dropped with nothing logged.
			JSONObject jsonObject = new JSONObject(jsonParam);
			String event = jsonObject.getString(XLEventConstant.EVENT);
			// Event names not listed here fall to default and are ignored without any log.
			switch (event) {
			case XLEventConstant.ROLECREATE:
				bundle.putString("Type", jsonObject.getString(XLEventConstant.EVENT_PARAM_ROLECREATE_TYPE));
				aldaTiaEvent.logEvent("EventRoleCreate", bundle);
				break;
			case XLEventConstant.MISSION:
				bundle.putString("Type", jsonObject.getString(XLEventConstant.EVENT_PARAM_MISSION_TYPE));
				bundle.putString("Status", jsonObject.getString(XLEventConstant.EVENT_PARAM_MISSION_STATUS));
				bundle.putString("MID", jsonObject.getString(XLEventConstant.EVENT_PARAM_MISSION_ID));
				aldaTiaEvent.logEvent("EventMission", bundle);
				break;
			case XLEventConstant.GET_LEVEL:
				bundle.putString("Type", jsonObject.getString(XLEventConstant.EVENT_PARAM_LEVEL_TYPE));
				bundle.putString("Amount", jsonObject.getString(XLEventConstant.EVENT_PARAM_LEVEL_AMOUNT));
				aldaTiaEvent.logEvent("EventGetLevel", bundle);
				break;
			case XLEventConstant.GET_STORE_COIN:
				bundle.putString("Type", jsonObject.getString(XLEventConstant.EVENT_PARAM_CHANNEL_TYPE));
				bundle.putString("Amount", jsonObject.getString(XLEventConstant.EVENT_PARAM_CHANNEL_AMOUNT));
				bundle.putString("Currency", jsonObject.getString(XLEventConstant.EVENT_PARAM_CURRENCY));
				// The value string is parsed as a double, e.g. "4.99" becomes 4.99; a non-numeric
				// string raises NumberFormatException, caught below, and the event is not logged.
				double valueToSum = Double.valueOf(jsonObject.getString(XLEventConstant.EVENT_PARAM_VALUETOSUM));
				aldaTiaEvent.logEvent("EventGetStoreCoin", valueToSum,bundle);
				break;
			case XLEventConstant.DAILY_CHECK:
				// Daily check reads no fields from the JSON; Amount is always the fixed string
				// "1".
				bundle.putString("Amount", "1");
				aldaTiaEvent.logEvent("EventDailyCheck", bundle);
				break;
			case XLEventConstant.FIRST_PAY:
				// Uses the same currency, channel_amount and valueToSum keys as the store-coin
				// event, but does not read channel_type.
				bundle.putString("Currency", jsonObject.getString(XLEventConstant.EVENT_PARAM_CURRENCY));
				bundle.putString("Amount", jsonObject.getString(XLEventConstant.EVENT_PARAM_CHANNEL_AMOUNT));
				double money = Double.valueOf(jsonObject.getString(XLEventConstant.EVENT_PARAM_VALUETOSUM));
				aldaTiaEvent.logEvent("EventFirstPay",money, bundle);
				break;

			default:
				break;
			}
			
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	
}
