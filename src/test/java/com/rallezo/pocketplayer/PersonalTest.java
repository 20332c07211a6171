/*
 * Robolectric tests of the personal tab of MainTabPage and of the pages it opens: Sina login and
 * logout, play history, interests, settings, sharing and version upgrade. Each test drives the UI
 * through clicks, then reads the effects from the AppHost server's recorded calls,
 * SettingsManager, the local database, toasts, dialogs, and static query methods on the
 * OauthHelper, UMSocialService, MobclickAgent and JPushInterface classes. Sign-ins and the share
 * result are held in static state, so signOut resets them after each test. The helpers at the end
 * open the main page with its feed guide marked seen, reach the personal tab, the setting page and
 * the share page, seed history rows and files, and search view trees by text.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageInfo;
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
import com.rallezo.pocketplayer.pages.share.ShareMaskPage;
import com.rallezo.pocketplayer.stubserver.Catalogue;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.db.OauthHelper;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The personal tab, its login, the interest, history and setting pages, sharing and the upgrade. */
public class PersonalTest extends AppHost {

	@After
	public void signOut() {
		// OauthHelper keeps accounts statically across tests, so both sign-ins are cleared, and
		// the share result is put back to -102, the failing code that the WeChat friend test
		// expects in its toast.
		OauthHelper.setSignedInAccount(SHARE_MEDIA.SINA, null);
		OauthHelper.setSignedInAccount(SHARE_MEDIA.RENREN, null);
		UMSocialService.setShareResult(-102);
	}

	@Test
	public void loginWithSinaSavesTheServersUserAndShowsIt() throws Exception {
		MainTabPage main = personalTab();
		// Counting the sinaLogin calls before the click lets the test prove that the failed
		// authorization never reached the server.
		long logins = server.calls().stream().filter("sinaLogin"::equals).count();
		// the sign-in stand-in reports "not signed in": nothing reaches the server
		main.findViewById(R.id.user_login).performClick();
		idle();
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		assertEquals(logins, server.calls().stream().filter("sinaLogin"::equals).count());
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_login).getVisibility());

		// Once a Sina account is present, the login click authorizes and the app sends the uid to
		// the server, which records it against the device's IMEI number, as sinaIdOf reads it
		// back.
		OauthHelper.setSignedInAccount(SHARE_MEDIA.SINA, sina("sina-11"));
		main.findViewById(R.id.user_login).performClick();
		// Login completes asynchronously, so the test polls for the logged-in panel instead of
		// idling only once.
		waitFor(() -> main.findViewById(R.id.user_logined).getVisibility() == View.VISIBLE);
		assertEquals("sina-11", server.sinaIdOf(ApplicationManager.getInstance().getImeiNum()));
		User user = UserDataManager.getUser();
		assertEquals("微博用户sina-11", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		assertEquals("微博用户sina-11", user.getName());
		// The avatar is the profile_image_url that sina() put in the account, a server URL built
		// from the uid.
		assertEquals(server.url() + "/image/sina-11.png", user.getAvatar());
		assertEquals(user.getUuid(), ApplicationManager.getInstance().getUid());
		// The push alias switches to the user's uuid asynchronously after login, hence the wait.
		waitFor(() -> user.getUuid().equals(JPushInterface.getAlias()));
		assertEquals(View.GONE, main.findViewById(R.id.user_login).getVisibility());
	}

	@Test
	public void logoutAsksThenClearsTheLocalUserAndTheSinaSignIn() throws Exception {
		// signedIn stores both a Sina account and a saved User, so the tab opens already logged
		// in.
		signedIn("sina-12");
		MainTabPage main = personalTab();
		assertEquals("微博用户sina-12", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		main.findViewById(R.id.user_logout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("确定要退出登陆吗？"));
		// click finds the OK button by its text and idles the looper, so the dialog's handler runs
		// before the checks.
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
		// Only the Sina sign-in is dropped while the stored user stays, so when the tab starts it
		// finds a user without a valid authorization and logs that user out with a toast.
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
			// Modify times 1000 to 1003 give a strict order, and only video 3, the newest, is
			// marked completed.
			played(videos.get(i), 1000 + i, i == 3);
		}
		MainTabPage main = personalTab();
		int[] items = { R.id.video_item1, R.id.video_item2, R.id.video_item3 };
		// Items run newest first, so item i shows video 3 - i: video 3 (completed), then videos 2
		// and 1, while video 0 falls outside the three.
		for (int i = 0; i < 3; i++) {
			View item = main.findViewById(items[i]);
			assertEquals(View.VISIBLE, item.getVisibility());
			assertEquals(videos.get(3 - i).name(), text(item, R.id.video_name));
			assertEquals(i == 0 ? "已看完" : "未看完", text(item, R.id.video_progress));
		}
		// The expected duration text uses Vitamio's generateTime on the catalogue duration parsed
		// as a long, the newest video being the one shown in item 1.
		assertEquals("时长 : " + io.vov.vitamio.utils.StringUtils.generateTime(Long.parseLong(videos.get(3).duration())),
				text(main.findViewById(R.id.video_item1), R.id.video_duration));
	}

	@Test
	public void historyPageListsTheLastTwentyPlayedAndOpensThePlayer() throws Exception {
		List<Catalogue.Video> videos = server.catalogue().videos();
		// 21 rows with times 1000 to 1020 exceed the page's limit of 20 by one, so the oldest row,
		// video 0, must drop out.
		for (int i = 0; i < 21; i++) {
			played(videos.get(i), 1000 + i, false);
		}
		MainTabPage main = personalTab();
		main.findViewById(R.id.personal_history).performClick();
		HistoryPage page = (HistoryPage) startNext(main);
		ListView list = (ListView) page.findViewById(R.id.history_lv);
		assertEquals(20, list.getAdapter().getCount());
		// Newest first: position 0 is video 20 and position 19 is video 1.
		assertEquals(videos.get(20).id(), ((PlayerHistory) list.getAdapter().getItem(0)).getId());
		assertEquals(videos.get(1).id(), ((PlayerHistory) list.getAdapter().getItem(19)).getId());
		// Position 2 maps to video 18 (20 - 2); the view passed is null, so the click path must
		// not depend on the row view.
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
		// The grid fills asynchronously from the server, so its count is polled.
		waitFor(() -> grid.getAdapter().getCount() > 0);
		List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			// The adapter mixes FeedChannel and Tag items, and each item contributes its display
			// name.
			names.add(item instanceof FeedChannel ? ((FeedChannel) item).getChannelName() : ((Tag) item).getName());
		}
		// The first recommended channel of the catalogue is expected at position 0, ahead of the
		// tags.
		String channel = server.catalogue().channels.stream().filter(c -> c.recommend()).findFirst().get().name();
		assertEquals(channel, names.get(0));
		assertTrue(names.contains("搞笑"));
		// rowOf climbs from the matching text up to its search_item row, which is the view that
		// takes the click.
		rowOf(grid, channel).performClick();
		// The search page starts only after a round trip, so the test waits for the started intent
		// before taking it.
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		SearchResultPage result = (SearchResultPage) startNext(page);
		assertEquals(channel, result.getIntent().getStringExtra("keyword"));
	}

	@Test
	public void settingTogglesAreSavedAndWifiOnlyDownloadSchedulesOrCancelsTheAlarms() throws Exception {
		// opened alone, so only its own timer requests are in flight; Wi-Fi-only download is on by default
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// The baselines for alarms and timer requests are taken before the page is built, so only
		// the page's own effects are counted.
		int alarmsBefore = shadowOf(alarms).getScheduledAlarms().size();
		int asked = Collections.frequency(server.calls(), "getTimerConfig");
		SettingPage page = Robolectric.buildActivity(SettingPage.class).setup().get();
		// Enabling Wi-Fi-only download is expected to leave timers + 1 alarms scheduled, where
		// timers is the number of timer config entries in the catalogue.
		int timers = server.catalogue().timerConfig.size();
		String scheduled = app().getString(R.string.set_auto_download);
		CheckBox wifi = (CheckBox) page.findViewById(R.id.download_only_wifi_checkbox);
		assertTrue(wifi.isChecked());
		// restoring the saved settings changes nothing: no toast, no timer request, no alarm
		finishRequests();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(asked, Collections.frequency(server.calls(), "getTimerConfig"));
		assertEquals(alarmsBefore, shadowOf(alarms).getScheduledAlarms().size());

		wifi.performClick();
		idle();
		// no download alarm is left
		assertEquals(alarmsBefore, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(app().getString(R.string.canceled_auto_download), ShadowToast.getTextOfLatestToast());
		// The default true makes this pass only if false was actually written under the key.
		assertFalse(SettingsManager.getBoolean("setting", "only_wifi_download", true));
		wifi.performClick();
		// Checking the box again has to fetch the timer config before the alarms are scheduled, so
		// the test waits for the scheduled toast before counting.
		waitFor(() -> scheduled.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(timers + 1, shadowOf(alarms).getScheduledAlarms().size());
		// The default false here means the check passes only if true was saved.
		assertTrue(SettingsManager.getBoolean("setting", "only_wifi_download", false));

		int[] boxes = { R.id.auto_check_update_video_checkbox, R.id.offline_alarm_remind_checkbox, R.id.feed_auto_fullscreen_checkbox };
		String[] keys = { "auto_check_videos", "offline_notify", "FEED_PLAYER_AUTOFULLSCREEN" };
		boolean[] was = new boolean[3];
		for (int i = 0; i < 3; i++) {
			was[i] = ((CheckBox) page.findViewById(boxes[i])).isChecked();
			page.findViewById(boxes[i]).performClick();
			// Passing the old value as the default makes this hold only if the flipped value was
			// written under the key.
			assertEquals(!was[i], SettingsManager.getBoolean("setting", keys[i], was[i]));
		}
		// A fresh SettingPage must restore each box from the saved keys, so it shows the flipped
		// states.
		SettingPage again = Robolectric.buildActivity(SettingPage.class).setup().get();
		for (int i = 0; i < 3; i++) {
			assertEquals(!was[i], ((CheckBox) again.findViewById(boxes[i])).isChecked());
		}
	}

	@Test
	public void clearCacheShowsItsSizeAndDeletesTheCachedFiles() throws Exception {
		// Files of 2 MiB and 1 MiB in the image and video temp directories add up to the "3M" that
		// the page is expected to report.
		File image = write(new File(SavePathManager.getImagePath(), "cached.png"), 2 * 1024 * 1024);
		File temp = write(new File(SavePathManager.getVideoTempPath(), "part.mp4"), 1024 * 1024);
		SettingPage page = settingPage();
		TextView size = (TextView) page.findViewById(R.id.cacheText);
		// The size is computed in the background, and the label shows a "计算中" placeholder until
		// the result arrives.
		waitFor(() -> !size.getText().toString().contains("计算中"));
		assertEquals(app().getString(R.string.setting_clear_cache, "3M"), size.getText().toString());

		page.findViewById(R.id.clear_cache).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app().getString(R.string.common_ok));
		// Deletion runs asynchronously, so the test waits for both files to disappear before
		// checking that the label reads 0M.
		waitFor(() -> !image.exists() && !temp.exists());
		assertEquals(app().getString(R.string.setting_clear_cache, "0M"), size.getText().toString());

		// sd_info opens a dialog that mentions the video storage path; its OK button closes it.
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
		// The spinner offers every parser server of the catalogue in catalogue order, since index
		// 1 is matched against item 1's key.
		assertEquals(server.catalogue().parserServers.size(), spinner.getAdapter().getCount());
		String second = server.catalogue().parserServers.get(1).key();
		// The selection listener runs only once the looper is idled, and only then is the choice
		// saved.
		spinner.setSelection(1);
		idle();
		assertEquals(second, VideoParserServer.getSelectedVideoParserServer().getKey());
		Spinner again = (Spinner) Robolectric.buildActivity(SettingPage.class).setup().get().findViewById(R.id.server_selector);
		// A new page preselects the saved choice at its position in the list.
		assertEquals(1, again.getSelectedItemPosition());
	}

	@Test
	public void feedbackAndAboutWithTheVersion() throws Exception {
		SettingPage page = settingPage();
		// FeedbackAgent counts starts, so a difference of one proves exactly one feedback screen
		// was opened.
		int before = FeedbackAgent.getStartCount();
		page.findViewById(R.id.feedback).performClick();
		assertEquals(before + 1, FeedbackAgent.getStartCount());
		page.findViewById(R.id.about).performClick();
		AboutPage about = (AboutPage) startNext(page);
		// The label joins the app name, the version name and the build kind that
		// ApplicationManager reports.
		assertEquals("口袋视频(" + ApplicationManager.getInstance().getVersionName() + "版 "
				+ (ApplicationManager.getInstance().isDevelopVersion() ? "Developer" : "Online") + ")",
				((TextView) about.findViewById(R.id.versionName)).getText().toString());
	}

	@Test
	public void shareToWeChatFriendAndTimelineSendsTheVideoCardWithTheShareLink() throws Exception {
		MainTabPage main = mainPage();
		ShareMaskPage page = sharePage(main);
		// The four share targets map to button0 through button3 in this order: WeChat friend,
		// WeChat timeline, Sina Weibo and RenRen.
		assertEquals(List.of("分享给微信好友", "分享到微信朋友圈", "分享到新浪微博", "分享到人人网"), texts(page));
		FeedVideo video = (FeedVideo) page.getIntent().getSerializableExtra("data");
		// A WeChat card carries the share link built by link(), the video name as title and an
		// image thumbnail; each WeChat share must start with the platform name followed by this
		// card.
		String card = " |  | video " + link(video) + " title=" + video.getResourceName() + " thumb=image ";
		page.findViewById(R.id.button0).performClick();
		idle();
		assertTrue(UMSocialService.getLastShare(), UMSocialService.getLastShare().startsWith("WEIXIN" + card));
		// The share result is still -102 from signOut, so the friend share fails and the toast
		// shows that code.
		assertEquals("分享失败[-102] ", ShadowToast.getTextOfLatestToast());
		assertTrue(MobclickAgent.getEvents().contains("share_to_weixin_friend_feed"));

		// With 200 the timeline share succeeds without a toast, so the count stays at one, the
		// earlier failure toast.
		UMSocialService.setShareResult(200);
		page.findViewById(R.id.button1).performClick();
		idle();
		assertTrue(UMSocialService.getLastShare().startsWith("WEIXIN_CIRCLE" + card));
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(MobclickAgent.getEvents().contains("share_to_weixin_circle_feed"));
		// WeChat takes the focus: it needs no sign-in, so the mask closes
		page.onWindowFocusChanged(false);
		assertTrue(page.isFinishing());
	}

	@Test
	public void shareToSinaSignsInFirstWhenNeeded() throws Exception {
		UMSocialService.setShareResult(200);
		MainTabPage main = mainPage();
		ShareMaskPage page = sharePage(main);
		FeedVideo video = (FeedVideo) page.getIntent().getSerializableExtra("data");
		String before = UMSocialService.getLastShare();
		// Without a Sina account the click only toasts the authorization failure: no share is sent
		// and the mask stays open.
		page.findViewById(R.id.button2).performClick();
		idle();
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		assertEquals(before, UMSocialService.getLastShare());
		assertFalse(page.isFinishing());

		OauthHelper.setSignedInAccount(SHARE_MEDIA.SINA, sina("sina-21"));
		page.findViewById(R.id.button2).performClick();
		// the feed's video has a playable page: Sina gets it as the video, with the app's download line
		String shared = "SINA | " + video.getResourceName() + " | video " + page(video) + " \r\n口袋视频下载地址:http://dl.videoshare.example/app \r\n ";
		// The expected text starts with SINA, the video name, the video's page on the server and
		// the fixed download line; login and share run asynchronously, and String.valueOf keeps a
		// null last share from throwing inside the poll.
		waitFor(() -> String.valueOf(UMSocialService.getLastShare()).startsWith(shared));
		assertTrue(page.isFinishing());
		// The Sina share also logs the user in on the server, saves the user locally and toasts
		// the friend-video result.
		assertEquals("sina-21", server.sinaIdOf(ApplicationManager.getInstance().getImeiNum()));
		assertEquals("微博用户sina-21", UserDataManager.getUser().getName());
		assertEquals("添加微博好友视频成功!", ShadowToast.getTextOfLatestToast());

		// signed in now: the next share goes straight out, with no second login
		long logins = server.calls().stream().filter("sinaLogin"::equals).count();
		ShareMaskPage again = sharePage(main);
		// The WeChat friend share goes first, so a last share that starts with the Sina text shows
		// the Sina share went out after it.
		again.findViewById(R.id.button0).performClick();
		again.findViewById(R.id.button2).performClick();
		idle();
		assertTrue(UMSocialService.getLastShare().startsWith(shared));
		// An unchanged sinaLogin count proves that the second Sina share needed no new login.
		assertEquals(logins, server.calls().stream().filter("sinaLogin"::equals).count());
	}

	@Test
	public void shareToRenRenNeedsItsSignIn() throws Exception {
		MainTabPage main = mainPage();
		ShareMaskPage page = sharePage(main);
		FeedVideo video = (FeedVideo) page.getIntent().getSerializableExtra("data");
		// RenRen needs its own sign-in: without one, its failure toast appears and the mask stays
		// open.
		page.findViewById(R.id.button3).performClick();
		idle();
		assertEquals("人人授权失败", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());

		// signed in to RenRen: the share goes out, and the mask closes once the share takes the focus
		OauthHelper.setSignedInAccount(SHARE_MEDIA.RENREN, sina("renren-1"));
		page.findViewById(R.id.button3).performClick();
		idle();
		assertTrue(UMSocialService.getLastShare().startsWith("RENREN | " + video.getResourceName() + " | video " + page(video) + " title="));
		assertTrue(MobclickAgent.getEvents().contains("share_to_renren_feed"));
		page.onWindowFocusChanged(false);
		assertTrue(page.isFinishing());
	}

	@Test
	public void newerVersionIsOfferedDownloadedWithItsNotificationAndInstalled() throws Exception {
		MainTabPage main = mainPage();
		// mainPage's start checks the version, and the catalogue announces a newer one, so the
		// upgrade dialog appears asynchronously.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String name = server.catalogue().version.getString("versionName");
		// The title formats the upgrade string with the app name plus the new version name,
		// followed by the local version in parentheses.
		assertEquals(app().getString(R.string.common_upgrade_title, app().getString(R.string.app_name) + name + "(本地:"
				+ ApplicationManager.getInstance().getVersionName() + ")"), shadowOf(dialog).getTitle().toString());
		assertEquals(server.catalogue().version.getString("text"), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The APK is saved in the upgrade directory under the app name plus the version name plus
		// ".apk".
		assertEquals(new File(SavePathManager.getUpgradeDir(), app().getString(R.string.app_name) + name + ".apk"), apk);
		assertTrue(apk.length() > 0);
		assertTrue(server.apkDownloads().contains("upgrade-" + name));
		// The test waits until the notification with id 0 carries FLAG_AUTO_CANCEL, then checks
		// that its tap intent opens the same APK.
		waitFor(() -> (notification().flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(apk.getPath(), tap.getData().getPath());
	}

	@Test
	public void sameVersionIsReportedLatestOnlyOnAManualCheck() throws Exception {
		// Setting the installed versionCode to the server's version makes each check find no newer
		// version.
		PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		info.versionCode = server.catalogue().version.getIntValue("version");
		// the main page's own check is automatic: the same version is not announced
		MainTabPage main = mainPage();
		// Waiting for the main page's own check to reach the server puts its outcome before the
		// call below.
		waitFor(() -> server.calls().contains("checkVersion"));
		HHApplication.checkUpdate(main, false);
		waitFor(() -> "您的应用为最新版本!".equals(ShadowToast.getTextOfLatestToast()));
		// A single toast in total shows that the automatic check toasted nothing, and no dialog
		// was opened.
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(ShadowDialog.getLatestDialog());
	}

	// ---- helpers ----

	private static MainTabPage mainPage() {
		// Saving the version under guide_feedpage makes the main page start as it does for a user
		// who has already seen the feed guide.
		SettingsManager.save("setting", "guide_feedpage", ApplicationManager.getInstance().getVersionName());
		return Robolectric.buildActivity(MainTabPage.class).setup().get();
	}

	/** Opens the menu of the first video the feed suggests and taps its share item, as a user does. */
	private static ShareMaskPage sharePage(MainTabPage main) throws Exception {
		// A one-element array lets the lambda store the view it finds, because captured locals
		// must be effectively final.
		View[] more = new View[1];
		// The more button exists only once the feed has loaded, so the whole window's decor view
		// is searched until it appears.
		waitFor(() -> (more[0] = main.getWindow().getDecorView().findViewById(R.id.guess_like_more)) != null);
		more[0].performClick();
		// The more button opens a popup window, and its share item starts ShareMaskPage, which
		// startNext builds.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.more_share).performClick();
		return (ShareMaskPage) startNext(main);
	}

	private static String link(FeedVideo video) {
		// The expected share URL, with the video's id and channel id as query parameters.
		return "http://share.videoshare.example:8013/share/resource?id=" + video.getId() + "&channelid=" + video.getChannelId();
	}

	private static String page(FeedVideo video) {
		// The video's playable page on the test server, built from its type and id.
		return server.url() + "/page/" + video.getVideoType() + "/" + video.getVideoId();
	}

	private static Notification notification() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 is the one the upgrade test waits on for the download.
		return shadowOf(nm).getNotification(0);
	}

	private static MainTabPage personalTab() throws Exception {
		MainTabPage main = mainPage();
		// Idling lets the tab switch and the loads it starts run before the caller checks
		// anything.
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

	/**
	 * Builds an OAuth account map holding the uid, a token derived from it and an avatar URL on
	 * the test server, which the login test reads back.
	 */
	private static HashMap<String, Object> sina(String uid) {
		HashMap<String, Object> account = new HashMap<String, Object>();
		account.put("uid", uid);
		account.put("access_token", "token-" + uid);
		account.put("profile_image_url", server.url() + "/image/" + uid + ".png");
		return account;
	}

	/**
	 * Stores a Sina account and a local User with the same name prefix that the login tests
	 * expect, so the app sees a signed-in user on start.
	 */
	private static void signedIn(String uid) {
		OauthHelper.setSignedInAccount(SHARE_MEDIA.SINA, sina(uid));
		User user = new User();
		user.setUuid("user-" + uid);
		user.setName("微博用户" + uid);
		UserDataManager.saveUser(user);
	}

	/**
	 * Copies the catalogue fields into a FeedVideo and wraps it as a history row; the modify time
	 * sets the history order, and createOrUpdate replaces any earlier row for the same video.
	 */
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
		// The content is all zero bytes, because only the file size counts toward the cache total.
		out.write(new byte[bytes]);
		out.close();
		return file;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Gathers the text of every TextView depth first, each parent before its children.
	 */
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

	/**
	 * Returns the first depth-first match, or null when none exists, in which case a caller's
	 * performClick throws a NullPointerException.
	 */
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
		// Climbs the parent chain from the matched text until it reaches the row whose id is
		// search_item.
		while (v.getId() != R.id.search_item) {
			v = (View) v.getParent();
		}
		return v;
	}

	static void click(View root, String text) {
		find(root, text).performClick();
		// Idling after the click runs the handlers it posted before the caller asserts.
		idle();
	}
}
