/*
 * Exercises the feed tab of MainTabPage, its cards, the comment page and the download-or-share
 * mask under Robolectric, each test on a new stub server started by freshBackend(). Server state
 * is set up through the app's own actions posted with ActionController (subscribe, login, comment,
 * discard), each helper waiting until the server records it, and openFeed() then starts the main
 * page and waits for the first page's refresh broadcast. Views are driven with clicks, IME actions
 * and synthetic touch drags while the main looper is advanced by hand, so animations and delayed
 * work run on the test's clock. Results are read from the adapter, visible texts, toasts, started
 * intents, analytics events and server records.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallezo.pocketplayer.actions.chanage.ChannelFeedFooterAction;
import com.rallezo.pocketplayer.actions.chanage.SubChannelActionAction;
import com.rallezo.pocketplayer.actions.comment.SendCommentAction;
import com.rallezo.pocketplayer.actions.tag.SubTagsAction;
import com.rallezo.pocketplayer.actions.user.LoginAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel.SubChannelStatus;
import com.rallezo.pocketplayer.entitys.user.User;
import com.rallezo.pocketplayer.entitys.video.Comment;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;
import com.rallezo.pocketplayer.pages.comment.CommentPage;
import com.rallezo.pocketplayer.pages.feed.DownloadOrShareMaskPage;
import com.rallezo.pocketplayer.pages.feed.FeedListAdapter;
import com.rallezo.pocketplayer.pages.feed.MeTab;
import com.rallezo.pocketplayer.pages.search.SearchPage;
import com.rallezo.pocketplayer.pages.search.SearchResultPage;
import com.rallezo.pocketplayer.pages.share.ShareMaskPage;
import com.rallezo.pocketplayer.stubserver.StubServer;
import com.rallezo.pocketplayer.utils.ThreadPoolUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The feed tab (MeTab) as MainTabPage shows it, what each feed card offers, the comment page and
 * the download-or-share mask, all against the stub backend.
 */
public class FeedTest extends AppHost {

	/** A fresh backend per test, so the device's subscriptions, likes and discards start empty. */
	@Before
	public void freshBackend() {
		// Replaces the shared server and points the app at the new one; also called mid-test to
		// bring a backend back after server.stop().
		server.stop();
		server = StubServer.start();
		server.pointApp();
	}

	// ---- the feed ----

	@Test
	public void firstPageShowsTheSubscribedFeedAndTheNewCountLabel() throws Exception {
		// Channel 301 fills the page: ten of its twelve cards, newest first, and the label shows
		// the count with only the number in bold.
		subscribe("301");
		MeTab tab = openFeed();
		assertEquals(10, adapter(tab).getCount());
		assertEquals("301-12", adapter(tab).getItem(0).getId());
		assertTrue(texts(tab.getActivity()).contains("爆笑一刻 第12期"));
		assertEquals(View.GONE, tab.getView().findViewById(R.id.empty).getVisibility());
		TextView label = (TextView) tab.getView().findViewById(R.id.updateNum);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals("为你更新了12条视频", label.getText().toString());
		Spanned text = (Spanned) label.getText();
		StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
		assertEquals("12", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());
		// The label stays up until 2000 ms of looper time have passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(View.GONE, label.getVisibility());
	}

	@Test
	public void pullToRefreshReplacesTheListWithTheNewFirstPage() throws Exception {
		subscribe("301");
		MeTab tab = openFeed();
		// Subscribed after the first page, so only a refresh can bring 302's videos; the pulled
		// page has 302-4 second and the label counts four.
		subscribe("302");
		pull(tab);
		waitFor(() -> "302-4".equals(adapter(tab).getItem(1).getId()));
		assertEquals(10, adapter(tab).getCount());
		assertEquals("为你更新了4条视频", ((TextView) tab.getView().findViewById(R.id.updateNum)).getText().toString());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageOnlyWhileThereIsOne() throws Exception {
		subscribe("301");
		MeTab tab = openFeed();
		// offline, a later page is not even asked for
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(connectivity);
		network.setActiveNetworkInfo(null);
		scrollToEnd(tab);
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// Only the first page's call reached the server; the offline scroll sent none.
		assertEquals(1, calls("getResource"));
		network.setActiveNetworkInfo(online);
		scrollToEnd(tab);
		// The second page adds the last two of 301's twelve, ending with 301-1.
		waitFor(() -> adapter(tab).getCount() == 12);
		assertEquals("301-1", adapter(tab).getItem(11).getId());
		// the empty page after the last leaves the list as it is
		scrollToEnd(tab);
		// The third call returns nothing and the count stays at 12.
		waitFor(() -> calls("getResource") == 3);
		idle();
		assertEquals(12, adapter(tab).getCount());
		// loading over, the footer says nothing
		finishRequests();
		assertFalse(texts(tab.getActivity()).contains("正在加载..."));
	}

	@Test
	public void aFailedLoadKeepsTheRowsAndTheNextPullLoadsAgain() throws Exception {
		subscribe("301");
		MeTab tab = openFeed();
		// With the server down the pull ends in the error toast and stops refreshing, keeping the
		// ten rows; freshBackend() brings a server back for the second pull.
		server.stop();
		pull(tab);
		waitFor(() -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()) && !ptr(tab).isRefreshing());
		assertEquals(10, adapter(tab).getCount());
		freshBackend();
		pull(tab);
		// A second refresh broadcast marks the second first page.
		waitFor(() -> refreshes() == 2);
		assertEquals(10, adapter(tab).getCount());
	}

	@Test
	public void aFeedWithNothingLeftShowsTheEmptyView() throws Exception {
		// With r102 discarded before the feed opens, the first page has no items: the list is
		// hidden and the empty view shows its text.
		subscribe("102");
		throwAway("r102");
		MeTab tab = openFeed();
		assertEquals(0, adapter(tab).getCount());
		assertEquals(View.GONE, ptr(tab).getRefreshableView().getVisibility());
		assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.empty).getVisibility());
		assertTrue(texts(tab.getActivity()).contains("暂无内容"));
	}

	@Test
	public void theLoginBroadcastReloadsTheFeed() throws Exception {
		subscribe("301");
		MeTab tab = openFeed();
		// 201's videos can only come from a reload; the login broadcast causes it, as the second
		// getResource call shows.
		subscribe("201");
		login("9001");
		waitFor(() -> "201-24".equals(adapter(tab).getItem(1).getId()));
		assertEquals(2, calls("getResource"));
	}

	// ---- what a card offers ----

	@Test
	@Config(qualifiers = "w360dp")
	public void tappingTheCoverPlaysTheVideoInTheInlinePlayer() throws Exception {
		// w360dp makes the screen 360 dp wide; at Robolectric's default density a dp is one pixel,
		// hence the end width of 360.
		subscribe("301");
		MeTab tab = openFeed();
		int plays = events("play_video_feed");
		row(tab, "301-12").findViewById(R.id.cover).performClick();
		// the card flies up (4 x 600 ms), growing from 320 dp to the screen's width, then the player starts 500 ms later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Four seconds of looper time cover the 2400 ms flight plus the 500 ms delay before the
		// player starts.
		assertEquals(360, tab.animationBg.getLayoutParams().width);
		// The stub server sees the video's url request once the player starts.
		waitFor(() -> server.videoUrlRequests().stream().anyMatch(r -> r.endsWith("demo/301-12")));
		assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.youtubeLayout).getVisibility());
		assertEquals(plays + 1, events("play_video_feed"));
		// played to the end: its history is written, and nothing is left to write after the test
		waitFor(() -> new DbHelper<PlayerHistory, String>().query(PlayerHistory.class, "301-12") != null);
		// Blocks until a no-op submitted after the history write has run on the same pool.
		ThreadPoolUtil.getSinglePool().submit(() -> { }).get();
	}

	@Test
	public void aCardTurnsToItsNextCommentEveryThreeSecondsUntilTheFeedIsClosed() throws Exception {
		// One comment is on the server before the feed opens and the second goes through the
		// card's bottom box, so the card has two to alternate between.
		comment("301-12", "第一条");
		subscribe("301");
		MeTab tab = openFeed();
		EditText input = (EditText) row(tab, "301-12").findViewById(R.id.feed_footer_commit_comment_bottom);
		input.setText("第二条");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		TextView shown = (TextView) row(tab, "301-12").findViewById(R.id.comment_user_content);
		// turns() watches for up to seven seconds, longer than the three-second turn.
		assertTrue(turns(shown));
		// Removing the fragment must stop the turning: the same view then keeps its text for seven
		// seconds.
		tab.getFragmentManager().beginTransaction().remove(tab).commit();
		tab.getFragmentManager().executePendingTransactions();
		assertFalse(turns(shown));
	}

	@Test
	public void theChannelHeaderOpensTheChannelDetails() throws Exception {
		subscribe("104");
		MeTab tab = openFeed();
		View row = row(tab, "r104");
		assertEquals("官人我要", ((TextView) row.findViewById(R.id.item_label)).getText().toString());
		// The header opens ChannelDetailsPage for channel 104, marked as coming from the feed.
		row.findViewById(R.id.channel_header_layer).performClick();
		Intent next = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals(ChannelDetailsPage.class.getName(), next.getComponent().getClassName());
		assertEquals("104", next.getStringExtra("channel_id_key"));
		assertEquals("feed", next.getStringExtra("is_from"));
	}

	@Test
	public void theHeaderOfATagItemSearchesItsTag() throws Exception {
		subscribeTag("爱情");
		MeTab tab = openFeed();
		// The scroll loads the next page, 13 items in all, and the tag item r104 is looked for
		// among them.
		scrollToEnd(tab);
		waitFor(() -> adapter(tab).getCount() == 13);
		View row = row(tab, "r104");
		// On a tag item the header searches for the tag instead of opening a channel.
		row.findViewById(R.id.channel_header_layer).performClick();
		Intent next = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals(SearchPage.class.getName(), next.getComponent().getClassName());
		assertEquals("爱情", next.getStringExtra("key_world_key"));
	}

	@Test
	public void theTagChipOpensTheSearchResultsOfItsTag() throws Exception {
		subscribe("301");
		MeTab tab = openFeed();
		TextView chip = (TextView) row(tab, "301-12").findViewById(R.id.video_tag);
		assertEquals("搞笑", chip.getText().toString());
		chip.performClick();
		// Peeked rather than taken, so startNext() can still start the same intent.
		waitFor(() -> shadowOf(tab.getActivity()).peekNextStartedActivity() != null);
		Intent next = shadowOf(tab.getActivity()).peekNextStartedActivity();
		assertEquals(SearchResultPage.class.getName(), next.getComponent().getClassName());
		assertEquals("搞笑", next.getStringExtra("keyword"));
		Activity results = startNext(tab.getActivity());
		// The results page for the tag lists 301's videos by name.
		waitFor(() -> texts(results).stream().anyMatch(t -> t.contains("爆笑一刻")));
	}

	@Test
	public void likeAndUnlikeFlipTheCardAndTheServer() throws Exception {
		subscribe("301");
		MeTab tab = openFeed();
		View like = row(tab, "301-12").findViewById(R.id.channel_footer_like);
		TextView count = (TextView) row(tab, "301-12").findViewById(R.id.channel_footer_like_count);
		// The count changes at once on the click, before the server records the like.
		like.performClick();
		assertEquals("1", count.getText().toString());
		waitFor(() -> server.likedResources(uuid()).contains("301-12"));
		assertEquals(View.VISIBLE, row(tab, "301-12").findViewById(R.id.like_user_icon1).getVisibility());
		row(tab, "301-12").findViewById(R.id.channel_footer_like).performClick();
		// Unliked, the count becomes empty text rather than 0 and the liker icon hides.
		assertEquals("", ((TextView) row(tab, "301-12").findViewById(R.id.channel_footer_like_count)).getText().toString());
		waitFor(() -> !server.likedResources(uuid()).contains("301-12"));
		assertEquals(View.GONE, row(tab, "301-12").findViewById(R.id.like_user_icon1).getVisibility());
	}

	@Test
	public void throwingAnItemAwayRemovesItForGood() throws Exception {
		subscribe("301");
		MeTab tab = openFeed();
		// 301-11 is the second card; once it is gone, 301-10 moves to index 1 and nine are left.
		row(tab, "301-11").findViewById(R.id.channel_footer_throw).performClick();
		assertEquals(9, adapter(tab).getCount());
		assertEquals("301-10", adapter(tab).getItem(1).getId());
		waitFor(() -> server.discardedResources(uuid()).contains("301-11"));
		// The discard is stored on the server, so a new first page fills ten cards without it.
		pull(tab);
		waitFor(() -> refreshes() == 2);
		assertEquals(10, adapter(tab).getCount());
		for (int i = 0; i < 10; i++) {
			assertFalse("301-11".equals(adapter(tab).getItem(i).getId()));
		}
	}

	@Test
	public void shareOpensTheShareMaskWithTheVideo() throws Exception {
		subscribe("301");
		MeTab tab = openFeed();
		// The share mask gets the whole FeedVideo and the page it came from.
		row(tab, "301-12").findViewById(R.id.channel_footer_shared).performClick();
		Intent next = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals(ShareMaskPage.class.getName(), next.getComponent().getClassName());
		assertEquals("301-12", ((FeedVideo) next.getSerializableExtra("data")).getId());
		assertEquals("from_feed", next.getStringExtra("key_from_page"));
	}

	@Test
	public void downloadQueuesTheVideoWithTheDownloadService() throws Exception {
		// Uses the host's bindDownloadService(), so the footer's download reaches a running
		// DownloadService.
		bindDownloadService();
		subscribe("301");
		MeTab tab = openFeed();
		row(tab, "301-12").findViewById(R.id.channel_footer_download).performClick();
		// The checkbox ticks and the row is stored at once; the download itself follows.
		assertTrue(((CheckBox) row(tab, "301-12").findViewById(R.id.channel_footer_download_cb)).isChecked());
		assertNotNull(new DbHelper<FeedVideo, String>().query(FeedVideo.class, "301-12"));
		waitFor(() -> server.videoUrlRequests().stream().anyMatch(r -> r.endsWith("demo/301-12")));
		waitFor(() -> downloaded("301-12"));
		// Rebinds the cards so the completed status shows, after which the download footer is no
		// longer clickable.
		adapter(tab).notifyDataSetChanged();
		frames();
		assertFalse(row(tab, "301-12").findViewById(R.id.channel_footer_download).isClickable());
	}

	@Test
	public void anInlineCommentIsSentWithImeSendAndEmptyOnesAreRefused() throws Exception {
		subscribe("301");
		MeTab tab = openFeed();
		EditText input = (EditText) row(tab, "301-12").findViewById(R.id.feed_footer_commit_comment);
		assertEquals(View.VISIBLE, input.getVisibility());
		// a card without comments has one comment box: the second one goes with the comment layer
		assertFalse(row(tab, "301-12").findViewById(R.id.feed_footer_commit_comment_bottom).isShown());
		// An empty box is refused on the device: a toast and no sendComment call.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		idle();
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, calls("sendComment"));
		input.setText("笑死我了");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server stores the text, and the card shows the comment layer with it.
		assertEquals(List.of("笑死我了"), server.comments("301-12", "demo"));
		View row = row(tab, "301-12");
		assertEquals(View.VISIBLE, row.findViewById(R.id.video_comment_layer).getVisibility());
		assertEquals("笑死我了", ((TextView) row.findViewById(R.id.comment_user_content)).getText().toString());
		// a comment the server refuses stays in the box
		input = (EditText) row.findViewById(R.id.feed_footer_commit_comment);
		// Three spaces pass the device's check; the server's refusal toast appears and the box
		// keeps them.
		input.setText("   ");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("   ", input.getText().toString());
	}

	@Test
	public void theCommentLayerOpensTheCommentPage() throws Exception {
		subscribe("301");
		// With one comment on the server the card shows its comment layer, which opens CommentPage
		// with the video.
		comment("301-12", "第一条");
		MeTab tab = openFeed();
		View layer = row(tab, "301-12").findViewById(R.id.video_comment_layer);
		assertEquals(View.VISIBLE, layer.getVisibility());
		layer.performClick();
		Intent next = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals(CommentPage.class.getName(), next.getComponent().getClassName());
		assertEquals("301-12", ((FeedVideo) next.getSerializableExtra("feedvideo")).getId());
	}

	// ---- the comment page ----

	@Test
	public void theCommentPageListsTenAtATimeAndRepliesWithTheName() throws Exception {
		// Eleven comments as a guest, then one signed in: twelve, of which the page first shows
		// the newest ten.
		for (int i = 1; i <= 11; i++) {
			comment("301-12", "评论" + i);
		}
		login("9001");
		comment("301-12", "评论12");
		CommentPage page = openComments("301-12");
		PullToRefreshListView ptr = (PullToRefreshListView) page.findViewById(R.id.comment_lv);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list) == 10);
		assertTrue(texts(page).contains("评论12"));
		// Drags up until the last row is on screen; the extra drag then asks for the next page,
		// bringing in the last two and putting the oldest at header count + 11.
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			drag(ptr, ptr.getHeight() - 20, 20);
		}
		drag(ptr, ptr.getHeight() - 20, 20);
		waitFor(() -> rows(list) == 12);
		assertEquals("评论1", ((Comment) list.getAdapter().getItem(list.getHeaderViewsCount() + 11)).getContent());

		// a tapped comment starts a reply to its writer
		list.setSelection(0);
		frames();
		EditText input = (EditText) page.findViewById(R.id.comment_send_et);
		for (int row = 0; row < 2; row++) {
			int position = list.getHeaderViewsCount() + row;
			// The child index is the position less the first visible one, since performItemClick
			// needs the row's view on screen.
			list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
			// Row 0 was written signed in, so its name ends in the login id 9001; row 1 by a
			// guest, whose name ends in the last four characters of uuid(); each is followed by a
			// space.
			assertEquals(row == 0 ? "@微博用户9001 " : "@游客" + uuid().substring(uuid().length() - 4) + " ",
					input.getText().toString());
		}
	}

	@Test
	public void theCommentPagePostsWithImeSendAndRefusesAnEmptyComment() throws Exception {
		CommentPage page = openComments("301-12");
		PullToRefreshListView ptr = (PullToRefreshListView) page.findViewById(R.id.comment_lv);
		// Typing waits until the list's pull mode turns BOTH after the page opens.
		waitFor(() -> ptr.getMode() == PullToRefreshBase.Mode.BOTH);
		EditText input = (EditText) page.findViewById(R.id.comment_send_et);
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		idle();
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, calls("sendComment"));
		input.setText("好看");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> server.comments("301-12", "demo").equals(List.of("好看")));
		ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list) == 1);
		assertEquals("好看", ((Comment) list.getAdapter().getItem(list.getHeaderViewsCount())).getContent());
		// A sent comment clears the box and shows as the first row.
		assertEquals("", input.getText().toString());

		// blanks pass the page's check; the server refuses them and the page shows why, keeping them
		input.setText("   ");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("   ", input.getText().toString());
		assertEquals(List.of("好看"), server.comments("301-12", "demo"));
	}

	// ---- the download-or-share mask ----

	@Test
	public void theDownloadOrShareMaskSharesAndDownloads() throws Exception {
		bindDownloadService();
		// Set before the masks are built; the visibility checks at the end run after it is set
		// back to 0.
		WXAPIFactory.setWXAppSupportAPI(0x21020001);
		subscribe("301");
		FeedVideo video = adapter(openFeed()).getItem(0);
		Intent intent = new Intent(app(), DownloadOrShareMaskPage.class)
				.putExtra(DownloadOrShareMaskPage.FEED_VIDEO_KEY, video)
				.putExtra(DownloadOrShareMaskPage.INTENT_KEY_FROM_PAGE, DownloadOrShareMaskPage.FROM_FEED);
		DownloadOrShareMaskPage mask = Robolectric.buildActivity(DownloadOrShareMaskPage.class, intent).setup().get();
		assertTrue(texts(mask).containsAll(List.of("分享给微信好友", "分享到微信朋友圈", "下载")));
		int friend = events("share_to_weixin_friend_feed"), circle = events("share_to_weixin_circle_feed");
		// button0 shares to a friend: the event counts once, the mask finishes, and the share ends
		// in a failure toast.
		mask.findViewById(R.id.button0).performClick();
		assertEquals(friend + 1, events("share_to_weixin_friend_feed"));
		assertTrue(mask.isFinishing());
		// the video went to the share stand-in, which answers "not shared"
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败"));
		// Each button is tried on a new mask, since a click finishes the one it is on.
		mask = Robolectric.buildActivity(DownloadOrShareMaskPage.class, intent).setup().get();
		mask.findViewById(R.id.button1).performClick();
		assertEquals(circle + 1, events("share_to_weixin_circle_feed"));
		mask = Robolectric.buildActivity(DownloadOrShareMaskPage.class, intent).setup().get();
		// button2 downloads the video through the bound service.
		mask.findViewById(R.id.button2).performClick();
		assertTrue(mask.isFinishing());
		waitFor(() -> downloaded("301-12"));

		// without a video it shares the resource and text it was given
		DownloadOrShareMaskPage plain = Robolectric.buildActivity(DownloadOrShareMaskPage.class,
				new Intent(app(), DownloadOrShareMaskPage.class).putExtra(DownloadOrShareMaskPage.INTENT_KEY_RESOURCEID, "301-12")
						.putExtra(DownloadOrShareMaskPage.INTENT_KEY_TEXT, "分享的片名")).setup().get();
		// With only a resource id and text, the share carries both, with channelid 0 since no
		// channel was given.
		plain.findViewById(R.id.button0).performClick();
		waitFor(() -> String.valueOf(UMSocialService.getLastShare()).contains("id=301-12&channelid=0 title=分享的片名"));

		WXAPIFactory.setWXAppSupportAPI(0);
		// A mask with no extras and support level 0 hides both the second and third buttons.
		DownloadOrShareMaskPage bare = Robolectric.buildActivity(DownloadOrShareMaskPage.class,
				new Intent(app(), DownloadOrShareMaskPage.class)).setup().get();
		assertEquals(View.GONE, bare.findViewById(R.id.button1).getVisibility());
		assertEquals(View.GONE, bare.findViewById(R.id.button2).getVisibility());
	}

	// ---- helpers ----

	private static String uuid() {
		// The value ApplicationManager reports as the IMEI number, which the server helpers key
		// this device's records by.
		return ApplicationManager.getInstance().getImeiNum();
	}

	/** Signs in through the app's LoginAction, which sends the login broadcast. */
	private static void login(String sinaId) throws Exception {
		// The listener ignores every callback; success is read from the server's mapping of this
		// device to the login id.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sinaId", sinaId);
		params.put("sinaProfile_image_url", "avatar-" + sinaId);
		ActionController.post(app(), LoginAction.class, params, new LoginAction.ILoginListener() {
			public void onStart() {
			}

			public void onFinish(User user) {
			}

			public void onFail(int msg, String code, String errorMsg, String module, String method) {
			}
		}, true);
		waitFor(() -> sinaId.equals(server.sinaIdOf(uuid())));
	}

	private static int rows(ListView list) {
		// Data rows only, with headers and footers left out.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static boolean downloaded(String id) {
		// True only for a stored row with complete status.
		FeedVideo v = new DbHelper<FeedVideo, String>().query(FeedVideo.class, id);
		return v != null && v.getDownloadStatus() == FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE;
	}

	private static int events(String id) {
		// Counts over the whole recorded event list, so callers compare against a count taken
		// earlier.
		return Collections.frequency(MobclickAgent.getEvents(), id);
	}

	/** First pages the feed has shown: it announces each one with this broadcast. */
	private static long refreshes() {
		// Counted across every broadcast sent during the test.
		return shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> "com.rallezo.pocketplayer.intent.manual_refrush_feed".equals(i.getAction())).count();
	}

	private static int calls(String method) {
		// Requests the stub server saw with this method name.
		return Collections.frequency(server.calls(), method);
	}

	private static void subscribe(String channelId) throws Exception {
		Map<String, Object> p = new HashMap<String, Object>();
		// Passes NOSUB as the channel's current status and waits for the server to list the
		// channel.
		p.put(SubChannelActionAction.CHANNEL_ID_KEY, channelId);
		p.put(SubChannelActionAction.CHANNEL_SUBSTATUS_KEY, SubChannelStatus.NOSUB);
		ActionController.post(app(), SubChannelActionAction.class, p, null, true);
		waitFor(() -> server.subscribedChannels(uuid()).contains(Long.parseLong(channelId)));
	}

	private static void subscribeTag(String tag) throws Exception {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put(SubTagsAction.KEY_TAG, tag);
		// Same pattern for a tag: isSub true, then wait for the server to list it.
		p.put("isSub", true);
		ActionController.post(app(), SubTagsAction.class, p, null, true);
		waitFor(() -> server.subscribedTags(uuid()).contains(tag));
	}

	private static void throwAway(String id) throws Exception {
		Map<String, Object> p = new HashMap<String, Object>();
		// Posts the footer action with the throw mark and waits for the server to record the
		// discard.
		p.put("mark", "throw");
		p.put("videoDatas", feedVideo(id));
		ActionController.post(app(), ChannelFeedFooterAction.class, p, null, true);
		waitFor(() -> server.discardedResources(uuid()).contains(id));
	}

	private static void comment(String id, String text) throws Exception {
		// Taken before the post, so the wait ends on this comment and not an earlier one.
		int before = server.comments(id, "demo").size();
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("content", text);
		p.put("videoId", id);
		p.put("videoType", "demo");
		ActionController.post(app(), SendCommentAction.class, p, null, true);
		waitFor(() -> server.comments(id, "demo").size() == before + 1);
	}

	private static FeedVideo feedVideo(String id) {
		// Only id, videoId and videoType are set: the same id for both, with the demo type the
		// server's comment lists use.
		FeedVideo v = new FeedVideo();
		v.setId(id);
		v.setVideoId(id);
		v.setVideoType("demo");
		return v;
	}

	private static CommentPage openComments(String id) {
		Intent intent = new Intent(app(), CommentPage.class).putExtra("feedvideo", feedVideo(id));
		return Robolectric.buildActivity(CommentPage.class, intent).setup().get();
	}

	/** Starts the main page (the feed is its first tab) and waits for the first page. */
	private static MeTab openFeed() throws Exception {
		MainTabPage main = Robolectric.buildActivity(MainTabPage.class).setup().get();
		MeTab tab = (MeTab) main.getSupportFragmentManager().findFragmentByTag("feed");
		// One refresh broadcast means the first page is in; frames() lays it out.
		waitFor(() -> refreshes() == 1);
		frames();
		// the first start of this version also opens the user guide over the main page
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		return tab;
	}

	private static PullToRefreshListView ptr(MeTab tab) {
		return (PullToRefreshListView) tab.getView().findViewById(R.id.listView);
	}

	private static FeedListAdapter adapter(MeTab tab) {
		ListView list = ptr(tab).getRefreshableView();
		// The ListView wraps the feed's adapter in a HeaderViewListAdapter when it has headers or
		// footers, and unwrapping gives the FeedListAdapter back.
		android.widget.Adapter a = list.getAdapter();
		if (a instanceof android.widget.HeaderViewListAdapter) {
			a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return (FeedListAdapter) a;
	}

	/** Whether the text shown changes within seven seconds. */
	private static boolean turns(TextView view) {
		String text = view.getText().toString();
		// Fourteen steps of 500 ms make the seven seconds; returns true at the first change.
		for (int i = 0; i < 14; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			if (!text.equals(view.getText().toString())) {
				return true;
			}
		}
		return false;
	}

	/** Brings the card of the video into view and returns it. */
	private static View row(MeTab tab, String id) {
		ListView list = ptr(tab).getRefreshableView();
		FeedListAdapter adapter = adapter(tab);
		for (int i = 0; i < adapter.getCount(); i++) {
			if (id.equals(adapter.getItem(i).getId())) {
				// The selection adds the header count to the adapter index, and frames() lays the
				// card out before the children are searched.
				list.setSelection(i + list.getHeaderViewsCount());
				frames();
				break;
			}
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			// Cards carry their FeedVideo under the R.string.feed_item_data tag key; a card not
			// laid out is not found and the helper throws.
			FeedVideo v = (FeedVideo) list.getChildAt(i).getTag(R.string.feed_item_data);
			if (v != null && id.equals(v.getId())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no card for " + id);
	}

	/** Drags the list down from its top and lets go, as a user pulls to refresh. */
	private static void pull(MeTab tab) {
		PullToRefreshListView ptr = ptr(tab);
		// Starts at the top, so the downward drag acts as a pull.
		ptr.getRefreshableView().setSelection(0);
		frames();
		// A 600 px drag down from y = 40.
		drag(ptr, 40, 40 + 600);
	}

	/** Lays out what changed, as the next frames would. */
	private static void frames() {
		// 50 ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static void drag(View view, float fromY, float toY) {
		// All events share down time t and moves are 20 ms apart, each covering a tenth of the
		// way, so 40 to 640 goes in steps of 60.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		}
		// held still before lifting, so the list does not fling on
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, toY, 0));
		// Lifts 10 ms after the last move; frames() then lets the view act on it.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 510, MotionEvent.ACTION_UP, x, toY, 0));
		frames();
	}

	/** Scrolls the list to its end with a finger and lets go, so it comes to rest there. */
	private static void scrollToEnd(MeTab tab) {
		ListView list = ptr(tab).getRefreshableView();
		// Selects the last card (header count + item count − 1), then drags up from 20 px above
		// the bottom to y = 20.
		list.setSelection(list.getHeaderViewsCount() + adapter(tab).getCount() - 1);
		frames();
		drag(ptr(tab), list.getHeight() - 20, 20);
	}
}
