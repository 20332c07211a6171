package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng social's platform enum: the platforms the app shares to or signs in with.
 */
public enum SHARE_MEDIA {
	SINA, RENREN, WEIXIN, WEIXIN_CIRCLE
}
