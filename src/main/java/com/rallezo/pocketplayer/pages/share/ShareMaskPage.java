/*
 * Shows a four-button share sheet for one FeedVideo passed in the launching Intent. initView reads
 * the video and labels the buttons. Each click may log analytics events, then hands the video to
 * ShareHelper for its platform and remembers that platform in mPlatform. onWindowFocusChanged
 * later closes the page once focus is lost and that platform is authenticated, while
 * onActivityResult relays results to the social SDK's SSO handler.
 */
package com.rallezo.pocketplayer.pages.share;

import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSsoHandler;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseOptionPage;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.helper.ShareHelper;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;

/**
 * 说明: 分享的界面
 * 
 */
public class ShareMaskPage extends BaseOptionPage {

	private String TAG = "ShareMaskPage";

	public static final String INTENT_KEY_BASEDATA = "data";

	private String mResourceId = "";
	private String mChannelId = "";
	private String mImagePath = "";
	private String mText = " ";
	private String mFromPage;
	public static final String ACTION = "action";
	public static final String FROM_FEED = "from_feed";
	public static final String INTENT_KEY_FROM_PAGE = "key_from_page";
	private FeedVideo feedVideo;
	private SHARE_MEDIA mPlatform;

	@Override
	protected void initView() {
		super.initView();
		Intent intent = getIntent();
		// The extra key is the literal "data", the same value as INTENT_KEY_BASEDATA. feedVideo
		// must be non-null, since the next lines dereference it without a check.
		feedVideo = (FeedVideo) intent.getSerializableExtra("data");

		mFromPage = intent.getStringExtra(INTENT_KEY_FROM_PAGE);

		mChannelId = String.valueOf(feedVideo.getChannelId());
		mResourceId = feedVideo.getId();
		mText = feedVideo.getResourceName();
		mImagePath = ImageUtil.getImageUrl(feedVideo.getResourceImageId(),
				80, 100, 100);

		// Buttons 0 to 3 map in order to the friend, circle, sina and renren actions handled by
		// onButton0Click through onButton3Click.
		button0.setText(R.string.share_to_weixin_friend);
		button1.setText(R.string.share_to_weixin_circle);
		button2.setText(R.string.share_to_sina);
		button3.setText(R.string.share_to_renren);
	}
	
	/**
	 * share 统计
	 * @param platform
	 */
	private void statisticsEvent(SHARE_MEDIA platform){
		// Every call logs the generic share event first. Only the four listed platforms add a
		// second, platform-specific event; any other value logs the generic event alone.
		StatisticsYoumentEvent.onEvent(this, "feed_footer_click_share");
		if(SHARE_MEDIA.SINA.equals(platform)){
			StatisticsYoumentEvent.onEvent(this, "share_to_sina_feed");
		}else if(SHARE_MEDIA.RENREN.equals(platform)){
			StatisticsYoumentEvent.onEvent(this, "share_to_renren_feed");
		}else if(SHARE_MEDIA.WEIXIN.equals(platform)){
			StatisticsYoumentEvent.onEvent(this, "share_to_weixin_friend_feed");
		}else if(SHARE_MEDIA.WEIXIN_CIRCLE.equals(platform)){
			StatisticsYoumentEvent.onEvent(this, "share_to_weixin_circle_feed");
		}
	}

	@Override
	protected void onButton0Click() {// 发送给朋友
		// Analytics are sent only when the caller passed FROM_FEED under INTENT_KEY_FROM_PAGE. A
		// missing or different value skips them, and the share still happens.
		if (!TextUtils.isEmpty(mFromPage) && mFromPage.equals(FROM_FEED)) {
			statisticsEvent(SHARE_MEDIA.WEIXIN);
		}
		ShareHelper.shareToWeiXin(this, feedVideo, false);
		// Recorded so onWindowFocusChanged knows which platform's authentication to check.
		mPlatform = SHARE_MEDIA.WEIXIN;
	}

	@Override
	protected void onButton1Click() {// 发送到朋友圈
		if (!TextUtils.isEmpty(mFromPage) && mFromPage.equals(FROM_FEED)) {
			statisticsEvent(SHARE_MEDIA.WEIXIN_CIRCLE);
		}
		ShareHelper.shareToWeiXin(this, feedVideo, true);
		mPlatform = SHARE_MEDIA.WEIXIN_CIRCLE;
	}

	@Override
	protected void onButton2Click() {// 发布到新浪微博
		if (!TextUtils.isEmpty(mFromPage) && mFromPage.equals(FROM_FEED)) {
			statisticsEvent(SHARE_MEDIA.SINA);
		}

		// An already authenticated account goes straight to shareSina; otherwise the video is
		// given to oAuthSina instead.
		if (ShareHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
			ShareHelper.shareSina(this, feedVideo);
		} else {
			ShareHelper.oAuthSina(this, feedVideo);
		}
		mPlatform = SHARE_MEDIA.SINA;

	}

	@Override
	protected void onButton3Click() {// 分享到人人
		if (!TextUtils.isEmpty(mFromPage) && mFromPage.equals(FROM_FEED)) {
			statisticsEvent(SHARE_MEDIA.RENREN);
		}

		ShareHelper.shareToRenRen(this, feedVideo);
		mPlatform = SHARE_MEDIA.RENREN;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Closes the page only when focus is lost and the last chosen platform is authenticated.
		// Before any button is clicked, mPlatform is still null and is passed as it is.
		if (!hasFocus && ShareHelper.isAuthenticated(this, mPlatform)) {
			this.finish();
		}
	}

	@Override
	public String getStatisticsYoumentPageName() {
		// The page name reported to statistics is the TAG value "ShareMaskPage".
		return TAG;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Looks up the SSO handler registered for this request code in the config of the shared
		// ShareHelper.mController. A result with no matching handler goes only to super.
		UMSsoHandler ssoHandler = ShareHelper.mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
