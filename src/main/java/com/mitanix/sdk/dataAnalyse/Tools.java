package com.mitanix.sdk.dataAnalyse;

import java.util.HashMap;
import java.util.Map;

public class Tools 
{

	public Tools(){}
	
	public static String getTwoSizeString(String d)
	{
		if(d.length() == 1)
		{
			d = "0"+d;
		}
		return d;
	}
	
	public static Map<String,String> getMapByString(String s, String str1, String str2)
	{
		Map<String,String> map = new HashMap<String,String>(0);
		
		try{
			String[] ss = s.split(str1);
			
			for(int i = 0;i<ss.length;i++)
			{
				String[] sss = ss[i].split(str2);
				if(sss.length == 2)
				{
					map.put(sss[0], sss[1]);
					DataAnalyseManage.showLogV("p[0] = "+sss[0]);
					DataAnalyseManage.showLogV("p[1] = "+sss[1]);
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
