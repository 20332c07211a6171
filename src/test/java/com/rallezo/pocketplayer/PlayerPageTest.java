/*
 * Robolectric tests of PlayerPage as it is opened from the history list and from the downloaded
 * list, and of the daily play limit of one channel, enforced in the feed's header Player. openFeed
 * sets the shared fields main, list, feed and player, so each test calls it before tapCard and
 * seek. After each test, the player is stopped and the limited channel is unsubscribed, so the
 * next test starts unsubscribed. Subscribing goes through the app's own action and then waits
 * until the server records the change. A seek drives the seek bar's listener directly once a
 * controller tick has run, and tick advances the main looper past one progress update.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallezo.pocketplayer.actions.chanage.SubChannelActionAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.widget.player.Player;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.pages.feed.FeedListAdapter;
import com.rallezo.pocketplayer.pages.history.HistoryPage;
import com.rallezo.pocketplayer.pages.payment.AlertDownloadApkPage;
import com.rallezo.pocketplayer.pages.player.PlayerPage;

import com.rallezo.pocketplayer.stubserver.Catalogue.PartnerApp;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

/**
 * PlayerPage as history and the downloaded list open it, and the daily play limit of a channel.
 * Channel 203 of the catalogue has a limit of 2 and videos of 8 seconds (64 segments).
 */
public class PlayerPageTest extends AppHost {

	/**
	 * The channel id is kept as a string and parsed with Long wherever it is compared to numeric
	 * ids.
	 */
	static final String LIMITED = "203";

	MainTabPage main;
	Player player;
	FeedListAdapter feed;
	ListView list;

	/** Subscribes (or not) to the limited channel through the app's own action. */
	static void subscribe(boolean on) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(SubChannelActionAction.CHANNEL_ID_KEY, LIMITED);
		// The status sent is the channel's current state, which the action toggles: subscribing
		// sends NOSUB and unsubscribing sends SUBED.
		params.put(SubChannelActionAction.CHANNEL_SUBSTATUS_KEY,
				on ? FeedChannel.SubChannelStatus.NOSUB : FeedChannel.SubChannelStatus.SUBED);
		// The listener does nothing; the outcome is confirmed on the server instead.
		ActionController.post(app(), SubChannelActionAction.class, params, new SubChannelActionAction.ISubChannelListener() {
			public void onSubChannelFinish(FeedChannel.SubChannelStatus status) {
			}

			public void onFail(int msg, String code, String err, String module, String method) {
			}
		}, true);
		String uuid = ApplicationManager.getInstance().getImeiNum();
		// Polls the server's subscription list for this device until membership of the channel
		// matches on.
		waitFor(() -> server.subscribedChannels(uuid).contains(Long.valueOf(LIMITED)) == on);
	}

	@After
	public void unsubscribe() throws Exception {
		// The feed player the test used is stopped first, then the channel is unsubscribed for the
		// next test.
		PlayerTest.stop(player);
		subscribe(false);
	}

	void openFeed() throws Exception {
		main = Robolectric.buildActivity(MainTabPage.class).setup().get();
		list = ((PullToRefreshListView) main.findViewById(R.id.listView)).getRefreshableView();
		// The list's adapter is wrapped by a HeaderViewListAdapter because the list has headers,
		// so the feed adapter is taken from inside it.
		feed = (FeedListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		player = (Player) main.findViewById(R.id.viewHeader);
		// The wait covers both the feed items and mApkInfo, the partner app information that the
		// limit test relies on.
		waitFor(() -> feed.getCount() > 0 && ApplicationManager.getInstance().mApkInfo != null);
		// Activities started while loading are cleared, so getNextStartedActivity sees only the
		// ones the test triggers.
		shadowOf(main).clearNextStartedActivities();
	}

	void tapCard(int index) throws Exception {
		// getView builds a fresh row for the index, and clicking its cover plays that item in the
		// header player.
		feed.getView(index, null, list).findViewById(R.id.cover).performClick();
		// Playback must be running with a known duration, which seek's progress scale depends on.
		run(() -> player.mVideoView.isPlaying() && player.mVideoView.getDuration() > 0);
	}

	/** Drags the seek bar thumb to progress (of 1000), after the controller's tick has read the duration. */
	static void seek(Player player, int progress) {
		// 1100 ms passes one one-second controller tick, which loads the duration into the bar
		// before the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		SeekBar bar = player.mProgress;
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// The listener gets the same start, change and stop sequence as a finger drag, with
		// fromUser true; progress is out of 1000, so 500 is the middle and 800 is 80%.
		drag.onStartTrackingTouch(bar);
		drag.onProgressChanged(bar, progress, true);
		drag.onStopTrackingTouch(bar);
	}

	/** From the local tab: the channel's row, then the video's row, which opens PlayerPage. */
	static Activity openDownloaded(MainTabPage main) throws Exception {
		// The fragment tagged "local" holds the list of channels with downloads.
		ListView channels = (ListView) main.getSupportFragmentManager().findFragmentByTag("local").getView()
				.findViewById(R.id.listView);
		waitFor(() -> channels.getAdapter().getCount() > 0);
		shadowOf(channels).performItemClick(0);
		Activity videos = startNext(main);
		ListView rows = (ListView) videos.findViewById(R.id.listView);
		// Header rows count as adapter items, so the first video row sits at index
		// getHeaderViewsCount.
		waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount());
		shadowOf(rows).performItemClick(rows.getHeaderViewsCount());
		Activity page = startNext(videos);
		assertEquals(PlayerPage.class, page.getClass());
		return page;
	}

	/** Collects the texts under a view; returns the last button. */
	static Button collect(View view, List<String> texts) {
		// Keeps the last Button in depth-first order, since a non-null result from a later child
		// replaces any earlier one.
		Button button = view instanceof Button ? (Button) view : null;
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = collect(((ViewGroup) view).getChildAt(i), texts);
				button = b != null ? b : button;
			}
		}
		return button;
	}

	@Test
	public void playerPageFromHistoryResumesWhereTheFeedPlayerStopped() throws Exception {
		subscribe(true);
		openFeed();
		FeedVideo video = feed.getItem(0);
		// With the channel subscribed, the first feed item is expected to come from the limited
		// channel.
		assertEquals(Long.parseLong(LIMITED), video.getChannelId());
		tapCard(0);
		main.findViewById(R.id.mediacontroller_play_pause).performClick();
		seek(player, 500);
		main.findViewById(R.id.close).performClick();
		// A seek to 500 of 1000 is half the duration, which is the point the page must resume from
		// or beyond.
		long stopped = player.mVideoView.getDuration() / 2;

		main.findViewById(R.id.tab_personal).performClick();
		idle();
		main.findViewById(R.id.personal_history).performClick();
		Activity history = startNext(main);
		assertEquals(HistoryPage.class, history.getClass());
		ListView rows = (ListView) history.findViewById(R.id.history_lv);
		shadowOf(rows).performItemClick(0);
		// Taking the request count here means exactly one new video URL request proves the page
		// fetched the URL again.
		int urls = server.videoUrlRequests().size();
		Activity page = startNext(history);
		assertEquals(PlayerPage.class, page.getClass());
		Player pagePlayer = (Player) page.findViewById(R.id.feedPlayer);
		run(() -> pagePlayer.mVideoView.isPlaying());
		assertTrue(pagePlayer.mVideoView.getCurrentPosition() >= stopped);
		assertTrue(pagePlayer.isFullScreen());
		assertEquals(urls + 1, server.videoUrlRequests().size());

		// locked, back is swallowed; closed, the page ends
		page.findViewById(R.id.lockScreen).performClick();
		// onKeyDown returning true means the locked page consumed the back key.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(page.isFinishing());
		page.findViewById(R.id.lockScreen).performClick();
		page.findViewById(R.id.close).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void playerPageFromADownloadPlaysTheLocalFilesAndAMissingOneEndsInTheErrorDialog() throws Exception {
		bindDownloadService();
		subscribe(true);
		openFeed();
		FeedVideo video = feed.getItem(0);
		tapCard(0);
		main.findViewById(R.id.mediacontroller_play_pause).performClick();
		main.findViewById(R.id.download).performClick();
		DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
		// The download runs in the bound service, so the database row is polled until its status
		// reads complete.
		waitFor(() -> db.query(FeedVideo.class, video.getId()).getDownloadStatus() == FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE);
		main.findViewById(R.id.close).performClick();

		// the local tab lists the channel, its page the video, and the player plays the files
		main.findViewById(R.id.tab_local).performClick();
		idle();
		// Local playback must not request any video URL, so the count must stay at this value.
		int urls = server.videoUrlRequests().size();
		Activity page = openDownloaded(main);
		Player pagePlayer = (Player) page.findViewById(R.id.feedPlayer);
		run(() -> pagePlayer.mVideoView.isPlaying());
		// The expected duration is 64 segments, each the size of video.bin, converted to
		// milliseconds at MediaPlayer.NOMINAL_BYTES_PER_SECOND.
		assertEquals(64 * Files.size(server.catalogue().dir.resolve("video.bin")) * 1000 / MediaPlayer.NOMINAL_BYTES_PER_SECOND,
				pagePlayer.mVideoView.getDuration());
		assertEquals(urls, server.videoUrlRequests().size());
		assertEquals(View.GONE, page.findViewById(R.id.download).getVisibility());
		// Playing the local copy marks the video as played in the database.
		waitFor(() -> db.query(FeedVideo.class, video.getId()).isPalyed());
		page.findViewById(R.id.close).performClick();

		// a segment the user deleted: the video reports an error, the page shows the dialog and ends
		String[] paths = db.query(FeedVideo.class, video.getId()).getPaths().split("___HUOHUA___");
		assertTrue(new File(paths[paths.length - 1]).delete());
		Activity broken = openDownloaded(main);
		// The page finishes once the error is reported, and idling lets the error dialog show.
		run(() -> broken.isFinishing());
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<String> texts = new ArrayList<String>();
		// collect returns the last button in the dialog, which is used as the OK button.
		Button ok = collect(dialog.getWindow().getDecorView(), texts);
		assertTrue(texts.contains("无法解释，确实是我们的问题"));
		assertFalse(shadowOf(dialog).isCancelable());
		ok.performClick();
		assertFalse(dialog.isShowing());
		// Confirming the dialog opens the video's resource URL.
		assertEquals(video.getResourceUrl(), shadowOf(broken).getNextStartedActivity().getDataString());
		assertTrue(MobclickAgent.getEvents().contains("play_local_fail"));
	}

	@Test
	public void aChannelsDailyLimitCountsItsOwnVideosAndPastItOffersThePartnerApp() throws Exception {
		// three videos of other channels played today
		openFeed();
		for (int i = 0; i < 3; i++) {
			tapCard(i);
		}
		main.findViewById(R.id.close).performClick();
		// Three history rows from other channels must exist before subscribing, so that they are
		// present when the limit counts plays.
		waitFor(() -> new DbHelper<PlayerHistory, String>().queryForAll(PlayerHistory.class).size() >= 3);

		subscribe(true);
		openFeed();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = main.getComponentName();
		// main is reported as the top activity of the only running task, so code that checks the
		// foreground task finds main there.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		// three new videos of the channel (limit 2) play on past six seconds
		for (int i = 0; i < 3; i++) {
			tapCard(i);
			// 800 of 1000 of an eight-second video is 6.4 seconds, past the six-second mark that
			// the tick checks.
			seek(player, 800);
			tick();
			assertTrue(player.mVideoView.isPlaying());
			// No offer page is started for these three videos.
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		// the fourth stops there and the partner app is offered; cancel forgets where it stopped
		FeedVideo fourth = feed.getItem(3);
		tapCard(3);
		Activity offer = stopsAtTheLimit(fourth);
		List<String> texts = texts(offer);
		PartnerApp app = server.catalogue().partnerApps.get(0);
		assertTrue(texts.contains(app.name()) && texts.contains("下载次数:" + app.downNum()));
		// Back is ignored here; only the cancel button closes the offer.
		offer.onBackPressed();
		assertFalse(offer.isFinishing());
		offer.findViewById(R.id.alertCancel).performClick();
		assertTrue(offer.isFinishing());
		// Cancelling removes the fourth video's history row, so it keeps no stopped position.
		assertNull(new DbHelper<PlayerHistory, String>().query(PlayerHistory.class, fourth.getId()));

		// played on, it stops again; the partner app's download lifts the limit for the day
		main.findViewById(R.id.mediacontroller_play_pause).performClick();
		offer = stopsAtTheLimit(fourth);
		offer.findViewById(R.id.alertDownloadApk).performClick();
		assertTrue(offer.isFinishing());
		idle();
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The download notification for the partner app uses the hash code of the app's name as
		// its id.
		assertTrue(shadowOf(notifications).getNotification(app.name().hashCode()) != null);
		Activity page = offer;
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent install = shadowOf(page).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertTrue(server.apkDownloads().contains(app.id()));
		// The partner app's id is saved among the downloaded ids, and the plays below show the
		// limit lifted.
		assertTrue(SettingsManager.get("setting", "DOWNLOAD_VERSION_IDS").contains(app.id()));
		main.findViewById(R.id.mediacontroller_play_pause).performClick();
		seek(player, 800);
		tick();
		// Past 6.4 seconds again, the fourth video keeps playing.
		assertTrue(player.mVideoView.isPlaying());
	}

	/** The progress tick at six seconds or more stops the video and opens the partner-app page. */
	Activity stopsAtTheLimit(FeedVideo video) throws Exception {
		// 80% of eight seconds is 6.4 seconds, past the six-second point.
		seek(player, 800);
		tick();
		assertFalse(player.mVideoView.isPlaying());
		Intent offer = shadowOf(main).getNextStartedActivity();
		assertEquals(AlertDownloadApkPage.class.getName(), offer.getComponent().getClassName());
		assertEquals(video.getId(), offer.getStringExtra(AlertDownloadApkPage.VIDEOID_KEY));
		// The started intent is only recorded, so the offer page is built from it by hand.
		return Robolectric.buildActivity(AlertDownloadApkPage.class, offer).setup().get();
	}

	static void tick() {
		// 1100 ms covers one one-second progress tick of the controller.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}
}
