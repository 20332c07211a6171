/*
 * Robolectric tests that drive the app's search screens against a stub server and check both what
 * the screens show and which calls reach the server. Each test builds a fresh MainTabPage, walks
 * to a screen through real clicks, and uses next() to start and type-check the activity that a
 * click launched. The helpers locate views in pager tabs and list rows, type into suggestion
 * boxes, and simulate user scrolls and drags. The static searchBase is shared by searchPage() and
 * searches(), so search counts are measured from the moment the search page opened rather than
 * from the start of the server's log.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.widget.tags.TagListView;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.search.SearchResult;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;
import com.rallezo.pocketplayer.pages.comment.CommentPage;
import com.rallezo.pocketplayer.pages.search.FSearchPage;
import com.rallezo.pocketplayer.pages.search.SearchPage;
import com.rallezo.pocketplayer.pages.search.SearchResultPage;
import com.rallezo.pocketplayer.pages.search.SearchTab;
import com.rallezo.pocketplayer.pages.share.ShareMaskPage;
import com.rallezo.pocketplayer.pages.square.TopicDetailPage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The search jobs against the stub server: the search tab (hot tags, suggestions, search), the
 * search page (suggestions, history, hot topics, paged results, tag cloud, throttle), the result
 * page (a tab per keyword and tag, tag subscription) and the feed card jobs of its tabs.
 */
public class SearchTest extends AppHost {

	private static String uuid() {
		return ApplicationManager.getInstance().getImeiNum();
	}

	/**
	 * Builds and sets up the main activity, then takes its first started intent off the queue so
	 * that later next() calls see the activity launched by the test's own click.
	 */
	private static MainTabPage main() {
		MainTabPage main = Robolectric.buildActivity(MainTabPage.class).setup().get();
		shadowOf(main).getNextStartedActivity(); // the first-run guide
		return main;
	}

	/** The search tab, once its hot tags are listed. */
	private static FSearchPage searchTab(MainTabPage main) throws Exception {
		main.findViewById(R.id.tab_search).performClick();
		idle();
		FSearchPage tab = (FSearchPage) main.getSupportFragmentManager().findFragmentByTag("search");
		waitFor(() -> ((ListView) tab.getView().findViewById(R.id.search_body)).getChildCount() == 5);
		return tab;
	}

	/** The search page, opened by the square tab's search button. */
	private static SearchPage searchPage() throws Exception {
		MainTabPage main = main();
		main.findViewById(R.id.tab_square).performClick();
		idle();
		main.findViewById(R.id.right_image_btn).performClick();
		SearchPage page = next(main, SearchPage.class);
		// Clearing the base first is required because searches() subtracts it. With a base of 3
		// left over from an earlier test and 5 calls logged, the new base would come out as 2
		// instead of 5.
		searchBase = 0;
		searchBase = searches();
		return page;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Activity next = startNext(from);
		assertEquals(cls, next.getClass());
		return (T) next;
	}

	private static void type(AutoCompleteTextView box, String text) throws Exception {
		box.setText(text);
		// Returns only once the drop-down is showing with at least one suggestion, so callers can
		// read or pick adapter entries straight away.
		waitFor(() -> box.isPopupShowing() && box.getAdapter().getCount() > 0);
	}

	/**
	 * String.valueOf writes a null item as "null" and uses toString for anything else, so the
	 * result can be compared against plain string lists.
	 */
	private static List<String> items(android.widget.Adapter adapter) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(String.valueOf(adapter.getItem(i)));
		}
		return items;
	}

	private static int drawable(View image) {
		// Gives the resource id that the ImageView's current drawable was created from, so tests
		// can compare it with R.drawable ids.
		return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Number of searchAll calls already in the server log when the search page opened;
	 * searchPage() sets it and searches() subtracts it.
	 */
	private static long searchBase;

	/** Searches sent since the search page opened. */
	private static long searches() {
		// Counts entries equal to "searchAll" in the server's call log and subtracts the base. For
		// example, 7 logged calls with a base of 5 gives 2.
		return server.calls().stream().filter("searchAll"::equals).count() - searchBase;
	}

	/** Play-URL requests the player made for a video. */
	private static long plays(FeedVideo video) {
		// Matches request strings ending in a space, the video type, a slash and the id. A video
		// of type 2 with id 15 counts lines ending in " 2/15".
		return server.videoUrlRequests().stream().filter(r -> r.endsWith(" " + video.getVideoType() + "/" + video.getVideoId())).count();
	}

	/** The channel and video names a result list holds, in order. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// Any other adapter item, such as a section entry, is skipped, so the list holds only
			// channel and video names.
			if (o instanceof FeedChannel) {
				names.add(((FeedChannel) o).getChannelName());
			} else if (o instanceof FeedVideo) {
				names.add(((FeedVideo) o).getResourceName());
			}
		}
		return names;
	}

	/** A result page's tab list, once it holds its results. */
	private static ListView tabList(SearchResultPage page, int index) throws Exception {
		// Pager tabs are found under the tag "android:switcher:<pager id>:<index>", which is what
		// FragmentPagerAdapter assigns. The test waits for the fragment first because the pager
		// may not have created it yet.
		waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.search_pager + ":" + index) != null);
		SearchTab tab = (SearchTab) page.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.search_pager + ":" + index);
		ListView list = ((PullToRefreshListView) tab.getView().findViewById(R.id.listView)).getRefreshableView();
		// The wrapped adapter's count leaves out the pull-to-refresh header and footer, so the
		// wait ends only when real results are present.
		waitFor(() -> ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		return list;
	}

	/** Scrolls the list to the first row whose item matches and returns that row. */
	private static View row(ListView list, java.util.function.Predicate<Object> item) throws Exception {
		// A ListView holds children only for visible rows, so the matching position is selected
		// and, once visible, converted to a child index. Position 12 with first visible 10 gives
		// child 2.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.test(list.getAdapter().getItem(i))) {
				list.setSelection(i);
				int position = i;
				waitFor(() -> list.getFirstVisiblePosition() <= position && list.getLastVisiblePosition() >= position);
				return list.getChildAt(position - list.getFirstVisiblePosition());
			}
		}
		// Reached when no adapter item passes the predicate, which fails the calling test.
		throw new AssertionError("no such row");
	}

	/** A finger drag from fromY to toY that rests before lifting, so nothing flings. */
	private static void drag(View view, int fromY, int toY) {
		// Moves in 40-pixel steps, 10 ms apart. From 280 to -700 that is 24 full steps to -680 and
		// a clamped 25th step to -700. The final move 300 ms later at the same y, followed by the
		// lift, leaves no speed to fling.
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, fromY, 0));
		int y = fromY;
		while (y != toY) {
			y = fromY > toY ? Math.max(toY, y - 40) : Math.min(toY, y + 40);
			t += 10;
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		t += 300;
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, toY, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** Scrolls to the last row, as a user reaches the end of a list. */
	private static void toEnd(ListView list) {
		// Targets the last item that is not a footer. A count of 42 with one footer selects
		// position 40. The 100 ms idle lets the selection lay out before a drag starts.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static SearchResultPage resultsForTagRow(String tag) throws Exception {
		MainTabPage main = main();
		ListView rows = (ListView) searchTab(main).getView().findViewById(R.id.search_body);
		// Uses the tag's index in the catalogue's hot search list as the row index, so the rows
		// must appear in catalogue order.
		rows.getChildAt(server.catalogue().hotSearch.indexOf(tag)).findViewById(R.id.search_item).performClick();
		return next(main, SearchResultPage.class);
	}

	// ---- the search tab ----

	@Test
	public void searchTabListsHotTagsAndATagRowOpensItsResults() throws Exception {
		MainTabPage main = main();
		FSearchPage tab = searchTab(main);
		List<String> shown = texts(main);
		assertTrue(shown.containsAll(server.catalogue().hotSearch));
		// Besides the tag names, the list shows a subscriber count text for a tag row.
		assertTrue(shown.contains("1200 订阅"));
		((ListView) tab.getView().findViewById(R.id.search_body)).getChildAt(1).findViewById(R.id.search_item).performClick();
		SearchResultPage page = next(main, SearchResultPage.class);
		// The result page receives the search result ready-made in the "datas" extra. Every
		// channel in it carries the tapped tag, and there are videos as well.
		SearchResult result = (SearchResult) page.getIntent().getSerializableExtra("datas");
		assertEquals("搞笑", page.getIntent().getStringExtra("keyword"));
		assertTrue(result.getChannles().stream().allMatch(c -> c.getTagList().contains("搞笑")));
		assertTrue(result.getVideos().size() > 0);
	}

	@Test
	public void searchTabSuggestsCatalogueNamesAndSearchesAPickedOne() throws Exception {
		MainTabPage main = main();
		FSearchPage tab = searchTab(main);
		AutoCompleteTextView box = tab.getView().findViewById(R.id.search_keyword);
		tab.getView().findViewById(R.id.searchImg).performClick();
		idle();
		// Tapping the search icon with an empty box only raises the no-keyword toast.
		assertEquals(main.getString(R.string.search_action_no_keyword), toast());
		type(box, "星际");
		// Suggestions are catalogue names containing the typed text, in this exact order. Picking
		// entry 1 fills the box and searches it.
		assertEquals(List.of("星际远航", "星际远航 正片", "星际远航 预告片"), items(box.getAdapter()));
		box.setListSelection(1);
		box.performCompletion();
		assertEquals("星际远航 正片", box.getText().toString());
		SearchResultPage page = next(main, SearchResultPage.class);
		assertEquals("星际远航 正片", page.getIntent().getStringExtra("keyword"));
		// The picked keyword heads the stored history, followed by the ___HUOHUA___ separator.
		assertTrue(SettingsManager.get("search_history", "search_keys").startsWith("星际远航 正片___HUOHUA___"));
		// a keyword nothing matches opens no page and says so
		box.setText("无此节目");
		tab.getView().findViewById(R.id.searchImg).performClick();
		waitFor(() -> main.getString(R.string.search_no_result).equals(toast()));
		// After the no-result toast, no activity has been started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void searchTabReportsAFailedSearchAndTheSameKeywordGoesAgainAtOnce() throws Exception {
		MainTabPage main = main();
		FSearchPage tab = searchTab(main);
		AutoCompleteTextView box = tab.getView().findViewById(R.id.search_keyword);
		box.setText("美食");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21)); // a device up for longer than the throttle
		// Points the API at a port with nothing listening so the search fails. The finally block
		// points the app back at the stub server so the retry and later tests reach it.
		com.rallezo.pocketplayer.constant.ServerAddressUtil.API_DOMAIN = "http://127.0.0.1:1";
		try {
			tab.getView().findViewById(R.id.searchImg).performClick();
			waitFor(() -> main.getString(R.string.common_network_error).equals(toast()));
		} finally {
			server.pointApp();
		}
		// Right after the failure, the same keyword goes out again without waiting out the
		// throttle and opens its results.
		tab.getView().findViewById(R.id.searchImg).performClick();
		assertEquals("美食", next(main, SearchResultPage.class).getIntent().getStringExtra("keyword"));
	}

	// ---- the search page ----

	@Test
	public void searchPageSuggestsNamesAndKeepsNewestFirstHistoryOnce() throws Exception {
		SearchPage page = searchPage();
		AutoCompleteTextView box = page.findViewById(R.id.search_keyword);
		type(box, "萌宠");
		assertTrue(items(box.getAdapter()).contains("萌宠日记"));
		// Every suggestion contains the typed text.
		assertTrue(items(box.getAdapter()).stream().allMatch(s -> s.contains("萌宠")));
		box.setListSelection(0);
		box.performCompletion();
		// Completing a suggestion runs a search, which shows the result layer.
		waitFor(() -> page.findViewById(R.id.search_result_layer).getVisibility() == View.VISIBLE);
		box.setText("美食");
		page.findViewById(R.id.searchBtn).performClick();
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.search_result_list)).getRefreshableView();
		waitFor(() -> names(list).contains("街头美食"));
		box.setText("萌宠日记");
		page.findViewById(R.id.searchBtn).performClick();
		// Three searches so far: the completed suggestion, 美食, and 萌宠日记 again.
		waitFor(() -> searches() == 3);
		// The repeated keyword is stored only once, and the history string is matched exactly.
		assertEquals("美食___HUOHUA___萌宠日记___HUOHUA___", SettingsManager.get("search_history", "search_keys"));
	}

	@Test
	public void searchPageHotTopicOpensTheTopicsChannels() throws Exception {
		SearchPage page = searchPage();
		ListView topics = page.findViewById(R.id.hot_topic_list);
		// Only five topics are listed: the first topic's title is shown and the sixth's is not.
		waitFor(() -> topics.getChildCount() == 5);
		assertTrue(texts(page).contains(server.catalogue().topics.get(0).title()));
		assertFalse(texts(page).contains(server.catalogue().topics.get(5).title()));
		// Tapping the third topic's name opens its detail page, which loads that topic's channels.
		topics.getChildAt(2).findViewById(R.id.topic_name).performClick();
		TopicDetailPage detail = next(page, TopicDetailPage.class);
		waitFor(() -> texts(detail).contains("街头美食"));
	}

	@Test
	public void searchPageListsChannelsThenVideosPagesOnAndOpensChannelDetail() throws Exception {
		SearchPage page = searchPage();
		AutoCompleteTextView box = page.findViewById(R.id.search_keyword);
		box.setText("搞笑");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.search_result_list)).getRefreshableView();
		// The raw count includes the pull-to-refresh header and footer, so it passes 20 only when
		// a full page has arrived.
		waitFor(() -> list.getAdapter().getCount() > 20);
		// 6 channels carry the tag, then the first 14 of their 38 videos
		assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Position 0 is the header, so positions 1 to 6 are the six channels and 7 is the first
		// video.
		assertTrue(list.getAdapter().getItem(1) instanceof FeedChannel);
		assertTrue(list.getAdapter().getItem(7) instanceof FeedVideo);
		// the first video row heads the videos with the count of all 44 results
		assertEquals(page.getString(R.string.search_result_num_text, 44),
				((TextView) row(list, o -> o instanceof FeedVideo).findViewById(R.id.search_result_num_text)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21)); // a device up for longer than the throttle
		// pulled up past its end, the list asks for the next page
		toEnd(list);
		drag(page.findViewById(R.id.search_result_list), 280, -700);
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 40);
		// Two searches: the first one and the page that the pull asked for.
		assertEquals(2, searches());
		// past the last page the pull says so and ends
		PullToRefreshListView pull = page.findViewById(R.id.search_result_list);
		// Two more pulls, the third and fourth searches. Each wait also needs the refresh to have
		// ended before the next pull starts.
		for (long sent = 3; sent <= 4; sent++) {
			toEnd(list);
			drag(pull, 280, -700);
			// Copied into an effectively final local because the lambda cannot capture the
			// changing loop variable.
			long searched = sent;
			waitFor(() -> searches() == searched && !pull.isRefreshing());
		}
		assertEquals(page.getString(R.string.search_no_result), toast());

		View channelRow = row(list, o -> o instanceof FeedChannel);
		list.performItemClick(channelRow, list.getPositionForView(channelRow), 0);
		Intent channel = shadowOf(page).getNextStartedActivity();
		assertEquals(ChannelDetailsPage.class.getName(), channel.getComponent().getClassName());
		// Item 1 is the first channel, which is the row that row() found, so its id must be the
		// one passed on.
		assertEquals(String.valueOf(((FeedChannel) list.getAdapter().getItem(1)).getChannelId()),
				channel.getStringExtra("channel_id_key"));
		View videoRow = row(list, o -> o instanceof FeedVideo);
		int at = list.getPositionForView(videoRow);
		// A video row opens an activity whose resource_id_key is the id of the video at that
		// position.
		list.performItemClick(videoRow, at, 0);
		assertEquals(((FeedVideo) list.getAdapter().getItem(at)).getId(),
				shadowOf(page).getNextStartedActivity().getStringExtra("resource_id_key"));
	}

	@Test
	public void searchPageListsTheHotSearchesAndATappedOneSearchesIt() throws Exception {
		SearchPage page = searchPage();
		TagListView hot = page.findViewById(R.id.tagsview);
		// One tag view per hot search entry, in catalogue order.
		waitFor(() -> hot.getChildCount() == server.catalogue().hotSearch.size());
		assertEquals(server.catalogue().hotSearch.get(1), ((TextView) hot.getChildAt(1)).getText().toString());
		hot.getChildAt(1).performClick();
		// Tapping a hot tag sends exactly one search and puts the tag's text into the box.
		waitFor(() -> searches() == 1);
		assertEquals(server.catalogue().hotSearch.get(1), ((AutoCompleteTextView) page.findViewById(R.id.search_keyword)).getText().toString());
	}

	@Test
	public void searchPageTagCloudSearchesTheTappedTag() throws Exception {
		SearchPage page = searchPage();
		AutoCompleteTextView box = page.findViewById(R.id.search_keyword);
		box.setText("星际远航");
		page.findViewById(R.id.searchBtn).performClick();
		TagListView cloud = page.findViewById(R.id.search_result_tag_clouds);
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.search_result_list)).getRefreshableView();
		// The results for 星际远航 bring a two-tag cloud, and 野外求生 is not yet among them.
		waitFor(() -> cloud.getChildCount() == 2);
		assertTrue(cloud.isShown());
		assertFalse(names(list).contains("野外求生"));
		((TextView) cloud.getChildAt(1)).performClick(); // 冒险
		assertEquals("冒险", box.getText().toString());
		// the list and the cloud are replaced by those of the tag
		waitFor(() -> searches() == 2 && cloud.getChildCount() == 3);
		idle();
		assertEquals(List.of("星际远航", "野外求生"), names(list).subList(0, 2));
	}

	@Test
	public void searchPageDropsASearchWhileOneIsRunningAndEmptyKeywordsAreRefused() throws Exception {
		SearchPage page = searchPage();
		AutoCompleteTextView box = page.findViewById(R.id.search_keyword);
		View button = page.findViewById(R.id.searchBtn);
		// the stub server answers under its own lock: holding it keeps the first search running
		synchronized (server) {
			box.setText("美食");
			button.performClick();
			button.performClick();
			box.setText("旅行");
			button.performClick();
		}
		waitFor(() -> page.findViewById(R.id.search_result_layer).getVisibility() == View.VISIBLE);
		// Of the three clicks made while the server was held, only the first search reached it.
		assertEquals(1, searches());
		// once the answer is in, the next keyword goes out at once
		button.performClick();
		waitFor(() -> searches() == 2);
		idle();
		// an empty box is refused with SearchAction's own message, blank text quietly
		box.setText("");
		button.performClick();
		idle();
		assertEquals(page.getString(R.string.search_action_no_keyword), toast());
		box.setText("   ");
		// The toast is cleared so that a null text shows that blank input raised no toast at all.
		ShadowToast.reset();
		button.performClick();
		idle();
		assertNull(toast());
		// Neither the empty nor the blank keyword was sent.
		assertEquals(2, searches());
	}

	// ---- the result page ----

	@Test
	public void resultPageHasATabPerKeywordAndTagEachSearchingItsOwnPages() throws Exception {
		SearchResultPage page = resultsForTagRow("搞笑");
		com.rallezo.pocketplayer.common.widget.ComViewPager pager = page.findViewById(R.id.search_pager);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
		}
		// the keyword, then the tag cloud of its results (which names the keyword again)
		assertEquals(List.of("搞笑", "搞笑", "萌宠", "科普", "综艺"), titles);
		View indicator = page.findViewById(R.id.search_indicator);
		// The indicator spans its parent's full width.
		assertEquals(((View) indicator.getParent()).getWidth(), indicator.getWidth());
		ListView first = tabList(page, 0);
		// The first tab's first page holds 20 names.
		assertEquals(20, names(first).size());
		// scrolling to the end brings the next page of the 44 results
		toEnd(first);
		drag(first, 300, 200);
		waitFor(() -> names(first).size() == 40);
		pager.setCurrentItem(2);
		// The third tab searches its own tag: it holds that tag's results and not the first tab's.
		List<String> pets = names(tabList(page, 2));
		assertTrue(pets.contains("动物世界"));
		assertFalse(pets.contains("爆笑一刻"));

		// the system re-creates the page with its tabs, each searching its own keyword again
		org.robolectric.android.controller.ActivityController<SearchResultPage> again =
				Robolectric.buildActivity(SearchResultPage.class, page.getIntent()).setup();
		// Recreating the activity rebuilds its tabs from the same intent. The new first tab's list
		// must equal the first 20 names of the old one.
		again.recreate();
		assertEquals(names(first).subList(0, 20), names(tabList(again.get(), 0)));
	}

	@Test
	public void resultPageSubscribesAndUnsubscribesTheShownTag() throws Exception {
		SearchResultPage page = resultsForTagRow("美食");
		View icon = page.findViewById(R.id.search_sub_tag_icon);
		icon.performClick();
		// Subscribing is checked on the server for this device's id, then on the icon's drawable.
		waitFor(() -> server.subscribedTags(uuid()).contains("美食"));
		assertEquals(R.drawable.tag_icon_subscribed, drawable(icon));
		// each tab shows its own tag's state
		com.rallezo.pocketplayer.common.widget.ComViewPager pager = page.findViewById(R.id.search_pager);
		pager.setCurrentItem(2); // 旅行
		idle();
		// The other tag's tab shows it unsubscribed, and going back to tab 0 shows 美食 subscribed
		// again. Resource names are used exactly as spelled.
		assertEquals(R.drawable.tag_icon_unsubscrobed, drawable(icon));
		pager.setCurrentItem(0);
		idle();
		assertEquals(R.drawable.tag_icon_subscribed, drawable(icon));
		icon.performClick();
		waitFor(() -> !server.subscribedTags(uuid()).contains("美食"));
		assertEquals(R.drawable.tag_icon_unsubscrobed, drawable(icon));
	}

	// ---- the feed card jobs of a result tab ----

	@Test
	public void resultCardLikesThrowsSharesAndDownloads() throws Exception {
		// The download service is bound before the card's download button is used.
		bindDownloadService();
		SearchResultPage page = resultsForTagRow("美食");
		ListView list = tabList(page, 0);
		View card = row(list, o -> o instanceof FeedVideo);
		// The card view carries its FeedVideo as a tag under R.string.search_video_item.
		FeedVideo video = (FeedVideo) card.getTag(R.string.search_video_item);
		card.findViewById(R.id.channel_footer_like).performClick();
		waitFor(() -> server.likedResources(uuid()).contains(video.getId()));
		// One like shows a count of 1, and a second tap removes the like on the server.
		assertEquals("1", ((TextView) card.findViewById(R.id.channel_footer_like_count)).getText().toString());
		card.findViewById(R.id.channel_footer_like).performClick();
		waitFor(() -> !server.likedResources(uuid()).contains(video.getId()));
		card.findViewById(R.id.channel_footer_shared).performClick();
		// Sharing starts ShareMaskPage with the same video in its "data" extra.
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(ShareMaskPage.class.getName(), share.getComponent().getClassName());
		assertEquals(video.getId(), ((FeedVideo) share.getSerializableExtra("data")).getId());
		card.findViewById(R.id.channel_footer_download).performClick();
		// The checkbox is checked as soon as the button is tapped. The download is confirmed once
		// the video's row can be read from the local database.
		assertTrue(((android.widget.CheckBox) card.findViewById(R.id.channel_footer_download_cb)).isChecked());
		waitFor(() -> new com.rallezo.pocketplayer.common.db.DbHelper<FeedVideo, String>().query(FeedVideo.class, video.getId()) != null);
		// thrown away, it leaves the list at once
		card.findViewById(R.id.channel_footer_throw).performClick();
		assertFalse(names(list).contains(video.getResourceName()));
		waitFor(() -> server.discardedResources(uuid()).contains(video.getId()));
	}

	@Test
	public void resultCardSendsACommentAndOpensTheCommentPage() throws Exception {
		SearchResultPage page = resultsForTagRow("美食");
		ListView list = tabList(page, 0);
		View card = row(list, o -> o instanceof FeedVideo);
		FeedVideo video = (FeedVideo) card.getTag(R.string.search_video_item);
		EditText input = card.findViewById(R.id.feed_footer_commit_comment);
		input.setText("真香");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> "评论成功".equals(toast()));
		// The server holds exactly this one comment for the video's id and type.
		assertEquals(List.of("真香"), server.comments(video.getVideoId(), video.getVideoType()));
		// The row is found again by item identity, because adding the comment can rebind the card;
		// the new comment shows on it.
		View shown = row(list, o -> o == video);
		assertEquals("真香", ((TextView) shown.findViewById(R.id.comment_user_content)).getText().toString());
		// a comment the server refuses stays in the box
		EditText again = shown.findViewById(R.id.feed_footer_commit_comment);
		again.setText("   ");
		again.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// The server rejects the blank comment with this toast, and the text stays in the box.
		waitFor(() -> "评论内容不能为空".equals(toast()));
		assertEquals("   ", again.getText().toString());
		// Tapping the comment area opens CommentPage, which lists the sent comment.
		shown.findViewById(R.id.video_comment_layer).performClick();
		CommentPage comments = next(page, CommentPage.class);
		waitFor(() -> texts(comments).contains("真香"));
	}

	@Test
	public void resultCardTagAndChannelCardOpenTheirResults() throws Exception {
		SearchResultPage page = resultsForTagRow("美食");
		ListView list = tabList(page, 0);
		// The card chosen also carries the 旅行 tag, yet its label shows the searched tag 美食, and
		// tapping it searches 美食.
		View card = row(list, o -> o instanceof FeedVideo && ((FeedVideo) o).getTagList().contains("旅行"));
		assertEquals("美食", ((TextView) card.findViewById(R.id.video_tag)).getText().toString());
		card.findViewById(R.id.video_tag).performClick();
		SearchResultPage byTag = next(page, SearchResultPage.class);
		assertEquals("美食", byTag.getIntent().getStringExtra("keyword"));
		// The new page's result has 街头美食 in its tag cloud.
		assertTrue(((SearchResult) byTag.getIntent().getSerializableExtra("datas")).getTagClouds().contains("街头美食"));
		View channel = row(list, o -> o instanceof FeedChannel);
		String name = ((FeedChannel) list.getAdapter().getItem(list.getPositionForView(channel))).getChannelName();
		// A channel card opens a result page keyed by the channel's name.
		channel.findViewById(R.id.guess_like_feed_item).performClick();
		SearchResultPage byChannel = next(page, SearchResultPage.class);
		assertEquals(name, byChannel.getIntent().getStringExtra("keyword"));
		// a channel card's tag chip searches that tag
		TextView chip = row(list, o -> o instanceof FeedChannel).findViewById(R.id.guess_like_tag);
		// The chip's own text is the keyword that the next result page must carry.
		String tag = chip.getText().toString();
		chip.performClick();
		assertEquals(tag, next(page, SearchResultPage.class).getIntent().getStringExtra("keyword"));
	}

	@Test
	public void resultCardPlaysInlineAndBecomesAPlayedCardWithAMoreMenu() throws Exception {
		SearchResultPage page = resultsForTagRow("美食");
		ListView list = tabList(page, 0);
		// Picks the first video whose name starts with 家常菜谱 and records its play-URL count before
		// the tap.
		View card = row(list, o -> o instanceof FeedVideo && ((FeedVideo) o).getResourceName().startsWith("家常菜谱"));
		FeedVideo video = (FeedVideo) card.getTag(R.string.search_video_item);
		long before = plays(video);
		card.findViewById(R.id.cover).performClick();
		run(() -> plays(video) > before); // the card flies into the player, which then asks for the URLs
		SearchTab tab = (SearchTab) page.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.search_pager + ":0");
		// The tab's player layer becomes visible once playback starts on the card.
		waitFor(() -> tab.getView().findViewById(R.id.youtubeLayout).getVisibility() == View.VISIBLE);
		tab.mFeedPlayer.findViewById(R.id.close).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the card shrinks
		View played = row(list, o -> o == video);
		// After the player closes, the card switches from the normal layout to the played one.
		assertEquals(View.VISIBLE, played.findViewById(R.id.guess_like_feed_item).getVisibility());
		assertEquals(View.GONE, played.findViewById(R.id.normal_feed_item).getVisibility());
		played.findViewById(R.id.guess_like_more).performClick();
		// The more button shows a popup window, and liking from it reaches the server and closes
		// the menu.
		android.widget.PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.more_like).performClick();
		waitFor(() -> server.likedResources(uuid()).contains(video.getId()));
		assertFalse(menu.isShowing());
		// the played card plays again
		long once = plays(video);
		// Tapping the played card makes the player ask for the video's URLs again.
		played.findViewById(R.id.guess_like_feed_item).performClick();
		run(() -> plays(video) > once);
	}
}
