/*
 * Shows a movie-style channel detail page with its action button row hidden.
 * onGetChannelDetailFinish fills the header from the loaded ChannelDetail and builds a pager
 * holding only a description tab. onClick handles play-online, download and subscribe ids: play
 * opens the online player after checking that the detail and its resource list exist, and download
 * only shows a coming-soon toast.
 */
package com.rallezo.pocketplayer.channel.page;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.channel.page.tabs.DescriptionTab;
import com.rallezo.pocketplayer.common.base.BaseTabsPagerAdapter;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.download.data.VideoResource;
import com.rallezo.pocketplayer.player.PlayerHelper;
import com.rallezo.pocketplayer.statistics.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.List;

public class ChannelPreordainPage extends ChannelDetailsBasePage {

	private Button mPlayOnlineBtn;
	private CheckBox mDownloadBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reuses the movie detail layout; the id must be set before super.onCreate so the base
		// creation logic sees it.
		layoutResId = R.layout.channel_detail_page_movie;
		super.onCreate(savedInstanceState);
	}
	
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
		mPlayOnlineBtn = (Button) findViewById(R.id.play_online);
		mPlayOnlineBtn.setOnClickListener(this);
		mDownloadBtn = (CheckBox) findViewById(R.id.download);
		mDownloadBtn.setOnClickListener(this);
		
		// Hides the action row; the listeners attached above stay registered but the row is not
		// shown.
		findViewById(R.id.btn_layout).setVisibility(View.GONE);
	}	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_online:
			if(mChannelDetail == null) {
				showToast("无法获取视频信息!");
				return;
			}
			// Both statistics events are recorded before the resource check, so a press counts
			// even when playback does not start.
			StatisticsYoumentEvent.onEvent(this, "click_paly");
			StatisticsYoumentEvent.onEvent(this, "movie__channel_detail_play_count");
			List<VideoResource> resources = mChannelDetail.getResourceList();
			// A null or empty resource list stops here with the same error toast, before the
			// player is opened.
			if(resources == null || resources.size() == 0) {
				showToast("无法获取视频信息!");
				return;
			}
			VideoResource video = resources.get(0);
			if(video == null) showToast("无法获取视频信息!");
			// The player is opened with the application context and the whole detail object.
			PlayerHelper.openPlayerOnline(getApplicationContext(), mChannelDetail);
			break;
		case R.id.download:
			// Download only shows a short coming-soon toast ("敬请期待！").
			ToastUtil.showShort(this, "敬请期待！");
			break;
		case R.id.subscript_btn:
			subChannel();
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
			mScore.setText(mChannelDetail.getDetaildoubanScore() + "分");
			mDirector.setText(mChannelDetail.getDetailDirecter());
			mStarring.setText(mChannelDetail.getDetailLeadingRole());
			mYear.setText(mChannelDetail.getDetailReleaseDate());
			mType.setText(mChannelDetail.getDetailMovieCategory());
			// The region view shows the language field here, not the district used on the other
			// detail pages.
			mRegion.setText(mChannelDetail.getDetailLanguage());
			mOtherText.setText(mChannelDetail.getSubtitle());				
			ImageUtil.setImageView(this, mChannelCover, mChannelDetail.getImageUrl());
			
			DescriptionTab mDescriptionTab = DescriptionTab.newInstance(R.layout.channel_detail_page_tv_description_tab, mChannelDetail.getDetailDescription(), mCategoryType);
			fragments.add(mDescriptionTab);
			fragmentManager = getSupportFragmentManager();
			adapter = new BaseTabsPagerAdapter(fragmentManager, fragments);
			pager = (ViewPager) findViewById(R.id.pager);
			pager.setAdapter(adapter);
			indicator = (TabPageIndicator) findViewById(R.id.indicator);
			// Bound after the adapter is set, since TabPageIndicator reads the pager's adapter to
			// draw its single tab.
			indicator.setViewPager(pager);
		}		
	}	
}
