/*
 * An option page with up to three actions for a video: share to a Weixin chat, share to the Weixin
 * timeline, and download. initView reads the resource id, channel id, title text, thumbnail path,
 * origin page and an optional FeedVideo from the launching Intent, then shows or hides buttons to
 * match. The share buttons build a webpage message around a share URL and send it through the
 * Weixin SDK. The download button hands the FeedVideo to DownloadUtil. Each action closes the page
 * afterwards.
 */
package com.rallezo.pocketplayer.me.page;

import android.content.Intent;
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
import com.rallezo.pocketplayer.download.data.VideoResource;
import com.rallezo.pocketplayer.download.utils.DownloadUtil;
import com.rallezo.pocketplayer.me.data.FeedVideo;
import com.rallezo.pocketplayer.statistics.StatisticsYoumentEvent;

public class DownloadOrShareMaskPage extends BaseOptionPage {
    public static final String  INTENT_KEY_RESOURCEID = "key_resource_id";
    public static final String  INTENT_KEY_CHANNEL_ID = "key_channel_id";
    public static final String  INTENT_KEY_IMAGEPATH = "key_image_path";
    public static final String  INTENT_KEY_TEXT= "key_text";
    public static final String  INTENT_KEY_FROM_PAGE = "key_from_page";
    public static final String FEED_VIDEO_KEY = "feedvideokey";
    public static final String FROM_FEED = "from_feed";
    public static final int REQUESTCODE = 10000;
    
    private String mResourceId = "";
    private String mChannelId = "";
    private String mText = " ";
    private String mImagePath = "";
    private String mFromPage;
    public static final String ACTION = "action";
    public static final int ACTION_SHARE_TO_WEIXIN_FRIEND = 1000;
    public static final int ACTION_SHARE_TO_WEIXIN_CIRCLE = 1001;
    public static final int ACTION_DOWNLOAD = 1001;
    /**
     * The API object is created with this page as its context; it is registered in initView before
     * any share request is sent.
     */
    private final IWXAPI mWeixinApi = WXAPIFactory.createWXAPI(this, "WEIXIN_APP_ID_PLACEHOLDER", false);
    private static final int THUMB_SIZE = 150;
    
    private FeedVideo feedVideo;//for feed
    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        // These literal keys hold the same strings as the INTENT_KEY constants above.
        mResourceId = intent.getStringExtra("key_resource_id");
        mChannelId = intent.getStringExtra("key_channel_id");
        // A missing title becomes "", so the shared title never starts with "null".
        mText = intent.getStringExtra("key_text");
        if(mText == null)
            mText = "";
        mFromPage = intent.getStringExtra(INTENT_KEY_FROM_PAGE);
        mImagePath = intent.getStringExtra(INTENT_KEY_IMAGEPATH);
        // The download button appears only when the caller passed a FeedVideo.
        feedVideo = (FeedVideo) intent.getSerializableExtra(FEED_VIDEO_KEY);
        if(feedVideo == null){
            button2.setVisibility(View.GONE);
        }else {
            button2.setText(R.string.common_download_text);
        }
        button0.setText(R.string.share_to_weixin_friend);
        mWeixinApi.registerApp("WEIXIN_APP_ID_PLACEHOLDER");
        // minimum Weixin API level that supports sharing to the timeline
        if(mWeixinApi.getWXAppSupportAPI() >= 553779201)
            button1.setText(R.string.share_to_weixin_circle);
        else
            button1.setVisibility(View.GONE);
    }
    
    @Override
    protected void onButton0Click() {
        // The statistics event fires only when the page was opened with FROM_FEED as its origin;
        // the share itself happens either way.
        if(!TextUtils.isEmpty(mFromPage) && mFromPage.equals(FROM_FEED))
            StatisticsYoumentEvent.onEvent(this,"share_to_weixin_friend_feed");
        shareToWeiXin(false);
    }
    
    @Override
    protected void onButton1Click() {
        if(!TextUtils.isEmpty(mFromPage) && mFromPage.equals(FROM_FEED))
            StatisticsYoumentEvent.onEvent(this, "share_to_weixin_circle_feed");
        shareToWeiXin(true);
    }
    
    @Override
    protected void onButton2Click() {
        // Without a FeedVideo, this click only closes the page.
        if(feedVideo != null){
            VideoResource resource = feedVideo.toVideoResource();
            StatisticsYoumentEvent.onEvent(this, "click_download");
            StatisticsYoumentEvent.onEvent(this, "download_video_feed");
            DownloadUtil.download(this, resource);
        }
        finish();
    }
 
    private void shareToWeiXin(boolean isTimelineCb){
        try{
            // Null ids are replaced by "" so the share URL never carries the text "null".
            if(mResourceId == null)
                mResourceId = "";
            if(mChannelId == null)
                mChannelId = "";
            String url="http://share.video-host.example:8013/share/resource?id="+mResourceId+"&channelid="+mChannelId;
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            // For example, text "Foo" gives the title "Foo(" + app name + ")", while the
            // description is just the app name.
            msg.title = mText + "(" +getString(R.string.app_name) + ")";
            msg.description = getString(R.string.app_name); 
            // The thumbnail is decoded within 150 by 150 bounds and turned into bytes only when a
            // path was given.
            if(!TextUtils.isEmpty(mImagePath))  
                msg.thumbData = ImageUtil.bmpToByteArray(ImageUtil.decode(mImagePath, THUMB_SIZE, THUMB_SIZE), true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // true targets the timeline scene and false a single chat.
            req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            mWeixinApi.sendReq(req);
        }catch(Exception e){
            e.printStackTrace();
        }
        finish();
    }

    private String buildTransaction(final String type) {
        // The transaction id is the type followed by the current millisecond count, for example
        // "webpage" then the millis; a null type gives just the millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
