/*
 * Shows the details of one channel. It reads the channel id, resource id, download flag and source
 * from the launching intent, requests the channel through ChannelDetailAction, and once the
 * listener reports back through mHandler it fills in the title, cover, subscribe state and tab
 * fragments. A top Player plays the chosen video, and its events drive the screen orientation, the
 * full-screen window flag and the title bar, while the video list tab is told which video is
 * playing. The footer switches between the normal actions (subscribe, share, download) and a
 * download mode with select-all, start and cancel buttons.
 */
package com.rallezo.pocketplayer.pages.channel;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.chanage.ChannelDetailAction;
import com.rallezo.pocketplayer.actions.chanage.ChannelDetailAction.IChannelDetailListener;
import com.rallezo.pocketplayer.actions.chanage.SubChannelActionAction;
import com.rallezo.pocketplayer.actions.chanage.SubChannelActionAction.ISubChannelListener;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseTabFragment;
import com.rallezo.pocketplayer.common.base.BaseTabsPage;
import com.rallezo.pocketplayer.common.base.BaseTabsPagerAdapter;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.util.Tools;
import com.rallezo.pocketplayer.common.widget.player.Player;
import com.rallezo.pocketplayer.common.widget.player.PlayerEventListener;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel.SubChannelStatus;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoClass;
import com.rallezo.pocketplayer.helper.ShareHelper;
import com.rallezo.pocketplayer.pages.channel.tabs.ChannelVideoListTab;
import com.rallezo.pocketplayer.pages.channel.tabs.DescriptionTab;
import com.rallezo.pocketplayer.pages.channel.tabs.RelationVideoTap;
import com.rallezo.pocketplayer.pages.channel.tabs.channeltabsadapter.TabChannelDetailBaseAdapter;
import com.rallezo.pocketplayer.pages.channel.tabs.channeltabsadapter.TabChannelDetailBaseAdapter.Model;
import com.rallezo.pocketplayer.pages.channel.utils.TabChannelUtil;
import com.rallezo.pocketplayer.utils.DownloadUtil;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelDetailsPage extends BaseTabsPage implements View.OnClickListener, PlayerEventListener {
    /** 频道ID */
    public static final String CHANNEL_ID_KEY = "channel_id_key";
    /** 频道的资源id */
    public static final String RESOURCE_ID_KEY = "resource_id_key";

    /** 是否是需要打开下载模型 */
    public static final String IS_DOWNLOAD_MODEL_KEY = "download_model_key";

    /** 标示是从哪个模块进入的 */
    public static final String IS_FROM_KEY = "is_from";

    /**
     * Values the caller may pass under IS_FROM_KEY; getChannelData forwards whatever string was
     * passed as the "from" request parameter.
     */
    public static final String FROM_FEED = "feed";
    public static final String FROM_SQUARE = "square";
    public static final String FROM_SUBSCRIB = "subscrib";
    public static final String FROM_SEARCH = "search";
    public static final String FROM_DOWNLOADED = "downloaded";
    public static final String FROM_TOPIC = "topic";
    public static final String FROM_CATEGORY = "category";
    public static final String FROM_NOTIFICATION = "Notification";
    public static final String FROM_POSTER = "poster";

    /**
     * Also used as the statistics page name returned by getStatisticsYoumentPageName.
     */
    private String TAG = "ChannelDetailsPage";
    public ViewPager pager;
    protected TabPageIndicator indicator;
    protected FragmentPagerAdapter adapter;
    protected List<String> fragmentTtile = new ArrayList<String>();
    protected FragmentManager fragmentManager;

    /** 顶部播放器 */
    protected Player mPlayer;

    /** 频道ID */
    protected String mChannelId = null;
    /** 频道资源ID */
    protected String mResourceId = null;

    /**
     * Starts as ONLINE and is replaced in onCreate from IS_DOWNLOAD_MODEL_KEY; it decides which
     * footer onGetChannelDetailFinish shows and which mode the video list tab is created in.
     */
    protected TabChannelDetailBaseAdapter.Model mModel = Model.ONLINE;
    /**
     * Stays null until the detail request succeeds; onClick uses it as the gate for every button
     * except the back button.
     */
    protected FeedChannel mChannel = null;
    /**
     * Video returned with the channel, if any; when set it is played right after loading and takes
     * priority over the channel's first video on the play button.
     */
    protected FeedVideo mVideo = null;

    /**
     * Tab pages in display order, rebuilt by initTabs and handed to the pager adapter.
     */
    protected List<BaseTabFragment> fragments = new ArrayList<BaseTabFragment>();
    private TextView mTitle;

    // 播放器封面部分
    /** 封面图 */
    protected ImageView mChannelCover;
    /** 封面播放按钮 */
    protected View mPlayBtn;
    /**
     * Overlay holding the cover play button; it is hidden while a video plays and shown again when
     * the player is hidden or leaves full screen on back.
     */
    protected View mChannelCoverPlayBtnLayer;

    private View mTitleBar;

    //header
    protected ImageButton mLeftImageBtn;
    protected ImageButton mRightImageBtn;
    /**
     * Created only when the channel has a limit of zero or more; until then a click on the right
     * button does nothing.
     */
    private PopupWindow mAlertPopupWindow;

    //底部footer
    private View mFooterLayer;
    private CheckBox mSubscribeBox;
    private View mShareBtn;
    private View mDownloadBtn;

    /**
     * Download-mode footer; it is always shown in place of mFooterLayer, never together with it.
     */
    private View mFooterDownloadOprationLayer;
    private Button mSelectedAllBtn;
    private Button mStartDownloadBtn;
    private Button mCancelBtn;

    private ChannelVideoListTab mChannelVideoListTab;
    private DescriptionTab mDescriptionTab;
    private RelationVideoTap mRelationVideoTab;

    protected String mFrom;

    /**
     * Callbacks for the channel detail request: a progress dialog is shown on start and hidden
     * once the result has been handled.
     */
    protected ChannelDetailAction.IChannelDetailListener mChannelDetaillistener = new IChannelDetailListener() {

        @Override
        public void onStart() {
            showCustomProgressDialog(ChannelDetailsPage.this);
        }

        @Override
        public void onFinish(final FeedChannel pChannel, FeedVideo pVideo) {
            // A null channel counts as a failure and only shows the error toast.
            if (pChannel != null) {
                mChannel = pChannel;
                mVideo = pVideo;

                // 删除线上频道已经订阅的id
                TabChannelUtil.delSubedChannelNews(String.valueOf(mChannel.getChannelId()));

                // The UI update and dialog removal go through mHandler so they run on the
                // handler's thread in that order.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        onGetChannelDetailFinish();
                        hiddenCustomProgressDialog(ChannelDetailsPage.this);
                    }
                });
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(R.string.channeldetail_get_detail_error);
                        hiddenCustomProgressDialog(ChannelDetailsPage.this);
                    }
                });
            }
        }

        @Override
        public void onFail(int msgStringId, String errCode, String getmErrorMsg, String getmModule, String getmMethod) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(R.string.channeldetail_get_detail_error);
                }
            });
            // Called directly, not through mHandler, so the dialog may be hidden before the toast
            // appears.
            hiddenCustomProgressDialog(ChannelDetailsPage.this);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Portrait shows the status bar and shrinks a full-screen player; any other orientation
        // hides the status bar and enlarges a small player, so the player always follows the
        // device rotation.
        if (newConfig.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // 显示status bar
            showStatusBar();
            if (mPlayer.isFullScreen()) {
                mPlayer.miniPlayerByOrientationDetector();
            }

        } else {
            // 隐藏status bar
            hideStatusBar();
            if (!mPlayer.isFullScreen()) {
                mPlayer.fullScreenByOrientationDetector();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_detail_page);
        Intent intent = this.getIntent();

        // Both ids come as string extras; a missing extra gives null.
        this.mChannelId = intent.getStringExtra(CHANNEL_ID_KEY);
        this.mResourceId = intent.getStringExtra(RESOURCE_ID_KEY);

        boolean isDownloadModel = intent.getBooleanExtra(IS_DOWNLOAD_MODEL_KEY, false);
        // A missing flag defaults to false, so the page opens in ONLINE mode.
        this.mModel = isDownloadModel ? Model.DOWNLOAD : Model.ONLINE;

        this.mFrom = intent.getStringExtra(IS_FROM_KEY);

        // An empty or "0" channel id cannot be requested, so the page closes at once; super.finish
        // is used because this class's finish calls mPlayer.exit and mPlayer is only set in
        // initViews, which has not run in this case.
        if (!TextUtils.isEmpty(mChannelId) && !"0".equals(mChannelId)) {
            initViews();
            getChannelData();
        } else {
            ToastUtil.showShort(getApplicationContext(), R.string.channeldetail_get_detail_error);
            super.finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        hiddenCustomProgressDialog(this);
    }

    /**
     * Looks up the views and sets click listeners; it runs before any data arrives, so the right
     * image button gets its image here but its listener only in initRightBtnAndPopupWindow.
     */
    private void initViews() {
        mTitleBar = findViewById(R.id.title_bar);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setOnClickListener(this);
        mChannelCover = (ImageView) findViewById(R.id.channel_cover);
        mChannelCoverPlayBtnLayer = findViewById(R.id.channel_cover_play_btn_layer);
        mPlayBtn = findViewById(R.id.channel_top_play_btn);
        mPlayBtn.setOnClickListener(this);

        this.mPlayer = (Player) findViewById(R.id.topPlayer);
        // The player reports back to this page through the PlayerEventListener methods below.
        this.mPlayer.setActivity(this, false);
        mPlayer.setPlayerEventListener(this);

        View leftBtn = findViewById(R.id.left_btn);
        View rightBtn = findViewById(R.id.right_btn);
        // The text buttons of the shared title bar are hidden in favour of the image buttons; the
        // null checks allow a layout without them.
        if (leftBtn != null) {
            leftBtn.setVisibility(View.INVISIBLE);
        }
        if (rightBtn != null) {
            rightBtn.setVisibility(View.INVISIBLE);
        }
        mLeftImageBtn = (ImageButton)findViewById(R.id.left_image_btn);
        if (mLeftImageBtn != null) {
            mLeftImageBtn.setVisibility(View.VISIBLE);
            mLeftImageBtn.setOnClickListener(this);
        }
        mRightImageBtn = (ImageButton)findViewById(R.id.right_image_btn);
        mRightImageBtn.setImageResource(R.drawable.channel_detail_right_btn_sec);

        mFooterLayer = findViewById(R.id.page_footer_layer);
        mSubscribeBox = (CheckBox) findViewById(R.id.subscrib_btn);
        mSubscribeBox.setOnClickListener(this);
        mShareBtn = findViewById(R.id.share_btn);
        mShareBtn.setOnClickListener(this);
        mDownloadBtn = findViewById(R.id.download_btn);
        mDownloadBtn.setOnClickListener(this);

        mFooterDownloadOprationLayer = findViewById(R.id.download_opration_layer);
        mSelectedAllBtn = (Button) findViewById(R.id.select_all_btn);
        mSelectedAllBtn.setOnClickListener(this);
        mStartDownloadBtn = (Button) findViewById(R.id.start_download_btn);
        mStartDownloadBtn.setOnClickListener(this);
        mCancelBtn = (Button) findViewById(R.id.download_cancel_btn);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Before the channel has loaded only the back button reacts; every other id falls through
        // without effect.
        if (this.mChannel != null || id == R.id.left_image_btn) {
            switch (id) {
                case R.id.title:
                    // A title tap scrolls the video grid back to its first item.
                    if (mChannelVideoListTab != null && mChannelVideoListTab.mGridView != null) {
                        mChannelVideoListTab.mGridView.setSelection(0);
                    }
                    break;
                case R.id.channel_top_play_btn: // 播放按钮点击
                    // The video delivered with the channel wins; otherwise the channel's first
                    // video is played, and nothing happens if there is none.
                    if (mVideo != null) {
                        palyVideo(mVideo);
                    } else {
                        FeedVideo video = this.mChannel.getFirstVideo();
                        if (video != null) {
                            palyVideo(video);
                        }
                    }
                    break;

                case R.id.subscrib_btn: // 订阅按钮
                    subChannel();
                    break;

                case R.id.share_btn: // 分享按钮
                    ShareHelper.openSharePage(this, this.mChannel, null);
                    break;

                case R.id.download_btn: // 下载按钮
                    // Movies have no video list tab, so their first video is downloaded directly
                    // with the channel attached; other classes switch the list into selection mode
                    // and swap in the download footer instead.
                    if (this.mChannel != null && this.mChannel.getVideoClassEmun() != null
                            && this.mChannel.getVideoClassEmun() == VideoClass.MOVIE) {
                        FeedVideo videoMovie = this.mChannel.getFirstVideo();
                        if (videoMovie != null) {
                            videoMovie.setChannel(this.mChannel);
                            DownloadUtil.download(this, videoMovie);
                        }
                    } else {
                        if (mChannelVideoListTab != null && mChannelVideoListTab.mAdapter != null) {
                            mChannelVideoListTab.mAdapter.switchModel(Model.DOWNLOAD);
                            mFooterLayer.setVisibility(View.GONE);
                            mFooterDownloadOprationLayer.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case R.id.select_all_btn: // 全选 取消全选
                    if (mChannelVideoListTab != null && mChannelVideoListTab.mAdapter != null && mSelectedAllBtn != null) {
                        String mSelectedAllBtnText = mSelectedAllBtn.getText().toString();
                        // The button's current text holds the toggle state: showing the select-all
                        // string means nothing is selected yet. The start button is enabled only
                        // if selecting all actually picked at least one video.
                        if (getString(R.string.common_select_all).equals(mSelectedAllBtnText)) { // 全选
                            mSelectedAllBtn.setText(getString(R.string.common_cancel_select_all));
                            mChannelVideoListTab.mAdapter.seleteAll(true);
                            if (!mChannelVideoListTab.mAdapter.getSeleted().isEmpty()) {
                                mStartDownloadBtn.setEnabled(true);
                            }
                        } else { // 取消全选
                            mSelectedAllBtn.setText(getString(R.string.common_select_all));
                            mChannelVideoListTab.mAdapter.seleteAll(false);
                            mStartDownloadBtn.setEnabled(false);
                        }

                    }
                    break;

                case R.id.start_download_btn: // 开始下载
                    if (mChannelVideoListTab != null && mChannelVideoListTab.mAdapter != null) {
                        List<FeedVideo> videos = mChannelVideoListTab.mAdapter.getSeleted();
                        // The adapter's selection is handed to DownloadUtil as a list, then
                        // download mode is left in every case, even with nothing selected.
                        DownloadUtil.download(this, videos);
                    }
                    // 更新UI 退出下载模式
                    hideDownloadFooter();
                    break;

                case R.id.download_cancel_btn: // 取消下载模式
                    hideDownloadFooter();
                    break;

                case R.id.left_image_btn:
                    finish();
                    break;

                case R.id.right_image_btn:
                    // Fades the button out and back in while the limit explanation drops down 3 dp
                    // below it.
                    if (mAlertPopupWindow != null) {
                        hidenLockerView();
                        mAlertPopupWindow.showAsDropDown(v, 0, Tools.dip2px(this, 3.0F));
                    }
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a visible player is resumed, so a hidden player stays stopped when the page
        // returns.
        if (mPlayer.isShown()) {
            this.mPlayer.resume();
        }
        // Refreshes application info each time the page comes to the front.
        HHApplication.getApkInfo(ChannelDetailsPage.this);
    }

    /**
     * Sends the channel id under CHANNEL_ID_KEY, the resource id under "resourceId" (possibly
     * null) and, when known, the source under "from"; the answer arrives in
     * mChannelDetaillistener.
     */
    protected synchronized void getChannelData() {
        if (!TextUtils.isEmpty(mChannelId)) {
            Map<String, Object> params = new HashMap<String, Object>(1);
            params.put(CHANNEL_ID_KEY, mChannelId);
            params.put("resourceId", mResourceId);
            if (!TextUtils.isEmpty(mFrom)) {
                params.put("from", mFrom);
            }
            ActionController.post(this, ChannelDetailAction.class, params, mChannelDetaillistener, true);
        }
    }

    @Override
    public void finish() {
        // Stops the player before closing so playback does not go on after the page is gone.
        this.mPlayer.exit(false);
        super.finish();
    }

    /**
     * Runs through mHandler after a successful load; it sets up the popup, the footer for the
     * current mode, the play button, title, tabs, cover, subscribe box and finally autoplays
     * mVideo.
     */
    private void onGetChannelDetailFinish() {
        initRightBtnAndPopupWindow();
        if (this.mModel == Model.DOWNLOAD) {
            mFooterLayer.setVisibility(View.GONE);
            mFooterDownloadOprationLayer.setVisibility(View.VISIBLE);
        } else {
            mFooterLayer.setVisibility(View.VISIBLE);
            mFooterDownloadOprationLayer.setVisibility(View.GONE);
        }
        if (this.mChannel != null) {
            // The play button is revealed only when there is something to play; setFirstViedo can
            // reveal it later.
            if (mChannel.getFirstVideo() != null) {
                mPlayBtn.setVisibility(View.VISIBLE);
            }
            if (mTitle != null) {
                mTitle.setText(this.mChannel.getChannelName());
            }

            initTabs();

            ImageUtil.setImageViewNoDefaultImage(this, mChannelCover, this.mChannel.getResourceImageUrl(), ImageSize.Size360_180.WIDTH, ImageSize.Size360_180.HEIGTH);

            if (mSubscribeBox != null) {
                // Only the SUBED status checks the box; any other status leaves it unchecked.
                if (this.mChannel.getSubsribedStatusEnum() == SubChannelStatus.SUBED) {
                    mSubscribeBox.setChecked(true);
                } else {
                    mSubscribeBox.setChecked(false);
                }
            }
            if (mVideo != null) {
                palyVideo(mVideo);
            }

        } else {
            showToast("无法获取视频信息!");
        }
    }

    /**
     * Builds the tab list from the channel's video class: a movie gets description and related
     * tabs (2), TV gets the video list, description and related tabs (3), and any other class gets
     * the video list and description (2). The list is cleared first so a second call does not add
     * tabs twice.
     */
    private void initTabs() {
        fragments.clear();
        this.pager = (ViewPager) findViewById(R.id.pager);
        if (this.mChannel.getVideoClassEmun() != VideoClass.MOVIE) {
            mChannelVideoListTab = ChannelVideoListTab.newInstance(mChannel, this, mModel);
            fragments.add(mChannelVideoListTab);
        }
        mDescriptionTab = DescriptionTab.newInstance(mChannel, this);
        fragments.add(mDescriptionTab);

        // The related-videos tab is added only for movies and TV.
        if (this.mChannel.getVideoClassEmun() == VideoClass.MOVIE || this.mChannel.getVideoClassEmun() == VideoClass.TV) {
            mRelationVideoTab = RelationVideoTap.newInstance(mChannel, this);
            fragments.add(mRelationVideoTab);
        }
        this.fragmentManager = getSupportFragmentManager();
        adapter = new BaseTabsPagerAdapter(fragmentManager, fragments);

        pager.setAdapter(adapter);

        this.indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The indicator reads its tabs from the pager, so the adapter must be set before this
        // call.
        indicator.setViewPager(this.pager);
    }

    /**
     * 频道还没有视频时, 补上一个视频并显示播放按钮.
     * @param video 要补上的视频
     */
    public void setFirstViedo(FeedVideo video) {
        // Does nothing unless the channel is loaded and still has no first video, so an existing
        // first video is never replaced.
        if (video != null && mChannel != null && mChannel.getFirstVideo() == null) {
            List<FeedVideo> videos = mChannel.getVideos();
            // A channel with no list yet gets a new empty one attached before the video is added.
            if (videos == null) {
                videos = new ArrayList<FeedVideo>();
                mChannel.setVideos(videos);
            }
            mPlayBtn.setVisibility(View.VISIBLE);
            videos.add(video);
        }
    }

    /**
     * Lets other code turn the start-download button on or off, for example as the selection
     * changes.
     */
    public void enableDownloadStartBtn(boolean enable) {
        mStartDownloadBtn.setEnabled(enable);
    }

    /** 订阅频道 */
    protected void subChannel() {
        // Sends the current status, not the desired one, under "channel_status_key", together with
        // the channel id and "channelDetail" as the source.
        if (this.mChannel != null) {
            Map<String, Object> params = new HashMap<String, Object>(2);
            params.put("channel_id_key", String.valueOf(this.mChannel.getChannelId()));
            params.put("from", "channelDetail");
            final SubChannelStatus subStatus = this.mChannel.getSubsribedStatusEnum();
            params.put("channel_status_key", subStatus);
            final Intent intent = new Intent("com.rallezo.pocketplayer.intent.SubTabNewsReceiverIntent");
            intent.putExtra("SubedChannelIdKey", String.valueOf(this.mChannel.getChannelId()));
            // The tip and the broadcast are issued at once, before the server answers: a SUBED
            // channel shows the unsubscribe tip, and the broadcast carries 1 when the channel was
            // NOSUB and 0 otherwise.
            ToastUtil.showShort(this, subStatus == SubChannelStatus.SUBED ? R.string.sub_tip_unsub : R.string.sub_tip_sub);
            intent.putExtra("SubedChannelActionKey", (subStatus == SubChannelStatus.NOSUB) ? 1 : 0);
            sendBroadcast(intent);
            ActionController.post(this, SubChannelActionAction.class, params, new ISubChannelListener() {
                @Override
                public void onSubChannelFinish(final SubChannelStatus subStatus) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSubscribeBox != null) {
                                // The box and the channel's stored status follow the reported
                                // status, so a later click sends the new state.
                                if (subStatus == SubChannelStatus.SUBED) {
                                    mSubscribeBox.setChecked(true);
                                    mChannel.setSubcribedStatus(SubChannelStatus.SUBED.getValue());
                                } else {
                                    mSubscribeBox.setChecked(false);
                                    mChannel.setSubcribedStatus(SubChannelStatus.NOSUB.getValue());
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFail(int msgStringId, String errCode, String getmErrorMsg, String getmModule, String getmMethod) {
                    // The status did not change, so the checkbox and listeners are set back to it.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSubscribeBox != null) {
                                // Here subStatus is the captured pre-request status, so the box
                                // returns to it; the broadcast is sent again with the opposite
                                // value, e.g. a NOSUB channel first broadcast 1 and now broadcasts
                                // 0.
                                mSubscribeBox.setChecked(subStatus == SubChannelStatus.SUBED);
                            }
                            intent.putExtra("SubedChannelActionKey", (subStatus == SubChannelStatus.NOSUB) ? 0 : 1);
                            sendBroadcast(intent);
                        }
                    });
                }
            }, true);
        }
    }

    /**
     * Restores the normal footer: the select-all text is reset, the start button disabled, the
     * selection cleared and the list switched back to ONLINE mode.
     */
    private void hideDownloadFooter() {
        // 更新UI 退出下载模式
        mSelectedAllBtn.setText(getString(R.string.common_select_all));
        mStartDownloadBtn.setEnabled(false);
        if (mChannelVideoListTab != null && mChannelVideoListTab.mAdapter != null) {
            mChannelVideoListTab.mAdapter.seleteAll(false);
            mChannelVideoListTab.mAdapter.switchModel(Model.ONLINE);
        }
        mFooterLayer.setVisibility(View.VISIBLE);
        mFooterDownloadOprationLayer.setVisibility(View.GONE);
    }

    /**
     * 播放视频
     * @param video
     */
    public void palyVideo(FeedVideo video) {
        // A video without an id is ignored.
        if (video != null && !TextUtils.isEmpty(video.getId())) {
            // Links the video to the loaded channel before it is handed to the player.
            video.setChannel(mChannel);

            // 先隐藏到播放按钮
            mChannelCoverPlayBtnLayer.setVisibility(View.INVISIBLE);

            // 通知播放器播放视频列表
            if (mChannelVideoListTab != null && mChannelVideoListTab.mAdapter != null) {
                // With a list tab the player gets the tab's whole video list plus the start video,
                // and the adapter marks which item is playing; without it (movies) the video is
                // played alone with a null list.
                mChannelVideoListTab.mAdapter.setCurPlayingVideoId(video.getId());
                mPlayer.playVideos(mChannelVideoListTab.mVideos, video);
            } else {
                mPlayer.playVideos(null, video);
            }
        }
    }

    @Override
    public void onFullScreen() {
        // Forces landscape, logs the event and hides the title bar so the player fills the screen.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        StatisticsYoumentEvent.onEvent(this, "feed_player_full_screen");
        mTitleBar.setVisibility(View.GONE);
    }

    @Override
    public void onMiniPlayer() {
        // The reverse of onFullScreen: forces portrait, logs the event and shows the title bar
        // again.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StatisticsYoumentEvent.onEvent(this, "feed_player_normal_size");
        mTitleBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownload(FeedVideo mcFeedVideo) {
        // A null video from the player only shows a toast.
        if (mcFeedVideo != null) {
            DownloadUtil.download(this, mcFeedVideo);
        } else {
            ToastUtil.showShort(this, R.string.feed_player_no_video_info);
        }
    }

    @Override
    public void onPlayerShown(FeedVideo video) {
        // Adds the full-screen window flag while the player is visible; onPlayerHiden clears it.
        final android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    @Override
    public void onPlayerHiden(FeedVideo video) {
        // Restores portrait, the window flags, the title bar and the cover overlay, and clears the
        // playing mark in the list; any exception is only printed.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mTitleBar.setVisibility(View.VISIBLE);
            mChannelCoverPlayBtnLayer.setVisibility(View.VISIBLE);
            if (mChannelVideoListTab != null && mChannelVideoListTab.mAdapter != null) {
                mChannelVideoListTab.mAdapter.setCurPlayingVideoId(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepare(FeedVideo mVideo) {
        // Lets the video list tab react to the video about to play; movies have no such tab and
        // skip this.
        if (mChannelVideoListTab != null) {
            mChannelVideoListTab.willPlay(mVideo);
        }
    }

    @Override
    public void onComplete(FeedVideo video) {

    }

    @Override
    public void onError(FeedVideo mVideo) {
        // Shows the error toast through mHandler so it runs on the handler's thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                ToastUtil.showShort(ChannelDetailsPage.this, "请下载播放!");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A locked player swallows the back key. In full screen it only closes the player and
        // shows the cover overlay, keeping the page open; otherwise it stops the player and leaves
        // the page.
        if (!mPlayer.isLocked()) {
            if (mPlayer.isFullScreen()) {
                mPlayer.exit(false);
                mChannelCoverPlayBtnLayer.setVisibility(View.VISIBLE);
            } else {
                mPlayer.exit(false);
                super.onBackPressed();
            }
        }
    }

    @Override
    public String getStatisticsYoumentPageName() {
        return TAG;
    }

    /**
     * A limit of -1 or less hides the feature: the right button stays without a listener and no
     * popup exists. With a limit of 0 or more the button gets its listener and a 200 dp tall popup
     * is built.
     */
    private void initRightBtnAndPopupWindow() {
        if (mChannel != null && mChannel.getLimit() > -1){
            mRightImageBtn.setVisibility(View.VISIBLE);
            mRightImageBtn.setOnClickListener(this);

            View view = LayoutInflater.from(this).inflate(R.layout.channel_detail_popwindow, null);
            TextView mDesTextView = (TextView) view.findViewById(R.id.desText);
            mDesTextView.setText(setAlertTitleSpan("“官人我要”频道是小编每日的流鼻血力作，每日有三个视频的播放和下载的上限，之后只要免费下载个热门游戏，就能全天观看，感谢对小编继续加油的支持"));
            mAlertPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, Tools.dip2px(this, 200.0F));
            mAlertPopupWindow.setFocusable(true);
            // An empty background drawable is set so that, with outside touch enabled, a tap
            // outside the popup dismisses it.
            mAlertPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mAlertPopupWindow.setOutsideTouchable(true);

        }
    }

    private Spannable setAlertTitleSpan(String str){
        // Appends the seven-character placeholder "[smile]" and covers exactly those characters
        // with an image span; e.g. for a 10-character text the span runs from 10 to 17, so the
        // icon replaces the placeholder at the end of the text.
        SpannableStringBuilder ssb = new SpannableStringBuilder(str + "[smile]");
        Drawable drawable = getResources().getDrawable(R.drawable.player_alertview_text_end_enmoj);
        // An ImageSpan needs bounds on its drawable; the intrinsic size draws the icon at its
        // natural size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        ssb.setSpan(span, str.length(), str.length() + "[smile]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    private void hidenLockerView(){
        // Starts the disappear animation on the right button and, 300 ms later, the appear
        // animation, so the button briefly fades while the popup opens; fill is enabled so each
        // animation keeps its end state.
        Animation animationStart = AnimationUtils.loadAnimation(ChannelDetailsPage.this, R.anim.channel_feed_footer_like_plus_disappear);
        animationStart.setFillEnabled(true);
        mRightImageBtn.startAnimation(animationStart);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Animation animationEnd = AnimationUtils.loadAnimation(ChannelDetailsPage.this, R.anim.channel_feed_footer_like_plus_appear);
                animationEnd.setFillEnabled(true);
                mRightImageBtn.startAnimation(animationEnd);
            }
        }, 300);
    }
}
