package com.mitanix.sdk.data.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.mitanix.sdk.dataAnalyse.Constant;

/**
 * 保存玩家所在的省份、城市
 */
public class SaveManager {

	private static final String FILE_NAME = "dataAnalyse";
	private static SaveManager instance = null;

	public static SaveManager getInstance() {
		if (instance == null)
			instance = new SaveManager();
		return instance;
	}

	public void read(Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Constant.data_province[1] = sp.getString(Constant.data_province[0], "");
		Constant.data_city[1] = sp.getString(Constant.data_city[0], "");
	}

	public void save(Activity activity, String province, String city) {
		activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
				.putString(Constant.data_province[0], province)
				.putString(Constant.data_city[0], city)
				.apply();
	}
}
