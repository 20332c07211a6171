package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

/**
 * Stand-in for Umeng social's Sina Weibo single-sign-on handler.
 */
public class SinaSsoHandler extends UMSsoHandler {

	private static final int REQUEST_CODE = 5650;

	@Override
	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
