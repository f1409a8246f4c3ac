package com.mitanix.sdk.dataAnalyse.netWork;

import com.mitanix.sdk.dataAnalyse.DataManage.BuffDataManage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtil {

	// POST 二进制数据（压缩后的统计数据），返回服务器的应答文本
	public static String sendPostByte(String url, byte[] data) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = is.read(buf)) > 0; ) {
				bos.write(buf, 0, n);
			}
			is.close();
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	// 将参数拼装成 {"type":..,"data":{..}} 形式的JSON字符串
	public static String getStringParamsByMap(Map<String, String> map, String type) {
		return BuffDataManage.getInstance().getStringParamsByMap(map, type);
	}
}
