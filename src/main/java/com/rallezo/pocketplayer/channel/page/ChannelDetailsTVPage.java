/*
 * Shows a TV-series detail screen: onCreate picks the layout, initView binds the header views, and
 * onGetChannelDetailFinish fills them from the loaded ChannelDetail and builds a tabbed pager, so
 * initView must run before it. Inherited fields such as mChannelDetail, fragments and pager carry
 * state between these steps, and the detail survives instance-state save and restore.
 */
package com.rallezo.pocketplayer.channel.page;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.channel.data.ChannelDetail;
import com.rallezo.pocketplayer.channel.page.tabs.DescriptionTab;
import com.rallezo.pocketplayer.channel.page.tabs.TVPlayDownloadTab;
import com.rallezo.pocketplayer.channel.page.tabs.TVPlayOnlineTab;
import com.rallezo.pocketplayer.common.base.BaseTabsPagerAdapter;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;

public class ChannelDetailsTVPage extends ChannelDetailsBasePage {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout id is assigned before super.onCreate so it already holds this page's layout
		// when the base creation logic runs.
		layoutResId = R.layout.channel_detail_page_tv;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under "channelDetail"; onRestoreInstanceState reads the same key, so the two
		// strings must stay equal.
		outState.putSerializable("channelDetail", mChannelDetail);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mChannelDetail = (ChannelDetail) savedInstanceState.getSerializable("channelDetail");
	}
	
	protected void initView() {
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setOnClickListener(this);
		mTitle.setText(mChannelName);
		
		mScore = (TextView) findViewById(R.id.movie_score);
		mDirector = (TextView) findViewById(R.id.movie_director);
		mStarring = (TextView) findViewById(R.id.movie_starring);
		mYear = (TextView) findViewById(R.id.movie_year);
		mType = (TextView) findViewById(R.id.movie_type);
		mRegion = (TextView) findViewById(R.id.movie_region);		
		mOtherText = (TextView) findViewById(R.id.other_text);		
		mChannelCover = (ImageView) findViewById(R.id.channel_cover);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.subscript_btn:
			subChannel();
			break;

		default:
			break;
		}
		// Runs for every click, including subscribe clicks already handled above, so base-class
		// handling always follows.
		super.onClick(v);
	}

	@Override
	protected void onGetChannelDetailFinish() {
		if (mChannelDetail == null) {
			showToast("无法获取视频信息!");
		} else {		
			
			// Cleared first so a repeated call rebuilds the tabs instead of appending duplicates.
			fragments.clear();
			pager = (ViewPager) findViewById(R.id.pager);
			
			mScore.setText(mChannelDetail.getDetaildoubanScore() + "分");
			mDirector.setText(mChannelDetail.getDetailDirecter());
			mStarring.setText(mChannelDetail.getDetailLeadingRole());
			mYear.setText(mChannelDetail.getDetailReleaseDate());
			mType.setText(mChannelDetail.getDetailMovieCategory());
			mRegion.setText(mChannelDetail.getDetailDistrict());
			mOtherText.setText(mChannelDetail.getSubtitle());
			ImageUtil.setImageView(this, mChannelCover, mChannelDetail.getImageUrl());
			
			// Online and download tabs are added only when the current video id, type and resource
			// id are all non-empty; only then is the subtitle set above replaced by the update
			// count, otherwise the pager holds just the description tab.
			if (!TextUtils.isEmpty(mChannelDetail.getCurVideoId()) && !TextUtils.isEmpty(mChannelDetail.getCurVideoType()) && !TextUtils.isEmpty(mChannelDetail.getCurResourceId())) {						
				String tvNum = mChannelDetail.getTvNumber();
				// A digits-only count is wrapped as an episode label, e.g. "12" becomes "第12集";
				// other non-null values pass through unchanged.
				mOtherText.setText(getString(R.string.channeldetail_tv_updatenum, tvNum != null && TextUtils.isDigitsOnly(tvNum) ? "第" + tvNum + "集" : tvNum));

				TVPlayOnlineTab tvOnlineTab = TVPlayOnlineTab.newInstance(R.layout.channel_detail_page_tv_online_tab, mChannelDetail.getResourceList());
				fragments.add(tvOnlineTab);
				// The download tab reuses the online tab's layout and gets the same resource list.
				TVPlayDownloadTab tvDownloadTab = TVPlayDownloadTab.newInstance(R.layout.channel_detail_page_tv_online_tab, mChannelDetail.getResourceList());
				fragments.add(tvDownloadTab);	
			}
			DescriptionTab tvDescriptionTab = DescriptionTab.newInstance(R.layout.channel_detail_page_tv_description_tab, mChannelDetail.getDetailDescription(), mCategoryType);
			fragments.add(tvDescriptionTab);
			
			fragmentManager = getSupportFragmentManager();
			adapter = new BaseTabsPagerAdapter(fragmentManager, fragments);
			pager.setAdapter(adapter);
			indicator = (TabPageIndicator) findViewById(R.id.indicator);
			// The indicator is bound after pager.setAdapter, since TabPageIndicator needs the
			// pager's adapter to build its tabs.
			indicator.setViewPager(pager);
		}		
	}	
}
