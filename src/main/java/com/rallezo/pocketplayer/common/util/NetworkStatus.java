/*
 * Queries the active network from ConnectivityManager. The overloads without a context use
 * ApplicationManager's context, so they need ApplicationManager.init first. A missing service or
 * no active network counts as no connection.
 */
package com.rallezo.pocketplayer.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rallezo.pocketplayer.common.manager.ApplicationManager;

/**
 * 网络状态
 */
public class NetworkStatus {

	@SuppressWarnings("deprecation")
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager is treated as no network, and every caller then returns false
		// or "none".
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 是否有可用网络
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前是否连接的是 WiFi
	 */
	@SuppressWarnings("deprecation")
	public static boolean isWifiOnly(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Requires both a live connection and the WiFi type.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isWifiOnly() {
		return isWifiOnly(ApplicationManager.getInstance().getAppContext());
	}

	/**
	 * 当前是否连接的是移动网络
	 */
	@SuppressWarnings("deprecation")
	public static boolean isMobileNetwork() {
		NetworkInfo info = getActiveNetworkInfo(ApplicationManager.getInstance().getAppContext());
		// Only the plain mobile type matches; other mobile variants return false.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 网络类型: wifi, 移动网络的子类型名(如 LTE), 无网络时为 none
	 */
	@SuppressWarnings("deprecation")
	public static String getNetType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network that exists but is not connected also reports "none".
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Any connected type other than WiFi, mobile included, is reported by its subtype name.
		return info.getSubtypeName();
	}
}
