/*
 * Compresses and decompresses whole byte arrays in zlib format with Deflater and Inflater, feeding
 * the input once and draining the engine in a loop into a growing ByteArrayOutputStream. If any
 * exception is thrown inside that loop, the method returns its input array as is.
 */
package com.mitanix.tools.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZlibUtil {

	public static byte[] compress(byte[] data) {
		byte[] output = null;
		Deflater compresser = new Deflater();

		compresser.reset();
		compresser.setInput(data);
		compresser.finish();
		// The size is only a starting capacity; the stream grows as deflate output is written.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		try {
			// at least one byte, otherwise deflate() never makes progress on empty input
			byte[] buf = new byte[Math.max(data.length, 1)];
			while (!compresser.finished()) {
				int i = compresser.deflate(buf);
				bos.write(buf, 0, i);
			}
			output = bos.toByteArray();
		} catch (Exception e) {
			output = data;
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Frees the engine's native memory; it is reached after the try block whether or not an
		// exception was caught.
		compresser.end();
		return output;
	}

	public static byte[] decompress(byte[] data) {
		byte[] output = null;

		// Null input gives null output before any Inflater is created.
		if (data == null) {
			return null;
		}

		Inflater decompresser = new Inflater();
		decompresser.reset();
		decompresser.setInput(data);

		ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);
		try {
			// For empty input this buffer has length 0, so inflate returns 0 while needing input;
			// the check below throws, and the empty array is returned.
			byte[] buf = new byte[data.length];
			while (!decompresser.finished()) {
				int i = decompresser.inflate(buf);
				// empty or cut-off data: inflate() makes no progress, so stop as with bad data
				if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
					throw new DataFormatException("incomplete zlib data");
				}
				o.write(buf, 0, i);
			}
			output = o.toByteArray();
		} catch (Exception e) {
			output = data;
			e.printStackTrace();
		} finally {
			try {
				o.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		decompresser.end();
		return output;
	}
}
