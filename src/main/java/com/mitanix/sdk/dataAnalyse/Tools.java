/*
 * Small static helpers that pad a short value to two characters and split a delimited string into
 * a map.
 */
package com.mitanix.sdk.dataAnalyse;

import java.util.HashMap;
import java.util.Map;

public class Tools 
{

	public Tools(){}
	
	/**
	 * Pads only one-character input: "7" becomes "07", while "" or "123" come back unchanged.
	 */
	public static String getTwoSizeString(String d)
	{
		if(d.length() == 1)
		{
			d = "0"+d;
		}
		return d;
	}
	
	/**
	 * Both separators are regular expressions, as String.split reads them. Items without exactly
	 * one separator are dropped: "a=1&b&c=2=3" with "&" and "=" gives only a=1.
	 */
	public static Map<String,String> getMapByString(String s, String itemSplit, String keyValueSplit)
	{
		Map<String,String> map = new HashMap<String,String>(0);
		
		try{
			String[] items = s.split(itemSplit);
			
			for(int i = 0;i<items.length;i++)
			{
				String[] keyValue = items[i].split(keyValueSplit);
				if(keyValue.length == 2)
				{
					map.put(keyValue[0], keyValue[1]);
					DataAnalyseManage.showLogV("p[0] = "+keyValue[0]);
					DataAnalyseManage.showLogV("p[1] = "+keyValue[1]);
				}
			}
			
			return map;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return map;
		
	}
	

}
