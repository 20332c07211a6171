/*
 * Short video variant of the channel detail page: shows the video name, description and cover, and
 * builds its tabs once the detail arrives. Non-gif items get a play online tab followed by a
 * download tab, while gif items get the download tab alone. Subscribe and play clicks go to the
 * base class helpers; header clicks go to the base onClick.
 */
package com.rallezo.pocketplayer.channel.page;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.channel.page.tabs.ChannelDetailShortVideoDownloadTab;
import com.rallezo.pocketplayer.channel.page.tabs.ChannelDetailShortVideoPlayOnlineTab;
import com.rallezo.pocketplayer.common.base.BaseTabsPagerAdapter;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;

public class ChannelDetailsShortVideoPage extends ChannelDetailsBasePage {
    private TextView mVideoName;
    private TextView mVideoSubTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set before super.onCreate, which inflates it.
        layoutResId = R.layout.channel_detail_page_short_video;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setOnClickListener(this);
        mTitle.setText(mChannelName);
        mVideoName = (TextView) findViewById(R.id.default_video_name);
        mVideoSubTitle = (TextView) findViewById(R.id.default_video_content);
        mChannelCover = (ImageView) findViewById(R.id.channel_cover);
        // The play button is hidden, but because mPlayBtn is still unset the base class finds it
        // and attaches the click listener, and onClick routes it to playCurVideo.
        findViewById(R.id.play_btn).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.subscript_btn:
            subChannel();
            break;
        case R.id.play_btn:
            playCurVideo();
            break;
        default:
            break;
        }
        super.onClick(v);
    }

    @Override
    protected void onGetChannelDetailFinish() {
        if (mChannelDetail == null) {
            showToast("无法获取视频信息!");
        } else {
            mVideoName.setText(mChannelDetail.getName());
            mVideoSubTitle.setText(mChannelDetail.getDetailDescription());
            ImageUtil.setImageView(this, mChannelCover,
                    mChannelDetail.getImageUrl());

            // Tab order depends on the type: for "gif" only the download tab is added, otherwise
            // play online comes first and download second.
            if (!"gif".equals(mChannelDetail.getType())) {
                ChannelDetailShortVideoPlayOnlineTab mPlayOnlineTab = ChannelDetailShortVideoPlayOnlineTab
                        .newInstance(
                                R.layout.channel_detail_page_short_video_tab,
                                mChannelDetail);
                fragments.add(mPlayOnlineTab);
            }

            ChannelDetailShortVideoDownloadTab mDownloadTab = ChannelDetailShortVideoDownloadTab
                    .newInstance(
                            R.layout.channel_detail_page_short_video_tab,
                            mChannelDetail);
            fragments.add(mDownloadTab);
            fragmentManager = getSupportFragmentManager();
            adapter = new BaseTabsPagerAdapter(fragmentManager, fragments);
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(adapter);
            indicator = (TabPageIndicator) findViewById(R.id.indicator);
            indicator.setViewPager(pager);
        }
    }
}
