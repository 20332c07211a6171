/*
 * Computes MD5 digests as 32-character lowercase hex strings.
 */
package com.rallezo.pocketplayer.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * 字符串的 MD5 值, 32 位小写十六进制
	 */
	public static String hexdigest(String str) {
		try {
			return hexdigest(str.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			// Falls back to the platform's default charset.
			return hexdigest(str.getBytes());
		}
	}

	public static String hexdigest(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff makes the byte unsigned, so -1 becomes "ff"; %02x pads it, so 10 becomes
				// "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
