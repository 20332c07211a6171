/*
 * Movie variant of the channel detail page: shows score, director, cast, year, genre and region,
 * and offers play and download for the first resource in the detail. Play and download stay hidden
 * until the fetched detail carries a current video id, type and resource id; otherwise the
 * subscribe box and subtitle show instead. The description appears as a single tab built once the
 * detail arrives. The download box reflects the local download database and is rechecked on every
 * resume.
 */
package com.rallezo.pocketplayer.channel.page;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.channel.page.tabs.DescriptionTab;
import com.rallezo.pocketplayer.common.base.BaseTabsPagerAdapter;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.download.data.VideoResource;
import com.rallezo.pocketplayer.download.utils.DownloadUtil;
import com.rallezo.pocketplayer.player.PlayerHelper;
import com.rallezo.pocketplayer.statistics.StatisticsYoumentEvent;

import java.util.List;

public class ChannelDetailsMoviePage extends ChannelDetailsBasePage {
    private Button mPlayOnlineBtn;
    private CheckBox mDownloadBtn;
    /**
     * Mirrors the download box state as last set by setDownloadBtnStatus.
     */
    private boolean isDownloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set before super.onCreate, which inflates it.
        layoutResId = R.layout.channel_detail_page_movie;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(mChannelName);
        mScore = (TextView) findViewById(R.id.movie_score);
        mDirector = (TextView) findViewById(R.id.movie_director);
        mStarring = (TextView) findViewById(R.id.movie_starring);
        mYear = (TextView) findViewById(R.id.movie_year);
        mType = (TextView) findViewById(R.id.movie_type);
        mRegion = (TextView) findViewById(R.id.movie_region);
        mOtherText = (TextView) findViewById(R.id.other_text);
        mChannelCover = (ImageView) findViewById(R.id.channel_cover);
        // Play and download start hidden; onGetChannelDetailFinish shows them only when the detail
        // has a current video.
        mPlayOnlineBtn = (Button) findViewById(R.id.play_online);
        mPlayOnlineBtn.setOnClickListener(this);
        mPlayOnlineBtn.setVisibility(View.GONE);
        mDownloadBtn = (CheckBox) findViewById(R.id.download);
        mDownloadBtn.setOnClickListener(this);
        mDownloadBtn.setVisibility(View.GONE);
        // Because this is assigned here, the base class skips its own lookup and listener for this
        // button, so the listener is attached here.
        mSubscriptBtn = (CheckBox) findViewById(R.id.subscript_btn);
        mSubscriptBtn.setOnClickListener(this);
        mSubscriptBtn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.play_online:
            // Clicks before the detail loads return early, skipping super.onClick, which only
            // handles the header buttons anyway.
            if (mChannelDetail != null) {
                StatisticsYoumentEvent.onEvent(this, "click_paly");
                StatisticsYoumentEvent.onEvent(ChannelDetailsMoviePage.this,
                        "movie__channel_detail_play_count");
                List<VideoResource> resources = mChannelDetail
                        .getResourceList();
                if (resources == null || resources.size() == 0) {
                    showToast("无法获取视频信息!");
                    return;
                } else {
                    // Only the first resource in the list is played; an empty list or a null first
                    // entry shows an error toast.
                    VideoResource video = resources.get(0);
                    if (video != null) {
                        PlayerHelper.openPlayerOnline(this, video,
                                mChannelDetail.getChannelAttribute());
                    } else
                        showToast("无法获取视频信息!");
                }
            } else
                return;
            break;
        case R.id.download:
            if (mChannelDetail != null) {
                StatisticsYoumentEvent
                        .onEvent(ChannelDetailsMoviePage.this,
                                "movie__channel_detail_download_count");
                List<VideoResource> resources = mChannelDetail
                        .getResourceList();
                if (resources == null || resources.size() == 0) {
                    showToast("无法获取视频信息!");
                    return;
                } else {
                    VideoResource video = resources.get(0);
                    if (video != null) {
                        DownloadUtil.download(getApplication(), video);
                        // The box is checked as soon as the download is started; later calls to
                        // setDownloadBtnStatus reset it from the database.
                        mDownloadBtn.setChecked(true);
                    } else
                        showToast("无法获取视频信息!");
                }
            } else
                return;

            break;
        case R.id.subscript_btn:
            subChannel();
            break;
        default:
            break;
        }
        // Passes every click on to the base so the back and share buttons keep working.
        super.onClick(v);
    }

    @Override
    protected void onGetChannelDetailFinish() {
        if (mChannelDetail == null) {
            showToast("无法获取视频信息!");
        } else {
            // The score is shown with a unit suffix, e.g. a score of 8.5 reads "8.5" followed by
            // the suffix character.
            mScore.setText(String.valueOf(new StringBuilder()
                    .append(mChannelDetail.getDetaildoubanScore()).append("分")));
            mDirector.setText(mChannelDetail.getDetailDirecter());
            mStarring.setText(mChannelDetail.getDetailLeadingRole());
            mYear.setText(mChannelDetail.getDetailReleaseDate());
            mType.setText(mChannelDetail.getDetailMovieCategory());
            mRegion.setText(mChannelDetail.getDetailDistrict());

            // All three current-video fields must be non-empty to show play and download; if any
            // is missing, the subscribe box and the subtitle text appear instead.
            if (!TextUtils.isEmpty(mChannelDetail.getCurVideoId())
                    && !TextUtils.isEmpty(mChannelDetail.getCurVideoType())
                    && !TextUtils.isEmpty(mChannelDetail.getCurResourceId())) {
                mDownloadBtn.setVisibility(View.VISIBLE);
                mPlayOnlineBtn.setVisibility(View.VISIBLE);
            } else {
                mSubscriptBtn.setVisibility(View.VISIBLE);
                mOtherText.setText(mChannelDetail.getSubtitle());
            }

            ImageUtil.setImageView(this, mChannelCover,
                    mChannelDetail.getImageUrl());

            // The pager and indicator are created here rather than in initView because the tab
            // needs the fetched description.
            DescriptionTab mDescriptionTab = DescriptionTab.newInstance(
                    R.layout.channel_detail_page_tv_description_tab,
                    mChannelDetail.getDetailDescription(), mCategoryType);
            fragments.add(mDescriptionTab);
            fragmentManager = getSupportFragmentManager();
            adapter = new BaseTabsPagerAdapter(fragmentManager, fragments);
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(adapter);
            indicator = (TabPageIndicator) findViewById(R.id.indicator);
            indicator.setViewPager(pager);

            setDownloadBtnStatus();
        }
    }

    /**
     * Rechecks the download state on return to the page; before the detail has loaded the method
     * finds no resources and leaves the box alone.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setDownloadBtnStatus();
    }

    /**
     * Looks up the first resource's id in the download database and checks the box when a row
     * exists whose status is complete or downloading; any other status or no row unchecks it, and
     * an empty id leaves the box unchanged.
     */
    private void setDownloadBtnStatus() {
        if (mChannelDetail != null && mChannelDetail.getResourceList() != null
                && mChannelDetail.getResourceList().size() >= 1) {
            VideoResource resource = mChannelDetail.getResourceList().get(0);

            if (resource != null && mDownloadBtn != null) {
                DbHelper<VideoResource, String> db = new DbHelper<VideoResource, String>();
                String videoId = resource.getResourceId();

                if (!TextUtils.isEmpty(videoId)) {
                    VideoResource downloadedVideo = db.query(
                            VideoResource.class, videoId);
                    if (downloadedVideo != null
                            && (downloadedVideo.getDownloadStatus() == VideoResource.DownloadStatus.DOWNLOAD_COMPLATE || downloadedVideo
                                    .getDownloadStatus() == VideoResource.DownloadStatus.DOWNLOADING)) {
                        mDownloadBtn.setChecked(true);
                        isDownloaded = true;
                    } else {
                        mDownloadBtn.setChecked(false);
                        isDownloaded = false;
                    }
                }
            }
        }
    }
}
