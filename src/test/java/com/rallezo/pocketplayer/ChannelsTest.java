/*
 * Robolectric tests open the app's channel screens the way users reach them: the my-channels grid
 * on the main tab, the category pages, the movie collection, channel details, the local tab, and
 * entries from feed, square, search, topic and push notifications. Each test builds activities
 * with Robolectric, clicks views or hands push intents to PushReceiver. It then checks the started
 * intents and their extras, the visible views, the toasts, and what the stub server records.
 * Because the app loads asynchronously, checks wait on conditions through waitFor and waitShown
 * instead of asserting at once. Subscriptions live on the server under the device's IMEI, so the
 * @Before step cancels them all. The `main` field is set only by channelsTab, so channelsTab must
 * run before reload.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.FragmentPagerAdapter;
import android.graphics.drawable.Drawable;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.rallezo.pocketplayer.actions.chanage.SubChannelActionAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel.SubChannelStatus;
import com.rallezo.pocketplayer.entitys.category.FeedCatagory;
import com.rallezo.pocketplayer.entitys.video.DownloadHistory;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.helper.CategoryHelper;
import com.rallezo.pocketplayer.helper.ChannelHelper;
import com.rallezo.pocketplayer.helper.SearchHelper;
import com.rallezo.pocketplayer.pages.category.AllCategoryPage;
import com.rallezo.pocketplayer.pages.category.CategoryChannelListPage;
import com.rallezo.pocketplayer.pages.channel.CategoryChannelsPage;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;
import com.rallezo.pocketplayer.pages.channel.CollectionChannelMoviesPage;
import com.rallezo.pocketplayer.pages.local.DownloadedChannelVideoPage;
import com.rallezo.pocketplayer.pages.share.ShareMaskPage;
import com.rallezo.pocketplayer.pages.square.TopicPage;
import com.rallezo.pocketplayer.receiver.PushReceiver;
import com.rallezo.pocketplayer.stubserver.Catalogue;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import cn.jpush.android.api.JPushInterface;

/**
 * Channels: my channels tab, the category pages, the collection and the channel details, reached
 * the ways the app reaches them, against the stub server.
 */
public class ChannelsTest extends AppHost {

	/**
	 * Controller of the main page built by channelsTab; reload pauses and resumes it, and tests
	 * read its activity to see what the tab started.
	 */
	private ActivityController<MainTabPage> main;

	@Before
	public void noSubscriptions() {
		// Every channel the server lists as subscribed for this device is passed as SUBED, which
		// makes the app's action cancel it, so each test starts with no subscriptions.
		for (long id : server.subscribedChannels(uuid())) {
			subscribe(id, SubChannelStatus.SUBED);
		}
	}

	@Test
	public void myChannelsShowUnreadCountsFirstAndMoviesInTheCollection() throws Exception {
		// Three subscriptions from NOSUB; 101 is a movie channel, so it lands in the collection
		// cell rather than in a cell of its own.
		subscribe(302, SubChannelStatus.NOSUB);
		subscribe(101, SubChannelStatus.NOSUB);
		subscribe(303, SubChannelStatus.NOSUB);
		GridView grid = channelsTab();
		// The null item is the add cell "+", the second cell holds the subscribed movies, and the
		// other channels follow.
		assertEquals(List.of("+", "movies[101]", "302", "303"), cells(grid));
		assertEquals("我收藏的电影", name(grid, 1));
		// Badges are read from laid-out children; the add and collection cells show none, while
		// 302 and 303 show 4 and 3 unread.
		assertEquals(List.of("", "", "4", "3"), badges(grid));

		// Position 2 is 302; the details must open with source "subscrib".
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent detail = assertWayIn(main.get(), "302", null, "subscrib");
		// Runs the main looper 100 ms so the tab can clear the clicked channel's badge before it
		// is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(List.of("", "", "", "3"), badges(grid));

		// the detail page reads the channel; back on the tab the read channel goes after the unread ones
		int loads = count("getChannelDetail");
		// Builds the details from the intent the tab sent; the test waits until the server logs
		// one more getChannelDetail call than before.
		Robolectric.buildActivity(ChannelDetailsPage.class, detail).setup();
		waitFor(() -> count("getChannelDetail") > loads);
		// After the resume, 302 has nothing unread and drops behind 303, which still shows 3.
		reload();
		assertEquals(List.of("+", "movies[101]", "303", "302"), cells(grid));
		assertEquals(List.of("", "", "3", ""), badges(grid));
	}

	@Test
	public void addOpensAllCategoriesThenAPagedListWhoseSubscriptionsReachMyChannels() throws Exception {
		// Cell 0 is the add cell, which logs an analytics event and opens the category list.
		GridView grid = channelsTab();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(MobclickAgent.getEvents().contains("feed_click_add_channel_btn_count"));
		Activity all = startNext(main.get());
		assertEquals(AllCategoryPage.class, all.getClass());
		ListView categories = (ListView) all.findViewById(R.id.allcategory_list);
		// One row per catalogue category must be laid out before the texts are read.
		waitShown(() -> categories.getChildCount() == server.catalogue().categories.size());
		assertTrue(texts(all).containsAll(List.of("电影", "院线大片与经典老片", "短视频", "游戏")));
		// These tests check imageview to be INVISIBLE once a page has finished loading.
		assertEquals(View.INVISIBLE, all.findViewById(R.id.imageview).getVisibility());

		// Position 2 of the category list is 短视频, whose title the next page must show.
		categories.performItemClick(null, 2, 0);
		Activity page = startNext(all);
		assertEquals(CategoryChannelListPage.class, page.getClass());
		assertEquals("短视频", ((TextView) page.findViewById(R.id.title)).getText().toString());
		ListView list = inner(page, R.id.category_channel_list);
		List<String> shorts = channelNames(3);
		// The first page holds 18 channels plus two positions that hold no FeedChannel.
		waitShown(() -> list.getCount() == 18 + 2);
		// Reaching the end loads the rest, so the count grows to every channel of category 3 plus
		// the same two positions.
		scrollToEnd(list);
		waitFor(() -> list.getCount() == shorts.size() + 2);
		assertEquals(shorts, rowNames(list));

		// row 1 is 301: subscribe, unsubscribe; row 5 is 305: subscribe
		clickSubscribe(list, 1);
		// Each subscription must reach the server, raise its toast, and update the row's
		// FeedChannel.
		waitFor(() -> server.subscribedChannels(uuid()).contains(301L));
		waitFor(() -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> ((FeedChannel) list.getItemAtPosition(1)).getSubsribedStatusEnum() == SubChannelStatus.SUBED);
		clickSubscribe(list, 1);
		waitFor(() -> !server.subscribedChannels(uuid()).contains(301L));
		waitFor(() -> "已取消订阅".equals(ShadowToast.getTextOfLatestToast()));
		clickSubscribe(list, 5);
		waitFor(() -> server.subscribedChannels(uuid()).contains(305L));

		// A row click opens details with source "categoryChannelList" and no resource id.
		list.performItemClick(null, 5, 0);
		assertWayIn(page, "305", null, "categoryChannelList");

		// Both back buttons must finish their pages before the main page resumes.
		page.findViewById(R.id.left_image_btn).performClick();
		all.findViewById(R.id.left_image_btn).performClick();
		assertTrue(page.isFinishing() && all.isFinishing());
		reload();
		// Only 305 stays subscribed; the collection cell is empty, shown as "movies[]".
		assertEquals(List.of("+", "movies[]", "305"), cells(grid));
	}

	@Test
	public void collectionItemOpensTheSubscribedMoviesAndThenTheirDetails() throws Exception {
		GridView grid = channelsTab();
		// With nothing collected, tapping the collection cell only toasts and starts no page.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		settle();
		assertEquals("您暂无收藏视频", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main.get()).getNextStartedActivity());

		// Two movie channels subscribed, so the collection now has two entries.
		subscribe(104, SubChannelStatus.NOSUB);
		subscribe(102, SubChannelStatus.NOSUB);
		reload();
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity movies = startNext(main.get());
		assertEquals(CollectionChannelMoviesPage.class, movies.getClass());
		settle();
		// The filter keeps the three strings in screen order, so the assertion checks both that
		// they appear and their order: title, then the two movies.
		assertEquals(List.of("我收藏的电影", "夏日恋曲", "老城旧事"), texts(movies).stream()
				.filter(t -> List.of("我收藏的电影", "夏日恋曲", "老城旧事").contains(t)).collect(Collectors.toList()));
		GridView moviesGrid = (GridView) movies.findViewById(R.id.gridView);
		// Item 1 of the movie grid is 102, the second subscription.
		moviesGrid.performItemClick(moviesGrid.getChildAt(1), 1, 1);
		assertWayIn(movies, "102", null, "subscrib");
	}

	@Test
	public void categoryChannelsPageGridsAPagedCategoryWithColumnsByVideoClass() throws Exception {
		// A push opens the category grid page; short videos use 2 columns and a first page of 18.
		CategoryChannelsPage shorts = openCategoryByPush(3, "短视频");
		GridView grid = inner(shorts, R.id.categorychannels_refresh_grid);
		waitShown(() -> grid.getAdapter() != null && grid.getCount() == 18);
		assertEquals(2, grid.getNumColumns());
		assertTrue(texts(shorts).containsAll(List.of("短视频", "爆笑一刻", "订阅:880")));
		// Scrolling to the end loads the remaining short-video channels.
		scrollToEnd(grid);
		waitFor(() -> grid.getCount() == channelNames(3).size());

		CategoryChannelsPage tv = openCategoryByPush(2, "电视剧");
		GridView tvGrid = inner(tv, R.id.categorychannels_refresh_grid);
		waitShown(() -> tvGrid.getAdapter() != null && tvGrid.getCount() == channelNames(2).size());
		// TV channels use 3 columns and fit on one page.
		assertEquals(3, tvGrid.getNumColumns());
		assertTrue(texts(tv).containsAll(List.of("长安夜话", "更新至24集")));
		// The item id 202 is passed so the click carries the channel id; details open with source
		// "category".
		tvGrid.performItemClick(tvGrid.getChildAt(1), 1, 202);
		assertWayIn(tv, "202", null, "category");
	}

	@Test
	public void detailOfEachKindShowsItsHeaderVideosDescriptionAndRelatedChannels() throws Exception {
		// channel, tabs, columns of the video list (0: none)
		Object[][] kinds = { { 101L, List.of("频道简介", "相关影片"), 0 },
				{ 201L, List.of("视频列表", "频道简介", "相关影片"), 5 }, { 301L, List.of("视频列表", "频道简介"), 1 },
				{ 401L, List.of("视频列表", "频道简介"), 1 } };
		// Each row is channel id, expected tab titles, and video grid columns, where 0 means the
		// page has no video list tab.
		for (Object[] kind : kinds) {
			Catalogue.Channel channel = server.catalogue().channel((Long) kind[0]);
			ChannelDetailsPage page = detailOf(channel.id());
			assertEquals(channel.name(), ((TextView) page.findViewById(R.id.title)).getText().toString());
			assertEquals(View.VISIBLE, page.findViewById(R.id.channel_top_play_btn).getVisibility());
			assertEquals(View.VISIBLE, page.findViewById(R.id.page_footer_layer).getVisibility());
			// The subscribe box starts unticked because @Before cancelled every subscription.
			assertFalse(((CheckBox) page.findViewById(R.id.subscrib_btn)).isChecked());
			assertEquals(View.INVISIBLE, page.findViewById(R.id.imageview).getVisibility());
			List<String> tabs = new ArrayList<String>();
			for (int i = 0; i < page.pager.getAdapter().getCount(); i++) {
				tabs.add(page.pager.getAdapter().getPageTitle(i).toString());
			}
			assertEquals(kind[1], tabs);
			if ((Integer) kind[2] > 0) {
				GridView videos = tabGrid(page, 0);
				assertEquals(kind[2], videos.getNumColumns());
				// The list shows at most 20 videos at first; a channel with 25 would show 20, and
				// after the pull-up all 25.
				waitShown(() -> videos.getCount() == Math.min(20, channel.videos().size()));
				assertEquals(channel.videos().get(0).name(), ((FeedVideo) videos.getItemAtPosition(0)).getResourceName());
				if (channel.videos().size() > 20) {
					pullUp(videos);
					waitShown(() -> videos.getCount() == channel.videos().size());
				}
			}
			// Every kind has a description tab, found by its title rather than a fixed index.
			page.pager.setCurrentItem(tabs.indexOf("频道简介"));
			settle();
			View description = page.findViewById(R.id.channel_description_context);
			String about = channel.detail().getString("detailDescription");
			if (about != null) {
				// The description text is shown with two leading tab characters.
				assertEquals("\t\t" + about, ((TextView) description).getText().toString());
			}
			// Only channel 101 fills newsInfo with its subtitle; the other kinds leave it empty.
			assertEquals(channel.id() == 101 ? channel.subtitle() : "",
					((TextView) ((View) description.getParent()).findViewById(R.id.newsInfo)).getText().toString());
			if (tabs.contains("相关影片")) {
				page.pager.setCurrentItem(tabs.indexOf("相关影片"));
				settle();
				GridView related = tabGrid(page, tabs.indexOf("相关影片"));
				waitShown(() -> related.getChildCount() > 0);
				FeedChannel first = (FeedChannel) related.getItemAtPosition(0);
				// Related channels never include the channel itself.
				assertTrue(first.getChannelId() != channel.id());
				assertEquals(first.getChannelName(), ((TextView) related.getChildAt(0).findViewById(R.id.video_name)).getText().toString());
				related.performItemClick(related.getChildAt(0), 0, 0);
				// Related channels open their details with source "subscrib".
				assertWayIn(page, String.valueOf(first.getChannelId()), null, "subscrib");
			}
		}
	}

	@Test
	public void footerSubscribesUnsubscribesAndSharesTheFirstVideo() throws Exception {
		ChannelDetailsPage page = detailOf(402);
		CheckBox subscribe = (CheckBox) page.findViewById(R.id.subscrib_btn);
		// Subscribes on the first pass and cancels on the second, checking state after each.
		for (boolean on : new boolean[] { true, false }) {
			subscribe.performClick();
			// the page has taken the server's answer (the click itself already ticks the box)
			waitShown(() -> server.subscribedChannels(uuid()).contains(402L) == on && subscribe.isChecked() == on
					&& channelOf(page).getSubsribedStatusEnum() == (on ? SubChannelStatus.SUBED : SubChannelStatus.NOSUB));
			assertEquals(on ? "订阅成功" : "已取消订阅", ShadowToast.getTextOfLatestToast());
			// The last broadcast tells the subscription tab: channel id as a string, and action 1
			// for subscribe or 0 for cancel.
			List<Intent> sent = shadowOf(app()).getBroadcastIntents();
			Intent news = sent.get(sent.size() - 1);
			assertEquals("com.rallezo.pocketplayer.intent.SubTabNewsReceiverIntent", news.getAction());
			assertEquals("402", news.getStringExtra("SubedChannelIdKey"));
			assertEquals(on ? 1 : 0, news.getIntExtra("SubedChannelActionKey", -1));
		}
		// Sharing starts ShareMaskPage carrying the channel's first video, 402-1.
		page.findViewById(R.id.share_btn).performClick();
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(ShareMaskPage.class.getName(), share.getComponent().getClassName());
		assertEquals("402-1", ((FeedVideo) share.getSerializableExtra("data")).getId());
	}

	@Test
	public void downloadTakesAMovieAtOnceAndOtherKindsThroughBatchMode() throws Exception {
		bindDownloadService();
		DbHelper<FeedVideo, String> downloads = new DbHelper<FeedVideo, String>();
		// A movie channel downloads straight away: the button queues its video under id r102 and
		// the footer stays.
		ChannelDetailsPage movie = detailOf(102);
		movie.findViewById(R.id.download_btn).performClick();
		FeedVideo queued = downloads.query(FeedVideo.class, "r102");
		assertEquals(102L, queued.getChannelId());
		assertEquals(View.VISIBLE, movie.findViewById(R.id.page_footer_layer).getVisibility());

		ChannelDetailsPage tv = detailOf(203);
		GridView episodes = tabGrid(tv, 0);
		waitShown(() -> episodes.getChildCount() == 8);
		Button selectAll = (Button) tv.findViewById(R.id.select_all_btn);
		Button start = (Button) tv.findViewById(R.id.start_download_btn);
		// A series enters batch mode instead: the footer hides, the operation bar shows, and each
		// episode shows its checkbox.
		tv.findViewById(R.id.download_btn).performClick();
		settle();
		assertEquals(View.GONE, tv.findViewById(R.id.page_footer_layer).getVisibility());
		assertEquals(View.VISIBLE, tv.findViewById(R.id.download_opration_layer).getVisibility());
		assertEquals(View.VISIBLE, episodes.getChildAt(0).findViewById(R.id.selected).getVisibility());
		episodes.performItemClick(episodes.getChildAt(0), 0, 0);
		// Episode 0 is ticked, then 全选 ticks all, switching its label to 取消全选 and enabling start.
		selectAll.performClick();
		assertEquals("取消全选", selectAll.getText().toString());
		assertTrue(start.isEnabled());
		// an episode ticked before 全选 is unticked by one tap
		episodes.performItemClick(episodes.getChildAt(0), 0, 0);
		settle();
		assertFalse(((CheckBox) episodes.getChildAt(0).findViewById(R.id.selected)).isChecked());
		// A second 全选 tap clears every tick, so with nothing selected start is disabled.
		selectAll.performClick();
		assertEquals("全选", selectAll.getText().toString());
		assertFalse(start.isEnabled());
		// Cancel leaves batch mode and hides the checkboxes again.
		tv.findViewById(R.id.download_cancel_btn).performClick();
		settle();
		assertEquals(View.VISIBLE, tv.findViewById(R.id.page_footer_layer).getVisibility());
		assertEquals(View.GONE, episodes.getChildAt(0).findViewById(R.id.selected).getVisibility());

		tv.findViewById(R.id.download_btn).performClick();
		settle();
		// Tick 0, tick 2, untick 0: only episode 203-3 stays selected.
		episodes.performItemClick(episodes.getChildAt(0), 0, 0);
		episodes.performItemClick(episodes.getChildAt(2), 2, 0);
		episodes.performItemClick(episodes.getChildAt(0), 0, 0);
		settle();
		assertTrue(((CheckBox) episodes.getChildAt(2).findViewById(R.id.selected)).isChecked());
		assertTrue(start.isEnabled());
		start.performClick();
		assertEquals(View.VISIBLE, tv.findViewById(R.id.page_footer_layer).getVisibility());
		// Only 203-3 is queued; with r102 the table holds two videos.
		assertEquals(null, downloads.query(FeedVideo.class, "203-1"));
		assertEquals(203L, downloads.query(FeedVideo.class, "203-3").getChannelId());
		assertEquals(2, downloads.queryForAll(FeedVideo.class).size());
		// Both queued videos must finish downloading from the stub server.
		downloaded("r102", "203-3");
	}

	@Test
	public void openedWithAVideoItPlaysThatVideoAndMarksItInTheList() throws Exception {
		// Push carrying a resource id, so the details should start playing that video.
		push("{\"action\":\"OpenChannel\",\"channelId\":\"202\",\"resourceId\":\"202-3\"}");
		// the main page goes below the details, in a task of its own
		Intent top = shadowOf(app()).getNextStartedActivity();
		Intent below = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainTabPage.class.getName(), below.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, below.getFlags());
		assertEquals("202", top.getStringExtra("channel_id_key"));
		assertEquals("202-3", top.getStringExtra("resource_id_key"));
		assertEquals("Notification", top.getStringExtra("is_from"));
		ChannelDetailsPage page = shown(Robolectric.buildActivity(ChannelDetailsPage.class, top).setup().get());
		// The page must ask the server for the URL of video 202-3.
		waitShown(() -> server.videoUrlRequests().contains(" demo/202-3"));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.channel_cover_play_btn_layer).getVisibility());
		assertTrue(page.findViewById(R.id.topPlayer).isShown());
		GridView episodes = tabGrid(page, 0);
		waitShown(() -> episodes.getCount() == 12);
		// A fresh row for position 2, the third episode 202-3, must show the playing drawable.
		Drawable playing = episodes.getAdapter().getView(2, null, episodes).findViewById(R.id.paly_btn).getBackground();
		assertEquals(R.drawable.channel_detail_video_playing, shadowOf(playing).getCreatedFromResId());
	}

	@Test
	public void theLocalTabOpensAMovieAndADownloadedSeriesInDownloadMode() throws Exception {
		bindDownloadService();
		// Queues movie 101, then all three episodes of series 304, and waits until each download
		// completes.
		detailOf(101).findViewById(R.id.download_btn).performClick();
		ChannelDetailsPage series = detailOf(304);
		GridView episodes = tabGrid(series, 0);
		waitFor(() -> episodes.getAdapter().getCount() > 0);
		series.findViewById(R.id.download_btn).performClick();
		series.findViewById(R.id.select_all_btn).performClick();
		series.findViewById(R.id.start_download_btn).performClick();
		downloaded("r101", "304-1", "304-2", "304-3");

		// The extra selects the local tab of the main page.
		Intent local = new Intent(app(), MainTabPage.class).putExtra("select_index_key", "local");
		MainTabPage main = Robolectric.buildActivity(MainTabPage.class, local).setup().get();
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("local").getView().findViewById(R.id.listView);
		waitShown(() -> list.getChildCount() == 2);
		// Maps channel id to row position, since the test does not fix the row order.
		Map<Long, Integer> rows = new HashMap<Long, Integer>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.put(((FeedChannel) list.getItemAtPosition(i)).getChannelId(), i);
		}
		// A downloaded movie opens its details directly, with source "downloaded".
		list.performItemClick(list.getChildAt(rows.get(101L)), rows.get(101L), 0);
		assertWayIn(main, "101", null, "downloaded");

		list.performItemClick(list.getChildAt(rows.get(304L)), rows.get(304L), 0);
		// A downloaded series opens its video list page first.
		Activity downloaded = startNext(main);
		assertEquals(DownloadedChannelVideoPage.class, downloaded.getClass());
		// That page's header opens the details in download mode, the only entry here whose
		// download_model_key is true.
		downloaded.findViewById(R.id.tab_local_downloaded_channel_list_header).performClick();
		Intent next = shadowOf(downloaded).getNextStartedActivity();
		assertEquals("304", next.getStringExtra("channel_id_key"));
		assertEquals("downloaded", next.getStringExtra("is_from"));
		assertTrue(next.getBooleanExtra("download_model_key", false));
		ChannelDetailsPage page = shown(Robolectric.buildActivity(ChannelDetailsPage.class, next).setup().get());
		// Download mode shows the operation bar and the episode checkboxes instead of the footer.
		assertEquals(View.GONE, page.findViewById(R.id.page_footer_layer).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.download_opration_layer).getVisibility());
		GridView list304 = tabGrid(page, 0);
		waitShown(() -> list304.getCount() == 3 && list304.getChildCount() > 0);
		assertEquals(View.VISIBLE, list304.getChildAt(0).findViewById(R.id.selected).getVisibility());
	}

	@Test
	public void feedSquareSearchAndTopicOpenTheDetailsWithTheirSourceAndIds() throws Exception {
		MainTabPage main = Robolectric.buildActivity(MainTabPage.class).setup().get();
		ListView feed = inner(main, R.id.listView);
		waitShown(() -> feed.getCount() > 2);
		for (int i = 0; i < feed.getCount(); i++) {
			// Clicks the channel header of the first feed row holding a video of channel 101.
			if (feed.getItemAtPosition(i) instanceof FeedVideo && ((FeedVideo) feed.getItemAtPosition(i)).getChannelId() == 101) {
				feed.getAdapter().getView(i, null, feed).findViewById(R.id.channel_header_layer).performClick();
				break;
			}
		}
		assertWayIn(main, "101", null, "feed");

		main.findViewById(R.id.tab_square).performClick();
		// Square items carry their FeedChannel under this tag key; find returns the first visible
		// one.
		waitShown(() -> find(main.getWindow().getDecorView(), R.string.square_item_tag_data_key) != null);
		View strip = find(main.getWindow().getDecorView(), R.string.square_item_tag_data_key);
		AdapterView<?> channels = (AdapterView<?>) strip.getParent();
		// The tagged view is an item of its parent AdapterView, so the click goes through that
		// parent at the view's index.
		channels.performItemClick(strip, channels.indexOfChild(strip), 0);
		assertWayIn(main, String.valueOf(((FeedChannel) strip.getTag(R.string.square_item_tag_data_key)).getChannelId()), null, "square");
		View poster = find(main.getWindow().getDecorView(), R.string.premiere_item_image_tag_key);
		poster.performClick();
		// The premiere poster carries its channel under a second tag key; a click opens it with
		// source "poster".
		assertWayIn(main, String.valueOf(((FeedChannel) poster.getTag(R.string.premiere_item_image_tag_key)).getChannelId()), null, "poster");

		SearchHelper.openSearchPage(main, "长安");
		Activity search = startNext(main);
		ListView results = inner(search, R.id.search_result_list);
		waitShown(() -> results.getCount() > 3);
		// Search row 1 is channel 201 with no resource; row 2 is one of its videos, whose id must
		// be passed along.
		results.performItemClick(null, 1, 0);
		assertWayIn(search, "201", null, "search");
		results.performItemClick(null, 2, 0);
		assertWayIn(search, "201", ((FeedVideo) results.getItemAtPosition(2)).getId(), "search");

		main.startActivity(new Intent(main, TopicPage.class));
		Activity topics = startNext(main);
		ListView topicList = inner(topics, R.id.topci_pull_to_refresh_listview);
		waitShown(() -> topicList.getCount() > 2);
		// Topic row 1 opens the topic; in the topic, row 1 is channel 101 and row 2 its video
		// r101t.
		topicList.performItemClick(null, 1, 0);
		Activity topic = startNext(topics);
		ListView items = inner(topic, R.id.topci_detail_pull_to_refresh_listview);
		waitShown(() -> items.getCount() > 2);
		items.performItemClick(null, 1, 0);
		assertWayIn(topic, "101", null, "topic");
		items.performItemClick(null, 2, 0);
		assertWayIn(topic, "101", "r101t", "topic");
	}

	@Test
	public void aChannelThatCannotBeLoadedSaysSoAndStopsLoading() throws Exception {
		// Two ids the server cannot serve; with 0 the page finishes, with 999 it stays open
		// without tabs.
		for (String id : new String[] { "999", "0" }) {
			push("{\"action\":\"OpenChannel\",\"channelId\":\"" + id + "\"}");
			// as Android does, a page that finishes in onCreate is not started
			ActivityController<ChannelDetailsPage> started = Robolectric.buildActivity(ChannelDetailsPage.class,
					shadowOf(app()).getNextStartedActivity()).create();
			ChannelDetailsPage page = started.get();
			if (!page.isFinishing()) {
				started.start().postCreate(null).resume().visible();
			}
			// Both must show the failure toast.
			waitShown(() -> "获取频道详情失败".equals(ShadowToast.getTextOfLatestToast()));
			if (id.equals("0")) {
				assertTrue(page.isFinishing());
			} else {
				waitShown(() -> page.findViewById(R.id.imageview).getVisibility() == View.INVISIBLE);
				assertNull(page.pager);
			}
			// Clears the toast so the next pass cannot match the toast left by this one.
			ShadowToast.reset();
		}
	}

	@Test
	public void offlineTheCategoryPagesSayTheNetworkIsMissingAndStopLoading() throws Exception {
		// A null active network makes the app see no connection.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Each category page is opened by the app's helper or by push, then checked by
		// saysOffline.
		CategoryHelper.openAllCategory(host, false);
		saysOffline(startNext(host), AllCategoryPage.class);
		FeedCatagory shorts = new FeedCatagory();
		shorts.setCategoryId(3);
		shorts.setCategoryName("短视频");
		CategoryHelper.openCategoryChannelListPage(host, shorts);
		saysOffline(startNext(host), CategoryChannelListPage.class);
		saysOffline(openCategoryByPush(3, "短视频"), CategoryChannelsPage.class);
	}

	/**
	 * The page must be of the expected class, toast that the network is unavailable, and hide
	 * imageview.
	 */
	private static void saysOffline(Activity page, Class<?> expected) throws Exception {
		assertEquals(expected, page.getClass());
		waitShown(() -> "网络不可用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.imageview).getVisibility());
		// Clears the toast so the next page must raise its own.
		ShadowToast.reset();
	}

	@Test
	public void aLimitedChannelExplainsItsDailyLimitWhichCountsOnlyItsOwnVideos() throws Exception {
		ChannelDetailsPage free = detailOf(101);
		// The unlimited channel 101 hides the info button, and a click on it opens no popup.
		assertFalse(free.findViewById(R.id.right_image_btn).isShown());
		free.findViewById(R.id.right_image_btn).performClick();
		assertNull(shadowOf(app()).getLatestPopupWindow());

		// three videos of an unlimited channel downloaded today
		bindDownloadService();
		ChannelDetailsPage other = detailOf(317);
		GridView videos = tabGrid(other, 0);
		waitShown(() -> videos.getCount() == 6);
		other.findViewById(R.id.download_btn).performClick();
		for (int i = 0; i < 3; i++) {
			// In batch mode, clicking items 0 to 2 ticks three videos.
			videos.performItemClick(null, i, 0);
		}
		other.findViewById(R.id.start_download_btn).performClick();
		// Each started download is written as a DownloadHistory row, three in total.
		assertEquals(3, new DbHelper<DownloadHistory, String>().queryForAll(DownloadHistory.class).size());

		ChannelDetailsPage limited = detailOf(104);
		View info = limited.findViewById(R.id.right_image_btn);
		assertTrue(info.isShown());
		// The limited channel 104 shows the info button; its popup explains the daily limit of
		// three.
		info.performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(((TextView) popup.getContentView().findViewById(R.id.desText)).getText().toString().contains("每日有三个视频的播放和下载的上限"));
		// The download check on 104 is made only after the app info has loaded.
		waitFor(() -> ApplicationManager.getInstance().mApkInfo != null);
		limited.findViewById(R.id.download_btn).performClick();
		// The three downloads from 317 do not block 104: no page is started and r104 is queued.
		assertNull(shadowOf(limited).getNextStartedActivity());
		assertEquals(104L, new DbHelper<FeedVideo, String>().query(FeedVideo.class, "r104").getChannelId());
		downloaded("317-1", "317-2", "317-3", "r104");
	}

	// ---- helpers ----

	/** The list or grid inside a pull-to-refresh view of the screen. */
	@SuppressWarnings("unchecked")
	private static <T extends AbsListView> T inner(Activity screen, int id) {
		// Finds the pull-to-refresh wrapper by id and returns its inner list or grid; T comes from
		// the caller, and a wrong type fails with ClassCastException there.
		return (T) ((PullToRefreshAdapterViewBase<?>) screen.findViewById(id)).getRefreshableView();
	}

	/**
	 * Builds the intent JPush sends when a notification is opened, with the JSON as its extra, and
	 * delivers it to PushReceiver; the pages it starts are read from the application's shadow.
	 */
	private static void push(String extras) {
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		push.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		new PushReceiver().onReceive(app(), push);
	}

	/** Opens a channel's details the way the app does, from another screen. */
	private static ChannelDetailsPage detailOf(long channelId) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ChannelHelper.openChannelDetailPage(host, channelId, "square");
		return shown((ChannelDetailsPage) startNext(host));
	}

	/**
	 * Reads the page's private mChannel by reflection, so renaming that field breaks this with
	 * NoSuchFieldException.
	 */
	private static FeedChannel channelOf(ChannelDetailsPage page) throws Exception {
		Field channel = ChannelDetailsPage.class.getDeclaredField("mChannel");
		channel.setAccessible(true);
		return (FeedChannel) channel.get(page);
	}

	/**
	 * Waits until the pager and its adapter exist and imageview is hidden; for a channel that
	 * fails to load the pager stays null, so this never holds.
	 */
	private static ChannelDetailsPage shown(ChannelDetailsPage page) throws Exception {
		waitShown(() -> page.pager != null && page.pager.getAdapter() != null
				&& page.findViewById(R.id.imageview).getVisibility() == View.INVISIBLE);
		return page;
	}

	/** The grid of the page's tab at the given index (video list or related channels). */
	private static GridView tabGrid(ChannelDetailsPage page, int tab) throws Exception {
		page.pager.setCurrentItem(tab);
		settle();
		View tabView = ((FragmentPagerAdapter) page.pager.getAdapter()).getItem(tab).getView().findViewById(R.id.pull_refresh_grid);
		return (GridView) ((PullToRefreshAdapterViewBase<?>) tabView).getRefreshableView();
	}

	/** The user drags the list's end upwards and lets go: pull-to-refresh's "pull from end". */
	private static void pullUp(AbsListView list) {
		list.setSelection(list.getCount() - 1);
		settle();
		View ptr = (View) list.getParent().getParent();
		// Starts 10 px above the bottom of the wrapper.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10f;
		long t = android.os.SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// 39 moves, from 20 to 400 px upward in 10 px steps, each 1 ms later per pixel, then a
		// release at 400 px after 500 ms.
		for (int dy = 20; dy <= 400; dy += 10) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/** The next page the screen started is the channel's details, with these extras. */
	private static Intent assertWayIn(Activity from, String channelId, String resourceId, String source) {
		Intent next = shadowOf(from).getNextStartedActivity();
		while (!ChannelDetailsPage.class.getName().equals(next.getComponent().getClassName())) {
			next = shadowOf(from).getNextStartedActivity();
		}
		assertEquals(channelId, next.getStringExtra("channel_id_key"));
		assertEquals(resourceId, next.getStringExtra("resource_id_key"));
		assertEquals(source, next.getStringExtra("is_from"));
		assertFalse(next.getBooleanExtra("download_model_key", true));
		return next;
	}

	/** The first shown view carrying a value under the tag key. */
	private static View find(View view, int tagKey) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.getTag(tagKey) != null) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), tagKey);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits until the download service has fetched these videos from the stub server. */
	private static void downloaded(String... ids) throws Exception {
		DbHelper<FeedVideo, String> videos = new DbHelper<FeedVideo, String>();
		waitFor(() -> List.of(ids).stream().allMatch(id -> videos.query(FeedVideo.class, id) != null
				&& videos.query(FeedVideo.class, id).getDownloadStatus() == FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE));
	}

	/** Runs the main looper a frame on, so pending layouts happen. */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Waits for a condition that needs the screen laid out. */
	private static void waitShown(Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			settle();
			return condition.call();
		});
	}

	/**
	 * Counts how often the stub server logged a call to this method.
	 */
	private static int count(String method) {
		return java.util.Collections.frequency(server.calls(), method);
	}

	/**
	 * The device id under which the server keeps this device's subscriptions.
	 */
	private static String uuid() {
		return ApplicationManager.getInstance().getImeiNum();
	}

	/** Subscribes (from NOSUB) or cancels (from SUBED) through the app's own action. */
	private static void subscribe(long channelId, SubChannelStatus now) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(SubChannelActionAction.CHANNEL_ID_KEY, String.valueOf(channelId));
		params.put(SubChannelActionAction.CHANNEL_SUBSTATUS_KEY, now);
		ActionController.post(app(), SubChannelActionAction.class, params, new SubChannelActionAction.ISubChannelListener() {
			public void onSubChannelFinish(SubChannelStatus status) {
			}

			public void onFail(int msg, String code, String error, String module, String method) {
			}
		}, false);
	}

	/**
	 * Builds the main page, drains the pages it started, and switches to the channels tab.
	 */
	private GridView channelsTab() throws Exception {
		main = Robolectric.buildActivity(MainTabPage.class).setup();
		while (shadowOf(main.get()).getNextStartedActivity() != null) {
			// the first-run guide over the main page is not ours
		}
		main.get().findViewById(R.id.tab_channels).performClick();
		settle();
		GridView grid = (GridView) main.get().getSupportFragmentManager().findFragmentByTag("channels").getView()
				.findViewById(R.id.gridView);
		// At least the add and collection cells, and every item laid out as a child, so child i is
		// item i, which name and badges rely on.
		waitShown(() -> grid.getCount() >= 2 && grid.getChildCount() == grid.getCount());
		return grid;
	}

	/** Back on the main page: it resumes and the channels tab reloads. */
	private void reload() throws Exception {
		GridView grid = (GridView) main.get().findViewById(R.id.gridView);
		List<String> before = cells(grid);
		main.pause().resume();
		waitShown(() -> !cells(grid).equals(before) && grid.getChildCount() == grid.getCount());
	}

	/**
	 * Null is the add cell "+", a FeedChannel gives its id, and a list gives the movie ids, e.g.
	 * [101] gives "movies[101]" and an empty list "movies[]".
	 */
	private static List<String> cells(GridView grid) {
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			Object item = grid.getItemAtPosition(i);
			if (item == null) {
				cells.add("+");
			} else if (item instanceof FeedChannel) {
				cells.add(String.valueOf(((FeedChannel) item).getChannelId()));
			} else {
				cells.add("movies" + ((List<?>) item).stream().map(c -> ((FeedChannel) c).getChannelId())
						.collect(Collectors.toList()));
			}
		}
		return cells;
	}

	private static String name(GridView grid, int position) {
		return ((TextView) grid.getChildAt(position).findViewById(R.id.channel_name)).getText().toString();
	}

	/**
	 * Walks the laid-out children rather than the items; a hidden badge counts as "".
	 */
	private static List<String> badges(GridView grid) {
		List<String> badges = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView badge = (TextView) grid.getChildAt(i).findViewById(R.id.unread_num);
			badges.add(badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "");
		}
		return badges;
	}

	/**
	 * Names in catalogue order, for one category.
	 */
	private static List<String> channelNames(long categoryId) {
		return server.catalogue().channels.stream().filter(c -> c.categoryId() == categoryId).map(Catalogue.Channel::name)
				.collect(Collectors.toList());
	}

	/**
	 * Skips positions that hold no FeedChannel, such as the two extra rows of the category list.
	 */
	private static List<String> rowNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof FeedChannel) {
				names.add(((FeedChannel) list.getItemAtPosition(i)).getChannelName());
			}
		}
		return names;
	}

	/** The user scrolls to the last item and lets go, as the pull-to-refresh list hears it. */
	private static void scrollToEnd(AbsListView list) {
		PullToRefreshAdapterViewBase<?> ptr = (PullToRefreshAdapterViewBase<?>) list.getParent().getParent();
		list.setSelection(list.getCount() - 1 - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Calls the wrapper's scroll callback directly, as the list would after a fling stops.
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Scrolls the row into view, then maps position to child index; position 5 with first visible
	 * 3 is child 2.
	 */
	private static void clickSubscribe(ListView list, int position) {
		list.setSelection(position);
		settle();
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.subscribed).performClick();
	}

	/**
	 * Pushes OpenCategory, checks that CategoryChannelsPage was started, and builds it from that
	 * intent.
	 */
	private CategoryChannelsPage openCategoryByPush(long id, String name) throws Exception {
		push("{\"action\":\"OpenCategory\",\"categoryId\":\"" + id + "\",\"categoryName\":\"" + name + "\"}");
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(CategoryChannelsPage.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(CategoryChannelsPage.class, next).setup().get();
	}
}
