/*
 * Shows a variety-show detail screen: onCreate selects its layout, initView binds the title,
 * director, region, other-text and cover views, and onGetChannelDetailFinish fills them and sets
 * up a two-tab pager with online and download tabs, both built from the whole ChannelDetail.
 * Clicks on the subscribe or play buttons trigger their actions before the base class sees the
 * click.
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
import com.rallezo.pocketplayer.channel.page.tabs.ChannelDetailVarietyShowDownloadTab;
import com.rallezo.pocketplayer.channel.page.tabs.ChannelDetailVarietyShowOnlineTab;
import com.rallezo.pocketplayer.common.base.BaseTabsPagerAdapter;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;

public class ChannelDetailsVarietyShowPage extends ChannelDetailsBasePage {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base creation logic sees this page's layout.
		layoutResId = R.layout.channel_detail_page_variety_show;
		super.onCreate(savedInstanceState);
	}	
	
	protected void initView() {
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setOnClickListener(this);
		mTitle.setText(mChannelName);
		mDirector = (TextView) findViewById(R.id.channel_director);
		mRegion = (TextView) findViewById(R.id.channel_region);		
		mOtherText = (TextView) findViewById(R.id.other_text);		
		mChannelCover = (ImageView) findViewById(R.id.channel_cover);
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
		// Every click, handled here or not, is also passed to the base class.
		super.onClick(v);
	}
	
	@Override
	protected void onGetChannelDetailFinish() {
		if (mChannelDetail == null) {
			showToast("无法获取视频信息!");
		} else {
			mDirector.setText(mChannelDetail.getDetailDirecter());
			mRegion.setText(mChannelDetail.getDetailDistrict());
			
			String tvNum = mChannelDetail.getTvNumber();
			// A digits-only count becomes an episode label, e.g. "3" shows as "第3集"; other text is
			// shown unchanged.
			mOtherText.setText(getString(R.string.channeldetail_tv_updatenum, TextUtils.isDigitsOnly(tvNum) ? "第" + tvNum + "集" : tvNum));
			ImageUtil.setImageView(this, mChannelCover, mChannelDetail.getImageUrl());
			
			// Both tabs share one layout and receive the full detail object rather than just its
			// resource list.
			ChannelDetailVarietyShowOnlineTab mOnlineTab = ChannelDetailVarietyShowOnlineTab.newInstance(R.layout.channel_detail_page_short_video_tab, mChannelDetail);
			fragments.add(mOnlineTab);
			ChannelDetailVarietyShowDownloadTab mDownloadTab = ChannelDetailVarietyShowDownloadTab.newInstance(R.layout.channel_detail_page_short_video_tab, mChannelDetail);
			fragments.add(mDownloadTab);

			fragmentManager = getSupportFragmentManager();
			adapter = new BaseTabsPagerAdapter(fragmentManager, fragments);
			pager = (ViewPager) findViewById(R.id.pager);
			pager.setAdapter(adapter);
			// Bound after the adapter is set, since TabPageIndicator reads the pager's adapter.
			indicator = (TabPageIndicator) findViewById(R.id.indicator);
			indicator.setViewPager(pager);				
		}		
	}
}
