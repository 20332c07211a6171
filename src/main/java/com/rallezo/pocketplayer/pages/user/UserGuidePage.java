/*
 * Shows the channels guide overlay scaled to the screen width; tapping the overlay hides it and
 * closes the page. Closing through finish() stores the current app version name under
 * "setting"/"guide_feedpage".
 */
package com.rallezo.pocketplayer.pages.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;

/**
 * 新手引导页
 */
public class UserGuidePage extends BasePage implements View.OnClickListener {
	private String TAG = "UserGuidePage";

	private View mChannelsGuideLayer;

	private View mAllCategoryGuideView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_hintpage);

		int fullscreenwidth = ApplicationManager.getInstance().getWidth();

		mChannelsGuideLayer = findViewById(R.id.channels_guide_layer);
		mChannelsGuideLayer.setVisibility(View.VISIBLE);
		ImageView mChannelsGuideImage = (ImageView) mChannelsGuideLayer
				.findViewById(R.id.channels_guide);
		ViewGroup.LayoutParams lpChannelsGuideImage = mChannelsGuideImage
				.getLayoutParams();
		// Keep the guide image at a 480:197 aspect ratio across the screen width
		lpChannelsGuideImage.height = fullscreenwidth * 197 / 480;
		// On a 1080 px wide screen the height is 1080*197/480 = 212760/480 = 443 after integer
		// division; multiplying before dividing keeps that precision.
		mChannelsGuideImage.setLayoutParams(lpChannelsGuideImage);
		mChannelsGuideLayer.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.channels_guide_layer:
			mChannelsGuideLayer.setVisibility(View.GONE);
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		// Saving in finish() rather than onClick means any close that goes through finish()
		// records the version, including the default back handling.
		SettingsManager.save("setting", "guide_feedpage", ApplicationManager.getInstance().getVersionName());
		super.finish();
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}
}
