/*
 * Hosts the main screen's six tabs (feed, channels, square, search, local, personal) in one
 * activity. The three parallel arrays are indexed by tab position, and createTab must use the same
 * order. A tab is chosen either from the SELECT_INDEX_KEY extra of the starting or a new intent,
 * or from a radio-button click. Either way it goes through showTab, which adds each tab's fragment
 * under its key the first time and only hides or shows it after that.
 */
package com.rallezo.pocketplayer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.rallezo.pocketplayer.common.SystemConstant;
import com.rallezo.pocketplayer.common.base.BaseTabsPage;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.pages.channel.ChannelsTab;
import com.rallezo.pocketplayer.pages.feed.MeTab;
import com.rallezo.pocketplayer.pages.local.LocalVideoTab;
import com.rallezo.pocketplayer.pages.search.FSearchPage;
import com.rallezo.pocketplayer.pages.square.SquareTab;
import com.rallezo.pocketplayer.pages.user.PersonalTab;
import com.rallezo.pocketplayer.pages.user.UserGuidePage;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;

/**
 * 主页面: 订阅, 频道, 广场, 搜索, 本地, 我 六个 Tab. 启动参数 select_index_key 为 local 时打开本地 Tab.
 */
public class MainTabPage extends BaseTabsPage implements View.OnClickListener {

	private static final String TAG = "MainTabPage";

	public static final String SELECT_INDEX_KEY = "select_index_key";

	/**
	 * Same order as TAB_KEYS, TAB_EVENTS and the cases in createTab, so position i means the same
	 * tab in all four.
	 */
	private static final int[] TAB_IDS = { R.id.tab_feed, R.id.tab_channels, R.id.tab_square,
			R.id.tab_search, R.id.tab_local, R.id.tab_personal };
	/**
	 * Each key is both the value accepted in SELECT_INDEX_KEY and the tag the tab's fragment is
	 * stored under.
	 */
	private static final String[] TAB_KEYS = { "feed", "channels", "square", "search", "local", "personal" };
	/** 各 Tab 点击的统计事件, 搜索 Tab 没有 */
	private static final String[] TAB_EVENTS = { StatisticsYoumentEvent.EVENT_SELECT_TAB_FEEDS,
			StatisticsYoumentEvent.EVENT_CLICK_TAB_CHANNEL, StatisticsYoumentEvent.EVENT_CLICK_TAB_SQUARE, null,
			StatisticsYoumentEvent.EVENT_CLICK_TAB_LOCAL, StatisticsYoumentEvent.EVENT_CLICK_TAB_MINE };

	/**
	 * Filled in onCreate, which has to happen before the first showTab because showTab checks a
	 * button.
	 */
	private RadioButton[] mTabButtons = new RadioButton[TAB_IDS.length];
	/**
	 * -1 means no tab shown yet, so the first showTab has nothing to hide.
	 */
	private int mCurrentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_page);
		// The buttons are wired before selectTab runs, since showTab calls setChecked on them.
		for (int i = 0; i < TAB_IDS.length; i++) {
			mTabButtons[i] = (RadioButton) findViewById(TAB_IDS[i]);
			mTabButtons[i].setOnClickListener(this);
		}
		selectTab(getIntent());

		HHApplication app = (HHApplication) getApplication();
		app.initFeedPlayedViewedRation();
		HHApplication.checkUpdate(this, true);
		app.getTimeConfig(false);
		app.getParserVideoServers();
		// 本版本第一次进入时显示新手引导, 引导页关闭时记下版本
		if (!ApplicationManager.getInstance().getVersionName()
				.equals(SettingsManager.get("setting", "guide_feedpage"))) {
			startActivity(new Intent(this, UserGuidePage.class));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent rather than the one that
		// started the page.
		setIntent(intent);
		selectTab(intent);
	}

	private void selectTab(Intent intent) {
		// A missing or unknown key leaves index at 0, the feed tab; for example "local" matches
		// position 4.
		String key = intent.getStringExtra(SELECT_INDEX_KEY);
		int index = 0;
		for (int i = 0; i < TAB_KEYS.length; i++) {
			if (TAB_KEYS[i].equals(key)) {
				index = i;
			}
		}
		showTab(index);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				// The search tab has no event (null), so nothing is recorded for it.
				if (TAB_EVENTS[i] != null) {
					StatisticsYoumentEvent.onEvent(this, TAB_EVENTS[i]);
				}
				showTab(i);
			}
		}
	}

	/**
	 * 显示第 index 个 Tab; 各 Tab 的 Fragment 第一次显示时创建, 之后只隐藏和显示
	 */
	private void showTab(int index) {
		// The button is checked even when the tab is already current, so the radio state always
		// matches the shown tab.
		mTabButtons[index].setChecked(true);
		// Returning here avoids committing an empty transaction on a repeated click.
		if (index == mCurrentIndex) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurrentIndex >= 0) {
			// The fragment is found by its tag, TAB_KEYS[mCurrentIndex]; the showTab that first
			// showed the tab added it under that tag.
			Fragment current = getSupportFragmentManager().findFragmentByTag(TAB_KEYS[mCurrentIndex]);
			if (current != null) {
				ft.hide(current);
			}
		}
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_KEYS[index]);
		if (fragment == null) {
			ft.add(R.id.tab_content, createTab(index), TAB_KEYS[index]);
		} else {
			ft.show(fragment);
		}
		// commitAllowingStateLoss does not throw when state is already saved, for example on
		// onNewIntent while the page is stopped. In that case the change may not survive a
		// restore.
		ft.commitAllowingStateLoss();
		mCurrentIndex = index;
	}

	/**
	 * Back while the feed's player is full screen (MeTab asks for landscape then) shrinks the
	 * player, as the channel page leaves full screen on Back; otherwise Back closes as usual.
	 */
	@Override
	public void onBackPressed() {
		// getRequestedOrientation returns the orientation the page asked for, not the current
		// screen rotation.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			sendBroadcast(new Intent(SystemConstant.SystemIntent.FEED_PLAYER_RESMALL_SIZE_BROADCAST_RECEIVER_INTENT));
		} else {
			super.onBackPressed();
		}
	}

	private Fragment createTab(int index) {
		switch (index) {
		case 1:
			return new ChannelsTab();
		case 2:
			return new SquareTab();
		case 3:
			return new FSearchPage();
		case 4:
			return new LocalVideoTab();
		case 5:
			return new PersonalTab();
		// Index 0, the feed tab, falls to default and creates MeTab.
		default:
			return new MeTab();
		}
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}
}
