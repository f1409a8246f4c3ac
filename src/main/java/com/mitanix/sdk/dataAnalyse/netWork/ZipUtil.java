package com.mitanix.sdk.dataAnalyse.netWork;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

/**
 * Deflates the whole array in memory. If anything throws while deflating, the input array itself
 * is returned instead.
 */
public class ZipUtil {
	public static byte[] compress(byte[] data) {
		Deflater compresser = new Deflater();
		compresser.reset();
		// 设置要压缩的数据
		compresser.setInput(data);
		// 所有压缩过程做完后,调用finish方法，标志压缩结束，如果没有调用这个方法可能会产生压缩不完整的数据
		compresser.finish();

		// 创建压缩输出流
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		byte[] output;
		try {
			// Output is drained in 1024-byte chunks until the deflater reports finished, so the
			// input can be any size.
			byte[] buf = new byte[1024];
			while (!compresser.finished()) {
				int count = compresser.deflate(buf);
				// 写入压缩后的数据
				bos.write(buf, 0, count);
			}
			// 返回压缩后的数据
			output = bos.toByteArray();
		} catch (Exception e) {
			// 压缩失败时返回原始数据
			output = data;
			e.printStackTrace();
		} finally {
			try {
				// Closes the output stream and release any system resources
				// associated with the stream.
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// end() releases the deflater's native memory, and the deflater cannot be used after it.
		compresser.end();
		return output;
	}

}
