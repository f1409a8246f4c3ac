/*
 * Entry point for host code. init starts the analytics manager and then sets its upload address.
 * custom turns a JSON event into a step_point record and queues it in the memory buffer that the
 * flush thread writes to disk.
 */
package com.mitanix.sdk.dataAnalyse;

import android.app.Activity;

import com.mitanix.sdk.dataAnalyse.DataManage.BuffDataManage;

public class EventData {

	private static EventData instance = null;
	
	public static EventData getInstance()
	{
		if(instance == null)
			instance = new EventData();
		
		return instance;
	}
	
	public void init(Activity activity,String channel,String gameVer,String httpStr)
	{
		DataAnalyseManage.getInstance().init(activity, channel, gameVer);
		DataAnalyseManage.getInstance().setHttpAddress(httpStr);
		
	}
	
	public void custom(String json)
	{
		String data = GatherDataManage.getCustomData(json);
		
		DataAnalyseManage.showLogV("custom data="+data);
		
		BuffDataManage.getInstance().insertData(data);
		
	}
	
	
}
