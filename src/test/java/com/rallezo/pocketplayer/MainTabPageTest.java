/*
 * Opens MainTabPage and taps each bottom tab in turn. After each tap it waits until some text on
 * screen matches what that tab should show, then checks that the tab's analytics event was
 * recorded. A second test starts the page with select_index_key set to local and expects that tab
 * to be selected.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;

import java.util.Set;
import java.util.stream.Collectors;
import org.robolectric.Robolectric;

public class MainTabPageTest extends AppHost {

	@Test
	public void eachTabShowsItsFirstContentAndSendsItsEvent() throws Exception {
		MainTabPage main = Robolectric.buildActivity(MainTabPage.class).setup().get();
		String category = server.catalogue().categories.get(0).name();
		// Each row holds a tab id, the expected text (or null) and an event name (or null). A null
		// text means some whole video name from the catalogue must appear. A null event means
		// nothing is checked for that tab.
		Object[][] tabs = { { R.id.tab_channels, "添加订阅", "click_tab_channel" },
				{ R.id.tab_square, category, "click_tab_square" },
				{ R.id.tab_search, server.catalogue().hotSearch.get(0), null },
				{ R.id.tab_local, "暂无视频", "click_tab_local" },
				{ R.id.tab_personal, "点击登录", "click_tab_mine" },
				{ R.id.tab_feed, null, "select_tab_feeds" } };
		Set<String> videoNames = server.catalogue().videos().stream().map(v -> v.name()).collect(Collectors.toSet());
		for (Object[] tab : tabs) {
			main.findViewById((Integer) tab[0]).performClick();
			// A given text passes if it is contained in any text on screen, while a video name
			// must match a whole text exactly.
			waitFor(() -> texts(main).stream().anyMatch(t -> tab[1] == null ? videoNames.contains(t) : t.contains((String) tab[1])));
			if (tab[2] != null) {
				assertTrue(MobclickAgent.getEvents().contains(tab[2]));
			}
		}
		// the square tab asked its host for the progress dialog and hid it once loaded
		assertEquals(View.INVISIBLE, main.findViewById(R.id.imageview).getVisibility());
	}

	@Test
	public void selectIndexKeyLocalOpensTheLocalTab() throws Exception {
		Intent intent = new Intent(app(), MainTabPage.class).putExtra("select_index_key", "local");
		MainTabPage main = Robolectric.buildActivity(MainTabPage.class, intent).setup().get();
		// The fragment tag looked up is the same value as the extra passed in the intent.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("local").isVisible());
		assertTrue(((android.widget.RadioButton) main.findViewById(R.id.tab_local)).isChecked());
	}
}
