/*
 * Drives the app's download flow end to end under Robolectric against the stub server. A test
 * binds a DownloadService built by the host, queues videos from the channel page or the local tab,
 * or fires the AlarmManager alarms the app set, then waits on the database row, the broadcast
 * download events and the files under SavePathManager.getVideoPath(). Device state (network,
 * battery broadcast, StatFs) is faked through shadows and reset per test by device(). The static
 * service controller is shared by bindService(), startRequestedService() and the @After hook, so
 * every start reaches the instance the app is bound to. Seed helpers write rows and files as an
 * earlier session would, for the local tab's views.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallezo.pocketplayer.actions.download.GetAutoDownloadVideoAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.FeedVideo.DownloadStatus;
import com.rallezo.pocketplayer.entitys.video.VideoResource;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;
import com.rallezo.pocketplayer.pages.local.DownloadedChannelVideoPage;
import com.rallezo.pocketplayer.pages.player.PlayerPage;
import com.rallezo.pocketplayer.services.download.DownloadService;
import com.rallezo.pocketplayer.stubserver.Catalogue;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Downloads and the local tab against the stub backend: videos queued from the channel page go
 * through the bound DownloadService, the alarms start it for the server's auto list, and the
 * local tab and the downloaded-channel page show, pause, resume and delete what it holds.
 */
@Config(qualifiers = "h720dp")
public class DownloadsTest extends AppHost {

	/**
	 * Action of the broadcasts events() reads; each one carries the video id in downloadresourceid
	 * and an int event code in downloadevent.
	 */
	private static final String EVENTS = "com.rallezo.pocketplayer.downloadbroadcastreiver";

	/**
	 * Every test starts with 1024 MB free of 4096 MB and a wifi connection; the battery and
	 * storage tests then vary these.
	 */
	@Before
	public void device() {
		storage(1024, 4096);
		wifi(true);
	}

	/** The service's running download is static and would outlive the test's app, as a process would not. */
	@After
	public void endDownloads() throws Exception {
		// Only tests that called bindService() have a service to stop, and clearing the field
		// keeps a later test from stopping a controller built for an earlier app.
		if (service != null) {
			app().getDownloadService().stopAll();
			service = null;
		}
	}

	/**
	 * Traces channel 101's first catalogue video: it downloads as two segments, each byte-equal to
	 * the stub's video.bin, so a 16384-byte video.bin would give a stored resource size of 32768.
	 */
	@Test
	public void aVideoQueuedOnTheChannelPageDownloadsAndItsNoticeOpensTheLocalTab() throws Exception {
		bindService();
		// Taken before the click, so the final check counts only this download's completion event.
		int done = count("donwload_video_complate");
		ChannelDetailsPage page = channelPage("101");
		page.findViewById(R.id.download_btn).performClick();
		String id = server.catalogue().channel(101).videos().get(0).id();
		waitFor(() -> status(id) == DownloadStatus.DOWNLOAD_COMPLATE);
		// waiting, ready (urls), ready (segment 0), progress ..., finished
		List<Integer> events = events(id);
		// After the fixed opening three codes, the progress code only has to appear somewhere,
		// since how many progress events arrive is not fixed, and the finish code must come last.
		assertEquals(List.of(8, 5, 5), events.subList(0, 3));
		assertTrue(events.contains(3));
		assertEquals(1, (int) events.get(events.size() - 1));
		File dir = new File(SavePathManager.getVideoPath(), id);
		byte[] video = Files.readAllBytes(server.catalogue().dir.resolve("video.bin"));
		for (int i = 0; i < 2; i++) {
			assertArrayEquals(video, Files.readAllBytes(new File(dir, id + "_" + i).toPath()));
		}
		assertEquals(2L * video.length, row(id).getResourceSize());
		// danmu.json may land after the status turns complete, so it gets its own wait.
		waitFor(() -> new File(dir, "danmu.json").exists());

		// the queue is empty now: the summary notice takes the video's notice id
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The wait checks the ticker text as well as the id, because id 101 holds the summary only
		// once the queue is empty; the text expects a count of one video.
		waitFor(() -> shadowOf(nm).getNotification(101) != null
				&& "已下载完成,在WIFI下共下载1个视频，点击观看!".equals(shadowOf(nm).getNotification(101).tickerText.toString()));
		Notification notice = shadowOf(nm).getNotification(101);
		// Starting MainTabPage from the notice's saved content intent checks where a tap leads:
		// the local fragment is visible and lists the downloaded channel.
		MainTabPage main = Robolectric.buildActivity(MainTabPage.class, shadowOf(notice.contentIntent).getSavedIntent())
				.setup().get();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("local").isVisible());
		waitFor(() -> texts(main).contains("星际远航"));
		assertEquals(done + 1, count("donwload_video_complate"));
	}

	/**
	 * A download started offline fails before any segment is written, and a connectivity broadcast
	 * with wifi back makes the app ask for a service start that completes it.
	 */
	@Test
	public void aDownloadThatFailedOfflineIsRetriedWhenWifiReturns() throws Exception {
		bindService();
		ChannelDetailsPage page = channelPage("102");
		String id = server.catalogue().channel(102).videos().get(0).id();
		offline();
		int retries = count("wifi_contected_donwload");
		page.findViewById(R.id.download_btn).performClick();
		// Waiting for both the stored status and the last broadcast event means the failure is
		// stored and announced before the tab is opened.
		waitFor(() -> status(id) == DownloadStatus.DOWNLOAD_ERROR && last(events(id)) == 0);
		assertFalse(new File(SavePathManager.getVideoPath(), id + "/" + id + "_0").exists());
		View tab = localTab();
		ListView list = showDownloading(tab, 1);
		assertEquals(View.VISIBLE, rowOf(list, id).findViewById(R.id.download_error).getVisibility());
		assertTrue(texts(main).contains("下载出错"));

		wifi(true);
		// Setting the shadow network does not notify the app; this broadcast does, and idle()
		// delivers it so startRequestedService() finds the start the app asked for.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		startRequestedService();
		waitFor(() -> status(id) == DownloadStatus.DOWNLOAD_COMPLATE && list.getAdapter().getCount() == 0);
		// The second segment file shows the whole video was fetched after the retry.
		assertTrue(new File(SavePathManager.getVideoPath(), id + "/" + id + "_1").exists());
		assertEquals(retries + 1, count("wifi_contected_donwload"));
	}

	/**
	 * Before bindService() the click cannot reach the service, yet the row is stored as not
	 * started; a click after binding only finds the stored row, and the row's own start button is
	 * what queues it.
	 */
	@Test
	public void aDownloadAskedBeforeTheServiceIsBoundStaysListedAndIsNeverQueuedTwice() throws Exception {
		ChannelDetailsPage page = channelPage("103");
		String id = server.catalogue().channel(103).videos().get(0).id();
		page.findViewById(R.id.download_btn).performClick();
		idle();
		assertTrue(ShadowToast.showedToast("无法启动下载，请重试!"));
		assertEquals(DownloadStatus.DWONLOAD_NOSTARTED, status(id));
		bindService();
		page.findViewById(R.id.download_btn).performClick();
		idle();
		assertTrue(ShadowToast.showedToast("该视频已下载下载列表中"));
		assertEquals(DownloadStatus.DWONLOAD_NOSTARTED, status(id));

		ListView list = showDownloading(localTab(), 1);
		rowOf(list, id).findViewById(R.id.download_stop).performClick();
		waitFor(() -> status(id) == DownloadStatus.DOWNLOAD_COMPLATE);
		page.findViewById(R.id.download_btn).performClick();
		idle();
		assertTrue(ShadowToast.showedToast("该视频已被下载完成,请在已下载列表中查看"));
		// Across three clicks and one manual start, the queued and finished codes each appear
		// exactly once, so the video was never queued a second time.
		assertEquals(List.of(8, 1), events(id).stream().filter(e -> e == 8 || e == 1).toList());
	}

	/**
	 * Opening the local tab is what sets the two daily alarms; downloadAlarms() orders them by
	 * request code, which puts the night alarm first and the afternoon one second.
	 */
	@Test
	public void theTimerConfigAlarmsStartTheServiceWhichDownloadsTheAutoList() throws Exception {
		bindService();
		localTab();
		waitFor(() -> downloadAlarms().size() == 2);
		List<ScheduledAlarm> alarms = downloadAlarms();
		Calendar night = at(alarms.get(0)), afternoon = at(alarms.get(1));
		// The night trigger must fall in the hours [2, 6) of local time; the afternoon one at
		// 13:30 or later in hour 13, repeating daily.
		assertTrue(night.get(Calendar.HOUR_OF_DAY) >= 2 && night.get(Calendar.HOUR_OF_DAY) < 6);
		assertEquals(13, afternoon.get(Calendar.HOUR_OF_DAY));
		assertTrue(afternoon.get(Calendar.MINUTE) >= 30);
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(1).interval);

		int fetches = fetches(), done = count("auto_donwload_video_complate");
		// Firing the alarm only sends its PendingIntent; startRequestedService() then runs the
		// service start it asked for.
		shadowOf(alarmManager()).fireAlarm(alarms.get(1));
		startRequestedService();
		// Exactly one getAutoResource call and three auto rows, all complete; each must also have
		// its second segment file.
		waitFor(() -> fetches() == fetches + 1 && autoRows().size() == 3
				&& autoRows().stream().allMatch(v -> v.getDownloadStatus() == DownloadStatus.DOWNLOAD_COMPLATE));
		for (FeedVideo v : autoRows()) {
			assertTrue(new File(SavePathManager.getVideoPath(), v.getId() + "/" + v.getId() + "_1").exists());
		}
		assertEquals(done + 3, count("auto_donwload_video_complate"));
	}

	/**
	 * Calls the auto-list action twice without the service: after the second listed video is
	 * marked complete in the database, the second list keeps the first video once, drops the
	 * finished one and leaves its stored status as it was.
	 */
	@Test
	public void theAutoListNamesAStoredVideoOnceAndLeavesAFinishedOneFinished() throws Exception {
		List<FeedVideo> first = autoList();
		String waiting = first.get(0).getId(), finished = first.get(1).getId();
		FeedVideo done = row(finished);
		done.setDownloadStatus(DownloadStatus.DOWNLOAD_COMPLATE);
		new DbHelper<FeedVideo, String>().update(done);
		List<String> again = autoList().stream().map(FeedVideo::getId).toList();
		assertEquals(1, Collections.frequency(again, waiting));
		assertFalse(again.contains(finished));
		assertEquals(DownloadStatus.DOWNLOAD_COMPLATE, status(finished));
	}

	/**
	 * Each of the first four starts runs with a different device state, and the exact final count
	 * of fetches + 1 shows that none of them reached the server; only the last start fetches.
	 */
	@Test
	public void anAutoStartFetchesOnlyOnWifiWithBatteryOrChargingAndFreeSpace() throws Exception {
		bindService();
		localTab();
		waitFor(() -> downloadAlarms().size() == 2);
		int fetches = fetches();
		wifi(false);
		fireFirstAlarm();
		wifi(true);
		battery(19, BatteryManager.BATTERY_STATUS_DISCHARGING);
		fireFirstAlarm();
		battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// 300 MB free fetches nothing; 301 MB is what the fetching start below runs with, and that
		// start ends with exactly one auto row.
		storage(300, 4096);
		fireFirstAlarm();
		storage(301, 4096);
		// Switched off for this start only and back on before the last one.
		SettingsManager.save("setting", "only_wifi_download", false);
		fireFirstAlarm();
		SettingsManager.save("setting", "only_wifi_download", true);
		// low battery while charging, just enough space (for one video): the one start that fetches
		battery(10, BatteryManager.BATTERY_STATUS_CHARGING);
		fireFirstAlarm();
		waitFor(() -> fetches() > fetches && autoRows().size() == 1
				&& autoRows().stream().allMatch(v -> v.getDownloadStatus() == DownloadStatus.DOWNLOAD_COMPLATE));
		assertEquals(fetches + 1, fetches());
	}

	/**
	 * Twenty percent while discharging stops downloads and 21 lets the fetch through; the test
	 * starts the fetch at 21, drops to 20 before the videos are queued, then resumes them by hand
	 * while charging.
	 */
	@Test
	public void atTwentyPercentAllIsStoppedThenTheDownloadingListResumesPausesAndDeletes() throws Exception {
		bindService();
		battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
		View tab = localTab();
		waitFor(() -> downloadAlarms().size() == 2);
		// Counts taken before both alarm starts, so the later checks see only their effect.
		int queued = count("auto_donwload"), lowBattery = count("battery_low_stopdownload_nocharging"), fetches = fetches();
		// at twenty percent an auto start fetches nothing
		fireFirstAlarm();
		// above it the list is fetched; the battery falls to twenty before the reply, so every
		// video is stopped as soon as it is queued
		battery(21, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// The alarm start and the battery drop run inside one synchronized block on server, so the
		// drop is sent before the test lets go of that monitor.
		synchronized (server) {
			fireFirstAlarm();
			battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
		}
		waitFor(() -> count("auto_donwload") > queued && ShadowToast.showedToast("电量过低，请连接电源下载"));
		// Only the 21% start fetched; the start at 20% added no call.
		assertEquals(fetches + 1, fetches());
		List<String> ids = autoRows().stream().map(FeedVideo::getId).toList();
		// Stopped on queueing: each video keeps the not-started status and has no folder on disk.
		for (String id : ids) {
			assertEquals(DownloadStatus.DWONLOAD_NOSTARTED, status(id));
			assertFalse(new File(SavePathManager.getVideoPath(), id).exists());
		}
		assertFalse(app().getDownloadService().isDownloading());
		assertTrue(count("battery_low_stopdownload_nocharging") > lowBattery);

		// Charging at the same level lets the manual starts below go ahead, and two of the three
		// videos then finish.
		battery(20, BatteryManager.BATTERY_STATUS_CHARGING);
		ListView list = showDownloading(tab, 3);
		for (String id : ids) {
			rowOf(list, id).findViewById(R.id.download_stop).performClick();
		}
		// one fetches its urls, the others wait behind it; the rows follow the broadcasts
		assertEquals(2, ids.stream().filter(id -> status(id) == DownloadStatus.DOWNLOAD_WAITING).count());
		String paused = waitingShown(list, ids);
		rowOf(list, paused).findViewById(R.id.download_wating).performClick();
		assertEquals(DownloadStatus.DWONLOAD_NOSTARTED, status(paused));
		assertEquals(2, (int) last(events(paused)));

		// The two other videos finish and leave the list, leaving the paused one as the only row,
		// with its start button, the not-started size text and no folder.
		waitFor(() -> !app().getDownloadService().isDownloading() && list.getAdapter().getCount() == 1);
		assertEquals(2, ids.stream().filter(id -> status(id) == DownloadStatus.DOWNLOAD_COMPLATE).count());
		View row = rowOf(list, paused);
		assertEquals(View.VISIBLE, row.findViewById(R.id.download_stop).getVisibility());
		assertEquals("未开始", ((TextView) row.findViewById(R.id.download_size)).getText().toString());
		assertFalse(new File(SavePathManager.getVideoPath(), paused).exists());

		// Edit mode, select row 0 (the paused video), delete: the row leaves both the list and the
		// database.
		tab.findViewById(R.id.edit_btn).performClick();
		click(list, 0);
		tab.findViewById(R.id.delete_btn).performClick();
		waitInTime(() -> list.getAdapter().getCount() == 0);
		assertNull(row(paused));
	}

	/**
	 * Seeds an old-version download, complete videos of channels 303 (two) and 101 (one), and one
	 * video of channel 201 marked waiting, so the downloaded list has three groups and the
	 * downloading list one row.
	 */
	@Test
	public void theLocalTabGroupsDownloadsByChannelShowsDiskUseAndDeletesInEditMode() throws Exception {
		String oldId = seedOldVersionDownload();
		seedDownloaded(303, 2, 1000);
		seedDownloaded(101, 1, 3000);
		FeedVideo queued = seedDownloaded(201, 1, 4000).get(0);
		queued.setDownloadStatus(DownloadStatus.DOWNLOAD_WAITING);
		new DbHelper<FeedVideo, String>().update(queued);
		bindService();
		View tab = localTab();
		ListView list = (ListView) tab.findViewById(R.id.listView);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals(List.of("老版本下载的视频", "星际远航", "街头美食"), column(list, R.id.video_name));
		// No info for the old version's group, the 32768-byte file of 101's single video as 32K,
		// and 303's latest episode.
		assertEquals(List.of("", "32K", "已下载 街头美食 第2期"), column(list, R.id.videoinfo));
		// storage(1024, 4096) from device() leaves 3072 MB used and 1024 MB free, shown as 3G and
		// 1G.
		assertEquals("已用3G，剩余1G", ((TextView) tab.findViewById(R.id.disk_capacity_text)).getText().toString());
		// The bar's width is the used share of the screen width: 3072 / 4096 is three quarters.
		assertEquals(ApplicationManager.getInstance().getWidth() * 3 / 4,
				tab.findViewById(R.id.disk_capacity_status).getLayoutParams().width);

		showDownloading(tab, 1);
		assertEquals(List.of("长安夜话 第1集"), column(list, R.id.video_name));
		assertTrue(texts(main).contains("等待下载"));

		// Back on the downloaded list, select-all is pressed twice and so ends up off, which makes
		// the first delete find nothing selected and only show the toast.
		tab.findViewById(R.id.left_tab_layout).performClick();
		waitFor(() -> list.getChildCount() == 3);
		tab.findViewById(R.id.edit_btn).performClick();
		tab.findViewById(R.id.seleted_all_btn).performClick();
		tab.findViewById(R.id.seleted_all_btn).performClick();
		tab.findViewById(R.id.delete_btn).performClick();
		idle();
		assertTrue(ShadowToast.showedToast("您未选择任何内容!"));
		tab.findViewById(R.id.seleted_all_btn).performClick();
		tab.findViewById(R.id.delete_btn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.empty).getVisibility());
		// Every seeded downloaded video lost both its folder and its row, and the old version's
		// table is empty; the waiting video is not in the downloaded list and keeps its status.
		for (String id : List.of(oldId, "303-1", "303-2", "r101")) {
			assertFalse(id, new File(SavePathManager.getVideoPath(), id).exists());
			assertNull(row(id));
		}
		assertTrue(new DbHelper<VideoResource, String>().queryForAll(VideoResource.class).isEmpty());
		assertEquals(DownloadStatus.DOWNLOAD_WAITING, status(queued.getId()));
	}

	/**
	 * Same seed as above without the waiting video: row 0 is the old version's group, row 1
	 * channel 101's, row 2 channel 303's.
	 */
	@Test
	public void aDownloadedChannelOpensItsPageWhichPlaysEditsAndLeadsToTheChannelInDownloadMode() throws Exception {
		seedOldVersionDownload();
		seedDownloaded(303, 2, 1000);
		seedDownloaded(101, 1, 3000);
		bindService();
		View tab = localTab();
		ListView list = (ListView) tab.findViewById(R.id.listView);
		waitFor(() -> list.getChildCount() == 3);
		// a movie opens its channel page, the old version's group and other channels their downloads
		click(list, 1);
		// Channel 101's row opens ChannelDetailsPage instead of a downloads page, marked as coming
		// from the downloaded list.
		Intent movie = shadowOf(main).getNextStartedActivity();
		assertEquals(ChannelDetailsPage.class.getName(), movie.getComponent().getClassName());
		assertEquals("101", movie.getStringExtra("channel_id_key"));
		assertEquals("downloaded", movie.getStringExtra("is_from"));
		click(list, 0);
		Activity old = startNext(main);
		waitFor(() -> texts(old).contains("旧版下载的视频"));
		// The old version's page lists its videos with no header view.
		assertEquals(0, ((ListView) old.findViewById(R.id.listView)).getHeaderViewsCount());
		click(list, 2);
		Activity page = startNext(main);
		assertEquals(DownloadedChannelVideoPage.class, page.getClass());
		ListView items = (ListView) page.findViewById(R.id.listView);
		// Three children are a header plus two videos; seedDownloaded gave 303-2 the later modify
		// time, 1001 against 1000.
		waitFor(() -> items.getChildCount() == 3);
		// newest first
		assertEquals(List.of("街头美食 第2期", "街头美食 第1期"), column(items, R.id.video_name));

		// Item 1 is the newest video, 303-2, handed whole to PlayerPage; child 0, the header,
		// opens the channel in download mode.
		click(items, 1);
		Intent play = shadowOf(page).getNextStartedActivity();
		assertEquals(PlayerPage.class.getName(), play.getComponent().getClassName());
		assertEquals("303-2", ((FeedVideo) play.getSerializableExtra(PlayerPage.VIDEO_KEY)).getId());
		items.getChildAt(0).performClick();
		ChannelDetailsPage more = (ChannelDetailsPage) startNext(page);
		assertTrue(more.getIntent().getBooleanExtra("download_model_key", false));
		waitFor(() -> more.findViewById(R.id.download_opration_layer).getVisibility() == View.VISIBLE);

		// Edit mode, select item 2 (303-1) and delete: its row and folder go and only 303-2
		// remains.
		page.findViewById(R.id.edit_btn).performClick();
		click(items, 2);
		page.findViewById(R.id.delete_btn).performClick();
		waitFor(() -> items.getChildCount() == 2);
		assertNull(row("303-1"));
		assertFalse(new File(SavePathManager.getVideoPath(), "303-1").exists());
		assertEquals(List.of("街头美食 第2期"), column(items, R.id.video_name));
	}

	// ---- the host's part ----

	private static ServiceController<DownloadService> service;
	/**
	 * Set by localTab() to the MainTabPage it built; tests read texts and started activities from
	 * it.
	 */
	private static MainTabPage main;
	/**
	 * Counts up across every start this class sends and is never reset, so each startCommand gets
	 * a new id.
	 */
	private static int startId;

	/** Creates DownloadService and binds the app to it, keeping it so starts reach the same instance. */
	private static void bindService() {
		// The binder is taken straight from onBind and registered with the shadow app for this
		// intent before app.bindDownloadService() runs, so the app is handed this instance's
		// binder; idle() then delivers the connection.
		HHApplication app = app();
		Intent intent = new Intent(app, DownloadService.class);
		service = Robolectric.buildService(DownloadService.class, intent).create();
		IBinder binder = service.get().onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, DownloadService.class), binder);
		app.bindDownloadService();
		idle();
	}

	/** Starts the service the app asked for (alarm or receiver), as Android resolves and starts it. */
	private static void startRequestedService() {
		// Drains every started-service intent and keeps the last one carrying the download service
		// action; at least one such request must have been made since the previous drain.
		Intent intent = null;
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;) {
			if ("com.rallezo.pocketplayer.downloadservice".equals(i.getAction())) {
				intent = i;
			}
		}
		// Resolving through the package manager checks that the manifest maps that action to
		// DownloadService before the start goes to the shared controller.
		ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
		assertEquals(DownloadService.class.getName(), info.serviceInfo.name);
		service.withIntent(intent).startCommand(0, ++startId);
	}

	private static void wifi(boolean on) {
		// A connected active network of type wifi, or of type mobile when off; the app sees it the
		// next time it queries connectivity.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network at all, unlike wifi(false), which leaves a mobile connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** A mounted card of the given size with the given free megabytes. */
	private static void storage(int freeMb, int totalMb) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Counts are in the StatFs shadow's 4096-byte blocks, 256 to a megabyte, so 1024 MB free
		// registers 262144 blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), totalMb * 256, freeMb * 256, freeMb * 256);
	}

	private static void battery(int level, int status) {
		// With scale 100 the level reads as a percent; idle() delivers the broadcast before the
		// caller goes on.
		app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
				.putExtra("status", status));
		idle();
	}

	private static ChannelDetailsPage channelPage(String channelId) throws Exception {
		ChannelDetailsPage page = Robolectric.buildActivity(ChannelDetailsPage.class,
				new Intent(app(), ChannelDetailsPage.class).putExtra("channel_id_key", channelId)).setup().get();
		// The channel's name among the page's texts shows its details arrived from the server.
		String name = server.catalogue().channel(Long.parseLong(channelId)).name();
		waitFor(() -> texts(page).contains(name));
		return page;
	}

	private static FeedVideo row(String id) {
		return new DbHelper<FeedVideo, String>().query(FeedVideo.class, id);
	}

	private static DownloadStatus status(String id) {
		FeedVideo v = row(id);
		// null when the video has no row at all.
		return v == null ? null : v.getDownloadStatus();
	}

	/** The download events broadcast for a video, in order. */
	private static List<Integer> events(String id) {
		List<Integer> events = new ArrayList<Integer>();
		// Reads every broadcast sent during the test, so the list is cumulative; an intent without
		// the event extra adds -1.
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if (EVENTS.equals(i.getAction()) && id.equals(i.getStringExtra("downloadresourceid"))) {
				events.add(i.getIntExtra("downloadevent", -1));
			}
		}
		return events;
	}

	/** Opens the main page on the local tab, as the download notice does, and returns the tab's view. */
	private static View localTab() {
		// Builds a new MainTabPage on each call and replaces main with it.
		main = Robolectric.buildActivity(MainTabPage.class,
				new Intent(app(), MainTabPage.class).putExtra("select_index_key", "local")).setup().get();
		return main.getSupportFragmentManager().findFragmentByTag("local").getView();
	}

	/** Switches the local tab to its downloading list and waits until it shows that many rows. */
	private static ListView showDownloading(View tab, int rows) throws Exception {
		ListView list = (ListView) tab.findViewById(R.id.listView);
		// Left is tapped first so the right tab is always entered from the other one.
		tab.findViewById(R.id.left_tab_layout).performClick();
		tab.findViewById(R.id.right_tab_layout).performClick();
		// Both the adapter count and the laid-out children must match, so rowOf() can find each
		// row on screen.
		waitInTime(() -> list.getAdapter().getCount() == rows && list.getChildCount() == rows);
		return list;
	}

	/** Like waitFor, but lets the main looper's clock run too (the downloading list reloads with a delay). */
	private static void waitInTime(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of 20 ms looper time and 10 ms real sleep, about 10 s on the looper
		// clock, then one last check that fails the test.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		assertTrue("timed out waiting for the app", condition.call());
	}

	/** Draws the list until a video still waiting in the queue shows its waiting icon. */
	private static String waitingShown(ListView list, List<String> ids) {
		// At most 20 frames of 20 ms; returns the first video whose stored status and row both
		// show waiting.
		for (int frames = 0; frames < 20; frames++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			for (String id : ids) {
				if (status(id) == DownloadStatus.DOWNLOAD_WAITING
						&& rowOf(list, id).findViewById(R.id.download_wating).getVisibility() == View.VISIBLE) {
					return id;
				}
			}
		}
		throw new AssertionError("no waiting video shown");
	}

	private static View rowOf(ListView list, String id) {
		// Rows are matched by the catalogue name in their video_name view and only among laid-out
		// children, so the row must be on screen.
		String name = server.catalogue().video(id).name();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView v = (TextView) list.getChildAt(i).findViewById(R.id.video_name);
			if (v != null && name.equals(v.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row for " + id);
	}

	private static List<String> column(ListView list, int viewId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(viewId);
			// Children that are not VISIBLE are skipped, so a hidden row adds no text.
			if (v != null && list.getChildAt(i).getVisibility() == View.VISIBLE) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	private static void click(ListView list, int position) {
		// The position serves as both child index and list position, which agree only while the
		// first visible position is 0.
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	private static AlarmManager alarmManager() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	/** The alarms that start the download service, in the order they were set. */
	private static List<ScheduledAlarm> downloadAlarms() {
		List<ScheduledAlarm> alarms = new ArrayList<ScheduledAlarm>();
		// Keeps only alarms whose PendingIntent starts a service.
		for (ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) {
			if (a.operation != null && shadowOf(a.operation).isServiceIntent()) {
				alarms.add(a);
			}
		}
		// Sorted by request code, not by the order they were set, so index 0 is the lowest code.
		alarms.sort((a, b) -> shadowOf(a.operation).getRequestCode() - shadowOf(b.operation).getRequestCode());
		return alarms;
	}

	private static void fireFirstAlarm() {
		// Fires the lowest-code alarm and runs the start it requested.
		shadowOf(alarmManager()).fireAlarm(downloadAlarms().get(0));
		startRequestedService();
	}

	private static Calendar at(ScheduledAlarm alarm) {
		// Converted in the default time zone, the one the hour checks use.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(alarm.triggerAtTime);
		return c;
	}

	private static int fetches() {
		// How often the stub server was asked for the auto list.
		return (int) server.calls().stream().filter("getAutoResource"::equals).count();
	}

	/** The list the service's auto fetch hands on, taken straight from its action. */
	private static List<FeedVideo> autoList() throws Exception {
		// Only onFinish records a result; a failure leaves got empty and the wait below times out.
		List<List<FeedVideo>> got = new ArrayList<List<FeedVideo>>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("FROM", "SERVER");
		ActionController.post(app(), GetAutoDownloadVideoAction.class, params,
				new GetAutoDownloadVideoAction.IGetAutoDownloadVideoListener() {
					public void onFinish(List<FeedVideo> list) {
						got.add(list);
					}

					public void onRequestStart() {
					}

					public void onNoEnoughMemory(int minimum) {
					}

					public void onFail(int msgStringId, String errCode, String errorMsg, String module, String method) {
					}
				}, true);
		waitFor(() -> !got.isEmpty());
		return got.get(0);
	}

	private static List<FeedVideo> autoRows() {
		// Every FeedVideo row flagged auto, whatever its status.
		return new DbHelper<FeedVideo, String>().queryForAll(FeedVideo.class).stream().filter(FeedVideo::isAuto).toList();
	}

	private static List<String> ids(long channelId) {
		// Ids of the channel's catalogue videos, in catalogue order.
		return server.catalogue().channel(channelId).videos().stream().map(v -> v.id()).toList();
	}

	/** Completed downloads of a channel's first videos, as an earlier session left them (rows and files). */
	private static List<FeedVideo> seedDownloaded(long channelId, int count, long modified) throws Exception {
		// The channel entity takes the catalogue's name and its category's video class, and each
		// seeded video is linked to it.
		Catalogue.Channel ch = server.catalogue().channel(channelId);
		FeedChannel channel = new FeedChannel();
		channel.setChannelId(channelId);
		channel.setChannelName(ch.name());
		channel.setVideoClass(server.catalogue().category(ch.categoryId()).videoClass());
		List<FeedVideo> videos = new ArrayList<FeedVideo>();
		for (Catalogue.Video v : ch.videos().subList(0, count)) {
			FeedVideo f = new FeedVideo();
			f.setId(v.id());
			f.setChannelId(channelId);
			f.setChannel(channel);
			f.setResourceName(v.name());
			f.setNumber(v.number());
			f.setVideoId(v.videoId());
			f.setVideoType(v.videoType());
			// 32768 matches the file videoFile() writes, so the stored size and the disk use
			// agree.
			f.setResourceSize(32768);
			f.setDownloadStatus(DownloadStatus.DOWNLOAD_COMPLATE);
			videoFile(v.id());
			// modified counts up per video, so channel 303 seeded at 1000 gives 303-1 the time
			// 1000 and 303-2 the time 1001.
			f.set__modifyTime(modified++);
			new DbHelper<FeedVideo, String>().create(f);
			videos.add(f);
		}
		return videos;
	}

	/** A download the old version of the app left behind. */
	private static String seedOldVersionDownload() throws Exception {
		// Written into the VideoResource table with that entity's own status enum, apart from the
		// FeedVideo rows.
		VideoResource r = new VideoResource();
		r.setResourceId("old-1");
		r.setName("旧版下载的视频");
		r.setDownloadStatus(VideoResource.DownloadStatus.DOWNLOAD_COMPLATE);
		r.set__modifyTime(500);
		new DbHelper<VideoResource, String>().create(r);
		videoFile("old-1");
		return "old-1";
	}

	private static void videoFile(String id) throws Exception {
		// One zero-filled 32768-byte segment named id_0 in the video's own folder, with folders
		// made as needed.
		File dir = new File(SavePathManager.getVideoPath(), id);
		dir.mkdirs();
		Files.write(new File(dir, id + "_0").toPath(), new byte[32768]);
	}

	/** How often the app has sent this analytics event. */
	private static int count(String event) {
		// Counts over the whole recorded event list, so callers compare against a count taken
		// earlier.
		return Collections.frequency(MobclickAgent.getEvents(), event);
	}

	private static <T> T last(List<T> list) {
		// Throws on an empty list.
		return list.get(list.size() - 1);
	}
}
