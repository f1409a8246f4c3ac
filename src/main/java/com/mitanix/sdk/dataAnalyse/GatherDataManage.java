/*
 * Builds the string records that the SDK buffers and uploads. Each builder fills a LinkedHashMap
 * in insertion order, keyed by index 0 of a Constant array with index 1 as the value.
 * HttpUtil.getStringParamsByMap then renders the map under a label such as "type", "device" or
 * "step_point". Several builders also write into the shared Constant arrays, so a later record
 * reads whatever an earlier call left there.
 */
package com.mitanix.sdk.dataAnalyse;

import com.mitanix.sdk.dataAnalyse.DataManage.DiskFileConfigManage;
import com.mitanix.sdk.dataAnalyse.netWork.HttpUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GatherDataManage {

	public GatherDataManage(){}

	/**
	 * Only one login record carries the first-start pair, because the static m_isFirst flag is
	 * cleared the first time it is seen true.
	 */
	public static String getLoginData()
	{
		Map<String, String> map = getCommonData();
		map.put(Constant.data_action[0], "login");
		
		if(DiskFileConfigManage.m_isFirst)
		{
			DiskFileConfigManage.m_isFirst = false;
			map.put(Constant.data_first_start[0], Constant.data_first_start[1]);
		}
		
		String str = HttpUtil.getStringParamsByMap(map, "type");
		
		return str;
	}

	/**
	 * Refreshes data_time so each record built on this map carries the current client time.
	 * Callers add their own pairs to the returned map.
	 */
	public static Map<String, String> getCommonData()
	{
		Constant.data_time[1] = BaseDataTools.getClientTime();
		
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put(Constant.data_channel[0], Constant.data_channel[1]);
		map.put(Constant.data_gameVer[0], Constant.data_gameVer[1]);
		map.put(Constant.data_os[0], Constant.data_os[1]);
		map.put(Constant.data_osVer[0], Constant.data_osVer[1]);
		map.put(Constant.data_device[0], Constant.data_device[1]);
		map.put(Constant.data_resolution[0], Constant.data_resolution[1]);
		map.put(Constant.data_time[0], Constant.data_time[1]);
		
		return map;
		
	}
	
	/**
	 * The rendered pay details are stored in data_data[1] and then nested as a single value inside
	 * the pay record.
	 */
	public static String getFeeData(String pointid,String price,String result,String returnCode,String payMethod)
	{
		
		Constant.data_data[1] = getFeeDepthData(pointid, price, result, returnCode, payMethod);
		
		Map<String, String> map = getCommonData();
		map.put(Constant.data_action[0], "pay");
		map.put(Constant.data_data[0], Constant.data_data[1]);
		
		String str = HttpUtil.getStringParamsByMap(map, "type");
		
		return str;
	}
	
	/**
	 * Also overwrites the pay fields in Constant, so they keep the last payment's values.
	 */
	public static String getFeeDepthData(String pointid,String price,String result,String returnCode,String payMethod)
	{
		Constant.data_pointid[1] = pointid;
		Constant.data_price[1] = price;
		Constant.data_result[1] = result;
		Constant.data_returnCode[1] = returnCode;
		Constant.data_payMethod[1] = payMethod;
		
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put(Constant.data_pointid[0], Constant.data_pointid[1]);
		map.put(Constant.data_price[0],Constant.data_price[1]);
		map.put(Constant.data_result[0],Constant.data_result[1]);
		map.put(Constant.data_returnCode[0],Constant.data_returnCode[1]);
		map.put(Constant.data_payMethod[0],Constant.data_payMethod[1]);

		String str = HttpUtil.getStringParamsByMap(map, "type");
		
		return str;
	}
	
	/**
	 * Uses the values setDataValue stored at init, plus UUID and GPU values that setDataValue does
	 * not set, and a fresh time.
	 */
	public static String getDeviceData()
	{
		Constant.data_time[1] = BaseDataTools.getClientTime();
		
		Map<String, String> map = new LinkedHashMap<String, String>();
		
		map.put(Constant.data_rom[0], Constant.data_rom[1]);
		map.put(Constant.data_brand[0], Constant.data_brand[1]);
		map.put(Constant.data_device[0], Constant.data_device[1]);
		
		map.put(Constant.data_cpu[0], Constant.data_cpu[1]);
		map.put(Constant.data_frequency[0], Constant.data_frequency[1]);
		map.put(Constant.data_framework[0], Constant.data_framework[1]);
		
		map.put(Constant.data_ram[0], Constant.data_ram[1]);
		map.put(Constant.data_UUID[0], Constant.data_UUID[1]);
		map.put(Constant.data_osVer[0], Constant.data_osVer[1]);
		map.put(Constant.data_cpu_core[0], Constant.data_cpu_core[1]);
		map.put(Constant.data_resolution[0], Constant.data_resolution[1]);
		map.put(Constant.data_time[0], Constant.data_time[1]);
		map.put(Constant.data_gpu[0], Constant.data_gpu[1]);
		
		String str = HttpUtil.getStringParamsByMap(map, "device");
		
		return str;
	}
	
	/**
	 * A missing key or bad JSON throws JSONException, which is printed and ignored. Pairs added
	 * before the failure stay: with the point key absent, the record has the type but neither
	 * point nor patch version. Unparseable JSON adds none of the three.
	 */
	public static String getCustomData(String p)
	{
		Map<String, String> map = getCommonData();
		map.put(Constant.data_nettype[0], BaseDataTools.getNetworkType());
		
		try {
			JSONObject job = new JSONObject(p);
			
			map.put(Constant.data_type[0], job.getString(Constant.data_type[0]));
			map.put(Constant.data_point[0], job.getString(Constant.data_point[0]));
			map.put(Constant.data_patchVer[0], job.getString(Constant.data_patchVer[0]));
			
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		String str = HttpUtil.getStringParamsByMap(map, "step_point");
		
		return str;
	}
	
	/**
	 * Puts the type pair into the caller's own map, so the caller sees the change.
	 */
	public static String getCustomDepthData(String type, Map<String,String> depth)
	{
		depth.put(Constant.data_type[0], type);
		String str = HttpUtil.getStringParamsByMap(depth, "type");
		return str;
	}
	
}
