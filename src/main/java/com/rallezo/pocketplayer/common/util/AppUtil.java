/*
 * Reads the signing certificates of an installed package.
 */
package com.rallezo.pocketplayer.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtil {

	/**
	 * 应用签名的 MD5 值; 取不到签名时返回 null
	 */
	@SuppressWarnings("deprecation")
	public static String getSign(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			// Returns null for an unsigned or missing package, and for any lookup error.
			if (info.signatures == null || info.signatures.length == 0) {
				return null;
			}
			// Only the first signature is hashed.
			return MD5.hexdigest(info.signatures[0].toByteArray());
		} catch (Exception e) {
			return null;
		}
	}
}
