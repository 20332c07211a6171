/*
 * Joins array items into one string with a separator.
 */
package com.rallezo.pocketplayer.common.util;

public class StringUtils {

	/**
	 * 用 split 连接数组中的各项; 数组为 null 时返回 ""
	 */
	public static String getMergeArrayStr(String[] array, String split) {
		StringBuilder sb = new StringBuilder();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				// The separator goes only between items, so {"a","b"} joined with "," gives "a,b";
				// a null item appears as "null".
				if (i > 0) {
					sb.append(split);
				}
				sb.append(array[i]);
			}
		}
		return sb.toString();
	}
}
