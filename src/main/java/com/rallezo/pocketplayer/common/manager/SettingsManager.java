/*
 * Static helpers that read and write keys in private SharedPreferences files, named by the first
 * argument. Each call fetches the preferences through ApplicationManager's context, so
 * ApplicationManager.init must have run first. Writes use commit, which blocks until the file is
 * written; its result is ignored.
 */
package com.rallezo.pocketplayer.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地设置: 按 (文件名, key) 读写 SharedPreferences
 */
public class SettingsManager {

	private static SharedPreferences getPreferences(String fileName) {
		return ApplicationManager.getInstance().getAppContext()
				.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * 未保存过时返回 ""
	 */
	public static String get(String fileName, String key) {
		// A missing key and a saved empty string both read as "".
		return getPreferences(fileName).getString(key, "");
	}

	public static boolean getBoolean(String fileName, String key) {
		return getBoolean(fileName, key, false);
	}

	public static boolean getBoolean(String fileName, String key, boolean defValue) {
		return getPreferences(fileName).getBoolean(key, defValue);
	}

	/**
	 * 未保存过时返回 0
	 */
	public static long getLong(String fileName, String key) {
		return getPreferences(fileName).getLong(key, 0);
	}

	public static void save(String fileName, String key, CharSequence value) {
		// A null value is passed to putString as null, which removes the key, so get then returns
		// "".
		getPreferences(fileName).edit().putString(key, value == null ? null : value.toString()).commit();
	}

	public static void save(String fileName, String key, boolean value) {
		getPreferences(fileName).edit().putBoolean(key, value).commit();
	}

	/**
	 * int 按 long 保存, 用 getLong 读取
	 */
	public static void save(String fileName, String key, int value) {
		// The value is widened to long, so a later read of the key must use getLong, not an int
		// getter.
		save(fileName, key, (long) value);
	}

	public static void save(String fileName, String key, long value) {
		getPreferences(fileName).edit().putLong(key, value).commit();
	}

	public static void remove(String fileName, String key) {
		getPreferences(fileName).edit().remove(key).commit();
	}
}
