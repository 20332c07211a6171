package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.controller.UMSsoHandler;

/**
 * Stand-in for Umeng social's configuration (UMSocialService.getConfig()). It keeps the SSO
 * handler so an activity result can be routed back to it; following an account and the WeChat
 * platforms need the share service, which can't be had here, so those calls do nothing.
 */
public class SocializeConfig {

	private UMSsoHandler mSsoHandler;

	public void setSsoHandler(UMSsoHandler handler) {
		mSsoHandler = handler;
	}

	/**
	 * The handler whose sign-in activity uses this request code, or null.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		if (mSsoHandler != null && mSsoHandler.getRequestCode() == requestCode) {
			return mSsoHandler;
		}
		return null;
	}

	public void addFollow(SHARE_MEDIA platform, String... uids) {
	}

	public void supportWXPlatform(Context context, String appId, String targetUrl) {
	}

	public void supportWXCirclePlatform(Context context, String appId, String targetUrl) {
	}
}
