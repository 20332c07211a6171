package com.rallezo.pocketplayer.pages.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.rallezo.pocketplayer.common.SystemConstant;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.helper.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Sina login for SplashLoginPage, which starts it for a result with request code 100. It starts
 * the Sina authorization and closes once the app's login has finished (or at once when Sina is
 * already authorized), returning 1000 when Sina is authorized and 1001 otherwise.
 */
public class SNSLoginPage extends BasePage implements View.OnClickListener {

	private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	public SNSLoginPage() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(mLoginReceiver, new IntentFilter(SystemConstant.SystemIntent.LOGIN_RECEIVER));
		if (ShareHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
			finish();
		} else {
			ShareHelper.oAuthSina(this, null);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mLoginReceiver);
		super.onDestroy();
	}

	@Override
	public void finish() {
		setResult(ShareHelper.isAuthenticated(this, SHARE_MEDIA.SINA) ? 1000 : 1001);
		super.finish();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return null;
	}
}
