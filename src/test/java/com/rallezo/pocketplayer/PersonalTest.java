package com.rallezo.pocketplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.manager.UserDataManager;
import com.rallezo.pocketplayer.entitys.Tag;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.setting.VideoParserServer;
import com.rallezo.pocketplayer.entitys.user.User;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.pages.history.HistoryPage;
import com.rallezo.pocketplayer.pages.interset.InterestPage;
import com.rallezo.pocketplayer.pages.player.PlayerPage;
import com.rallezo.pocketplayer.pages.search.SearchResultPage;
import com.rallezo.pocketplayer.pages.setting.AboutPage;
import com.rallezo.pocketplayer.pages.setting.SettingPage;
import com.rallezo.pocketplayer.stubserver.Catalogue;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.db.OauthHelper;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

/** The personal tab, its login, the interest, history and setting pages. */
public class PersonalTest extends AppHost {

	@After
	public void signOut() {
		OauthHelper.setSignedInAccount(SHARE_MEDIA.SINA, null);
	}

	@Test
	public void loginWithSinaSavesTheServersUserAndShowsIt() throws Exception {
		MainTabPage main = personalTab();
		// the sign-in stand-in reports "not signed in": nothing reaches the server
		main.findViewById(R.id.user_login).performClick();
		idle();
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		assertNull(server.sinaIdOf(ApplicationManager.getInstance().getImeiNum()));

		OauthHelper.setSignedInAccount(SHARE_MEDIA.SINA, sina("sina-11"));
		main.findViewById(R.id.user_login).performClick();
		waitFor(() -> main.findViewById(R.id.user_logined).getVisibility() == View.VISIBLE);
		assertEquals("sina-11", server.sinaIdOf(ApplicationManager.getInstance().getImeiNum()));
		User user = UserDataManager.getUser();
		assertEquals("微博用户sina-11", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		assertEquals("微博用户sina-11", user.getName());
		assertEquals(server.url() + "/image/sina-11.png", user.getAvatar());
		assertEquals(user.getUuid(), ApplicationManager.getInstance().getUid());
		waitFor(() -> user.getUuid().equals(JPushInterface.getAlias()));
		assertEquals(View.GONE, main.findViewById(R.id.user_login).getVisibility());
	}

	@Test
	public void logoutAsksThenClearsTheLocalUserAndTheSinaSignIn() throws Exception {
		signedIn("sina-12");
		MainTabPage main = personalTab();
		assertEquals("微博用户sina-12", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		main.findViewById(R.id.user_logout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("确定要退出登陆吗？"));
		click(dialog.getWindow().getDecorView(), app().getString(R.string.common_ok));
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.user_logined).getVisibility());
		assertEquals("", SettingsManager.get("user_info", "user_info_key"));
		assertFalse(OauthHelper.isAuthenticated(app(), SHARE_MEDIA.SINA));
		// push now goes to the device again, not to the user who left
		assertEquals(ApplicationManager.getInstance().getImeiNum(), JPushInterface.getAlias());
	}

	@Test
	public void aStoredUserWhoseSinaSignInLapsedIsLoggedOut() throws Exception {
		signedIn("sina-13");
		OauthHelper.setSignedInAccount(SHARE_MEDIA.SINA, null);
		MainTabPage main = personalTab();
		assertEquals("微博授权已过期,请重新授权!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_login).getVisibility());
		assertEquals("", SettingsManager.get("user_info", "user_info_key"));
	}

	@Test
	public void personalTabShowsTheLastThreePlayedVideos() throws Exception {
		List<Catalogue.Video> videos = server.catalogue().videos();
		for (int i = 0; i < 4; i++) {
			played(videos.get(i), 1000 + i, i == 3);
		}
		MainTabPage main = personalTab();
		int[] items = { R.id.video_item1, R.id.video_item2, R.id.video_item3 };
		for (int i = 0; i < 3; i++) {
			View item = main.findViewById(items[i]);
			assertEquals(View.VISIBLE, item.getVisibility());
			assertEquals(videos.get(3 - i).name(), text(item, R.id.video_name));
			assertEquals(i == 0 ? "已看完" : "未看完", text(item, R.id.video_progress));
		}
		assertEquals("时长 : " + io.vov.vitamio.utils.StringUtils.generateTime(Long.parseLong(videos.get(3).duration())),
				text(main.findViewById(R.id.video_item1), R.id.video_duration));
	}

	@Test
	public void historyPageListsTheLastTwentyPlayedAndOpensThePlayer() throws Exception {
		List<Catalogue.Video> videos = server.catalogue().videos();
		for (int i = 0; i < 21; i++) {
			played(videos.get(i), 1000 + i, false);
		}
		MainTabPage main = personalTab();
		main.findViewById(R.id.personal_history).performClick();
		HistoryPage page = (HistoryPage) startNext(main);
		ListView list = (ListView) page.findViewById(R.id.history_lv);
		assertEquals(20, list.getAdapter().getCount());
		assertEquals(videos.get(20).id(), ((PlayerHistory) list.getAdapter().getItem(0)).getId());
		assertEquals(videos.get(1).id(), ((PlayerHistory) list.getAdapter().getItem(19)).getId());
		list.performItemClick(null, 2, 2);
		Intent player = shadowOf(page).getNextStartedActivity();
		assertEquals(PlayerPage.class.getName(), player.getComponent().getClassName());
		assertEquals(videos.get(18).id(), ((FeedVideo) player.getSerializableExtra(PlayerPage.VIDEO_KEY)).getId());
	}

	@Test
	public void interestPageShowsMyTagsAndChannelsAndSearchesTheTappedOne() throws Exception {
		MainTabPage main = personalTab();
		main.findViewById(R.id.personal_interesting).performClick();
		InterestPage page = (InterestPage) startNext(main);
		GridView grid = (GridView) page.findViewById(R.id.gridView);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			names.add(item instanceof FeedChannel ? ((FeedChannel) item).getChannelName() : ((Tag) item).getName());
		}
		String channel = server.catalogue().channels.stream().filter(c -> c.recommend()).findFirst().get().name();
		assertEquals(channel, names.get(0));
		assertTrue(names.contains("搞笑"));
		rowOf(grid, channel).performClick();
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		SearchResultPage result = (SearchResultPage) startNext(page);
		assertEquals(channel, result.getIntent().getStringExtra("keyword"));
	}

	@Test
	public void settingTogglesAreSavedAndWifiOnlyDownloadSchedulesOrCancelsTheAlarms() throws Exception {
		SettingPage page = settingPage();
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		int timers = server.catalogue().timerConfig.size();
		CheckBox wifi = (CheckBox) page.findViewById(R.id.download_only_wifi_checkbox);
		assertTrue(wifi.isChecked());
		waitFor(() -> shadowOf(alarms).getScheduledAlarms().size() == timers + 1);

		wifi.performClick();
		idle();
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(app().getString(R.string.canceled_auto_download), ShadowToast.getTextOfLatestToast());
		assertFalse(SettingsManager.getBoolean("setting", "only_wifi_download", true));
		wifi.performClick();
		waitFor(() -> shadowOf(alarms).getScheduledAlarms().size() == timers + 1);
		assertTrue(SettingsManager.getBoolean("setting", "only_wifi_download", false));

		int[] boxes = { R.id.auto_check_update_video_checkbox, R.id.offline_alarm_remind_checkbox, R.id.feed_auto_fullscreen_checkbox };
		String[] keys = { "auto_check_videos", "offline_notify", "FEED_PLAYER_AUTOFULLSCREEN" };
		boolean[] was = new boolean[3];
		for (int i = 0; i < 3; i++) {
			was[i] = ((CheckBox) page.findViewById(boxes[i])).isChecked();
			page.findViewById(boxes[i]).performClick();
			assertEquals(!was[i], SettingsManager.getBoolean("setting", keys[i], was[i]));
		}
		SettingPage again = Robolectric.buildActivity(SettingPage.class).setup().get();
		for (int i = 0; i < 3; i++) {
			assertEquals(!was[i], ((CheckBox) again.findViewById(boxes[i])).isChecked());
		}
	}

	@Test
	public void clearCacheShowsItsSizeAndDeletesTheCachedFiles() throws Exception {
		File image = write(new File(SavePathManager.getImagePath(), "cached.png"), 2 * 1024 * 1024);
		File temp = write(new File(SavePathManager.getVideoTempPath(), "part.mp4"), 1024 * 1024);
		SettingPage page = settingPage();
		TextView size = (TextView) page.findViewById(R.id.cacheText);
		waitFor(() -> !size.getText().toString().contains("计算中"));
		assertEquals(app().getString(R.string.setting_clear_cache, "3M"), size.getText().toString());

		page.findViewById(R.id.clear_cache).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app().getString(R.string.common_ok));
		waitFor(() -> !image.exists() && !temp.exists());
		assertEquals(app().getString(R.string.setting_clear_cache, "0M"), size.getText().toString());

		page.findViewById(R.id.sd_info).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(texts(info.getWindow().getDecorView()).contains("视频存储路径"));
		click(info.getWindow().getDecorView(), app().getString(R.string.common_ok));
		assertFalse(info.isShowing());
	}

	@Test
	public void parserServerChoiceIsSavedAndPreselected() throws Exception {
		SettingPage page = settingPage();
		Spinner spinner = (Spinner) page.findViewById(R.id.server_selector);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(server.catalogue().parserServers.size(), spinner.getAdapter().getCount());
		String second = server.catalogue().parserServers.get(1).key();
		spinner.setSelection(1);
		idle();
		assertEquals(second, VideoParserServer.getSelectedVideoParserServer().getKey());
		Spinner again = (Spinner) Robolectric.buildActivity(SettingPage.class).setup().get().findViewById(R.id.server_selector);
		assertEquals(1, again.getSelectedItemPosition());
	}

	@Test
	public void feedbackAndAboutWithTheVersion() throws Exception {
		SettingPage page = settingPage();
		int before = FeedbackAgent.getStartCount();
		page.findViewById(R.id.feedback).performClick();
		assertEquals(before + 1, FeedbackAgent.getStartCount());
		page.findViewById(R.id.about).performClick();
		AboutPage about = (AboutPage) startNext(page);
		assertEquals("口袋视频(" + ApplicationManager.getInstance().getVersionName() + "版 "
				+ (ApplicationManager.getInstance().isDevelopVersion() ? "Developer" : "Online") + ")",
				((TextView) about.findViewById(R.id.versionName)).getText().toString());
	}

	// ---- helpers ----

	private static MainTabPage personalTab() throws Exception {
		SettingsManager.save("setting", "guide_feedpage", ApplicationManager.getInstance().getVersionName());
		MainTabPage main = Robolectric.buildActivity(MainTabPage.class).setup().get();
		main.findViewById(R.id.tab_personal).performClick();
		idle();
		return main;
	}

	private static SettingPage settingPage() throws Exception {
		MainTabPage main = personalTab();
		// the main page's start stores the parser servers the setting page offers
		waitFor(() -> !SettingsManager.get("setting", "SEETING_PARSER_VIDEO_SERVERS").isEmpty());
		main.findViewById(R.id.personal_setting).performClick();
		return (SettingPage) startNext(main);
	}

	private static HashMap<String, Object> sina(String uid) {
		HashMap<String, Object> account = new HashMap<String, Object>();
		account.put("uid", uid);
		account.put("access_token", "token-" + uid);
		account.put("profile_image_url", server.url() + "/image/" + uid + ".png");
		return account;
	}

	private static void signedIn(String uid) {
		OauthHelper.setSignedInAccount(SHARE_MEDIA.SINA, sina(uid));
		User user = new User();
		user.setUuid("user-" + uid);
		user.setName("微博用户" + uid);
		UserDataManager.saveUser(user);
	}

	private static void played(Catalogue.Video v, long time, boolean completed) {
		FeedVideo video = new FeedVideo();
		video.setId(v.id());
		video.setChannelId(v.channelId());
		video.setResourceName(v.name());
		video.setDuration(v.duration());
		video.setVideoType(v.videoType());
		video.setVideoId(v.videoId());
		PlayerHistory history = PlayerHistory.newInstance(video);
		history.set__modifyTime(time);
		history.setPlayCompleted(completed);
		new DbHelper<PlayerHistory, String>().createOrUpdate(history);
	}

	private static File write(File file, int bytes) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
		return file;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static List<String> texts(View root) {
		List<String> all = new java.util.ArrayList<String>();
		collectTexts(root, all);
		return all;
	}

	private static void collectTexts(View view, List<String> out) {
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View rowOf(AdapterView<?> grid, String text) {
		View v = find(grid, text);
		while (v.getId() != R.id.search_item) {
			v = (View) v.getParent();
		}
		return v;
	}

	static void click(View root, String text) {
		find(root, text).performClick();
		idle();
	}
}
