package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory. No WeChat app can be reached here, so the API
 * reports it not installed (support API 0, registration refused) unless a test sets an API level.
 * The Context is not touched: pages create the API in a field initializer, before attach.
 */
public class WXAPIFactory {

	private static volatile int sWXAppSupportAPI = 0;
	private static final List<String> sRegistered = Collections.synchronizedList(new ArrayList<String>());

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				if (sWXAppSupportAPI == 0) {
					return false;
				}
				sRegistered.add(appId);
				return true;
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

	/** Test hook (the app never calls it): the app ids the "installed" WeChat app accepted, in order. */
	public static List<String> getRegisteredApps() {
		synchronized (sRegistered) {
			return new ArrayList<String>(sRegistered);
		}
	}
}
