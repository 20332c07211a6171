/*
 * Converts dip values to pixels.
 */
package com.rallezo.pocketplayer.common.util;

import android.content.Context;

public class Tools {

	/**
	 * dip 转为像素
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
