package com.rallezo.pocketplayer.pages.user;

import android.view.View;

import com.rallezo.pocketplayer.common.base.BasePage;

/**
 * Has no behavior of its own. SplashLoginPage starts it for a result with request code 100.
 */
public class SNSLoginPage extends BasePage implements View.OnClickListener {

	public SNSLoginPage() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return null;
	}
}
