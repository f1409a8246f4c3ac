package com.mitanix.sdk.dataAnalyse;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.mitanix.tools.base.XUidUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Calendar;

/**
 * 采集设备基础数据
 */
public class BaseDataTools {

	private static Context mContext;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
		Constant.data_UUID[1] = getUUid();
	}

	// 设备唯一标识（本地保存的随机账号）
	public static String getUUid() {
		return XUidUtils.getInstance(mContext).getUid();
	}

	// 客户端时间 yyyy-MM-dd HH:mm:ss
	public static String getClientTime() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) + "-" + Tools.getTwoSizeString("" + (c.get(Calendar.MONTH) + 1))
				+ "-" + Tools.getTwoSizeString("" + c.get(Calendar.DAY_OF_MONTH))
				+ " " + Tools.getTwoSizeString("" + c.get(Calendar.HOUR_OF_DAY))
				+ ":" + Tools.getTwoSizeString("" + c.get(Calendar.MINUTE))
				+ ":" + Tools.getTwoSizeString("" + c.get(Calendar.SECOND));
	}

	public static String getOsVer() {
		return Build.VERSION.RELEASE;
	}

	public static String getDevice() {
		return Build.MODEL;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	// 分辨率 宽*高
	public static String getResolution() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getCpuCores() {
		return String.valueOf(Runtime.getRuntime().availableProcessors());
	}

	// 机身存储总大小（字节）
	public static String getRom() {
		StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
		return String.valueOf((long) sf.getBlockSize() * sf.getBlockCount());
	}

	// 内存总大小（字节）
	public static String getRAM() {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return String.valueOf(mi.totalMem);
	}

	public static String getCpuName() {
		String name = readLine("/proc/cpuinfo", "Hardware");
		return name.equals("") ? readLine("/proc/cpuinfo", "model name") : name;
	}

	// cpu 最高频率（KHz）
	public static String getCpuFreq() {
		return readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "");
	}

	public static String getCpuFrameWork() {
		return Build.CPU_ABI;
	}

	public static String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2G";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4G";
			case TelephonyManager.NETWORK_TYPE_NR:
				return "5G";
			default:
				return "3G";
		}
	}

	public static String getAppInfo() {
		return mContext.getPackageName();
	}

	// 读文件中以 key 开头的一行的值（key 为空时读第一行）
	private static String readLine(String path, String key) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				for (String line; (line = reader.readLine()) != null; ) {
					if (line.startsWith(key)) {
						return key.equals("") ? line.trim() : line.substring(line.indexOf(':') + 1).trim();
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			DataAnalyseManage.showLogV("read " + path + " failed");
		}
		return "";
	}
}
