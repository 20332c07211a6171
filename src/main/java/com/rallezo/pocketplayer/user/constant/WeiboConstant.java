/*
 * Holds string constants for Weibo authorization: the app key, secret and redirect address, the
 * comma-separated permission scope to request, and the parameter names (client_id, response_type,
 * redirect_uri, scope and others) used when building that request.
 */
package com.rallezo.pocketplayer.user.constant;

public class WeiboConstant {
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY"; // 应用的APP_KEY
	public static final String APP_SECRET = "YOUR_WEIBO_APP_SECRET"; // 应用的APP_SECRET
	public static final String REDIRECT_URL = "http://www.sina.com";// 页面跳转

	public static final String KEY_HASH = "key_hash";
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	public static final String DISPLAY = "display";
	public static final String CLIENT_ID = "client_id";
	public static final String PACKAGE_NAME = "packagename";
	public static final String RESPONSE_TYPE = "response_type";
	public static final String USER_REDIRECT_URL = "redirect_uri";
	public static final String USER_SCOPE = "scope";
}
