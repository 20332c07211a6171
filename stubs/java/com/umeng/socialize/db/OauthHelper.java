package com.umeng.socialize.db;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng social's sign-in store. No platform can be signed in to here, so every
 * platform answers "not signed in" unless a test signs it in with setSignedInAccount.
 */
public class OauthHelper {

	private static final Map<SHARE_MEDIA, Map<String, Object>> sAccounts = new EnumMap<SHARE_MEDIA, Map<String, Object>>(
			SHARE_MEDIA.class);

	public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
		return getSignedInAccount(platform) != null;
	}

	/**
	 * The user info of the account signed in to the platform (as the platform would report it,
	 * e.g. uid, access_token, profile_image_url), or null when it is not signed in.
	 */
	public static Map<String, Object> getSignedInAccount(SHARE_MEDIA platform) {
		synchronized (sAccounts) {
			Map<String, Object> account = sAccounts.get(platform);
			return account == null ? null : new HashMap<String, Object>(account);
		}
	}

	/**
	 * Test hook (the app never calls it): signs the platform in with an account whose user info is
	 * given; null signs it out.
	 */
	public static void setSignedInAccount(SHARE_MEDIA platform, Map<String, Object> info) {
		synchronized (sAccounts) {
			if (info == null) {
				sAccounts.remove(platform);
			} else {
				sAccounts.put(platform, new HashMap<String, Object>(info));
			}
		}
	}
}
