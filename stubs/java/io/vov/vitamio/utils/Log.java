package io.vov.vitamio.utils;

import java.util.Locale;

/**
 * Stand-in for Vitamio's log helper: writes to android.util.Log under the tag "Vitamio".
 */
public class Log {

	private static final String TAG = "Vitamio";

	public static void d(String format, Object... args) {
		android.util.Log.d(TAG, String.format(Locale.US, format, args));
	}

	public static void e(String msg, Throwable t) {
		android.util.Log.e(TAG, msg, t);
	}
}
