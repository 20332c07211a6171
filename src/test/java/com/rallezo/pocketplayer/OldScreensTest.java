/*
 * Robolectric tests for two screens, the splash page and the delete-mask page, built on the app
 * and server setup that AppHost provides. The splash test builds the page twice: first with no
 * saved guide version, so it routes to the subscription recommendation page, then after saving the
 * current version name under the guide key, so it routes to the main tab. The delete test seeds
 * three VideoResource rows, of which only "old-2" is unplayed. It then checks the result intent
 * that a button returns, both with and without a resource id.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.page.DeleteMaskPage;
import com.rallezo.pocketplayer.entitys.video.VideoResource;
import com.rallezo.pocketplayer.pages.channel.RecommendSubscriptionPage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The old version's screens that are built: SplashPage and DeleteMaskPage. */
public class OldScreensTest extends AppHost {

	@Test
	public void splashPageRoutesAfterItsDelayByTheSavedGuideVersion() throws Exception {
		SplashPage first = Robolectric.buildActivity(SplashPage.class).setup().get();
		// Nothing is started before the main looper runs the delayed task, so routing happens only
		// after the delay.
		assertNull(shadowOf(first).getNextStartedActivity());
		// Advancing the paused main looper by one second runs the splash's delayed routing, so the
		// test relies on that delay being at most one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(RecommendSubscriptionPage.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());

		// Storing the current version name as the guide version marks the guide as seen, which
		// switches the route to MainTabPage.
		SettingsManager.save("guide", "guide_key", ApplicationManager.getInstance().getVersionName());
		SplashPage later = Robolectric.buildActivity(SplashPage.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MainTabPage.class.getName(),
				shadowOf(later).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deleteMaskPageReturnsTheChosenAction() throws Exception {
		DbHelper<VideoResource, String> db = new DbHelper<VideoResource, String>();
		for (int i = 1; i <= 3; i++) {
			VideoResource v = new VideoResource();
			v.setResourceId("old-" + i);
			v.setName("old " + i);
			// i != 2 makes old-1 and old-3 played and old-2 unplayed, so the "played" action later
			// returns exactly those two ids.
			v.setPalyed(i != 2);
			db.create(v);
		}
		Intent intent = new Intent(app(), DeleteMaskPage.class).putExtra(DeleteMaskPage.INTENT_KEY_RESOURCEID, "old-2");
		DeleteMaskPage page = Robolectric.buildActivity(DeleteMaskPage.class, intent).setup().get();
		assertEquals(View.GONE, page.findViewById(R.id.button3).getVisibility());
		page.findViewById(R.id.button0).performClick();
		Intent result = shadowOf(page).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// The result carries the chosen action code and echoes back the resource id that the page
		// was opened with.
		assertEquals(DeleteMaskPage.ACTION_DELETE_CURRENT, result.getIntExtra(DeleteMaskPage.ACTION, 0));
		assertEquals("old-2", result.getStringExtra(DeleteMaskPage.INTENT_KEY_RESOURCEID));

		// without a resource id the single-video option is hidden; "played" returns the played ids
		page = Robolectric.buildActivity(DeleteMaskPage.class).setup().get();
		assertEquals(View.GONE, page.findViewById(R.id.button0).getVisibility());
		page.findViewById(R.id.button2).performClick();
		result = shadowOf(page).getResultIntent();
		assertEquals(DeleteMaskPage.ACTION_DELETE_PLAYED, result.getIntExtra(DeleteMaskPage.ACTION, 0));
		// assertArrayEquals compares in order, so the page must return the played ids in creation
		// order: old-1, then old-3.
		assertArrayEquals(new String[] { "old-1", "old-3" },
				result.getStringArrayExtra(DeleteMaskPage.INTENT_KEY_RESOURCEIDS_DELETED));
	}
}
