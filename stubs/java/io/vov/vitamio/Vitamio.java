package io.vov.vitamio;

import android.content.Context;

/**
 * Stand-in for Vitamio's library initializer. The stand-in player needs no native libraries, so
 * it always counts as initialized.
 */
public class Vitamio {

	public static boolean isInitialized(Context context) {
		return true;
	}
}
