/*
 * Shares feed videos to Sina, Renren and WeChat through one static Umeng social service, and uses
 * Sina authorization as an app login. openSharePage picks a video and opens ShareMaskPage; the
 * share entry points check authorization with isAuthenticated, authorize if needed, then funnel
 * into shareToPlatform, which loads media and text into the shared controller and posts it.
 * oAuthSina chains Sina OAuth, a profile fetch, a LoginAction post, and then the pending share and
 * a push alias reset. Controller config, share media and share content are static and overwritten
 * by each call, so postShare sends whatever the latest call set.
 */
package com.rallezo.pocketplayer.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.db.OauthHelper;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.user.LoginAction;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.user.User;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.pages.share.ShareMaskPage;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ShareHelper {
	public static final String TAG = "ShareHelper";
	public static final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that first loads
	 * this class; callbacks post here to reach that thread.
	 */
	public static Handler mHandler = new Handler();

	/**
	 * Guards against starting a second Sina authorization while one is pending; cleared on error,
	 * cancel, completion, or by the ten-second timer posted at the end of oAuthSina.
	 */
	public static boolean isInOAtuhSinaState = false;

	@SuppressWarnings("deprecation")
	public static void oAuthSina(final Context mContext, final FeedVideo feedVideo){
		// Returns without sharing when authorization is already in progress or already valid, so
		// callers with an authorized account must share through shareSina instead.
		if(isInOAtuhSinaState || isAuthenticated(mContext, SHARE_MEDIA.SINA)){
			return;
		}
		//使用新浪SSO授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// Set before doOauthVerify so that any re-entry while the auth screen is up hits the early
		// return.
		isInOAtuhSinaState = true;
		//添加官方微博关注
		mController.getConfig().addFollow(SHARE_MEDIA.SINA, "1234567890");
		mController.doOauthVerify(mContext, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				Toast.makeText(mContext, "授权开始", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				Toast.makeText(mContext, "授权失败", Toast.LENGTH_SHORT).show();
				isInOAtuhSinaState = false;
			}
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				isInOAtuhSinaState = false;
				// When called from the share mask page, that page is closed once authorization
				// succeeds, before the profile lookup continues with the same context.
				if(mContext instanceof ShareMaskPage){
					if(!((Activity)mContext).isFinishing()){
						((Activity)mContext).finish();
					}
				}
				mController.getPlatformInfo(mContext, platform, new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {}
					@Override
					public void onComplete(int arg0, Map<String, Object> infos) {
						for(String info : infos.keySet()){
							Logger.d(TAG, info + "---" + infos.get(info));
						}
						// Login needs both uid and access_token; if either is missing, a failure
						// toast is posted and neither login nor sharing happens.
						if(infos.get("uid") == null || infos.get("access_token") == null){
							ToastUtil.showShortByMainThreadHander(mContext, mHandler, R.string.logining_app_fail);
							return;
						}
						HashMap<String, Object> paramsMap = new HashMap<String, Object>();
						paramsMap.put("sinaId", String.valueOf(infos.get("uid")));
						paramsMap.put("sinaToken", String.valueOf(infos.get("access_token")));
						// The expiry is sent as a decimal string of epoch milliseconds, the
						// current time plus a fixed offset of 604800000 ms.
						paramsMap.put("expireTime", ""+(System.currentTimeMillis()+604800000));
						// Stored as the raw object, so it may be null when the profile lacks an
						// image.
						paramsMap.put("sinaProfile_image_url", infos.get("profile_image_url"));
						ActionController.post(mContext, LoginAction.class,
								paramsMap, new LoginAction.ILoginListener() {
							@Override
							public void onStart() {
							}
							@Override
							public void onFinish(User userinfo) {
								// Hops to the handler's thread so the share, push update and toast
								// run there regardless of which thread reports login completion.
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										if (feedVideo != null) {
											shareSina(mContext, feedVideo);
										}
										//重设推送标签和别名
										JPushInterface.setAliasAndTags(mContext, ApplicationManager.getInstance().getUid(), null);
										ToastUtil.showShort(mContext, "添加微博好友视频成功!");
									}
								});
							}
							@Override
							public void onFail(int msgStringId, String errCode,
									String getmErrorMsg, String getmModule,
									String getmMethod) {
								ToastUtil.showShortByMainThreadHander(mContext, mHandler, R.string.logining_app_fail);
							}
						},true);
					}
				});
			}
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(mContext, "授权取消", Toast.LENGTH_SHORT).show();
				isInOAtuhSinaState = false;
			}
		});
		// Clears the in-progress flag after 10000 ms even if no callback has arrived, so a stalled
		// authorization cannot block later attempts indefinitely.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isInOAtuhSinaState = false;
			}
		}, 10000);
	}

	@SuppressWarnings("deprecation")
	public static void shareSina(final Context mContext, FeedVideo feedVideo){
		// Uses the stricter check, which also needs cached user info; the toast is posted through
		// the handler so this can be called from a background thread.
		if(!isAuthenticated(mContext, SHARE_MEDIA.SINA)){
			Logger.d(TAG, "新浪还没授权");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, "新浪还未授权", Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			shareToPlatform(mContext, feedVideo, SHARE_MEDIA.SINA);
		}
	}

	@SuppressWarnings("deprecation")
	public static void deleteShareSina(final Context mContext){
		mController.deleteOauth(mContext, SHARE_MEDIA.SINA, new SocializeListeners.SocializeClientListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onComplete(int status, SocializeEntity entity) {
				//失败时重试删除
				if(status==200){
					Logger.d(TAG, "删除新浪授权成功");
				}else{
					deleteShareSina(mContext);
					Logger.d(TAG, "删除新浪授权失败");
				}
			}
		});
	}

	/**
	 * 分享到微信
	 * @param mContext
	 * @param feedVideo
	 * @param isTimelineCb	true: 分享到朋友圈 false : 分享到微信
	 */
	public static void shareToWeiXin(final Context mContext, final FeedVideo feedVideo, boolean isTimelineCb){
		// true sends to the WeChat moments feed, false to a single WeChat chat; both share the
		// same content layout.
		if(isTimelineCb){
			shareToPlatform(mContext, feedVideo, SHARE_MEDIA.WEIXIN_CIRCLE);
		}else{
			shareToPlatform(mContext, feedVideo, SHARE_MEDIA.WEIXIN);
		}
	}

	public static void shareToRenRen(final Context mContext, final FeedVideo feedVideo){
		// Checks OAuth only, matching the Renren branch of isAuthenticated; when not yet
		// authorized, sharing happens in the auth completion callback instead.
		if(!OauthHelper.isAuthenticated(mContext, SHARE_MEDIA.RENREN)){
			mController.doOauthVerify(mContext, SHARE_MEDIA.RENREN, new SocializeListeners.UMAuthListener() {
				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) {
					ToastUtil.showShort(mContext, "人人授权失败");
				}
				@Override
				public void onComplete(Bundle value, SHARE_MEDIA platform) {
					ToastUtil.showShort(mContext, "人人授权完成");
					if(mContext instanceof ShareMaskPage){
						if(!((Activity)mContext).isFinishing()){
							((Activity)mContext).finish();
						}
					}
					shareToPlatform(mContext, feedVideo, SHARE_MEDIA.RENREN);
				}
				@Override
				public void onCancel(SHARE_MEDIA platform) {
					ToastUtil.showShort(mContext, "人人授权取消");
				}
				@Override
				public void onStart(SHARE_MEDIA platform) {
					ToastUtil.showShort(mContext, "开始人人授权");
				}
			});
		}else{
			shareToPlatform(mContext, feedVideo, SHARE_MEDIA.RENREN);
		}
	}

	public static void shareToPlatform(final Context mContext , final FeedVideo feedVideo, SHARE_MEDIA platform){
		// A null video does nothing, with no toast.
		if(feedVideo != null){
			try {
				String channelId = String.valueOf(feedVideo.getChannelId());
				String id = feedVideo.getId();
				String text = feedVideo.getResourceName();
				String imagePath = ImageUtil.getImageUrl(feedVideo.getResourceImageId(),
						80, 100, 100);
				//分享用的路径
				String path  = feedVideo.getResourceUrl();

				if(id == null){
					id = "";
				}
				if(channelId == null){
					channelId = "";
				}
				// Landing page link built from the id and channel id; for id "abc" and channel 12
				// the query is id=abc&channelid=12.
				String url ="http://share.videoshare.example:8013/share/resource?id=" + id +"&channelid=" + channelId;
				Log.d(TAG, url);
				// WeChat needs its app id and target url registered on the shared config before
				// every post to those platforms.
				if(SHARE_MEDIA.WEIXIN_CIRCLE == platform){
					//朋友圈
					mController.getConfig().supportWXCirclePlatform(mContext,  "WX_APP_ID_PLACEHOLDER", url);
				}else if(SHARE_MEDIA.WEIXIN == platform){
					//微信好友
					mController.getConfig().supportWXPlatform(mContext, "WX_APP_ID_PLACEHOLDER", url);
				}

				// Sina and Renren share the playable resource url when there is one; without it
				// they fall back to the cover image plus the resource name and landing link as
				// text.
				if(SHARE_MEDIA.SINA == platform || SHARE_MEDIA.RENREN == platform){
					if(!TextUtils.isEmpty(path) && !"".equals(path)){
						// Only Sina gets the download text appended to the video url; Renren gets
						// the bare path.
						String downloadUrl = (SHARE_MEDIA.SINA == platform) ? " \r\n口袋视频下载地址:http://dl.videoshare.example/app \r\n " : "";
						UMVideo umVedio = new UMVideo(path + downloadUrl);
						mController.setShareMedia(umVedio);
						mController.setShareContent(text);
					}else{
						UMImage umImage = new UMImage(mContext, imagePath);
						mController.setShareImage(umImage);
						mController.setShareContent(text + "\r\n" + url);
					}
				}else{
					// WeChat and any other platform get the landing link wrapped as a video card
					// with the cover image as thumbnail and the resource name as title, leaving
					// the text body empty.
					UMVideo umVideo = new UMVideo(url);
					UMImage umImage = new UMImage(mContext, imagePath);
					umVideo.setThumb(umImage);
					umVideo.setTitle(text);

					mController.setShareMedia(umVideo);
					mController.setShareContent("");
				}

				mController.postShare(mContext, platform, new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
					}
					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
						// Success is only logged; a failure shows its code in a toast, and -101
						// also appends the not-authorized text, e.g. "分享失败[-101] 没有授权".
						if(eCode == 200){
							Logger.d(TAG, "分享成功");
						}else{
							String eMsg = "";
							if(eCode == -101){
								eMsg += "没有授权";
							}
							ToastUtil.showShort(mContext, "分享失败[" + eCode + "] " + eMsg);
						}
					}
				});
			} catch (Exception e) {
				// Any exception while building the content is printed and dropped, so nothing is
				// posted and the user sees no message.
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean isAuthenticated(Context mContext, SHARE_MEDIA share_media){
		// Starts as true so WeChat, which needs no authorization, falls through unchanged; every
		// platform not listed ends as false.
		boolean isAuthenticated = true;
		if (SHARE_MEDIA.SINA == share_media) {
			//新浪还需本地缓存的用户信息
			final String infos = SettingsManager.get("user_info", "user_info_key");
			boolean authed = OauthHelper.isAuthenticated(mContext, SHARE_MEDIA.SINA);
			// Sina counts as authorized only when the OAuth token exists and cached user info
			// under "user_info"/"user_info_key" is non-empty.
			if(!authed || (infos == null || TextUtils.isEmpty(infos)) ){
				isAuthenticated = false;
			}
		} else {
			if(SHARE_MEDIA.RENREN == share_media){
				boolean authed = OauthHelper.isAuthenticated(mContext, SHARE_MEDIA.RENREN);
				if(!authed){
					isAuthenticated = false;
				}
			}else if(SHARE_MEDIA.WEIXIN == share_media || SHARE_MEDIA.WEIXIN_CIRCLE == share_media){
				//微信无需授权
			}else{
				isAuthenticated = false;
			}
		}
		return isAuthenticated;
	}

	public static void openSharePage(Context mContext, BaseData baseData, String from){

		if (baseData == null) {
			ToastUtil.showShort(mContext, "无法获取资源信息!");
		}else{
			Intent intent = new Intent(mContext, ShareMaskPage.class);
			FeedVideo mShareVideo = null;

			// A channel is shared through its first video; a null first video leads to the loading
			// toast below.
			if(baseData instanceof FeedChannel){
				FeedChannel mChannel = (FeedChannel)baseData;
				mShareVideo = mChannel.getFirstVideo();
			}
			if(baseData instanceof FeedVideo){
				mShareVideo = (FeedVideo)baseData;
			}
			if (mShareVideo == null) {
				ToastUtil.showShort(mContext, "视频信息加载中,请稍后...");
			} else {
				intent.putExtra("data", mShareVideo);
				// The source page key is optional and is left off the intent when null.
				if(from != null)
					intent.putExtra("key_from_page", from);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * 检测微博客户端是否存在
	 */
	private static boolean hasWeiboSSOService(Context mContext, String packageName){
		// Returns true when the package-specific bind succeeds; otherwise it returns the result of
		// a second bind by action alone.
		boolean flag = true;
		ServiceConnection conn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
			}
		};

		// A null or blank package name falls back to the "com.sina.weibo" package.
		if(packageName != null && !packageName.trim().equals("")){
			Intent intent = new Intent("com.sina.weibo.remotessoservice");
			intent.setPackage(packageName);
			// Both binds share one empty connection callback, so only the boolean result matters
			// here.
			boolean binded = mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
			if(!binded){
				//指定包绑定失败时不限包名重试
				Intent intent1 = new Intent("com.sina.weibo.remotessoservice");
				boolean binded1 = mContext.bindService(intent1, conn, Context.BIND_AUTO_CREATE);
				flag = binded1;
			}
		}else{
			Intent intent = new Intent("com.sina.weibo.remotessoservice");
			intent.setPackage("com.sina.weibo");
			boolean binded = mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
			if(!binded){
				//指定包绑定失败时不限包名重试
				Intent intent1 = new Intent("com.sina.weibo.remotessoservice");
				boolean binded1 = mContext.bindService(intent1, conn, Context.BIND_AUTO_CREATE);
				flag = binded1;
			}
		}
		return flag;
	}

	private static final int THUMB_SIZE = 100;
}
