/*
 * Shared base for channel detail screens: reads the channel from the launching intent, fetches its
 * detail in the background, then lets a subclass fill its views once the result arrives. onCreate
 * closes the page when no channel id is given; otherwise it inflates the subclass layout, wires
 * the header back and share buttons, calls initView and then starts the request. The listener
 * stores the result in mChannelDetail and, on mHandler, calls onGetChannelDetailFinish and syncs
 * the subscribe box. Play, subscribe and share all read mChannelDetail and do nothing useful until
 * it is set.
 */
package com.rallezo.pocketplayer.channel.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.channel.action.ChannelDetailAction;
import com.rallezo.pocketplayer.channel.action.SubChannelActionAction;
import com.rallezo.pocketplayer.channel.data.ChannelDetail;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseTabFragment;
import com.rallezo.pocketplayer.common.base.BaseTabsPage;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.player.PlayerHelper;
import com.rallezo.pocketplayer.share.page.ShareMaskPage;
import com.rallezo.pocketplayer.statistics.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public abstract class ChannelDetailsBasePage extends BaseTabsPage implements
        View.OnClickListener {
    /**
     * Layout that onCreate inflates; subclasses assign it before calling super.onCreate, and a
     * value of zero or less skips setContentView entirely.
     */
    protected int layoutResId;
    protected TextView mTitle;
    protected List<String> fragmentTtile = new ArrayList<String>();
    protected String mChannelName;
    protected String mChannelId;
    /**
     * -1 means no category was passed; onSaveInstanceState uses the same value to skip saving it.
     */
    protected int mCategoryType = -1;
    protected String mResourceId;
    protected ImageButton mPlayBtn;
    protected CheckBox mSubscriptBtn;
    /**
     * Intent extra keys for launching the page; CHANNEL_ID_KEY also serves as the map key for the
     * channel id in the detail and subscribe requests.
     */
    public static final String CHANNEL_NAME_KEY = "channel_name_key";
    public static final String CHANNEL_ID_KEY = "channel_id_key";
    public static final String CATEGORY_TYPE_KEY = "category_type_key";
    public static final String IS_PREORDAIN = "is_preordain";
    public static final String AUTO_PLAY_KEY = "auto_paly_key";
    public static final String RESOURCE_ID_KEY = "resource_id_key";
    public static final String IS_FROM_KEY = "is_from";

    /**
     * Values expected under IS_FROM_KEY; whatever string arrives is forwarded unchanged as "from"
     * in the detail request.
     */
    public static final String FROM_SQUARE = "square";
    public static final String FROM_NOTIFICATION = "Notification";
    public static final String FROM_FEED = "feed";
    public static final String FROM_POSTER = "poster";
    public static final String FROM_SEARCH = "search";

    /**
     * Null until the detail request succeeds, which is why play, subscribe and share check it
     * first.
     */
    protected ChannelDetail mChannelDetail;
    protected FragmentManager fragmentManager;
    protected FragmentPagerAdapter adapter;
    public ViewPager pager;
    protected TabPageIndicator indicator;
    protected TextView mScore;
    protected TextView mDirector;
    protected TextView mStarring;
    protected TextView mYear;
    protected TextView mType;
    protected TextView mRegion;
    protected TextView mOtherText;
    protected ImageView mChannelCover;
    protected List<BaseTabFragment> fragments = new ArrayList<BaseTabFragment>();
    protected ImageButton mLeftImageBtn;
    protected ImageButton mRightImageBtn;
    protected boolean mIsPreordain;
    protected boolean mIsAutoPlay;
    protected String mFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mChannelName = intent.getStringExtra(CHANNEL_NAME_KEY);
        mChannelId = intent.getStringExtra(CHANNEL_ID_KEY);
        mCategoryType = intent.getIntExtra(CATEGORY_TYPE_KEY, -1);
        mIsPreordain = intent.getBooleanExtra(IS_PREORDAIN, false);
        mIsAutoPlay = intent.getBooleanExtra(AUTO_PLAY_KEY, false);
        mResourceId = intent.getStringExtra(RESOURCE_ID_KEY);
        mFrom = intent.getStringExtra(IS_FROM_KEY);

        // Without a channel id nothing can be fetched, so the page shows an error toast and
        // finishes before any view or request is set up.
        if (TextUtils.isEmpty(mChannelId)) {
            ToastUtil.showShort(getApplicationContext(),
                    R.string.channeldetail_get_detail_error);
            finish();
        } else {
            if (layoutResId > 0) {
                setContentView(layoutResId);
            }

            // The text header buttons are optional in the layout and are hidden in favour of the
            // image buttons.
            View leftBtn = findViewById(R.id.left_btn);

            View rightBtn = findViewById(R.id.right_btn);

            if (leftBtn != null)
                leftBtn.setVisibility(View.INVISIBLE);

            if (rightBtn != null)
                rightBtn.setVisibility(View.INVISIBLE);

            // These two lookups are dereferenced without null checks, so every subclass layout
            // must contain left_image_btn and right_image_btn.
            mLeftImageBtn = (ImageButton) findViewById(R.id.left_image_btn);
            mLeftImageBtn.setVisibility(View.VISIBLE);
            mLeftImageBtn.setOnClickListener(this);
            mRightImageBtn = (ImageButton) findViewById(R.id.right_image_btn);
            mRightImageBtn.setOnClickListener(this);
            mRightImageBtn.setVisibility(View.VISIBLE);
            // initView must run before initData so that the views the subclass looks up exist when
            // the detail callback fills them.
            initView();
            initData();
            // A subclass that already assigned the subscribe or play button in initView keeps its
            // own wiring; otherwise the base looks it up and registers itself, and a layout
            // without it leaves the field null.
            if (mSubscriptBtn == null) {
                mSubscriptBtn = (CheckBox) findViewById(R.id.subscript_btn);
                if (mSubscriptBtn != null) {
                    mSubscriptBtn.setOnClickListener(this);
                }
            }

            if (mPlayBtn == null) {
                mPlayBtn = (ImageButton) findViewById(R.id.play_btn);
                if (mPlayBtn != null) {
                    mPlayBtn.setOnClickListener(this);
                }
            }

            if (mRightImageBtn != null) {
                // The right header button becomes the share button; its clicks reach shareToWeiXin
                // through onClick.
                mRightImageBtn.setImageResource(R.drawable.common_share_btn_sec);
            }

            Assert.assertNotNull(mLeftImageBtn);
            mLeftImageBtn.setOnClickListener(this);

            Assert.assertNotNull(mRightImageBtn);
            mRightImageBtn.setOnClickListener(this);
        }
    }

    protected abstract void initView();

    protected void initData() {
        getChannelData();
    }

    /**
     * Only name, id, category and the preordain flag are saved; auto-play, resource id and source
     * are not kept across recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!TextUtils.isEmpty(mChannelName)) {
            outState.putString(CHANNEL_NAME_KEY, mChannelName);
        }

        if (!TextUtils.isEmpty(mChannelId)) {
            outState.putString(CHANNEL_ID_KEY, mChannelId);
        }

        if (mCategoryType != -1) {
            outState.putInt(CATEGORY_TYPE_KEY, mCategoryType);
        }

        outState.putBoolean(IS_PREORDAIN, mIsPreordain);
    }

    /**
     * Android calls this after onCreate, so restored values replace those read from the intent,
     * but the request made in onCreate has already used the intent's id.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mChannelName = savedInstanceState.getString(CHANNEL_NAME_KEY);
        mChannelId = savedInstanceState.getString(CHANNEL_ID_KEY);
        mCategoryType = savedInstanceState.getInt(CATEGORY_TYPE_KEY, -1);
        mIsPreordain = savedInstanceState.getBoolean(IS_PREORDAIN, false);
    }

    protected ChannelDetailAction.IChannelDetailListener mChannelDetaillistener = new ChannelDetailAction.IChannelDetailListener() {

        @Override
        public void onFinish(final ChannelDetail channelDetail) {
            // The field is set on the thread that delivers the result, and the view updates are
            // posted to mHandler.
            mChannelDetail = channelDetail;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    onGetChannelDetailFinish();

                    if (mSubscriptBtn != null) {
                        // A status of 1 means subscribed; any other value leaves the box
                        // unchecked.
                        if (mChannelDetail.getSubsribeStatus() == 1) {
                            mSubscriptBtn.setChecked(true);
                        } else {
                            mSubscriptBtn.setChecked(false);
                        }
                    }
                }
            });
        }

        @Override
        public void onFail(int msgStringId, String errCode,
                String getmErrorMsg, String getmModule, String getmMethod) {
            showToast(R.string.channeldetail_get_detail_error);
        }
    };

    protected abstract void onGetChannelDetailFinish();

    /**
     * Subclasses run their own switch first and then call this, so only the back and share header
     * buttons are handled here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_image_btn:
            finish();
            break;
        case R.id.right_image_btn:
            shareToWeiXin();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a map of one or two entries, e.g. id "42" from "feed" gives channel_id_key=42 and
     * from=feed, and posts it with the shared detail listener.
     */
    protected synchronized void getChannelData() {
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put(CHANNEL_ID_KEY, mChannelId);
        if (!TextUtils.isEmpty(mFrom)) {
            params.put("from", mFrom);
        }

        ActionController.post(this, ChannelDetailAction.class, params,
                mChannelDetaillistener, true);
    }

    protected void goBack() {
        finish();
    }

    /**
     * Does nothing while the detail is still loading.
     */
    protected void playCurVideo() {
        if (mChannelDetail != null) {
            StatisticsYoumentEvent.onEvent(this, "click_paly");
            PlayerHelper.openPlayerOnline(ChannelDetailsBasePage.this,
                    mChannelDetail);
        }
    }

    /**
     * Toggles the subscription: the toast and broadcast announce the new state straight away, and
     * the request result later sets the box and the cached status.
     */
    protected void subChannel() {
        if (mChannelDetail != null) {
            Map<String, Object> params = new HashMap<String, Object>(2);
            params.put(CHANNEL_ID_KEY, mChannelDetail.getChannelId());
            params.put("channel_status_key", mChannelDetail.getSubsribeStatus());

            final Intent intent = new Intent(
                    "com.rallezo.pocketplayer.intent.SubTabNewsReceiverIntent");
            intent.putExtra("SubedChannelIdKey",
                    String.valueOf(mChannelDetail.getChannelId()));
            // Tip text is chosen from the status before the toggle, so a subscribed channel
            // (status 1) gets the unsubscribe tip; preordain pages use their own pair of tips.
            if (mIsPreordain) {
                ToastUtil
                        .showShort(
                                ChannelDetailsBasePage.this,
                                mChannelDetail.getSubsribeStatus() == 1 ? R.string.presub_tip_unsub
                                        : R.string.presub_tip_sub);
            } else {
                ToastUtil.showShort(
                        ChannelDetailsBasePage.this,
                        mChannelDetail.getSubsribeStatus() == 1 ? R.string.sub_tip_unsub
                                : R.string.sub_tip_sub);
            }
            // Carries the target state: status 0 gives 1 (subscribing), status 1 gives 0.
            intent.putExtra("SubedChannelActionKey",
                    mChannelDetail.getSubsribeStatus() == 0 ? 1 : 0);

            sendBroadcast(intent);

            // The request receives the current status so the action knows which way to toggle.
            ActionController.post(this, SubChannelActionAction.class, params,
                    new SubChannelActionAction.ISubChannelListener() {

                        @Override
                        public void onSubChannelFinish(final int subStatus) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // On success the box follows the returned subStatus, and the
                                    // cached status is updated inside the same check, so it
                                    // changes only when the subscribe box exists.
                                    if (mSubscriptBtn != null) {
                                        if (subStatus == 1) {
                                            mSubscriptBtn.setChecked(true);
                                            mChannelDetail
                                                    .setSubsribeStatus(1);
                                        } else {
                                            mSubscriptBtn.setChecked(false);
                                            mChannelDetail
                                                    .setSubsribeStatus(0);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFail(int msgStringId, String errCode,
                                String getmErrorMsg, String getmModule,
                                String getmMethod) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // The request failed, so the status from before the
                                    // request still holds: restore the box and tell receivers.
                                    int status = mChannelDetail.getSubsribeStatus();
                                    if (mSubscriptBtn != null) {
                                        mSubscriptBtn.setChecked(status == 1);
                                    }
                                    intent.putExtra("SubedChannelActionKey",
                                            status == 1 ? 1 : 0);
                                    ChannelDetailsBasePage.this.sendBroadcast(intent);
                                }
                            });
                        }
                    }, true);
        }
    }

    /**
     * Opens the share screen with the channel id, current resource id, channel name and a local
     * path for the cover image.
     */
    protected void shareToWeiXin() {
        if (mChannelDetail == null) {
            ToastUtil.showShort(this, "无法获取频道信息!");
            return;
        }

        Intent iShare = new Intent(this, ShareMaskPage.class);
        iShare.putExtra("key_channel_id",
                String.valueOf(mChannelDetail.getChannelId()));
        iShare.putExtra("key_resource_id",
                mChannelDetail.getCurResourceId());
        int quality = ApplicationManager.getInstance().getImageQuality();

        // The image URL is requested at the cover view's current size and the app's image quality
        // setting, then mapped to the local path where that image is cached.
        if (mChannelCover != null) {
            int width = mChannelCover.getWidth();
            int height = mChannelCover.getHeight();
            String url = ImageUtil.getImageUrl(mChannelDetail.getImageUrl(),
                    quality, width, height);
            String path = SavePathManager.changeURLToPath(url);

            iShare.putExtra("key_image_path", path);
        } else {
            // Without a cover view the share screen receives an empty image path.
            iShare.putExtra("key_image_path", "");
        }

        iShare.putExtra("key_text", mChannelDetail.getName());

        startActivity(iShare);
    }
}
