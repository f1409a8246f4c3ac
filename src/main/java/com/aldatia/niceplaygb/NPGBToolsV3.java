/*
 * Looks up a string resource by name in the activity's package and returns its text. It returns an
 * empty string when no such resource exists (getIdentifier gives 0) or when reading it fails.
 */
package com.aldatia.niceplaygb;

import android.app.Activity;

public class NPGBToolsV3 {

	public static String getStringByName(Activity act, String str){
		
		int id = act.getResources().getIdentifier(str, "string", act.getPackageName());
		
		String result;
		if(id == 0){
			return "";
		}
		try{
			result = act.getResources().getString(id);
		}catch(Exception e){
			result = "";
		}
		
		return result;
	}
}
