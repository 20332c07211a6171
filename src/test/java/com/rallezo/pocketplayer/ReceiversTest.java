/*
 * Sends broadcasts, alarms, widget updates and a move to the background the way the system would,
 * idles the main looper, and then reads what the app did. Push intents carry the app's package as
 * their category; results are read from the started-activity queue, the alarm and notification
 * shadows, the EventData table, the server's upload and report counters and the analytics event
 * list. The widget test swaps in ShadowWidgetManager so that an update with null views leaves the
 * shown layout in place. background marks the process as in the background before it pauses and
 * stops a page, and the tests expect that stop to upload events and reports and to purge old
 * temporary videos.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.entitys.log.EventData;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.pages.channel.CategoryChannelsPage;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;
import com.rallezo.pocketplayer.pages.feed.MeTab;
import com.rallezo.pocketplayer.pages.setting.AboutPage;
import com.rallezo.pocketplayer.receiver.BootReceiver;
import com.rallezo.pocketplayer.receiver.WeinxinAppRegister;
import com.rallezo.pocketplayer.stubserver.Catalogue;
import com.rallezo.pocketplayer.utils.AutoActionAlarm;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.widget.FeedAppWidgetConfigure;
import com.rallezo.pocketplayer.widget.FeedWidgetProvider;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** Receivers, the feed widget, the alarms and the statistics, as the system and the app start them. */
public class ReceiversTest extends AppHost {

	// ---- push ----

	@Test
	public void aReceivedPushNotificationIsStoredWhileRegistrationAndMessagesOnlyLog() throws Exception {
		// Registration, unregister, message and rich-push callback intents go through first; only
		// the notification-received intent is expected to leave a row.
		push(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "reg-1");
		push(JPushInterface.ACTION_UNREGISTER, JPushInterface.EXTRA_REGISTRATION_ID, "reg-1");
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "hello");
		push(JPushInterface.ACTION_RICHPUSH_CALLBACK, JPushInterface.EXTRA_EXTRA, "{}");
		send(pushIntent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 12));
		// Exactly one row shows that the four earlier broadcasts stored nothing.
		waitFor(() -> events().size() == 1);
		EventData event = events().get(0);
		assertEquals(20000, event.getOperationCode());
		// The notification id is stored as a one-field JSON message, and the device id as uuid.
		assertEquals("{\"notify_id\":12}", event.getMsg());
		assertEquals(ApplicationManager.getInstance().getImeiNum(), event.getUuid());
		// A received notification opens no screen.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void anOpenChannelNotificationStartsTheMainPageThenTheChannelDetails() throws Exception {
		Catalogue.Channel channel = server.catalogue().channels.get(0);
		String video = channel.videos().get(0).id();
		// The extras are the JSON string the push carries; channel and resource ids come from the
		// server's catalogue.
		opened("{\"action\":\"OpenChannel\",\"channelId\":\"" + channel.id() + "\",\"resourceId\":\"" + video + "\"}");
		// started together, most recent first: the details page over a new main page
		Intent details = shadowOf(app()).getNextStartedActivity();
		assertEquals(ChannelDetailsPage.class.getName(), details.getComponent().getClassName());
		assertEquals(String.valueOf(channel.id()), details.getStringExtra(ChannelDetailsPage.CHANNEL_ID_KEY));
		assertEquals(video, details.getStringExtra(ChannelDetailsPage.RESOURCE_ID_KEY));
		assertEquals("Notification", details.getStringExtra(ChannelDetailsPage.IS_FROM_KEY));
		// The main page comes second in the queue and carries CLEAR_TASK, so it replaces the task
		// under the details page.
		Intent main = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainTabPage.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// Exactly two activities were started.
		assertNull(shadowOf(app()).getNextStartedActivity());
		waitFor(() -> events().size() == 1);
		assertEquals(20001, events().get(0).getOperationCode());
	}

	@Test
	public void anOpenCategoryNotificationOpensTheCategoryChannels() throws Exception {
		Catalogue.Category category = server.catalogue().categories.get(1);
		opened("{\"action\":\"OpenCategory\",\"categoryId\":\"" + category.id() + "\",\"categoryName\":\""
				+ category.name() + "\"}");
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(CategoryChannelsPage.class.getName(), intent.getComponent().getClassName());
		assertNull(shadowOf(app()).getNextStartedActivity());
		// the page shows the category's name and its channels from the backend
		Activity page = Robolectric.buildActivity(CategoryChannelsPage.class, intent).setup().get();
		// Names of the catalogue's channels in that category; the wait passes once any of them
		// shows on the page.
		List<String> names = server.catalogue().channels.stream().filter(c -> c.categoryId() == category.id())
				.map(c -> c.name()).collect(Collectors.toList());
		waitFor(() -> texts(page).stream().anyMatch(names::contains));
		assertTrue(texts(page).contains(category.name()));
	}

	@Test
	public void otherOrIncompleteNotificationsFallBackToTheMainPage() throws Exception {
		// An unknown action, a missing or empty channel id, a missing category id and a string
		// that is not JSON.
		for (String extras : List.of("{\"action\":\"Other\"}", "{\"action\":\"OpenChannel\"}",
				"{\"action\":\"OpenChannel\",\"channelId\":\"\"}", "{\"action\":\"OpenCategory\"}", "not json")) {
			opened(extras);
			Intent main = shadowOf(app()).getNextStartedActivity();
			assertEquals(extras, MainTabPage.class.getName(), main.getComponent().getClassName());
			// The flags must match exactly: NEW_TASK with CLEAR_TOP and no CLEAR_TASK, unlike the
			// channel path.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
			assertNull(shadowOf(app()).getNextStartedActivity());
		}
		// a category push without an id opens nothing
		opened("{\"action\":\"OpenCategory\",\"categoryId\":\"\"}");
		assertNull(shadowOf(app()).getNextStartedActivity());
		// each fallback records the open twice (openMainPage and the common record), the empty category once
		waitFor(() -> events().size() == 5 * 2 + 1);
		// Every row stored, fallback or not, carries the same operation code.
		assertTrue(events().stream().allMatch(e -> e.getOperationCode() == 20001));
	}

	// ---- alarms and the weekly reminder ----

	@Test
	public void dailyAlarmsAreSetSavedAndCancelled() throws Exception {
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// now is read before the alarms are set, so at() rebuilds times from the same day they
		// were based on.
		Calendar now = Calendar.getInstance();
		// Arguments are minute, hour and request code, as the checks below bear out: 45, 23, 0 is
		// 23:45 under code 0.
		AutoActionAlarm.setAutoStartTime(app(), 45, 23, 0);
		AutoActionAlarm.setAutoStartTime(app(), 15, 0, 1);
		AutoActionAlarm.setAutoStartTime(app(), 30, 8, 2);
		// the same request code replaces its alarm
		AutoActionAlarm.setAutoStartTime(app(), 30, 8, 2);
		List<ScheduledAlarm> daily = shadowOf(alarms).getScheduledAlarms();
		// Three alarms for four calls, since the repeated code 2 replaced its own alarm.
		assertEquals(3, daily.size());
		// 23:45 is still to come today; 0:15 comes tomorrow once the hour 0 has gone by
		assertTrue(daily.stream().anyMatch(a -> a.getTriggerAtMs() == at(now, 0, 23, 45)));
		// Tomorrow unless the test runs during hour 0: at 10:00 the alarm is at(now, 1, 0, 15),
		// while at 0:30 it stays today even though 0:15 has passed.
		assertTrue(daily.stream().anyMatch(a -> a.getTriggerAtMs() == at(now, now.get(Calendar.HOUR_OF_DAY) > 0 ? 1 : 0, 0, 15)));
		// Each one is a wall-clock alarm repeating daily.
		assertTrue(daily.stream().allMatch(a -> a.getType() == AlarmManager.RTC && a.getIntervalMs() == AlarmManager.INTERVAL_DAY));
		// the last time set is kept and read back
		assertEquals(8 * 3600000L + 30 * 60000L, SettingsManager.getLong("setting", "notify_time"));
		AutoActionAlarm.AutoTime time = AutoActionAlarm.getAutoTime();
		assertEquals(8, time.hour);
		assertEquals(30, time.minute);

		// each one goes off into the download service, for an automatic run
		assertEquals(Set.of(0, 1, 2), daily.stream().map(a -> shadowOf(a.operation).getRequestCode()).collect(Collectors.toSet()));
		for (ScheduledAlarm alarm : daily) {
			assertTrue(shadowOf(alarm.operation).isService());
			Intent service = shadowOf(alarm.operation).getSavedIntent();
			assertEquals("com.rallezo.pocketplayer.downloadservice", service.getAction());
			assertTrue(service.getBooleanExtra("auto", false));
		}

		// The weekly reminder is set just before cancelAll, so the check below shows cancelAll
		// leaves it.
		AutoActionAlarm.setAutoCycleNotifyTimer(app());
		AutoActionAlarm.cancelAll(app());
		// the weekly reminder is not a daily alarm and stays
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(7 * AlarmManager.INTERVAL_DAY, shadowOf(alarms).getScheduledAlarms().get(0).getIntervalMs());
	}

	@Test
	public void theWeeklyReminderShowsAReminderThatOpensTheMainPage() throws Exception {
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Calendar now = Calendar.getInstance();
		AutoActionAlarm.setAutoCycleNotifyTimer(app());
		AutoActionAlarm.setAutoCycleNotifyTimer(app());
		// Set twice, yet one alarm remains.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		ScheduledAlarm weekly = shadowOf(alarms).peekNextScheduledAlarm();
		// Seven days after today at 10:00, repeating every seven days.
		assertEquals(at(now, 7, 10, 0), weekly.getTriggerAtMs());
		assertEquals(7 * AlarmManager.INTERVAL_DAY, weekly.getIntervalMs());

		// no online texts: one of the bundled texts
		fireWeekly(alarms);
		Notification reminder = shadowOf(notifications).getNotification(103);
		assertNotNull(reminder);
		// The text is one of the bundled array's entries and the title is the app's name.
		assertTrue(Arrays.asList(app().getResources().getStringArray(R.array.auto_notifytion_msgs))
				.contains(reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
		assertEquals(app().getString(R.string.app_name), reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Tapping the reminder opens MainTabPage.
		Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
		assertEquals(MainTabPage.class.getName(), open.getComponent().getClassName());

		// online texts replace the bundled ones, and the reminder replaces the last one
		MobclickAgent.setConfigParams("auto_notifytion_msgs", "[\"周末来看新片\"]");
		try {
			fireWeekly(alarms);
			// Still one notification, so the new reminder took the old one's id.
			assertEquals(1, shadowOf(notifications).size());
			assertEquals("周末来看新片", shadowOf(notifications).getNotification(103).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// an empty online list shows nothing new
			notifications.cancelAll();
			MobclickAgent.setConfigParams("auto_notifytion_msgs", "[]");
			fireWeekly(alarms);
			// With the list empty, nothing is posted after cancelAll.
			assertEquals(0, shadowOf(notifications).size());
		} finally {
			// Cleared in finally so the online texts do not carry into other tests.
			MobclickAgent.setConfigParams("auto_notifytion_msgs", null);
		}
	}

	// ---- system broadcasts ----

	@Test
	public void batteryChangesReachTheApplication() throws Exception {
		// Pending work from startup runs first.
		idle();
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification under id 100 is posted so the check below shows a battery change cancels
		// it.
		notifications.notify(100, new Notification());
		// 45 of a scale of 50 gives 45 × 100 / 50 = 90 percent.
		battery(45, 50, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals(90, app().batteryLevel);
		assertTrue(app().isCharging);
		assertNull(shadowOf(notifications).getNotification(100));
		// unknown keeps the charging state; no scale keeps the raw level
		battery(7, 0, BatteryManager.BATTERY_STATUS_UNKNOWN);
		assertEquals(7, app().batteryLevel);
		assertTrue(app().isCharging);
		battery(30, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertFalse(app().isCharging);
		// FULL counts as charging and NOT_CHARGING as not; the level stays at the raw 100 of 100.
		battery(100, 100, BatteryManager.BATTERY_STATUS_FULL);
		assertTrue(app().isCharging);
		battery(100, 100, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
		assertFalse(app().isCharging);
		assertEquals(100, app().batteryLevel);
	}

	@Test
	public void bootReachesTheBootReceiverWhichDoesNothing() throws Exception {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// The app's BootReceiver must be among the receivers matching the boot intent.
		assertTrue(receivers(boot).contains(BootReceiver.class.getName()));
		// Services started during setup are cleared so the check below sees only what the boot
		// started.
		shadowOf(app()).clearStartedServices();
		send(boot);
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void weChatsRefreshRegistersTheAppWithWeChat() throws Exception {
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		assertTrue(receivers(refresh).contains(WeinxinAppRegister.class.getName()));
		int before = WXAPIFactory.getRegisteredApps().size();
		// The support level is raised only around the broadcast and reset in finally.
		WXAPIFactory.setWXAppSupportAPI(0x21020001);
		try {
			send(refresh);
		} finally {
			WXAPIFactory.setWXAppSupportAPI(0);
		}
		List<String> registered = WXAPIFactory.getRegisteredApps();
		// Exactly one new registration, appended after those already there.
		assertEquals(before + 1, registered.size());
		assertEquals("YOUR_WEIXIN_APP_ID", registered.get(before));
	}

	// ---- the feed widget ----

	/**
	 * Android takes null RemoteViews from a provider (the host keeps showing the initial layout);
	 * the host's widget manager here would dereference them, so it is told to do as Android does.
	 */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgetManager extends ShadowAppWidgetManager {
		@Implementation
		@Override
		protected void updateAppWidget(int appWidgetId, RemoteViews views) {
			// Non-null views go to the normal shadow; null ones are dropped, so the view shown
			// stays as it was.
			if (views != null) {
				super.updateAppWidget(appWidgetId, views);
			}
		}
	}

	@Test
	@Config(shadows = ShadowWidgetManager.class)
	public void theFeedWidgetKeepsItsLayoutOnUpdateAndRefreshAndItsConfigureScreenCancels() throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(app());
		// The widget starts from its initial layout, whose text must survive every update below.
		int id = shadowOf(manager).createWidget(FeedWidgetProvider.class, R.layout.widget_feed);
		assertTrue(texts(shadowOf(manager).getViewFor(id)).contains("口袋视频"));
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id });
		assertTrue(receivers(update).contains(FeedWidgetProvider.class.getName()));
		send(update);
		// Both widget events, item click and refresh, are sent as the provider's own action.
		for (int event : new int[] { FeedWidgetProvider.ACTION_EVENT_ONITEMCLICK, FeedWidgetProvider.ACTION_EVENT_REFRUSH }) {
			send(new Intent(FeedWidgetProvider.ACTION_ON_FEEDWIDGET).putExtra(FeedWidgetProvider.ACTION_EVENT, event));
		}
		// the refresh runs on the provider's worker thread, and runs through
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The worker is found by name among all live threads; if none exists, the loop does
			// nothing.
			if (t instanceof HandlerThread && "FeedWidgetProvider-worker".equals(t.getName())) {
				// Idling its looper runs the queued refresh, and isAlive then shows the thread
				// came through it.
				shadowOf(((HandlerThread) t).getLooper()).idle();
				assertTrue(t.isAlive());
			}
		}
		assertTrue(texts(shadowOf(manager).getViewFor(id)).contains("口袋视频"));

		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(app().getPackageName())
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// The configure intent, limited to the app's package, must resolve to
		// FeedAppWidgetConfigure.
		String name = app().getPackageManager().resolveActivity(configure, 0).activityInfo.name;
		assertEquals(FeedAppWidgetConfigure.class.getName(), name);
		Activity page = Robolectric.buildActivity(FeedAppWidgetConfigure.class, configure).setup().get();
		// Finished right after setup, the page reports RESULT_CANCELED, which tells the host not
		// to add the widget.
		page.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
	}

	// ---- statistics ----

	@Test
	public void eventsAndTheFeedRatioAreUploadedWhenTheAppGoesToTheBackground() throws Exception {
		String uuid = ApplicationManager.getInstance().getImeiNum();
		// the feed's cards are viewed, and the player reports one of them prepared
		ActivityController<MainTabPage> main = Robolectric.buildActivity(MainTabPage.class).setup();
		// The main page's fragment under the tag feed is a MeTab.
		MeTab feed = (MeTab) main.get().getSupportFragmentManager().findFragmentByTag("feed");
		ListView list = ((PullToRefreshListView) feed.getView().findViewById(R.id.listView)).getRefreshableView();
		waitFor(() -> {
			// the next frame lays out what arrived
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Waits until the first row below the headers exists and carries its FeedVideo under
			// the feed_item_data tag.
			return list.getChildCount() > list.getHeaderViewsCount()
					&& list.getChildAt(list.getHeaderViewsCount()).getTag(R.string.feed_item_data) != null;
		});
		FeedVideo played = (FeedVideo) list.getChildAt(list.getHeaderViewsCount()).getTag(R.string.feed_item_data);
		// Reported as prepared, which the checks below expect to count as a play and to put its id
		// in the playlist.
		feed.onPrepare(played);
		// a system event is stored, an analytics event without a context goes out with the application's
		send(pushIntent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 5));
		waitFor(() -> events().size() == 1);
		// A null context still records the analytics event.
		StatisticsYoumentEvent.onEvent(null, "event_send_danma");
		assertTrue(MobclickAgent.getEvents().contains("event_send_danma"));

		// Counters are read before going to the background, so the new log sits at index logs and
		// the new report at index reports.
		int logs = server.uploadedLogCount(), reports = server.playReportCount();
		// One file 3 hours old and one just written; the purge must remove only the old one.
		File old = temp("old.mp4", 3), fresh = temp("fresh.mp4", 0);
		background(main);
		waitFor(() -> server.playReportCount() == reports + 1 && !old.exists());
		assertTrue(fresh.exists());
		// Uploaded events are gone from the table.
		assertTrue(events().isEmpty());
		JSONObject log = server.uploadedLogs().get(logs);
		assertEquals(20000, log.getIntValue("operationCode"));
		assertEquals("{\"notify_id\":5}", log.getString("msg"));
		assertEquals(uuid, log.getString("uuid"));
		int plays = ApplicationManager.getInstance().getFeedPlayedNum(), views = ApplicationManager.getInstance().getFeedViewedNum();
		// The report carries the device id, the app's played and viewed counts and the played
		// video's id.
		JSONObject report = server.playReports().get(reports);
		assertEquals(uuid, report.getString("uuid"));
		assertEquals(plays, report.getIntValue("playNum"));
		assertEquals(views, report.getIntValue("viewNum"));
		assertTrue(report.getString("playlist").contains(played.getId()));
		List<String> ratios = MobclickAgent.getEvents().stream().filter(e -> e.startsWith("feed_played_and_viewed_ratio "))
				.collect(Collectors.toList());
		// The latest ratio event must name both counts.
		String ratio = ratios.get(ratios.size() - 1);
		assertTrue(ratio, ratio.contains("playNum=" + plays) && ratio.contains("viewNum=" + views));
	}

	@Test
	public void offlineTheBackgroundOnlyPurgesOldTempVideos() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network for the rest of this test.
		shadowOf(cm).setActiveNetworkInfo(null);
		int logs = server.uploadedLogCount(), reports = server.playReportCount();
		// A file 1 hour old stays while the 3-hour one goes, so the age limit lies above one hour
		// and at most three.
		File old = temp("old.mp4", 3), fresh = temp("fresh.mp4", 1);
		// Sent without idle; the wait below covers the store.
		app().sendBroadcast(pushIntent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 3));
		waitFor(() -> events().size() == 1);
		// A page other than the main one is enough to trigger the purge.
		background(Robolectric.buildActivity(AboutPage.class).setup());
		waitFor(() -> !old.exists());
		assertTrue(fresh.exists());
		// Offline, the stored event stays and neither a log nor a report reaches the server.
		assertEquals(1, events().size());
		assertEquals(logs, server.uploadedLogCount());
		assertEquals(reports, server.playReportCount());
	}

	// ---- helpers ----

	private static void fireWeekly(AlarmManager alarms) {
		// Fires whatever alarm is due next; in the weekly test that is the only one set.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		idle();
	}

	private static Intent pushIntent(String action) {
		// Each push intent carries the app's package name as its category.
		return new Intent(action).addCategory(app().getPackageName());
	}

	private static void push(String action, String key, String value) {
		send(pushIntent(action).putExtra(key, value));
	}

	private static void opened(String extras) {
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, extras);
	}

	private static void send(Intent intent) {
		// idle lets the receiver's posted work run before the caller checks.
		app().sendBroadcast(intent);
		idle();
	}

	private static void battery(int level, int scale, int status) {
		// Sticky, with level and scale for the percentage and status for the charging state.
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
				.putExtra("scale", scale).putExtra("status", status).putExtra("present", true));
		idle();
	}

	private static List<String> receivers(Intent intent) {
		// setPackage changes the caller's intent too, so a later send of it reaches only the app's
		// own receivers.
		return app().getPackageManager().queryBroadcastReceivers(intent.setPackage(app().getPackageName()), 0).stream()
				.map(r -> r.activityInfo.name).collect(Collectors.toList());
	}

	private static List<EventData> events() {
		// All stored EventData rows, read again on each call.
		return new DbHelper<EventData, Long>().queryForAll(EventData.class);
	}

	/** The time DAYS days after NOW's date at HOUR:MINUTE. */
	private static long at(Calendar now, int days, int hour, int minute) {
		// Cloned so the caller's now is not moved; now at 14:07 with days 1 and 23:45 gives
		// tomorrow at 23:45:00.000, rolling into the next month when needed.
		Calendar c = (Calendar) now.clone();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static File temp(String name, int hoursOld) throws Exception {
		File f = new File(SavePathManager.getVideoTempPath(), name);
		// The temp folder may not exist yet.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[16]);
		// Ages the file by moving its modified time back: 3 hours gives now minus 10800000 ms.
		f.setLastModified(System.currentTimeMillis() - hoursOld * 3600000L);
		return f;
	}

	/** The app's last screen stops while the process is in the background. */
	private static void background(ActivityController<?> page) {
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app().getPackageName(), android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		// The process list is set before the stop, so the app already sees background importance
		// when the page stops.
		shadowOf(am).setProcesses(List.of(process));
		page.pause().stop();
	}

	/** The texts of a widget's view. */
	private static List<String> texts(View view) {
		// Depth first: a TextView adds its text, a ViewGroup recurses into its children in order,
		// and any other view adds nothing.
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
