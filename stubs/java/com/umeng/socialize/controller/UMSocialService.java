package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.db.OauthHelper;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.util.Map;

/**
 * Stand-in for Umeng social's service (sign-in and share). The platforms and the share service
 * can't be reached here: sign-in succeeds only for an account a test signed in
 * (OauthHelper.setSignedInAccount), and a share answers "not shared" (-102), or "not signed in"
 * (-101) for Sina and Renren without an account, unless a test sets the result with
 * setShareResult. onStart is called at once; the result follows on the main looper, as the SDK
 * answers asynchronously.
 */
public class UMSocialService {

	private static final int STATUS_OK = 200;
	private static final int STATUS_NO_OAUTH = -101;
	private static final int STATUS_NOT_SHARED = -102;

	private static volatile int sShareResult = STATUS_NOT_SHARED;
	private static volatile String sLastShare;

	private final SocializeConfig mConfig = new SocializeConfig();
	private final SocializeEntity mEntity = new SocializeEntity();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private String mShareContent;
	private UMediaObject mShareMedia;

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> account = OauthHelper.getSignedInAccount(platform);
				if (account == null) {
					listener.onError(new SocializeException("not signed in"), platform);
				} else {
					Bundle value = new Bundle();
					for (Map.Entry<String, Object> e : account.entrySet()) {
						value.putString(e.getKey(), String.valueOf(e.getValue()));
					}
					listener.onComplete(value, platform);
				}
			}
		});
	}

	public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> account = OauthHelper.getSignedInAccount(platform);
				if (account == null) {
					listener.onComplete(STATUS_NO_OAUTH, null);
				} else {
					listener.onComplete(STATUS_OK, account);
				}
			}
		});
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform,
			final SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		OauthHelper.setSignedInAccount(platform, null);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(STATUS_OK, mEntity);
			}
		});
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	/**
	 * The image takes the one media slot of the share, as setShareMedia does.
	 */
	public void setShareImage(UMImage image) {
		mShareMedia = image;
	}

	public void setShareMedia(UMediaObject media) {
		mShareMedia = media;
	}

	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		sLastShare = platform + " | " + mShareContent + " | " + mShareMedia;
		boolean needsSignIn = platform == SHARE_MEDIA.SINA || platform == SHARE_MEDIA.RENREN;
		final int eCode = needsSignIn && !OauthHelper.isAuthenticated(context, platform) ? STATUS_NO_OAUTH
				: sShareResult;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, eCode, mEntity);
			}
		});
	}

	/**
	 * Test hook (the app never calls it): what the last postShare sent, as
	 * "platform | content | media", or null.
	 */
	public static String getLastShare() {
		return sLastShare;
	}

	/**
	 * Test hook (the app never calls it): the status every later share answers with, 200 for
	 * shared.
	 */
	public static void setShareResult(int statusCode) {
		sShareResult = statusCode;
	}
}
