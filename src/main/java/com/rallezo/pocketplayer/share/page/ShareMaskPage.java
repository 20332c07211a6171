/*
 * Shares one resource to Weixin as a web-page link, either to a single chat or to the timeline.
 * initView reads the resource, channel, image, text and origin extras, and sets up the two share
 * buttons. Each button logs a statistics event when the page was opened from the feed, then calls
 * shareToWeiXin. That method builds the message from the stored fields, sends it through the
 * IWXAPI created in the constructor, and then closes the page.
 */
package com.rallezo.pocketplayer.share.page;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseOptionPage;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.statistics.StatisticsYoumentEvent;

public class ShareMaskPage extends BaseOptionPage {
	
	public static final String INTENT_KEY_RESOURCEID = "key_resource_id";
	public static final String INTENT_KEY_CHANNEL_ID = "key_channel_id";
	public static final String INTENT_KEY_IMAGEPATH = "key_image_path";
	public static final String INTENT_KEY_TEXT = "key_text";
	public static final String INTENT_KEY_FROM_PAGE = "key_from_page";
	
	public static final String ACTION = "action";
	public static final int ACTION_SHARE_TO_WEIXIN_FRIEND = 1000;
	public static final int ACTION_SHARE_TO_WEIXIN_CIRCLE = 1001;
	
	public static final String FROM_FEED = "from_feed";
	/**
	 * Passed as both the width and the height bound to ImageUtil.decode when building the
	 * thumbnail.
	 */
	private static final int THUMB_SIZE = 150;
	public static final int REQUESTCODE = 10000;

	
	/**
	 * These defaults only last until initView, where getStringExtra returns null for any missing
	 * extra; shareToWeiXin turns those nulls into empty strings.
	 */
	private String mResourceId = "";
	private String mChannelId = "";
	private String mImagePath = "";
	private String mText = " ";
	private String mFromPage;
	/**
	 * Created in the constructor. initView registers it before asking for the supported API level,
	 * and shareToWeiXin sends through it.
	 */
	private final IWXAPI mWeixinApi ;
	
	public ShareMaskPage() {
		mWeixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		Intent i= getIntent();
		// Each extra is read without a default, so a caller that leaves one out stores null here.
		mResourceId = i.getStringExtra(INTENT_KEY_RESOURCEID);
		mChannelId = i.getStringExtra(INTENT_KEY_CHANNEL_ID);
		mImagePath = i.getStringExtra(INTENT_KEY_IMAGEPATH);
		mText = i.getStringExtra(INTENT_KEY_TEXT);
		mFromPage = i.getStringExtra(INTENT_KEY_FROM_PAGE);
		
		// Only two share targets exist, so the third option button is hidden and its click handler
		// does nothing.
		button2.setVisibility(View.GONE);
		button0.setText(R.string.share_to_weixin_friend);
		
		// Registration comes before the API-level query and before any sendReq call.
		mWeixinApi.registerApp("YOUR_WEIXIN_APP_ID");
		// The timeline button is shown only when the installed app reports an API level at or
		// above this constant; otherwise it is hidden and onButton1Click cannot be reached from
		// it.
		if(mWeixinApi.getWXAppSupportAPI() >= 0x21020001) {
			button1.setText(R.string.share_to_weixin_circle);
		} else {
			button1.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onButton0Click() {
		// The isEmpty check keeps a null origin from reaching equals, so only feed-originated
		// shares are counted under this event name.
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
	}
	
	/**
	 * Sends a chat share when isTimelineCb is false and a timeline share when it is true, then
	 * finishes the page in both cases.
	 */
	private void shareToWeiXin(boolean isTimelineCb) {
		try {
			// Null fields are replaced with empty strings so the link and the title never contain
			// the text "null".
			if(mResourceId == null){
				mResourceId = "";
			}
			
			if(mChannelId == null){
				mChannelId = "";
			}
			
			if(mText == null){
				mText = "";
			}
			// The ids are appended without URL encoding; for example, resource "42" and channel
			// "7" end the link with "?id=42&channelid=7".
			String web = "http://videos.example:8013/share/resource?id=" + mResourceId + "&channelid=" + mChannelId ;
			
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = web;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// For example, text "Clip" gives the title "Clip(" + app name + ")", and empty text
			// gives just the parenthesized app name.
			msg.title =  mText + "(" + this.getString(R.string.app_name) +")";
			msg.description = this.getString(R.string.app_name);
			
			// A thumbnail is attached only when an image path was supplied; without one the
			// message has no thumbData.
			if(!TextUtils.isEmpty(mImagePath)) {
				Bitmap thumb = ImageUtil.decode(mImagePath, THUMB_SIZE, THUMB_SIZE);
				msg.thumbData = ImageUtil.bmpToByteArray(thumb, true);
			}
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction is "webpage" followed by the current time in milliseconds, so two
			// shares made in different milliseconds get different transactions.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// WXSceneTimeline posts to the timeline; WXSceneSession sends to a chat.
			req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			mWeixinApi.sendReq(req);
			
		} catch (Exception e) {
			// Any failure while building or sending is only printed, and the flow still falls
			// through to finish.
			e.printStackTrace();
		}
		// Runs after both success and failure, so every share attempt closes this page.
		finish();
	}
	
	private String buildTransaction(final String type) {
		// A null type yields only the millisecond string; otherwise the type is the prefix.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
