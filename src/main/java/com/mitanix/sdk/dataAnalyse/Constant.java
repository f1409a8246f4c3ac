package com.mitanix.sdk.dataAnalyse;

/**
 * 数据统计的开关、发送地址，以及每项数据的 {键名, 当前值}
 */
public class Constant {

	// true 时只打日志/Toast，不启动写入和上传线程
	public static boolean isDebug = false;
	// true 时把统计过程写进每日日志文件
	public static boolean isLog = false;

	// 统计数据的发送地址（由 DataAnalyseManage.setHttpAddress 设置）
	public static String sendHttpAddress = "";
	// 数据目录名的前缀（包名）
	public static String PACKAGE_NAME = "";

	// 公共数据
	public static final String[] data_channel = {"channel", ""};
	public static final String[] data_gameVer = {"gameVer", ""};
	public static final String[] data_os = {"os", "android"};
	public static final String[] data_osVer = {"osVer", ""};
	public static final String[] data_device = {"device", ""};
	public static final String[] data_resolution = {"resolution", ""};
	public static final String[] data_time = {"time", ""};
	public static final String[] data_nettype = {"nettype", ""};
	public static final String[] data_UUID = {"UUID", ""};

	// 打点数据（键名也是 Unity 传入的 JSON 的键名）
	public static final String[] data_type = {"type", ""};
	public static final String[] data_point = {"point", ""};
	public static final String[] data_patchVer = {"patchVer", ""};

	// 设备数据
	public static final String[] data_rom = {"rom", ""};
	public static final String[] data_brand = {"brand", ""};
	public static final String[] data_cpu = {"cpu", ""};
	public static final String[] data_frequency = {"frequency", ""};
	public static final String[] data_framework = {"framework", ""};
	public static final String[] data_ram = {"ram", ""};
	public static final String[] data_cpu_core = {"cpu_core", ""};
	public static final String[] data_gpu = {"gpu", ""};

	// 登录、支付数据
	public static final String[] data_action = {"action", ""};
	public static final String[] data_first_start = {"first_start", "1"};
	public static final String[] data_data = {"data", ""};
	public static final String[] data_pointid = {"pointid", ""};
	public static final String[] data_price = {"price", ""};
	public static final String[] data_result = {"result", ""};
	public static final String[] data_returnCode = {"returnCode", ""};
	public static final String[] data_payMethod = {"payMethod", ""};

	// 省份、城市
	public static final String[] data_province = {"province", ""};
	public static final String[] data_city = {"city", ""};
}
