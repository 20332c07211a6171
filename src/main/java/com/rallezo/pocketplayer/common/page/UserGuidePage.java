/*
 * Full-screen onboarding overlay that steps through four guide layers. Tapping the visible layer
 * hides it and shows the next one, and tapping the last one closes the page. Three guide images
 * are resized so that their height keeps a fixed ratio to the screen width. Closing through finish
 * saves the current version name under a settings key.
 */
package com.rallezo.pocketplayer.common.page;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;

public class UserGuidePage extends BasePage implements View.OnClickListener {

	
	private View mFeedGuideView;
	private View mSubGuideView;
	private View mAllCategoryGuideView;
	private View mDownloadGuideView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.common_hintpage);
		mFeedGuideView = findViewById(R.id.feed_guide_layer);
		mSubGuideView = findViewById(R.id.mine_sub_guide_layer);
		// Heights are fractions of the screen width in 480ths; e.g. a width of 1080 gives
		// 1080*203/480 = 456 px for the subscription image, because integer division truncates
		// 456.75.
		int fullscreenwidth = ApplicationManager.getInstance().getWidth();
		ImageView sub_guide = (ImageView)mSubGuideView.findViewById(R.id.mine_sub_guide);
		ViewGroup.LayoutParams lpSub = sub_guide.getLayoutParams();
		lpSub.height = fullscreenwidth * 203 / 480;
		sub_guide.setLayoutParams(lpSub);
		
		mAllCategoryGuideView = findViewById(R.id.allcategory_guide_layer);
		ImageView allcategory_guide = (ImageView)mAllCategoryGuideView.findViewById(R.id.allcategory_guide);
		ViewGroup.LayoutParams lpAllCategory = allcategory_guide.getLayoutParams();
		lpAllCategory.height = fullscreenwidth * 197 / 480;
		allcategory_guide.setLayoutParams(lpAllCategory);
		 
		mDownloadGuideView = findViewById(R.id.download_guide_layer);
		ImageView download_guide = (ImageView)mDownloadGuideView.findViewById(R.id.download_guide);
		ViewGroup.LayoutParams lpDownload = download_guide.getLayoutParams();
		lpDownload.height = fullscreenwidth * 245 / 480;
		download_guide.setLayoutParams(lpDownload);
		
		mFeedGuideView.setOnClickListener(this);
		mSubGuideView.setOnClickListener(this);
		mAllCategoryGuideView.setOnClickListener(this);
		mDownloadGuideView.setOnClickListener(this);
		
		
		// The walk-through starts at the feed layer; onClick reveals each later layer in turn.
		mFeedGuideView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// The order is feed, subscription, all-category, download; each case hides the tapped
		// layer and reveals the next one.
		switch (v.getId()) {
		case R.id.feed_guide_layer:
			mFeedGuideView.setVisibility(View.GONE);
			mSubGuideView.setVisibility(View.VISIBLE);
			break;
		case R.id.mine_sub_guide_layer:
			mSubGuideView.setVisibility(View.GONE);
			mAllCategoryGuideView.setVisibility(View.VISIBLE);
			break;
		case R.id.allcategory_guide_layer:
			mAllCategoryGuideView.setVisibility(View.GONE);
			mDownloadGuideView.setVisibility(View.VISIBLE);
			break;
		case R.id.download_guide_layer:
			finish();
			break;
		}
	}
	
	// remember the version for which the guide was shown
	@Override
	public void finish() {
		// Saving here rather than in onClick also records the version when the page closes through
		// any other call to finish, such as the default back handling.
		SettingsManager.save("setting", "guide_feedpage", ApplicationManager.getInstance().getVersionName());
		super.finish();
	}
}
