/*
 * An option page with buttons to share a video to a Weixin friend or to the Weixin timeline, and
 * to download it when a FeedVideo extra is present. initView reads the intent extras, hides the
 * download button when there is no FeedVideo, and hides the timeline button when the installed
 * app's reported support level is below a fixed threshold. Each action hands off to ShareHelper or
 * DownloadUtil and then closes the page. Share clicks that come from the feed page also log a
 * statistics event.
 */
package com.rallezo.pocketplayer.pages.feed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseOptionPage;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.helper.ShareHelper;
import com.rallezo.pocketplayer.utils.DownloadUtil;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;

@Deprecated
public class DownloadOrShareMaskPage extends BaseOptionPage {
	private String TAG = "DownloadOrShareMaskPage"; 
	public static final String FEED_VIDEO_KEY = "feedvideokey";
	public static final String FROM_FEED = "from_feed";
	
	public static final String INTENT_KEY_RESOURCEID = "key_resource_id"; 
	public static final String INTENT_KEY_CHANNEL_ID = "key_channel_id"; 
	public static final String INTENT_KEY_TEXT = "key_text";
	public static final String INTENT_KEY_IMAGEPATH = "key_image_path";
	public static final String INTENT_KEY_FROM_PAGE = "key_from_page";
	
	public static final String ACTION = "action";
	public static final int ACTION_DOWNLOAD = 1001;
	public static final int ACTION_SHARE_TO_WEIXIN_FRIEND = 1000;
	public static final int ACTION_SHARE_TO_WEIXIN_CIRCLE = 1001;
	public static final int REQUESTCODE = 10000;
	private String mResourceId = "";
	private String mChannelId = "";
	private String mTitle = " ";
	private String mImagePath = "";
	private FeedVideo feedVideo;
	/**
	 * The API object is created when the page instance is built, and it is registered in initView
	 * before any share can be triggered.
	 */
	private final IWXAPI mWeixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
	private String mFromPage;

	@Override
	protected void initView() {
		super.initView();
		Intent i = getIntent();
		mResourceId = i.getStringExtra(INTENT_KEY_RESOURCEID);
		mChannelId = i.getStringExtra(INTENT_KEY_CHANNEL_ID);
		mTitle = i.getStringExtra(INTENT_KEY_TEXT);
		mFromPage = i.getStringExtra(INTENT_KEY_FROM_PAGE);
		mImagePath = i.getStringExtra(INTENT_KEY_IMAGEPATH);
		feedVideo = (FeedVideo) i.getSerializableExtra(FEED_VIDEO_KEY);

		if(feedVideo == null) {
			button2.setVisibility(View.GONE);
		} else {
			button2.setText(R.string.common_download_text);
		}

		button0.setText(R.string.share_to_weixin_friend);

		// Registration comes before the support-level query below.
		mWeixinApi.registerApp("YOUR_WEIXIN_APP_ID"); 
		if (mWeixinApi.getWXAppSupportAPI() >= 0x21020001) { // 支持分享到朋友圈的最低版本
			button1.setText(R.string.share_to_weixin_circle);
		} else {
			button1.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onButton0Click() {
		// The isEmpty check covers a missing extra, so the feed events are logged only when the
		// from-page extra equals FROM_FEED.
		if(!TextUtils.isEmpty(mFromPage) && mFromPage.equals(FROM_FEED)) {
			StatisticsYoumentEvent.onEvent(this, "share_to_weixin_friend_feed");
		}
		
		shareToWeiXin(false); 
	}

	@Override
	protected void onButton1Click() {
		if(!TextUtils.isEmpty(mFromPage) && mFromPage.equals(FROM_FEED)) {
			StatisticsYoumentEvent.onEvent(this, "share_to_weixin_circle_feed");
		}
		
		shareToWeiXin(true);
	}

	@Override
	protected void onButton2Click() {
		DownloadUtil.download(this, feedVideo);
		finish();
	}

	@Override
	protected void onButton3Click() {

	}
	/**
	 * isTimelineCb is true for the timeline button and false for the friend button.
	 */
	private void shareToWeiXin(boolean isTimelineCb) {
		FeedVideo video = feedVideo;
		// Without a FeedVideo extra the share is built from the resource id and text extras.
		if (video == null) {
			video = new FeedVideo();
			video.setId(mResourceId);
			video.setResourceName(mTitle);
		}
		ShareHelper.shareToWeiXin(this, video, isTimelineCb);
		finish();
	}


	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}
}
