/*
 * Log wrappers that write to android.util.Log only while DebugMode.log is true. When it is false,
 * every call does nothing. String.valueOf turns a null message into the text "null".
 */
package com.rallezo.pocketplayer.common;

import android.util.Log;

/**
 * Log facade: writes to android.util.Log only in debug mode (DebugMode.log).
 */
public class Logger {

	public static void d(String tag, String msg) {
		if (DebugMode.log) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (DebugMode.log) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (DebugMode.log) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (DebugMode.log) {
			Log.w(tag, String.valueOf(msg), tr);
		}
	}

	public static void e(String tag, String msg) {
		if (DebugMode.log) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (DebugMode.log) {
			Log.e(tag, String.valueOf(msg), tr);
		}
	}
}
