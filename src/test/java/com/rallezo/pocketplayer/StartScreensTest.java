/*
 * Robolectric tests that drive the start screens and the work the main page starts, then check the
 * results on the screen, in settings, in the alarm schedule and on the `server` the tests share.
 * The splash path is followed from skip through channel subscription to the main page, and from
 * Sina sign-in through the SNS page. The indicator pager is checked for its tap, and the main page
 * for the user guide, the upgrade offer, the saved parser servers and the alarms. The last test
 * checks that logs are uploaded when the app goes to the background. `collect` finds the clickable
 * channel images, and `tap` sends a touch press to a view.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.widget.SelectedImageView;
import com.rallezo.pocketplayer.entitys.log.EventData;
import com.rallezo.pocketplayer.pages.channel.RecommendSubscriptionPage;
import com.rallezo.pocketplayer.pages.user.IndicatorPage;
import com.rallezo.pocketplayer.pages.user.SNSLoginPage;
import com.rallezo.pocketplayer.pages.user.SplashLoginPage;
import com.rallezo.pocketplayer.pages.user.UserGuidePage;
import com.rallezo.pocketplayer.pages.user.UserSelectGenderPage;
import com.rallezo.pocketplayer.utils.StatisticsSystemEvent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.db.OauthHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The other start screens of the live version, and the application's own jobs. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreensTest extends AppHost {

	@Test
	public void splashLoginSkipLeadsToSubscribingSixChannelsThenTheMainPage() throws Exception {
		SplashLoginPage splash = Robolectric.buildActivity(SplashLoginPage.class).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.loginlayer).getVisibility());
		screenshot(splash, "start-1-splash-login");
		splash.findViewById(R.id.skip).performClick();
		idle();
		RecommendSubscriptionPage page = (RecommendSubscriptionPage) startNext(splash);
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.category_expandable_listview);
		// The adapter may still be empty here, and the loop below expects at least one group to
		// expand.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		TextView title = (TextView) page.findViewById(R.id.title);
		// Groups are expanded in order until the title shows six of six chosen. For example, if
		// group 0 holds four channels and group 1 holds five, all four are clicked and then two
		// more.
		for (int group = 0; !title.getText().toString().contains("(6/6)"); group++) {
			list.expandGroup(group);
			idle();
			List<SelectedImageView> channels = new ArrayList<SelectedImageView>();
			// The list is searched only after expandGroup and idle, so that the views of the new
			// group exist.
			collect(list, channels);
			// The inner check stops at six, so a seventh channel is never clicked.
			for (int i = 0; i < channels.size() && !title.getText().toString().contains("(6/6)"); i++) {
				channels.get(i).performClick();
			}
		}
		screenshot(page, "start-2-recommend-subscription");
		page.findViewById(R.id.right_image_btn).performClick();
		idle();
		String uuid = ApplicationManager.getInstance().getImeiNum();
		// The server is expected to hold six subscriptions under the device id.
		waitFor(() -> server.subscribedChannels(uuid).size() == 6);
		// The stored version name marks the guide as seen for this version.
		assertEquals(ApplicationManager.getInstance().getVersionName(), SettingsManager.get("guide", "guide_key"));
		assertEquals(MainTabPage.class, startNext(page).getClass());
	}

	@Test
	public void splashLoginThroughSinaReturnsFromSNSLoginPage() throws Exception {
		SplashLoginPage splash = Robolectric.buildActivity(SplashLoginPage.class).setup().get();
		// left without signing in to Sina: the splash stays
		splash.findViewById(R.id.login_btn).performClick();
		SNSLoginPage left = (SNSLoginPage) startNext(splash);
		idle();
		left.finish();
		// Robolectric does not deliver activity results by itself, so the SNS page's result code
		// is handed back to the splash here.
		shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent,
				shadowOf(left).getResultCode(), null);
		idle();
		assertNull(startNext(splash));

		splash.findViewById(R.id.login_btn).performClick();
		HashMap<String, Object> account = new HashMap<String, Object>();
		account.put("uid", "sina-7");
		account.put("access_token", "token-7");
		// The account is set before the SNS page is started, so the stub sign-in, which reads it
		// when its posted callback runs, finds it.
		OauthHelper.setSignedInAccount(SHARE_MEDIA.SINA, account);
		SNSLoginPage login = (SNSLoginPage) startNext(splash);
		screenshot(login, "start-3-sns-login");
		// After a successful sign-in, the SNS page finishes on its own.
		waitFor(() -> login.isFinishing());
		assertEquals("sina-7", server.sinaIdOf(ApplicationManager.getInstance().getImeiNum()));
		shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent,
				shadowOf(login).getResultCode(), null);
		idle();
		assertEquals(RecommendSubscriptionPage.class, startNext(splash).getClass());
		// The stub keeps accounts in static state, so the account is signed out to keep it from
		// reaching later tests.
		OauthHelper.setSignedInAccount(SHARE_MEDIA.SINA, null);
	}

	@Test
	public void indicatorPageTapOnTheLastPageStartsGenderSelection() throws Exception {
		IndicatorPage indicator = Robolectric.buildActivity(IndicatorPage.class).setup().get();
		ViewPager pager = (ViewPager) indicator.findViewById(R.id.pager);
		screenshot(indicator, "start-4-indicator");
		// A tap on the first page must not start anything.
		tap(pager);
		assertNull(shadowOf(indicator).getNextStartedActivity());
		// This jumps to index 3 without animation, which the test treats as the last page.
		pager.setCurrentItem(3, false);
		idle();
		tap(pager);
		assertEquals(UserSelectGenderPage.class, startNext(indicator).getClass());
	}

	@Test
	public void mainPageShowsTheUserGuideOncePerVersionAndStartsTheAppJobs() throws Exception {
		MainTabPage main = Robolectric.buildActivity(MainTabPage.class).setup().get();
		UserGuidePage guide = (UserGuidePage) startNext(main);
		screenshot(guide, "start-5-user-guide");
		guide.findViewById(R.id.channels_guide_layer).performClick();
		assertTrue(guide.isFinishing());
		// A second main page must not start the guide again, because it was already dismissed for
		// this version.
		assertNull(startNext(Robolectric.buildActivity(MainTabPage.class).setup().get()));

		// upgrade offered: the server's version is newer than the app's
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()
				.contains(server.catalogue().version.getString("versionName")));
		// parser servers saved, and one daily alarm per timer window plus the weekly reminder
		waitFor(() -> !SettingsManager.get("setting", "SEETING_PARSER_VIDEO_SERVERS").isEmpty());
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// For example, with three timer windows the test waits for four alarms.
		waitFor(() -> shadowOf(alarms).getScheduledAlarms().size() == server.catalogue().timerConfig.size() + 1);
	}

	@Test
	public void goingToTheBackgroundUploadsTheLogs() throws Exception {
		// One event is stored, so the database holds a row to upload.
		StatisticsSystemEvent.onEvent(StatisticsSystemEvent.EventAction.values()[0], "v", "1", app());
		waitFor(() -> new DbHelper<EventData, Long>().count(EventData.class) == 1);
		// The server's count before this step is kept, so only a new upload satisfies the wait
		// below.
		int before = server.uploadedLogCount();
		MainTabPage main = Robolectric.buildActivity(MainTabPage.class).setup().get();
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		// The process is reported as a background one, so a stopped main page counts the app as
		// being in the background.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app().getPackageName(), android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf(am).setProcesses(List.of(process));
		Robolectric.buildActivity(MainTabPage.class).setup().pause().stop();
		waitFor(() -> server.uploadedLogCount() > before);
	}

	/**
	 * The search is depth-first in tree order and keeps only tagged channel images, so untagged
	 * images are never clicked.
	 */
	private static void collect(View view, List<SelectedImageView> out) {
		if (view instanceof SelectedImageView && view.getTag() != null) {
			out.add((SelectedImageView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Both events use the same point and are 50 ms apart, so the pager sees a tap rather than
		// a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
	}
}
