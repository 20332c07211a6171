/*
 * Parses trimmed text as an int; null, non-numeric or out-of-range input gives 0.
 */
package com.rallezo.pocketplayer.common.util;

public class NumberUtil {

	/**
	 * 字符串转 int, 空或不是数字时返回 0
	 */
	public static int toInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
