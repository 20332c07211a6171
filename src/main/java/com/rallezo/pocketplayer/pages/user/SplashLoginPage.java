/*
 * Entry splash that compares the version name stored under "guide"/"guide_key" with the running
 * app's version name. If they differ, it shows a login layer with login and skip buttons;
 * otherwise it waits one second and opens MainTabPage. Login goes through SNSLoginPage for a
 * result, and both a successful login and skip lead to RecommendSubscriptionPage. Each exit runs
 * startMain, which deletes files of deleted videos before switching pages.
 */
package com.rallezo.pocketplayer.pages.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.db.OauthHelper;
import com.rallezo.pocketplayer.MainTabPage;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.pages.channel.RecommendSubscriptionPage;
import com.rallezo.pocketplayer.utils.VideoUtil;

public class SplashLoginPage extends BasePage implements View.OnClickListener {
	private String TAG = "SplashLoginPage";
	private ImageView mMaskImage;
	private View mLoginlayer;
	private View mLoginBtn;
	private View mSkipBtn;
	private String mGuideVersion;

	boolean isLast = false;

	private final int START_LONG = 100;

	public SplashLoginPage() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_page);
		mMaskImage = (ImageView) findViewById(R.id.mask);

		// Null when nothing has been saved yet; String.equals(null) is false, so a fresh install
		// takes the login-layer branch.
		mGuideVersion = SettingsManager.get("guide", "guide_key");

		if (!ApplicationManager.getInstance().getVersionName()
				.equals(mGuideVersion)) {
			mLoginlayer = findViewById(R.id.loginlayer);
			mLoginBtn = findViewById(R.id.login_btn);
			mSkipBtn = findViewById(R.id.skip);

			mLoginlayer.setVisibility(View.VISIBLE);

			mLoginBtn.setOnClickListener(this);
			mSkipBtn.setOnClickListener(this);

		} else {
			// The 1000 ms delay keeps the splash on screen for a second before moving on.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showGuideImage();
				}
			}, 1000L);
		}
	}

	public void showGuideImage() {

		// Called only from the delayed runnable in onCreate, which is scheduled just when the
		// versions match, so from there it opens MainTabPage.
		if (!ApplicationManager.getInstance().getVersionName()
				.equals(mGuideVersion)) {
			startMain(false);
		} else {
			startMain(true);
		}
	}

	private void startMain(final boolean isMain) {
		VideoUtil.delDeletedVideoFile();
		// Starting the next page is posted to mHandler, so it runs after the current click or
		// callback has returned.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent i = null;
				if (isMain) {
					i = new Intent(SplashLoginPage.this, MainTabPage.class);
				} else {
					i = new Intent(SplashLoginPage.this,
							RecommendSubscriptionPage.class);
				}
				// CLEAR_TOP with SINGLE_TOP reuses an instance of the target page already in the
				// task instead of stacking a new one, and finish() then removes the splash.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// Request code 100 is the one matched in onActivityResult.
			startActivityForResult(new Intent(this, SNSLoginPage.class), 100);
			break;
		case R.id.skip:
			startMain(false);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			// The expected result code depends on the Sina auth state: 1000 when authorized, 1001
			// otherwise. Only a 1000 result with Sina authorized goes on to the subscription page.
			int successCode = 1000;
			if (OauthHelper.isAuthenticated(SplashLoginPage.this,
					SHARE_MEDIA.SINA)) {
				successCode = 1000;
			} else {
				successCode = 1001;
			}
			// 判断Authentication
			if (resultCode == successCode && successCode == 1000) {
				Logger.e(TAG, "SNSLoginPage.AuthSuccess");
				startMain(false);
			} else {
				Logger.e(TAG, "SNSLoginPage..AuthFail");
			}

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}
}
