package com.mitanix.tools.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/*
 * 读写 assets 和本地文件
 */
public class XIOUtils {

	// 读 assets 中的文本文件，读不到时返回空串（tag 为日志标签）
	public static String getFromAssets(Context cx, String fileName, String tag) {
		try {
			return read(cx.getAssets().open(fileName));
		} catch (Exception e) {
			Log.i(tag, "Can't read asset " + fileName);
		}
		return "";
	}

	// 读 dir 目录下的文件，目录为空或读不到时返回空串
	public static String readBuffDataToDisk(String dir, String fileName) {
		if (TextUtils.isEmpty(dir)) {
			return "";
		}
		try {
			return read(new FileInputStream(new File(dir, fileName)));
		} catch (Exception e) {
			return "";
		}
	}

	// 把内容写入（覆盖）dir 目录下的文件
	public static boolean writeBuffDataToDisk(String dir, String fileName, String content) {
		if (TextUtils.isEmpty(dir)) {
			return false;
		}
		try {
			FileOutputStream fos = new FileOutputStream(new File(dir, fileName), false);
			try {
				fos.write(content.getBytes("UTF-8"));
			} finally {
				fos.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String read(InputStream is) throws Exception {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = is.read(buf)) > 0; ) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			is.close();
		}
	}
}
