/*
 * Routes the app at launch without showing any screen of its own. If UserSelectTagsPage has not
 * yet saved the guide flag, the gender selection page opens in a fresh task; otherwise the main
 * page opens. It then adds a shortcut and finishes. Analytics setup and cache trimming run
 * afterwards in onCreate.
 */
package com.rallezo.pocketplayer.pages.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.umeng.analytics.MobclickAgent;
import com.rallezo.pocketplayer.MainTabPage;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.widget.CustomGallery;
import com.rallezo.pocketplayer.utils.ShortCutUtil;

/**
 *  欢迎引导页面
 */
public class WelcomePage extends BasePage {
	private String TAG = "WelcomePage";
	private CustomGallery mGuideGallery;
	boolean isLast = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() inside startNext does not end onCreate, so the analytics and cache calls below
		// still run.
		startNext();
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig( this );
		
		clearCache();
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}
	
	private void startNext(){
		boolean hasFirstTagGuide = SettingsManager.getBoolean("guide", "guide_key_first_tag_category", false);
		Intent i;
		if(!hasFirstTagGuide){
			i = new Intent(this,UserSelectGenderPage.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}else{
			i = new Intent(this,MainTabPage.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		startActivity(i);
		ShortCutUtil.addShortcut(this);
		finish();

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	private void clearCache(){
		// The image cache gets an age limit of 7 days in milliseconds, 7 * 24 * 60 * 60 * 1000 =
		// 604,800,000, which fits in an int. The video temp cache gets an age of 0.
		SavePathManager.clearCacheFile(this, 7 * 24 * 60 * 60 * 1000, null, SavePathManager.getImagePath());
		SavePathManager.clearCacheFile(this, 0, null, SavePathManager.getVideoTempPath());
	}
}
