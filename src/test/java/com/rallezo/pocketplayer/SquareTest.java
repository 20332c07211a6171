/*
 * Exercises the square tab of MainTabPage and the topic pages it opens, using Robolectric
 * activities driven by touch events sent through each window's decor view while the main looper
 * runs on simulated time. Each test checks what is shown by walking the view tree with shown and
 * texts, and checks where a tap leads by reading the next started intent from the activity's
 * shadow. The tests share the static server, whose catalogue some of them change and then restore
 * in a finally block. cutServer points the app at a dead address until server.pointApp() is
 * called.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallezo.pocketplayer.constant.ServerAddressUtil;
import com.rallezo.pocketplayer.entitys.category.FeedTopic;
import com.rallezo.pocketplayer.pages.channel.CategoryChannelsPage;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;
import com.rallezo.pocketplayer.pages.search.SearchPage;
import com.rallezo.pocketplayer.pages.square.TopicDetailPage;
import com.rallezo.pocketplayer.pages.square.TopicPage;
import com.rallezo.pocketplayer.stubserver.Catalogue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.taptwo.android.widget.ViewFlow;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The square tab of the main page and the topic pages it leads to, against the stub server: the
 * premiere carousel, the sticky list of the topic and the category strips, the all-categories
 * overlay, the hourly reload, the paged topic list and a topic's channels and videos.
 */
public class SquareTest extends AppHost {

	@Test
	public void premiereCarouselFlowsByItselfAndBySwipeAndOpensTheChannel() throws Exception {
		// The controller is kept, not just the activity, so the test can pause and resume the page
		// later to show that the timer stops and starts again.
		ActivityController<MainTabPage> controller = Robolectric.buildActivity(MainTabPage.class).setup();
		MainTabPage main = controller.get();
		View tab = openSquare(main);
		// Premieres are taken in catalogue order, and indexes 0 to 3 are read below, so the
		// catalogue needs at least four of them.
		List<Catalogue.Channel> premieres = server.catalogue().channels.stream().filter(Catalogue.Channel::premiere)
				.collect(Collectors.toList());
		ViewFlow flow = (ViewFlow) tab.findViewById(R.id.viewflow);
		TextView poster = (TextView) tab.findViewById(R.id.poster_text);
		View indicator = tab.findViewById(R.id.viewflowindic);
		assertEquals(premieres.get(0).name(), poster.getText().toString());
		assertEquals(0, activeCircle(indicator, premieres.size()));

		// the timer moves on every 5 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		assertEquals(premieres.get(1).name(), poster.getText().toString());
		assertEquals(1, activeCircle(indicator, premieres.size()));

		// a finger swiping left on the carousel inside the list turns it on by one
		drag(main, flow, -200, 0);
		// The drag starts at the carousel's centre and moves 200 px to the left, and it must land
		// on the next premiere after the one the timer showed.
		assertEquals(premieres.get(2).name(), poster.getText().toString());
		assertEquals(2, activeCircle(indicator, premieres.size()));
		// A selected view's left edge equal to the scroll offset means the swipe settled exactly
		// on that page and did not stop partway between two posters.
		assertEquals(0, flow.getSelectedView().getLeft() - flow.getScrollX());

		// the timer rests while the page is paused
		controller.pause();
		// Six simulated seconds pass while the controller is paused, and the poster must stay on
		// the third premiere.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		assertEquals(premieres.get(2).name(), poster.getText().toString());
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		// After resume a single tick of the timer moves the poster from index 2 to index 3.
		assertEquals(premieres.get(3).name(), poster.getText().toString());

		tap(main, flow.getSelectedView());
		// A tap on a carousel poster sends is_from "poster" and carries no resource id.
		assertDetail(main, premieres.get(3).id(), null, "poster");
	}

	@Test
	public void stickyListShowsTheTopicAndCategoryStripsAndOpensTheirPages() throws Exception {
		MainTabPage main = Robolectric.buildActivity(MainTabPage.class).setup().get();
		View tab = openSquare(main);
		StickyListHeadersListView list = (StickyListHeadersListView) tab.findViewById(R.id.list);
		List<Catalogue.Category> categories = squareCategories();
		// The adapter holds one row more than the square categories, and the next assertion finds
		// the first topic's description among the shown texts.
		assertEquals(categories.size() + 1, list.getAdapter().getCount());
		assertTrue(texts(main).contains(server.catalogue().topics.get(0).description()));

		// each category scrolled into view: the first cell of its strip as its video class shows it
		// (movie: score; TV: episodes; short video: duration; variety: subtitle, duration, first video)
		List<List<String>> firstCells = List.of(List.of("8.6", "星际远航", ""), List.of("更新至24集", "长安夜话", ""),
				List.of("00:03:00", "爆笑一刻"), List.of("明星游戏大闯关", "01:30:00", "欢乐周末", "欢乐周末 第1期"));
		for (int i = 0; i < categories.size(); i++) {
			// Selecting position i + 2 scrolls strip i into view before its cell is looked up.
			list.setSelection(i + 2);
			idle();
			// The cell is found by its name text, at index 2 for four-text variety cells and index
			// 1 otherwise: for the movie row ("8.6", "星际远航", "") it searches for "星际远航".
			String first = firstCells.get(i).get(firstCells.get(i).size() == 4 ? 2 : 1);
			// The parent of the matched TextView is the cell, and all of its visible texts must
			// match in order, empty strings included.
			assertEquals(firstCells.get(i), texts((View) shown(tab, first).getParent()));
		}

		// a header inside the list and a channel of a strip
		Catalogue.Category last = categories.get(categories.size() - 1);
		tap(main, shown(tab, last.name()));
		assertCategoryPage(main, last);
		// skip(1) picks the second channel of the last category, and get() throws if that category
		// has fewer than two channels.
		Catalogue.Channel channel = server.catalogue().channels.stream().filter(c -> c.categoryId() == last.id())
				.skip(1).findFirst().get();
		tap(main, shown(tab, channel.name()));
		assertDetail(main, channel.id(), null, "square");

		// the second category scrolled past the top: its header sticks there
		list.setSelection(3);
		idle();
		// Starting from the second strip at position 3, scrolling the wrapped list 60 px pushes
		// that category's header past the top so that the sticky copy appears.
		list.getWrappedList().scrollListBy(60);
		idle();
		// The sticky header is read as the outer list's last child, which sits above the wrapped
		// list.
		View sticky = list.getChildAt(list.getChildCount() - 1);
		assertEquals(categories.get(1).name(), ((TextView) sticky.findViewById(R.id.category_name)).getText().toString());
		tap(main, sticky);
		assertCategoryPage(main, categories.get(1));

		// the title scrolls back up to the carousel; the topic header and row
		tab.findViewById(R.id.title).performClick();
		idle();
		// isShown holds only if the carousel and all of its ancestors are visible, so it proves
		// the list returned to the top.
		assertTrue(tab.findViewById(R.id.viewflow).isShown());
		tap(main, shown(tab, main.getString(R.string.new_topic)));
		// getNextStartedActivity removes the intent it returns, so each tap's intent is checked
		// once and in order.
		assertEquals(TopicPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		tap(main, shown(tab, server.catalogue().topics.get(0).description()));
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(TopicDetailPage.class.getName(), detail.getComponent().getClassName());
		// The topic reaches the detail page as a Serializable extra, and its id must match the
		// catalogue's first topic.
		FeedTopic topic = (FeedTopic) detail.getSerializableExtra(TopicDetailPage.FEEDTOPIC_KEY);
		assertEquals(server.catalogue().topics.get(0).id(), topic.getId());
	}

	@Test
	public void squareWithoutTopicsShowsTheCategoryStrips() throws Exception {
		// The catalogue is shared through the static server, so its topics are copied here and put
		// back in the finally block even when an assertion fails.
		List<Catalogue.Topic> topics = new ArrayList<Catalogue.Topic>(server.catalogue().topics);
		server.catalogue().topics.clear();
		try {
			MainTabPage main = Robolectric.buildActivity(MainTabPage.class).setup().get();
			View tab = openSquare(main);
			StickyListHeadersListView list = (StickyListHeadersListView) tab.findViewById(R.id.list);
			// With no topics there is no topic row, so the count equals the number of categories
			// exactly.
			assertEquals(squareCategories().size(), list.getAdapter().getCount());

			// a topic request the server fails on still leaves the categories shown
			server.catalogue().topics.add(null);
			// A fresh activity is built so the square loads again against the changed catalogue.
			MainTabPage again = Robolectric.buildActivity(MainTabPage.class).setup().get();
			StickyListHeadersListView failed = (StickyListHeadersListView) openSquare(again).findViewById(R.id.list);
			assertEquals(squareCategories().size(), failed.getAdapter().getCount());
		} finally {
			server.catalogue().topics.clear();
			server.catalogue().topics.addAll(topics);
		}
	}

	@Test
	public void titleBarOpensTheCategoryOverlayAndTheSearchPage() throws Exception {
		MainTabPage main = Robolectric.buildActivity(MainTabPage.class).setup().get();
		View tab = openSquare(main);
		CheckBox all = (CheckBox) tab.findViewById(R.id.left_checkbox);
		View layer = tab.findViewById(R.id.catagoryGridViewLayer);
		GridView grid = (GridView) tab.findViewById(R.id.catagoryGridView);
		List<String> names = squareCategories().stream().map(Catalogue.Category::name).collect(Collectors.toList());

		all.performClick();
		idle();
		assertTrue(layer.isShown());
		List<String> shownNames = new ArrayList<String>();
		// Only the cells the grid has laid out are read, so the check also requires that every
		// square category is laid out, in catalogue order.
		for (int i = 0; i < grid.getChildCount(); i++) {
			shownNames.add(((TextView) grid.getChildAt(i).findViewById(R.id.text_item)).getText().toString());
		}
		assertEquals(names, shownNames);
		tap(main, shown(grid, names.get(1)));
		assertCategoryPage(main, squareCategories().get(1));

		// back closes the overlay and stays on the page; so does a tap on its footer
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(layer.isShown());
		assertFalse(all.isChecked());
		// The activity is not finishing, so the back press was used to close the overlay and did
		// not leave the page.
		assertFalse(main.isFinishing());
		all.performClick();
		idle();
		tap(main, tab.findViewById(R.id.allcategory_gridview_footer));
		assertFalse(layer.isShown());

		// The search button is clicked directly because only the started intent matters here.
		tab.findViewById(R.id.right_image_btn).performClick();
		assertEquals(SearchPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void squareReloadsWhenShownAgainAfterAnHourOnly() throws Exception {
		ActivityController<MainTabPage> controller = Robolectric.buildActivity(MainTabPage.class).setup();
		MainTabPage main = controller.get();
		View tab = openSquare(main);
		StickyListHeadersListView list = (StickyListHeadersListView) tab.findViewById(R.id.list);
		int count = list.getAdapter().getCount();
		// These are baselines, because the server's call log counts the calls from every load so
		// far.
		int premiereCalls = calls("getPremiereChannels"), categoryCalls = calls("getSquareCategoryChannels"),
				topicCalls = calls("getTopics");
		main.findViewById(R.id.tab_search).performClick();
		main.findViewById(R.id.tab_square).performClick();
		idle();
		// Real time, not looper time, gives any request started by the tab switch a chance to
		// reach the server before the count is compared.
		Thread.sleep(200);
		assertEquals(categoryCalls, calls("getSquareCategoryChannels"));

		main.findViewById(R.id.tab_search).performClick();
		controller.pause().stop();
		// The 61 simulated minutes pass while the page is stopped, just past the hour after which
		// the square must reload.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
		controller.start().resume();
		main.findViewById(R.id.tab_square).performClick();
		// The test waits until getTopics has been called once more, then requires exactly one more
		// call of each of the other two requests.
		waitFor(() -> calls("getTopics") == topicCalls + 1);
		idle();
		assertEquals(premiereCalls + 1, calls("getPremiereChannels"));
		assertEquals(categoryCalls + 1, calls("getSquareCategoryChannels"));
		// The reload replaces the rows rather than adding to them, so the count stays the same.
		assertEquals(count, list.getAdapter().getCount());
	}

	@Test
	public void squareWithoutTheServerToastsAndLoadsOnResume() throws Exception {
		ActivityController<MainTabPage> controller = Robolectric.buildActivity(MainTabPage.class).setup();
		MainTabPage main = controller.get();
		// the main page's own requests have reached the server before it goes away
		waitFor(() -> server.calls().containsAll(List.of("getResource", "checkVersion", "getTimerConfig")));
		// Only now, with the main page's own calls logged (containsAll accepts them in any order),
		// is the address cut, so only the square's requests fail.
		cutServer();
		main.findViewById(R.id.tab_square).performClick();
		waitFor(() -> main.getString(R.string.common_network_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.imageview).getVisibility());
		// The fragment is found by hand because openSquare would wait for rows that never arrive.
		StickyListHeadersListView list = (StickyListHeadersListView) main.getSupportFragmentManager()
				.findFragmentByTag("square").getView().findViewById(R.id.list);
		assertEquals(0, list.getAdapter().getCount());

		server.pointApp();
		// Pausing and resuming with the address restored makes the square load, which is seen as
		// the full count of categories plus one.
		controller.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == squareCategories().size() + 1);
	}

	@Test
	public void topicPagePagesTopicsAndTopicDetailOpensItsChannelsAndVideos() throws Exception {
		MainTabPage main = Robolectric.buildActivity(MainTabPage.class).setup().get();
		View tab = openSquare(main);
		tap(main, shown(tab, main.getString(R.string.new_topic)));
		Activity topics = startNext(main);
		PullToRefreshListView pull = (PullToRefreshListView) topics.findViewById(R.id.topci_pull_to_refresh_listview);
		ListView list = pull.getRefreshableView();
		// ten a page, the pull-to-refresh header and footer around them
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		// Mode.BOTH still allows pulling up from the end while more topics remain.
		assertEquals(Mode.BOTH, pull.getMode());

		// a finger scrolls to the end and pulls up there
		scrollToEnd(topics, pull);
		// At the end of the list a 300 px upward drag pulls up for the next page.
		drag(topics, pull, 0, -300);
		List<Catalogue.Topic> all = server.catalogue().topics;
		// The count reaches every catalogue topic plus header and footer after one more page, so
		// the catalogue holds more than ten topics but no more than two pages.
		waitFor(() -> list.getAdapter().getCount() == all.size() + 2);
		// Once every topic is loaded only pulling from the start is left.
		assertEquals(Mode.PULL_FROM_START, pull.getMode());

		Catalogue.Topic last = all.get(all.size() - 1);
		// The list is scrolled to the end again because the new page added rows below the old
		// ones.
		scrollToEnd(topics, pull);
		tap(topics, shown(list, last.description()));
		Activity detail = startNext(topics);
		assertEquals(last.title(), ((TextView) detail.findViewById(R.id.title)).getText().toString());
		PullToRefreshListView detailPull = (PullToRefreshListView) detail.findViewById(R.id.topci_detail_pull_to_refresh_listview);
		ListView items = detailPull.getRefreshableView();
		// The detail rows are the topic's items plus the pull-to-refresh header and footer.
		waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == last.items().size() + 2);
		idle();

		// channel 104 (score -1, one category), video 202-1 (its channel's tags), channel 202 (score 6.8)
		assertEquals(List.of("夏日恋曲", "暂无评分", "爱情"), texts(row(items, 1)).subList(0, 3));
		// Only the leading texts of each row are compared, through subList.
		assertEquals(List.of("都市青春 第1集", "青春", "爱情"), texts(row(items, 2)).subList(0, 3));
		assertEquals(List.of("都市青春", "6.8分", "都市", "爱情"), texts(row(items, 3)).subList(0, 4));
		// The literal text "标签" must not appear in any row.
		assertFalse(texts(items).contains("标签"));

		// Row 1 is the first item, since position 0 is the pull-to-refresh header.
		tap(detail, row(items, 1));
		assertDetail(detail, 104, null, "topic");
		tap(detail, row(items, 2));
		// A video row opens its channel's page with the video's resource id.
		assertDetail(detail, 202, "202-1", "topic");
	}

	@Test
	public void topicPagesWithoutTheServerToastAndRecoverOnPullDown() throws Exception {
		MainTabPage main = Robolectric.buildActivity(MainTabPage.class).setup().get();
		View tab = openSquare(main);
		// The address is cut after the square has loaded, so only the topic page's requests fail.
		cutServer();
		tap(main, shown(tab, main.getString(R.string.new_topic)));
		Activity topics = startNext(main);
		waitFor(() -> "网络有问题，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		idle();
		assertEquals(View.INVISIBLE, topics.findViewById(R.id.imageview).getVisibility());
		PullToRefreshListView pull = (PullToRefreshListView) topics.findViewById(R.id.topci_pull_to_refresh_listview);

		server.pointApp();
		// A 300 px downward drag pulls from the start and refreshes, this time against the
		// restored address.
		drag(topics, pull, 0, 300);
		ListView list = pull.getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);

		// The earlier toast is cleared so that the wait below matches only a toast raised by the
		// detail page.
		ShadowToast.reset();
		cutServer();
		tap(topics, shown(list, server.catalogue().topics.get(0).description()));
		Activity detail = startNext(topics);
		waitFor(() -> "网络有问题，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		idle();
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.imageview).getVisibility());
		PullToRefreshListView detailPull = (PullToRefreshListView) detail.findViewById(R.id.topci_detail_pull_to_refresh_listview);

		server.pointApp();
		drag(detail, detailPull, 0, 300);
		ListView items = detailPull.getRefreshableView();
		waitFor(() -> items.getAdapter() != null
				&& items.getAdapter().getCount() == server.catalogue().topics.get(0).items().size() + 2);
	}

	private static List<Catalogue.Category> squareCategories() {
		// Keeps the categories flagged for the square in catalogue order, which is the order the
		// strips and the grid must show.
		return server.catalogue().categories.stream().filter(Catalogue.Category::square).collect(Collectors.toList());
	}

	private static int calls(String method) {
		// Counts the entries in the server's call log that equal the method name, narrowing the
		// long count to an int.
		return (int) server.calls().stream().filter(method::equals).count();
	}

	/** Points the app at a local port nobody listens on, until server.pointApp(). */
	private static void cutServer() throws Exception {
		// Port 0 lets the OS choose a free port, and closing the socket at once leaves nothing
		// listening there, so connections to it fail.
		ServerSocket socket = new ServerSocket(0);
		ServerAddressUtil.API_DOMAIN = "http://127.0.0.1:" + socket.getLocalPort();
		socket.close();
	}

	private static View openSquare(MainTabPage main) throws Exception {
		main.findViewById(R.id.tab_square).performClick();
		idle();
		View tab = main.getSupportFragmentManager().findFragmentByTag("square").getView();
		StickyListHeadersListView list = (StickyListHeadersListView) tab.findViewById(R.id.list);
		// The wait needs more than one row and an adapter set on the carousel, so that both the
		// square list and the premieres have arrived.
		waitFor(() -> list.getAdapter().getCount() > 1 && ((ViewFlow) tab.findViewById(R.id.viewflow)).getAdapter() != null);
		idle();
		return tab;
	}

	private static void assertDetail(Activity from, long channelId, String resourceId, String isFrom) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(ChannelDetailsPage.class.getName(), intent.getComponent().getClassName());
		// The channel id is compared as a string because the intent carries it as a string extra.
		assertEquals(String.valueOf(channelId), intent.getStringExtra("channel_id_key"));
		// A null resourceId also passes when the extra is missing, because getStringExtra then
		// returns null.
		assertEquals(resourceId, intent.getStringExtra("resource_id_key"));
		assertEquals(isFrom, intent.getStringExtra("is_from"));
	}

	private static void assertCategoryPage(Activity from, Catalogue.Category category) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(CategoryChannelsPage.class.getName(), intent.getComponent().getClassName());
		assertEquals(String.valueOf(category.id()), intent.getStringExtra(CategoryChannelsPage.CATEGORY_ID_KEY));
		assertEquals(category.name(), intent.getStringExtra(CategoryChannelsPage.CATEGORY_NAME_KEY));
	}

	/** The topmost shown TextView with this text. */
	private static View shown(View root, String text) {
		// Subtrees that are invisible or gone are skipped entirely, so hidden text never matches.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			// Children are visited from last to first, and a later child draws on top, so the
			// topmost match wins, for example a sticky header over a list row.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = shown(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Texts of the shown TextViews under a view. */
	private static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		// The walk is depth first in child order, keeps empty strings, and skips any subtree that
		// is not visible.
		if (root.getVisibility() == View.VISIBLE) {
			if (root instanceof TextView) {
				texts.add(((TextView) root).getText().toString());
			}
			if (root instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
					texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
				}
			}
		}
		return texts;
	}

	/** Index of the filled circle the indicator draws, from where it draws it. */
	private static int activeCircle(View indicator, int circles) {
		// A single-element array lets the anonymous Canvas record the x of the filled circle.
		float[] filled = { -1 };
		indicator.draw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				if (paint.getStyle() == Paint.Style.FILL) {
					filled[0] = cx;
				}
			}
		});
		// The circle's x is scaled to an index: with width 200, four circles and a filled cx of
		// 75, 75 * 4 / 200 = 1.5, which truncates to 1.
		return (int) (filled[0] * circles / indicator.getWidth());
	}

	/** A finger put down on the middle of the view, moved by dx, dy and lifted, through the window. */
	private static void drag(Activity activity, View view, int dx, int dy) {
		float[] at = centre(view);
		View decor = activity.getWindow().getDecorView();
		// Every event of one gesture shares the same down time, as MotionEvent requires.
		long down = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		// There are ten moves 10 ms apart, move i reaching i/10 of the distance: for dx of -200
		// they go -20, -40, and so on to -200.
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					at[0] + dx * i / 10f, at[1] + dy * i / 10f, 0));
		}
		decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
				at[0] + dx, at[1] + dy, 0));
		// A second of idling lets any scrolling or settling that the gesture started finish before
		// the caller checks the result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	/** The shown row of a list position (the pull-to-refresh header is position 0). */
	private static View row(ListView list, int position) {
		// The child index is the position minus the first visible position, and the result is null
		// when that row is off screen.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void scrollToEnd(Activity activity, PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		// The loop stops after ten drags even if the last row never comes into view.
		for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(activity, pull, 0, -300);
		}
	}

	/** A tap on the middle of the view through the window, waited out past the double-tap time. */
	private static void tap(Activity activity, View view) {
		assertNotNull(view);
		float[] at = centre(view);
		View decor = activity.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		// 50 ms between down and up keeps the gesture a plain tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
	}

	private static float[] centre(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The centre is in window coordinates, matching the events that drag and tap send to the
		// decor view.
		return new float[] { at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f };
	}
}
