/*
 * Process-wide holder for a province ID and city name; both start empty and setLocation replaces
 * them together.
 */
package com.mitanix.tools.base;

public class XLocUtils {

	private static String mProvinceid = "";
	private static String mCity = "";

	public static void setLocation(String provinceid, String cityname) {
		mProvinceid = provinceid;
		mCity = cityname;
	}

	public static String getProvinceID() {
		return mProvinceid;
	}

	public static String getCityName() {
		return mCity;
	}
}
