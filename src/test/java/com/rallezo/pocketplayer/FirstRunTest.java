/*
 * Walks a fresh install through its first launch under Robolectric and checks each step.
 * WelcomePage sends the shortcut broadcast, prunes stale image cache files and finishes. Each
 * following screen is started from the one before it with startNext, and the test acts on it. The
 * stub server behind AppHost supplies the tag catalogue and records which tags are subscribed for
 * the device id. A second WelcomePage launch in the same app state must start MainTabPage
 * directly.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.widget.tags.TagListView;
import com.rallezo.pocketplayer.pages.user.UserSelectGenderPage;
import com.rallezo.pocketplayer.pages.user.UserSelectTagsPage;
import com.rallezo.pocketplayer.pages.user.WelcomePage;
import com.rallezo.pocketplayer.utils.ShortCutUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The first run as a user meets it: WelcomePage, gender, tags, then the main page; the next launch
 * goes straight to the main page. Each screen is saved to target/screens/first-run-*.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstRunTest extends AppHost {

	@Test
	public void firstRunPicksGenderAndTagsThenLaterRunsOpenTheMainPage() throws Exception {
		File oldImage = new File(SavePathManager.getImagePath(), "old.cache");
		oldImage.createNewFile();
		oldImage.setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
		File newImage = new File(SavePathManager.getImagePath(), "new.cache");
		newImage.createNewFile();

		Activity welcome = Robolectric.buildActivity(WelcomePage.class).setup().get();
		assertTrue(welcome.isFinishing());
		// Index 0 works because the shortcut request is the first broadcast the app sends in this
		// test.
		Intent shortcut = shadowOf(app()).getBroadcastIntents().get(0);
		assertEquals(ShortCutUtil.ACTION_INSTALL_SHORTCUT, shortcut.getAction());
		// The old file is polled with waitFor, since its removal may finish after setup() returns.
		waitFor(() -> !oldImage.exists());
		assertTrue(newImage.exists());

		Activity gender = startNext(welcome);
		assertEquals(UserSelectGenderPage.class, gender.getClass());
		screenshot(gender, "first-run-1-gender");
		// Choosing female decides which categories and which minimum tag count the tags page
		// checks below.
		gender.findViewById(R.id.female).performClick();

		Activity tags = startNext(gender);
		assertEquals(UserSelectTagsPage.class, tags.getClass());
		Button submit = (Button) tags.findViewById(R.id.complateBtn);
		// The list is read only after the submit button turns visible, because the button appears
		// asynchronously.
		waitFor(() -> submit.getVisibility() == View.VISIBLE);
		ListView list = (ListView) tags.findViewById(R.id.tags_list_view);
		// With min = 3, the button must be disabled before clicks 1, 2 and 3 and enabled only
		// after the third one.
		int min = server.catalogue().minTags.get("female");
		assertEquals(femaleCategories(), list.getAdapter().getCount());
		assertFalse(submit.isEnabled());

		Set<String> picked = new HashSet<String>();
		TagListView tagList = (TagListView) list.getAdapter().getView(0, null, list).findViewById(R.id.taglist);
		// All picked tags come from the first category row, by child position.
		for (int i = 0; i < min; i++) {
			assertFalse(submit.isEnabled());
			tagList.getChildAt(i).performClick();
			picked.add(((TextView) tagList.getChildAt(i)).getText().toString());
		}
		assertTrue(submit.isEnabled());
		screenshot(tags, "first-run-2-tags");

		submit.performClick();
		TextView subscribing = (TextView) tags.findViewById(R.id.channelsName);
		// After submit, the progress panel is shown, and channelsName shows a tag name while
		// subscribing.
		assertEquals(View.VISIBLE, tags.findViewById(R.id.show_channelname_process).getVisibility());
		String uuid = ApplicationManager.getInstance().getImeiNum();
		// Subscriptions are checked on the stub server under the id from getImeiNum.
		waitFor(() -> server.subscribedTags(uuid).containsAll(picked));
		assertTrue(picked.stream().anyMatch(t -> subscribing.getText().toString().contains(t)));
		// Advances the main looper clock five seconds so that delayed work scheduled after
		// subscribing runs before the next activity is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Activity main = startNext(tags);
		assertEquals(MainTabPage.class, main.getClass());
		screenshot(main, "first-run-3-main");

		Activity nextLaunch = Robolectric.buildActivity(WelcomePage.class).setup().get();
		assertEquals(MainTabPage.class.getName(),
				shadowOf(nextLaunch).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Counts the catalogue categories whose genders include "female", which is the row count the
	 * tag list must show.
	 */
	private int femaleCategories() {
		int n = 0;
		for (com.rallezo.pocketplayer.stubserver.Catalogue.TagCategory c : server.catalogue().tagCategories) {
			if (c.genders().contains("female")) {
				n++;
			}
		}
		return n;
	}
}
