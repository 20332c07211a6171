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
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.rallezo.pocketplayer.actions.chanage.SubChannelActionAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel.SubChannelStatus;
import com.rallezo.pocketplayer.pages.category.AllCategoryPage;
import com.rallezo.pocketplayer.pages.category.CategoryChannelListPage;
import com.rallezo.pocketplayer.pages.channel.CategoryChannelsPage;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;
import com.rallezo.pocketplayer.pages.channel.CollectionChannelMoviesPage;
import com.rallezo.pocketplayer.receiver.PushReceiver;
import com.rallezo.pocketplayer.stubserver.Catalogue;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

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

	private ActivityController<MainTabPage> main;

	@Before
	public void noSubscriptions() {
		for (long id : server.subscribedChannels(uuid())) {
			subscribe(id, SubChannelStatus.SUBED);
		}
	}

	@Test
	public void myChannelsShowUnreadCountsFirstAndMoviesInTheCollection() throws Exception {
		subscribe(302, SubChannelStatus.NOSUB);
		subscribe(101, SubChannelStatus.NOSUB);
		subscribe(303, SubChannelStatus.NOSUB);
		GridView grid = channelsTab();
		assertEquals(List.of("+", "movies[101]", "302", "303"), cells(grid));
		assertEquals("我收藏的电影", name(grid, 1));
		assertEquals(List.of("", "", "4", "3"), badges(grid));

		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent detail = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ChannelDetailsPage.class.getName(), detail.getComponent().getClassName());
		assertEquals("302", detail.getStringExtra("channel_id_key"));
		assertEquals("subscrib", detail.getStringExtra("is_from"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(List.of("", "", "", "3"), badges(grid));

		// the detail page reads the channel; back on the tab the read channel goes after the unread ones
		int loads = count("getChannelDetail");
		Robolectric.buildActivity(ChannelDetailsPage.class, detail).setup();
		waitFor(() -> count("getChannelDetail") > loads);
		reload();
		assertEquals(List.of("+", "movies[101]", "303", "302"), cells(grid));
		assertEquals(List.of("", "", "3", ""), badges(grid));
	}

	@Test
	public void addOpensAllCategoriesThenAPagedListWhoseSubscriptionsReachMyChannels() throws Exception {
		GridView grid = channelsTab();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(MobclickAgent.getEvents().contains("feed_click_add_channel_btn_count"));
		Activity all = startNext(main.get());
		assertEquals(AllCategoryPage.class, all.getClass());
		ListView categories = (ListView) all.findViewById(R.id.allcategory_list);
		waitShown(() -> categories.getChildCount() == server.catalogue().categories.size());
		assertTrue(texts(all).containsAll(List.of("电影", "院线大片与经典老片", "短视频", "游戏")));
		assertEquals(View.INVISIBLE, all.findViewById(R.id.imageview).getVisibility());

		categories.performItemClick(null, 2, 0);
		Activity page = startNext(all);
		assertEquals(CategoryChannelListPage.class, page.getClass());
		assertEquals("短视频", ((TextView) page.findViewById(R.id.title)).getText().toString());
		PullToRefreshAdapterViewBase<?> ptr = (PullToRefreshAdapterViewBase<?>) page.findViewById(R.id.category_channel_list);
		ListView list = (ListView) ptr.getRefreshableView();
		List<String> shorts = channelNames(3);
		waitShown(() -> list.getCount() == 18 + 2);
		scrollToEnd(ptr, list);
		waitFor(() -> list.getCount() == shorts.size() + 2);
		assertEquals(shorts, rowNames(list));

		// row 1 is 301: subscribe, unsubscribe; row 5 is 305: subscribe
		clickSubscribe(list, 1);
		waitFor(() -> server.subscribedChannels(uuid()).contains(301L));
		settle();
		assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> ((FeedChannel) list.getItemAtPosition(1)).getSubsribedStatusEnum() == SubChannelStatus.SUBED);
		clickSubscribe(list, 1);
		waitFor(() -> !server.subscribedChannels(uuid()).contains(301L));
		settle();
		assertEquals("已取消订阅", ShadowToast.getTextOfLatestToast());
		clickSubscribe(list, 5);
		waitFor(() -> server.subscribedChannels(uuid()).contains(305L));

		list.performItemClick(null, 5, 0);
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals("305", detail.getStringExtra("channel_id_key"));
		assertEquals("categoryChannelList", detail.getStringExtra("is_from"));

		page.findViewById(R.id.left_image_btn).performClick();
		all.findViewById(R.id.left_image_btn).performClick();
		assertTrue(page.isFinishing() && all.isFinishing());
		reload();
		assertEquals(List.of("+", "movies[]", "305"), cells(grid));
	}

	@Test
	public void collectionItemOpensTheSubscribedMoviesAndThenTheirDetails() throws Exception {
		GridView grid = channelsTab();
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		settle();
		assertEquals("您暂无收藏视频", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main.get()).getNextStartedActivity());

		subscribe(104, SubChannelStatus.NOSUB);
		subscribe(102, SubChannelStatus.NOSUB);
		reload();
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity movies = startNext(main.get());
		assertEquals(CollectionChannelMoviesPage.class, movies.getClass());
		settle();
		assertEquals(List.of("我收藏的电影", "夏日恋曲", "老城旧事"), texts(movies).stream()
				.filter(t -> List.of("我收藏的电影", "夏日恋曲", "老城旧事").contains(t)).collect(Collectors.toList()));
		GridView moviesGrid = (GridView) movies.findViewById(R.id.gridView);
		moviesGrid.performItemClick(moviesGrid.getChildAt(1), 1, 1);
		Intent detail = shadowOf(movies).getNextStartedActivity();
		assertEquals("102", detail.getStringExtra("channel_id_key"));
		assertEquals("subscrib", detail.getStringExtra("is_from"));
	}

	@Test
	public void categoryChannelsPageGridsAPagedCategoryWithColumnsByVideoClass() throws Exception {
		CategoryChannelsPage shorts = openCategoryByPush(3, "短视频");
		GridView grid = (GridView) ((PullToRefreshAdapterViewBase<?>) shorts.findViewById(R.id.categorychannels_refresh_grid)).getRefreshableView();
		waitShown(() -> grid.getAdapter() != null && grid.getCount() == 18);
		assertEquals(2, grid.getNumColumns());
		assertTrue(texts(shorts).containsAll(List.of("短视频", "爆笑一刻", "订阅:880")));
		scrollToEnd((PullToRefreshAdapterViewBase<?>) shorts.findViewById(R.id.categorychannels_refresh_grid), grid);
		waitFor(() -> grid.getCount() == channelNames(3).size());

		CategoryChannelsPage tv = openCategoryByPush(2, "电视剧");
		GridView tvGrid = (GridView) ((PullToRefreshAdapterViewBase<?>) tv.findViewById(R.id.categorychannels_refresh_grid)).getRefreshableView();
		waitShown(() -> tvGrid.getAdapter() != null && tvGrid.getCount() == channelNames(2).size());
		assertEquals(3, tvGrid.getNumColumns());
		assertTrue(texts(tv).containsAll(List.of("长安夜话", "更新至24集")));
		tvGrid.performItemClick(tvGrid.getChildAt(1), 1, 202);
		Intent detail = shadowOf(tv).getNextStartedActivity();
		assertEquals("202", detail.getStringExtra("channel_id_key"));
		assertEquals("category", detail.getStringExtra("is_from"));
	}

	// ---- helpers ----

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

	private static int count(String method) {
		return java.util.Collections.frequency(server.calls(), method);
	}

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

	private GridView channelsTab() throws Exception {
		main = Robolectric.buildActivity(MainTabPage.class).setup();
		while (shadowOf(main.get()).getNextStartedActivity() != null) {
			// the first-run guide over the main page is not ours
		}
		main.get().findViewById(R.id.tab_channels).performClick();
		settle();
		GridView grid = (GridView) main.get().getSupportFragmentManager().findFragmentByTag("channels").getView()
				.findViewById(R.id.gridView);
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

	private static List<String> badges(GridView grid) {
		List<String> badges = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView badge = (TextView) grid.getChildAt(i).findViewById(R.id.unread_num);
			badges.add(badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "");
		}
		return badges;
	}

	private static List<String> channelNames(long categoryId) {
		return server.catalogue().channels.stream().filter(c -> c.categoryId() == categoryId).map(Catalogue.Channel::name)
				.collect(Collectors.toList());
	}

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
	private static void scrollToEnd(PullToRefreshAdapterViewBase<?> ptr, AbsListView list) {
		list.setSelection(list.getCount() - 1 - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void clickSubscribe(ListView list, int position) {
		list.setSelection(position);
		settle();
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.subscribed).performClick();
	}

	private CategoryChannelsPage openCategoryByPush(long id, String name) throws Exception {
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		push.putExtra(JPushInterface.EXTRA_EXTRA,
				"{\"action\":\"OpenCategory\",\"categoryId\":\"" + id + "\",\"categoryName\":\"" + name + "\"}");
		new PushReceiver().onReceive(app(), push);
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(CategoryChannelsPage.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(CategoryChannelsPage.class, next).setup().get();
	}
}
