/*
 * Drives the feed tab's embedded player end to end under Robolectric. Each test first calls
 * playFirstFeedVideo, which records how many video-URL requests the server had seen, finds the
 * feed adapter, list and Player in a new MainTabPage, waits for a selected parser server and a
 * cover, then taps the cover and passes run a check that the video view plays. The fields main,
 * player, feed, list and urlsBefore are filled by that call and read by every other instance
 * helper, so it must come before them. The helpers send touches, sensor readings and card taps,
 * and read toasts, danmaku, saved positions and history rows. After each test, closePlayer waits
 * out animations, exits the player and drains the single pool.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.widget.player.Player;
import com.rallezo.pocketplayer.entitys.setting.VideoParserServer;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.pages.feed.FeedListAdapter;
import com.rallezo.pocketplayer.pages.share.ShareMaskPage;
import com.rallezo.pocketplayer.stubserver.StubServer;
import com.rallezo.pocketplayer.utils.ThreadPoolUtil;
import com.nineoldandroids.animation.ValueAnimator;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.MediaPlayer;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The player as the feed tab hosts it: a tap on a feed card plays the video through the app's
 * Player, PlayerHelper and HHVideoView, with its URLs from the stub server's parser host.
 */
public class PlayerTest extends AppHost {

	MainTabPage main;
	Player player;
	FeedListAdapter feed;
	/**
	 * urlsSince slices the server's request list from this index, so requests made before this
	 * test opened the feed are not counted.
	 */
	int urlsBefore;
	ListView list;

	@After
	public void closePlayer() throws Exception {
		stop(player);
	}

	/**
	 * Ends what a test set going, so none of it runs on into the next test: the card animations
	 * (their list is static), the player (its stand-in plays on in real time, then the next
	 * videos) and its history write on the app's static pool.
	 */
	static void stop(Player player) throws Exception {
		// The first wait lets the animations the test started finish before exit, since their list
		// outlives the activity.
		run(() -> ValueAnimator.getCurrentAnimationsCount() == 0);
		// Only a visible player is exited; an unset player, or one the test already hid with its
		// close button, is left alone.
		if (player != null && player.getVisibility() == View.VISIBLE) {
			player.exit(false);
		}
		// exit can start animations of its own, so the count is checked again after it.
		run(() -> ValueAnimator.getCurrentAnimationsCount() == 0);
		// Submitting an empty task and blocking on get returns once the pool has reached it, so
		// the history write that exit queued earlier on the same single pool has been taken up by
		// then.
		ThreadPoolUtil.getSinglePool().submit(() -> { }).get();
	}

	/** Opens the main page and plays the feed's first video from its card. */
	FeedVideo playFirstFeedVideo() throws Exception {
		// Read before this test can ask for any URL, so urlsSince counts only this test's
		// requests.
		urlsBefore = server.videoUrlRequests().size();
		main = Robolectric.buildActivity(MainTabPage.class).setup().get();
		list = ((PullToRefreshListView) main.findViewById(R.id.listView)).getRefreshableView();
		// A ListView with header views wraps its adapter in a HeaderViewListAdapter; unwrapping
		// gives feed positions that do not count the headers.
		feed = (FeedListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		player = (Player) main.findViewById(R.id.viewHeader);
		// The parser server choice and the first card's cover both arrive after the activity
		// starts, so the tap waits for both.
		waitFor(() -> VideoParserServer.getSelectedVideoParserServer() != null && main.findViewById(R.id.cover) != null);
		shadowOf(main).clearNextStartedActivities(); // the user guide the main page opens
		main.findViewById(R.id.cover).performClick();
		// The video is read back from the player's title rather than taken as the first card, for
		// the reason current() gives.
		run(() -> player.mVideoView.isPlaying());
		return current();
	}

	/** The getVideoUrl calls since this test opened the feed. */
	List<String> urlsSince() {
		List<String> all = server.videoUrlRequests();
		// Drops the requests made before the feed opened; with 3 earlier requests and 5 now, the
		// result holds the last 2.
		return all.subList(urlsBefore, all.size());
	}

	/** Taps the card of a feed video, as after the player was closed. */
	void tapCard(FeedVideo video) throws Exception {
		tapCard(video, () -> player.mVideoView.isPlaying());
	}

	/**
	 * then is what run waits on after the tap, so a test can wait for something other than
	 * playback, such as the failure toast and the closed player.
	 */
	void tapCard(FeedVideo video, Callable<Boolean> then) throws Exception {
		// Every position holding an equal item is tapped; getView is called with a null
		// convertView, so the adapter builds a card view for the tap instead of reusing one on
		// screen.
		for (int i = 0; i < feed.getCount(); i++) {
			if (feed.getItem(i).equals(video)) {
				feed.getView(i, null, list).findViewById(R.id.cover).performClick();
			}
		}
		// If no item equals video, nothing is clicked and run waits on then alone.
		run(then);
	}

	/** The feed video the player's title names (a short video may have ended and the next begun). */
	FeedVideo current() {
		// Matching is by resource name against the title text; if names repeat, the first feed
		// item with that name wins, and no match fails the test with the title in the message.
		String title = ((TextView) main.findViewById(R.id.mediacontroller_file_name)).getText().toString();
		for (int i = 0; i < feed.getCount(); i++) {
			if (feed.getItem(i).getResourceName().equals(title)) {
				return feed.getItem(i);
			}
		}
		throw new AssertionError("no feed video named " + title);
	}

	static AudioManager audio() {
		return (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
	}

	/** A finger down, moved in steps and lifted; during runs while it is still down. */
	void slide(float x0, float y0, float x1, float y1, Runnable during) {
		// All event times derive from one uptime so the view sees one gesture: down at t, moves at
		// t+10 to t+40 ms, up at t+50.
		long t = SystemClock.uptimeMillis();
		player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Four equal steps; for x0 = 100 and x1 = 500 the moves land at 200, 300, 400 and 500, so
		// the last move already reaches the end point before the finger lifts.
		for (int i = 1; i <= 4; i++) {
			player.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		}
		// during runs between the last move and the lift, while overlays tied to an active drag
		// are still up.
		if (during != null) {
			during.run();
		}
		player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** The accelerometer reading of a device held with gravity along x (on its side) or y (upright). */
	static void turn(SensorManager sensors, Sensor accelerometer, float x, float y) {
		// z stays 0, so only the split between x and y decides which way the listener sees the
		// device held.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, y, 0 }).build());
	}

	static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// Idling past the double-tap timeout plus 100 ms lets any single-tap handling that waits
		// out the double-tap window run before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
	}

	List<String> danmaku() {
		// The danmaku view's tag holds the parser that loaded it; before loading the tag is null
		// and an empty list is returned.
		BaseDanmakuParser parser = (BaseDanmakuParser) player.mDanma.getTag();
		List<String> texts = new ArrayList<String>();
		for (BaseDanmaku item : parser == null ? new ArrayList<BaseDanmaku>() : parser.getDanmakus()) {
			texts.add(item.text);
		}
		return texts;
	}

	/** The text of the latest toast (the app posts its toasts). */
	static String toast() {
		// idle runs the posted toast first; without it the latest toast could still be an earlier
		// one.
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	static String positionKey(FeedVideo video) {
		// Key of the saved position in the player_historys settings, for example
		// player_history_video_id_position_42 for id 42.
		return "player_history_video_id_position_" + video.getId();
	}

	static PlayerHistory history(FeedVideo video) {
		// Null until the player has written a row for the video, which is why the tests wait on
		// it.
		return new DbHelper<PlayerHistory, String>().query(PlayerHistory.class, video.getId());
	}

	@Test
	public void pauseSeekAndPlayAgainKeepThePosition() throws Exception {
		FeedVideo video = playFirstFeedVideo();
		View playPause = main.findViewById(R.id.mediacontroller_play_pause);
		// Paused first, so the duration and positions read below do not move between reads.
		playPause.performClick();
		assertFalse(player.mVideoView.isPlaying());
		// the controller's tick shows the duration; dragging the thumb to the middle plays on from there
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		long duration = player.mVideoView.getDuration();
		SeekBar bar = player.mProgress;
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// Starting a drag mutes the music stream and stopping it unmutes it, so the seek is silent
		// while the thumb moves.
		drag.onStartTrackingTouch(bar);
		assertTrue(audio().isStreamMute(AudioManager.STREAM_MUSIC));
		// Progress 500 is expected to land at half the duration or later, as the check on saved
		// below requires.
		drag.onProgressChanged(bar, 500, true);
		drag.onStopTrackingTouch(bar);
		assertFalse(audio().isStreamMute(AudioManager.STREAM_MUSIC));
		assertTrue(player.mVideoView.isPlaying());
		playPause.performClick();
		// the position is saved as the pause begins
		long saved = SettingsManager.getLong("player_historys", positionKey(video));
		long paused = player.mVideoView.getCurrentPosition();
		// saved is taken as the pause begins and paused is read just after, so saved is at most
		// paused; both lie from the drag point to before the end.
		assertTrue(saved >= duration / 2 && saved <= paused && paused < duration);

		// paused past the video's length it neither moves nor ends
		int urls = server.videoUrlRequests().size();
		// A real-time sleep of the whole duration, because the player plays on in real time; had
		// paused playback kept advancing, the video would have ended and the next URL been
		// requested.
		Thread.sleep(duration);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(paused, player.mVideoView.getCurrentPosition());
		// An unchanged request count shows the next video was not started.
		assertEquals(urls, server.videoUrlRequests().size());

		playPause.performClick();
		assertTrue(player.mVideoView.isPlaying());
		// Playback resumes at the saved point or later, never before it.
		assertTrue(player.mVideoView.getCurrentPosition() >= saved);
	}

	@Test
	public void guideLockFullScreenAndClose() throws Exception {
		FeedVideo video = playFirstFeedVideo();
		// The guide overlay shows once playback is paused, and a click on it dismisses it.
		main.findViewById(R.id.mediacontroller_play_pause).performClick();
		View guide = main.findViewById(R.id.palyer_guide);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());

		main.findViewById(R.id.fullscreen).performClick();
		run(() -> player.isFullScreen());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		// Entering full screen also records an analytics event.
		assertTrue(MobclickAgent.getEvents().contains("feed_player_full_screen"));

		// locked, the size stays and a tap brings back only the lock button
		CheckBox lock = (CheckBox) main.findViewById(R.id.lockScreen);
		lock.performClick();
		assertTrue(player.isLocked());
		assertEquals(View.GONE, main.findViewById(R.id.mediacontroller_layer).getVisibility());
		main.findViewById(R.id.fullscreen).performClick();
		assertTrue(player.isFullScreen());
		// The lock button is hidden by hand so the tap below can show it coming back; while
		// locked, the controller layer stays hidden.
		lock.setVisibility(View.GONE);
		tap(player);
		assertEquals(View.VISIBLE, lock.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.mediacontroller_layer).getVisibility());
		lock.performClick();
		assertFalse(player.isLocked());
		// Unlocked, the same button leaves full screen and the page asks for portrait again.
		main.findViewById(R.id.fullscreen).performClick();
		assertFalse(player.isFullScreen());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

		// close keeps the position for next time, and the guide stays away
		long position = player.mVideoView.getCurrentPosition();
		main.findViewById(R.id.close).performClick();
		assertFalse(player.isShown());
		// The settings position is written at once, while the history row is awaited with waitFor.
		assertEquals(position, SettingsManager.getLong("player_historys", positionKey(video)));
		waitFor(() -> history(video).getPlayPosition() == position && !history(video).isPlayCompleted());
		// A second MainTabPage still hides the guide, so the dismissal outlives the first
		// activity.
		MainTabPage again = Robolectric.buildActivity(MainTabPage.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.palyer_guide).getVisibility());
	}

	@Test
	public void backInFullScreenShrinksThePlayerAndBackAgainLeaves() throws Exception {
		playFirstFeedVideo();
		main.findViewById(R.id.fullscreen).performClick();
		run(() -> player.isFullScreen());
		// The first back only leaves full screen; the activity does not finish until the second.
		main.onBackPressed();
		run(() -> !player.isFullScreen());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aVideoStartedAfterAPausedOneWasClosedPlays() throws Exception {
		FeedVideo first = playFirstFeedVideo();
		main.findViewById(R.id.mediacontroller_play_pause).performClick();
		assertFalse(player.mVideoView.isPlaying());
		main.findViewById(R.id.close).performClick();
		// Picks whichever of the first two cards is not the one that was playing.
		FeedVideo next = feed.getItem(feed.getItem(0).equals(first) ? 1 : 0);
		tapCard(next);
		assertEquals(next, current());
	}

	@Test
	public void turningTheDeviceSwitchesFullScreenUnlessLocked() throws Exception {
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Added before playFirstFeedVideo builds the page, so the sensor is present when the page
		// starts.
		shadowOf(sensors).addSensor(accelerometer);
		playFirstFeedVideo();
		main.findViewById(R.id.mediacontroller_play_pause).performClick();
		// the turn of the device takes the full-screen button's place
		assertEquals(View.GONE, main.findViewById(R.id.fullscreen).getVisibility());
		CheckBox lock = (CheckBox) main.findViewById(R.id.lockScreen);
		// Locked, a sideways reading leaves the size alone even after a second of looper time.
		lock.performClick();
		turn(sensors, accelerometer, 9.8f, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(player.isFullScreen());
		lock.performClick();
		// After unlocking, a new sideways reading switches to full screen and landscape.
		turn(sensors, accelerometer, 9.8f, 0.5f);
		run(() -> player.isFullScreen());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		// turned back within half a second of the switch it stays; later it goes back
		turn(sensors, accelerometer, 0, 9.8f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(player.isFullScreen());
		// After a second the half-second hold is over, so a new upright reading returns to
		// portrait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		turn(sensors, accelerometer, 0.5f, 9.8f);
		run(() -> !player.isFullScreen());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
	}

	@Test
	public void fullScreenGesturesSetVolumeBrightnessAndSeek() throws Exception {
		playFirstFeedVideo();
		main.findViewById(R.id.mediacontroller_play_pause).performClick();
		main.findViewById(R.id.palyer_guide).performClick();
		main.findViewById(R.id.fullscreen).performClick();
		// Waits for layout as well, because the gesture coordinates below are fractions of the
		// measured size.
		run(() -> player.isFullScreen() && player.getWidth() > 0);
		int w = player.getWidth(), h = player.getHeight();

		int max = audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int volume = audio().getStreamVolume(AudioManager.STREAM_MUSIC);
		// A swipe up on the right side by 0.4 of the height raises the volume, and the overlay
		// shows while the finger is down.
		slide(w * 0.9f, h * 0.8f, w * 0.9f, h * 0.4f, () -> {
			assertEquals(View.VISIBLE, main.findViewById(R.id.operation_volume_brightness).getVisibility());
		});
		// Expected volume is the old one plus 0.4 of max, capped at max: with max 15 and volume 5,
		// (int) 6.0 + 5 = 11.
		assertEquals(Math.min(max, (int) (max * 0.4f) + volume), audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		// idle runs the overlay's posted hide.
		idle();
		assertEquals(View.GONE, main.findViewById(R.id.operation_volume_brightness).getVisibility());

		// A swipe up on the left side by 0.25 of the height sets window brightness to 0.75.
		slide(w * 0.1f, h * 0.8f, w * 0.1f, h * 0.55f, null);
		assertEquals(0.75f, main.getWindow().getAttributes().screenBrightness, 0.01f);

		long from = player.mVideoView.getCurrentPosition(), duration = player.mVideoView.getDuration();
		slide(w * 0.3f, h * 0.5f, w * 0.7f, h * 0.5f, () -> {
			assertEquals(View.VISIBLE, main.findViewById(R.id.center_forwardorrewind_rl).getVisibility());
		});
		// Target is from plus duration times the drag distance over 1000 over 8, capped at
		// duration: with w 1000 the drag is 400, and for duration 80000 ms and from 0 the target
		// is 80000 × 400 / 8000 = 4000 ms.
		long to = Math.min(duration, (long) (from + duration * (w * 0.4f) / 1000.f / 8.f));
		assertTrue(player.mVideoView.isPlaying());
		// At least the target, since the seek resumes playback and the position moves on.
		assertTrue(player.mVideoView.getCurrentPosition() >= to);
	}

	@Test
	public void downloadAndShareFromThePlayer() throws Exception {
		bindDownloadService();
		FeedVideo video = playFirstFeedVideo();
		main.findViewById(R.id.mediacontroller_play_pause).performClick();
		int urls = server.videoUrlRequests().size();
		View download = main.findViewById(R.id.download);
		download.performClick();
		// The download click shows a toast and stores the video as a FeedVideo row.
		assertEquals("已添加到下载列表,并开始下载", toast());
		assertEquals(video.getResourceName(),
				new DbHelper<FeedVideo, String>().query(FeedVideo.class, video.getId()).getResourceName());
		// the download service fetches its URLs and files; the button rests a moment against double taps
		String request = "s1 " + video.getVideoType() + "/" + video.getVideoId();
		waitFor(() -> server.videoUrlRequests().subList(urls, server.videoUrlRequests().size()).contains(request));
		waitFor(() -> new DbHelper<FeedVideo, String>().query(FeedVideo.class, video.getId())
				.getDownloadStatus() == FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE);
		// The button stays disabled after the click until 800 ms of looper time have passed.
		assertFalse(download.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertTrue(download.isEnabled());

		main.findViewById(R.id.share).performClick();
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(ShareMaskPage.class.getName(), share.getComponent().getClassName());
		// The share page receives the video itself as the serializable data extra.
		assertEquals(video, share.getSerializableExtra("data"));
	}

	@Test
	public void danmakuLoadsTogglesAndASentOneComesBackNextTime() throws Exception {
		FeedVideo video = playFirstFeedVideo();
		main.findViewById(R.id.mediacontroller_play_pause).performClick();
		// Needs both the parser on the tag and a prepared view before the danmaku can show.
		run(() -> player.mDanma.getTag() != null && player.mDanma.isPrepared());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(player.mDanma.isShown());
		View toggle = main.findViewById(R.id.danmu_toggle);
		toggle.performClick();
		// The toggle hides the view, shows a toast and records close and open events.
		assertFalse(player.mDanma.isShown());
		assertEquals("弹幕显示关闭!!!", toast());
		toggle.performClick();
		assertTrue(player.mDanma.isShown());
		assertTrue(MobclickAgent.getEvents().containsAll(Arrays.asList("event_close_danma", "event_open_danma")));

		main.findViewById(R.id.danmu_send).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.danmu_send_rl).getVisibility());
		View send = main.findViewById(R.id.send_confirm);
		send.performClick();
		// An empty text is refused with a toast.
		assertEquals("文本不能为空.....", toast());
		// nanoTime makes the text unique, so the later contains checks cannot match an older entry
		// on the server.
		String text = "弹幕" + System.nanoTime();
		((EditText) main.findViewById(R.id.danmu_send_content)).setText(text);
		send.performClick();
		assertEquals(View.GONE, main.findViewById(R.id.danmu_send_rl).getVisibility());
		// A sent text hides the form and reaches the server for this video's id.
		waitFor(() -> server.danmaku(video.getId()).contains(text));

		main.findViewById(R.id.close).performClick();
		tapCard(video);
		// Closing and tapping the same card loads the danmaku again from the server, now with the
		// sent text.
		run(() -> danmaku().contains(text));
	}

	@Test
	public void aFailedUrlCallClosesThePlayerAndWithANetworkOpensTheSourcePage() throws Exception {
		FeedVideo video = playFirstFeedVideo();
		// Closed first so each tap below starts the video again and asks for URLs anew.
		main.findViewById(R.id.close).performClick();
		String noInfo = main.getString(R.string.feed_player_no_video_info);

		// offline: a toast, and the player closes
		ConnectivityManager net = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// No active network from here until it is restored below.
		shadowOf(net).setActiveNetworkInfo(null);
		tapCard(video, () -> noInfo.equals(ShadowToast.getTextOfLatestToast()) && !player.isShown());
		// Offline, no page is started, only the toast.
		assertNull(shadowOf(main).getNextStartedActivity());
		shadowOf(net).setActiveNetworkInfo(online);

		// with a network but the server down, the video's source page opens in the browser
		server.stop();
		try {
			// Reset so the check cannot pass on the toast left from the offline case.
			ShadowToast.reset();
			tapCard(video, () -> noInfo.equals(ShadowToast.getTextOfLatestToast()) && !player.isShown());
			Intent browser = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(video.getResourceUrl(), browser.getDataString());
			assertTrue(MobclickAgent.getEvents().contains("player_get_video_url_fail"));
		} finally {
			// A new server replaces the stopped one and the app is pointed at it, so the rest of
			// the run has a server again.
			server = StubServer.start();
			server.pointApp();
		}
	}

	@Test
	public void playsAFeedVideoFromTheParserServerInSegmentsThenGoesOnToTheNext() throws Exception {
		playFirstFeedVideo();
		FeedVideo first = feed.getItem(0), second = feed.getItem(1);
		// the URLs came from the default parser server, both segments play as one video
		assertTrue(urlsSince().contains("s1 " + first.getVideoType() + "/" + first.getVideoId()));
		// Each segment is the same file, so the duration counts it twice at the nominal byte rate:
		// a 64000-byte file at 16000 bytes per second gives 2 × 64000 × 1000 / 16000 = 8000 ms.
		long segment = Files.size(server.catalogue().dir.resolve("video.bin"));
		assertEquals(2 * segment * 1000 / MediaPlayer.NOMINAL_BYTES_PER_SECOND, player.mVideoView.getDuration());
		waitFor(() -> history(first) != null);

		// at its end the history marks it completed and the next feed video plays
		run(() -> urlsSince().contains("s1 " + second.getVideoType() + "/" + second.getVideoId()));
		waitFor(() -> history(first).isPlayCompleted());
		assertTrue(MobclickAgent.getEvents().contains("watched_a_video_online"));
		waitFor(() -> history(second) != null);
	}
}
