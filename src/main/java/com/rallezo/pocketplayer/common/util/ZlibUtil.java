/*
 * Inflates zlib data fully into a byte array.
 */
package com.rallezo.pocketplayer.common.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ZlibUtil {

	/**
	 * zlib 解压; 数据不是 zlib 格式时返回 null
	 */
	public static byte[] decompress(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		byte[] buffer = new byte[1024];
		try {
			while (!inflater.finished()) {
				int count = inflater.inflate(buffer);
				// Stops when all input is used up before the stream ends, so truncated data
				// returns its partial output instead of looping forever.
				if (count == 0 && inflater.needsInput()) {
					break;
				}
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} catch (DataFormatException e) {
			return null;
		} finally {
			// Frees the inflater's native memory on every path, including the error return.
			inflater.end();
		}
	}
}
