package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API interface (see WXAPIFactory).
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	/**
	 * The API level of the installed WeChat app, 0 when it is not installed.
	 */
	int getWXAppSupportAPI();
}
