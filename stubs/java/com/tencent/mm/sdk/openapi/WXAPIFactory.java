package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory. No WeChat app can be reached here, so the API
 * reports it not installed (support API 0, registration refused) unless a test sets an API level.
 * The Context is not touched: pages create the API in a field initializer, before attach.
 */
public class WXAPIFactory {

	private static volatile int sWXAppSupportAPI = 0;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return sWXAppSupportAPI != 0;
			}

			@Override
			public int getWXAppSupportAPI() {
				return sWXAppSupportAPI;
			}
		};
	}

	/**
	 * Test hook (the app never calls it): the API level the "installed" WeChat app reports; 0 means
	 * not installed.
	 */
	public static void setWXAppSupportAPI(int api) {
		sWXAppSupportAPI = api;
	}
}
