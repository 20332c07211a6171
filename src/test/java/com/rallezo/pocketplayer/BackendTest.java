/*
 * Runs each action through ActionController on the test thread and records every listener callback
 * in heard, keyed by method name. run clears heard before posting, so after a call heard holds
 * only that call's answers. heard(name, i) reads one argument back and fails when the method was
 * never called. ids maps a result list to a list of one field for list comparisons. The stub
 * server and the device id returned by uuid() stay the same across tests, so checks on server
 * state use containsAll or the test's own ids instead of exact totals.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.rallezo.pocketplayer.actions.chanage.CategoryChannelAction;
import com.rallezo.pocketplayer.actions.chanage.ChannelDetailAction;
import com.rallezo.pocketplayer.actions.chanage.ChannelDetailRelationAction;
import com.rallezo.pocketplayer.actions.chanage.ChannelFeedFooterAction;
import com.rallezo.pocketplayer.actions.chanage.ChannelResourceAction;
import com.rallezo.pocketplayer.actions.chanage.FeedChannelByCategoryAction;
import com.rallezo.pocketplayer.actions.chanage.GetChannelUpdateNumberAction;
import com.rallezo.pocketplayer.actions.chanage.GetRecommendedChannelAction;
import com.rallezo.pocketplayer.actions.chanage.SubChannelActionAction;
import com.rallezo.pocketplayer.actions.comment.GetCommentsAction;
import com.rallezo.pocketplayer.actions.comment.SendCommentAction;
import com.rallezo.pocketplayer.actions.danmu.GetDanmuAction;
import com.rallezo.pocketplayer.actions.danmu.SendDanmuAction;
import com.rallezo.pocketplayer.actions.download.GetResourceUrlsAction;
import com.rallezo.pocketplayer.actions.downloadApk.GetApkUrlByVideoAction;
import com.rallezo.pocketplayer.actions.log.UploadLogAction;
import com.rallezo.pocketplayer.actions.me.FeedAction;
import com.rallezo.pocketplayer.actions.search.GetHotSearchTextAction;
import com.rallezo.pocketplayer.actions.search.SearchAction;
import com.rallezo.pocketplayer.actions.setting.GetParserVideoServersAction;
import com.rallezo.pocketplayer.actions.setting.GetStartTimerConfigAction;
import com.rallezo.pocketplayer.actions.setting.UpgradeAction;
import com.rallezo.pocketplayer.actions.tag.GetFirstTagsAciont;
import com.rallezo.pocketplayer.actions.tag.SubChannelByTagsAciont;
import com.rallezo.pocketplayer.actions.tag.SubTagsAction;
import com.rallezo.pocketplayer.actions.user.LoginAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.download.DownloadTask;
import com.rallezo.pocketplayer.common.download.DownloadTaskListener;
import com.rallezo.pocketplayer.common.http.HttpManager;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.entitys.Tag;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel.SubChannelStatus;
import com.rallezo.pocketplayer.entitys.downloadApk.DownloadApkInfo;
import com.rallezo.pocketplayer.entitys.log.EventData;
import com.rallezo.pocketplayer.entitys.search.SearchResult;
import com.rallezo.pocketplayer.entitys.setting.TimeConfig;
import com.rallezo.pocketplayer.entitys.setting.UpdateData;
import com.rallezo.pocketplayer.entitys.setting.VideoParserServer;
import com.rallezo.pocketplayer.entitys.tag.FirstTagsCategoryResult;
import com.rallezo.pocketplayer.entitys.tag.TagCategory;
import com.rallezo.pocketplayer.entitys.user.User;
import com.rallezo.pocketplayer.entitys.video.Comment;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.ResourceDownloadInfo;
import com.rallezo.pocketplayer.manages.video.AppDownloadManager;
import com.rallezo.pocketplayer.utils.DanmaUtil;
import com.rallezo.pocketplayer.utils.StatisticsSystemEvent;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

/**
 * The app's own actions and managers against the stub backend: each test sends something through
 * the app, then checks an answer (or the server's state) that depends on what was sent. The server
 * lives for the whole class, so each test works on channels, tags and videos no other test uses.
 */
public class BackendTest extends AppHost {

	/** Arguments of the last call of each listener method, by method name. */
	private final Map<String, Object[]> heard = new ConcurrentHashMap<String, Object[]>();

	/**
	 * The video ids are numbered from 1, so start 5 skips 201-1 to 201-5 and limit 4 stops after
	 * 201-9.
	 */
	@Test
	public void channelResourcesArePagedByStartAndLimit() throws Exception {
		run(ChannelResourceAction.class, params("channelId", "201", "start", 5, "limit", 4),
				listener(ChannelResourceAction.IChannelResourceListener.class));
		List<FeedVideo> page = heard("onFinish", 0);
		assertEquals(List.of("201-6", "201-7", "201-8", "201-9"), ids(page, FeedVideo::getId));
		assertEquals("长安夜话 第6集", page.get(0).getResourceName());
	}

	/**
	 * The first argument of the three-argument assertEquals below is only the failure message, so
	 * a failure names the gender being tested.
	 */
	@Test
	public void channelsAreFilteredByCategoryAndTagsByGender() throws Exception {
		run(FeedChannelByCategoryAction.class, params(FeedChannelByCategoryAction.CATEGORY_ID_KEY, "2"),
				listener(FeedChannelByCategoryAction.IChannelsByCategoryListener.class));
		assertEquals(List.of("长安夜话", "都市青春", "侦探笔记"), ids(heard("onFinish", 0), FeedChannel::getChannelName));
		for (String gender : List.of("female", "male")) {
			run(GetFirstTagsAciont.class, params(GetFirstTagsAciont.KEY_SEX, gender),
					listener(GetFirstTagsAciont.IGetFirstTagsAciontListener.class));
			FirstTagsCategoryResult tags = heard("onFinish", 0);
			assertEquals(gender, gender.equals("female") ? 2 : 3, tags.getMin());
			assertEquals(gender.equals("female") ? List.of("影视", "生活", "娱乐") : List.of("影视", "兴趣", "娱乐"),
					ids(tags.getData(), TagCategory::getName));
		}
	}

	/**
	 * The 纪录 search returns two channels and four videos, and getTotalCount gives 6 (2 + 4). The
	 * name search has its total checked on its own.
	 */
	@Test
	public void searchMatchesChannelAndVideoNamesAndTags() throws Exception {
		run(SearchAction.class, params(SearchAction.KEY_WORD, "侦探"), listener(SearchAction.ISearchActionListener.class));
		SearchResult byName = heard("onFinish", 0);
		assertEquals(List.of("侦探笔记"), ids(byName.getChannles(), FeedChannel::getChannelName));
		assertEquals(9, byName.getTotalCount());
		run(SearchAction.class, params(SearchAction.KEY_WORD, "纪录"), listener(SearchAction.ISearchActionListener.class));
		SearchResult byTag = heard("onFinish", 0);
		assertEquals(List.of("野外求生", "动物世界"), ids(byTag.getChannles(), FeedChannel::getChannelName));
		assertEquals(List.of("314-1", "314-2", "315-1", "315-2"), ids(byTag.getVideos(), FeedVideo::getId));
		assertEquals(6, byTag.getTotalCount());
	}

	/**
	 * Subscribing first means the hot-search answer is read after this device's subscription is
	 * stored. The expected order of tag names comes from the stub catalogue, not from this test.
	 */
	@Test
	public void hotSearchCountsTheDevicesTagSubscription() throws Exception {
		run(SubTagsAction.class, params(SubTagsAction.KEY_TAG, "美食", "isSub", true), null);
		run(GetHotSearchTextAction.class, params(), listener(GetHotSearchTextAction.IGetHotSearchTextListener.class));
		List<Tag> tags = heard("onFinish", 0);
		assertEquals(server.catalogue().hotSearch, ids(tags, Tag::getName));
		assertEquals("861", tags.get(2).getSubscribedNum());
	}

	@Test
	public void recommendedAndRelatedChannels() throws Exception {
		run(GetRecommendedChannelAction.class, params(),
				listener(GetRecommendedChannelAction.IGetRecommendedChannelListener.class));
		assertEquals(List.of(101L, 201L, 301L, 302L, 401L, 501L), ids(heard("onFinish", 0), FeedChannel::getChannelId));
		run(ChannelDetailRelationAction.class, params(ChannelDetailRelationAction.CHANNEL_ID, "301"),
				listener(ChannelDetailRelationAction.ChannelDetailRelationListener.class));
		List<Long> related = ids(heard("onFinish", 0), FeedChannel::getChannelId);
		// sharing the tag 搞笑 and the category first, then the tag alone, then the category alone
		assertEquals(List.of(302L, 309L, 317L, 320L, 401L), related.subList(0, 5));
		// The relation list never returns the asked channel itself.
		assertFalse(related.contains(301L));
	}

	@Test
	public void channelDetailHoldsItsVideosAndTheAskedVideo() throws Exception {
		run(ChannelDetailAction.class, params(ChannelDetailAction.CHANNEL_ID_KEY, "202", ChannelDetailAction.RESOURCE_ID, "202-3"),
				listener(ChannelDetailAction.IChannelDetailListener.class));
		FeedChannel channel = heard("onFinish", 0);
		FeedVideo video = heard("onFinish", 1);
		assertEquals("都市青春", channel.getChannelName());
		assertEquals(12, channel.getVideos().size());
		assertEquals("都市青春 第3集", video.getResourceName());
		assertEquals(202L, video.getChannel().getChannelId());
	}

	@Test
	public void feedShowsSubscribedChannelsAndTagsWithTheUpdateCount() throws Exception {
		feed(); // whatever the device was shown before is now seen
		run(SubChannelActionAction.class, params(SubChannelActionAction.CHANNEL_ID_KEY, "305",
				SubChannelActionAction.CHANNEL_SUBSTATUS_KEY, SubChannelStatus.NOSUB), listener(SubChannelActionAction.ISubChannelListener.class));
		run(SubTagsAction.class, params(SubTagsAction.KEY_TAG, "汽车", "isSub", true), null);
		// Two is the update count after one new channel subscription and one new tag subscription.
		// The feed() call above had already cleared the count.
		assertEquals(2, updateNumber());
		// Collectors.toMap throws IllegalStateException on a duplicate id, so this line also
		// checks that the feed repeats no video.
		Map<String, String> types = feed().stream().collect(Collectors.toMap(FeedVideo::getId, FeedVideo::getFeedType));
		// Because heard keeps only the last call, this is the second onFinish argument of the
		// feed() just called. The cast unboxes it.
		assertEquals(4, (int) heard("onFinish", 1));
		assertEquals(List.of("subcribed_channel", "subcribed_channel", "tag_resource", "tag_resource"),
				List.of(types.get("305-1"), types.get("305-2"), types.get("311-1"), types.get("311-2")));
		assertTrue(ApplicationManager.getInstance().getUserTags().contains("汽车"));
		// Reading the feed again sets the update count back to 0.
		assertEquals(0, updateNumber());
	}

	@Test
	public void channelsAndTagsAreSubscribedAndCancelledForTheDevice() throws Exception {
		// Each pass sends the current status. The action answers the opposite one, and the
		// server's subscription set follows it: 402 is added on the NOSUB pass and removed on the
		// SUBED pass.
		for (SubChannelStatus now : List.of(SubChannelStatus.NOSUB, SubChannelStatus.SUBED)) {
			run(SubChannelActionAction.class, params(SubChannelActionAction.CHANNEL_ID_KEY, "402",
					SubChannelActionAction.CHANNEL_SUBSTATUS_KEY, now), listener(SubChannelActionAction.ISubChannelListener.class));
			assertEquals(now == SubChannelStatus.NOSUB ? SubChannelStatus.SUBED : SubChannelStatus.NOSUB, heard("onSubChannelFinish", 0));
			assertEquals(now == SubChannelStatus.NOSUB, server.subscribedChannels(uuid()).contains(402L));
		}
		for (boolean sub : List.of(true, false)) {
			run(SubTagsAction.class, params(SubTagsAction.KEY_TAG, "舞蹈", "isSub", sub), null);
			assertEquals(sub, server.subscribedTags(uuid()).contains("舞蹈"));
		}
	}

	@Test
	public void subscribingByTagsSubscribesTheChannelsCarryingThem() throws Exception {
		// The server subscribes the channels that carry either tag, as well as the tags
		// themselves. containsAll allows for other subscriptions this device made earlier in the
		// class.
		run(SubChannelByTagsAciont.class, params(SubChannelByTagsAciont.TAG_LIST_KEY, new HashSet<String>(List.of("电竞", "手工"))), null);
		assertTrue(server.subscribedChannels(uuid()).containsAll(List.of(502L, 308L)));
		assertTrue(server.subscribedTags(uuid()).containsAll(List.of("电竞", "手工")));
	}

	@Test
	public void aChannelListIsSubscribedAtOnceAndComesBackAsMyChannels() throws Exception {
		// 9999 is not in the catalogue, so it is left out while 303 and 304 are still subscribed
		// in the same call.
		run(CategoryChannelAction.class, params(CategoryChannelAction.ACTION, CategoryChannelAction.ACTION_SUBED_CHANNELS,
				CategoryChannelAction.CATEGORYIDS, new HashSet<Long>(List.of(303L, 304L, 9999L))),
				listener(CategoryChannelAction.ICategoryChannelReusltListener.class));
		// Index -1 only checks that onFinish was called, because its arguments are not used here.
		assertNotNull(heard("onFinish", -1));
		assertTrue(server.subscribedChannels(uuid()).containsAll(List.of(303L, 304L)));
		assertFalse(server.subscribedChannels(uuid()).contains(9999L));
		run(CategoryChannelAction.class, params(CategoryChannelAction.ACTION, CategoryChannelAction.ACTION_GET_MYCHANNELS),
				listener(CategoryChannelAction.ICategoryChannelReusltListener.class));
		assertTrue(ids(heard("onFinish", 0), FeedChannel::getChannelId).containsAll(List.of(303L, 304L)));
	}

	@Test
	public void likeDislikeAndDiscardChangeTheDevicesState() throws Exception {
		// A FeedVideo with only an id set is enough for the footer action. setLiked decides
		// whether the request likes or unlikes it.
		FeedVideo video = new FeedVideo();
		video.setId("r103");
		for (boolean liked : List.of(true, false)) {
			video.setLiked(liked);
			run(ChannelFeedFooterAction.class, params("mark", "like", "videoDatas", video),
					listener(ChannelFeedFooterAction.IFeedFooterResultListener.class));
			assertEquals(liked, heard("onGetResult", 0));
			assertEquals(liked, server.likedResources(uuid()).contains("r103"));
		}
		video.setId("r104");
		// Set.of needs an exact match, so r104 must be the only resource this device has discarded
		// in the whole class.
		run(ChannelFeedFooterAction.class, params("mark", "throw", "videoDatas", video), null);
		assertEquals(Set.of("r104"), server.discardedResources(uuid()));
	}

	@Test
	public void commentsArePostedAndListedNewestFirstInPages() throws Exception {
		// The comments are posted oldest first, and the server lists them newest first.
		for (String content : List.of("一楼", "二楼", "三楼")) {
			run(SendCommentAction.class, params("content", content, "videoId", "r102", "videoType", "demo"), null);
		}
		assertEquals(List.of("三楼", "二楼", "一楼"), server.comments("r102", "demo"));
		// With three comments and a limit of 2, start 0 gives the two newest and start 2 gives the
		// one left.
		for (String start : List.of("0", "2")) {
			run(GetCommentsAction.class, params("videoId", "r102", "videoType", "demo", "start", start, "limit", "2"),
					listener(GetCommentsAction.IRespones.class));
			assertEquals(start.equals("0") ? List.of("三楼", "二楼") : List.of("一楼"), ids(heard("onResponse", 0), Comment::getContent));
		}
	}

	@Test
	public void danmakuPostedAreReadBackThroughTheAppsParser() throws Exception {
		// The two danmaku are posted out of time order. The server keeps posting order, and the
		// app's parser sorts them by time.
		run(SendDanmuAction.class, params("resourceId", "r101t", "text", "飞船起飞", "startTime", "12"), null);
		run(SendDanmuAction.class, params("resourceId", "r101t", "text", "片头", "startTime", "3"), null);
		assertEquals(List.of("飞船起飞", "片头"), server.danmaku("r101t"));
		run(GetDanmuAction.class, params(GetDanmuAction.RESOURCE_ID, "r101t"), listener(GetDanmuAction.IDanmuListener.class));
		// The second onResponse argument is null when the first one holds the danmaku data.
		assertNull(heard("onResponse", 1));
		BaseDanmakuParser parser = DanmaUtil.loadData(new DanmakuSurfaceView(app(), null), (String) heard("onResponse", 0));
		List<BaseDanmaku> items = parser.getDanmakus();
		assertEquals(List.of("片头", "飞船起飞"), ids(items, d -> d.text));
		// startTime is sent in seconds, and the parser's times are in milliseconds: 3 becomes 3000
		// and 12 becomes 12000.
		assertEquals(List.of(3000L, 12000L), ids(items, d -> d.time));
	}

	@Test
	public void upgradeIsOfferedToAnOlderClientOnlyAndItsApkDownloads() throws Exception {
		run(UpgradeAction.class, params(), listener(UpgradeAction.IUpgradeListener.class));
		UpdateData offer = heard("onFinish", 0);
		assertEquals("5.0.0", offer.getVersionName());
		assertEquals(server.url() + "/apk/upgrade-5.0.0.apk", offer.getUrl());
		// apkNote reads the stub.txt entry, so this checks that the downloaded file is the APK the
		// offer's URL names.
		assertEquals("upgrade 5.0.0\n", apkNote(downloadApk("upgrade", offer.getUrl())));
		// Raising the package's versionCode to 100 through the shadow package manager makes the
		// next check report no newer version. The answer then echoes 100 with no URL.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 100;
		run(UpgradeAction.class, params(), listener(UpgradeAction.IUpgradeListener.class));
		UpdateData none = heard("onFinish", 0);
		assertEquals(100, none.getVersion());
		assertNull(none.getUrl());
	}

	@Test
	public void timerConfigComesFromTheServer() throws Exception {
		run(GetStartTimerConfigAction.class, params(), listener(GetStartTimerConfigAction.TimerConfigRsultListener.class));
		List<TimeConfig> configs = heard("onFinish", 0);
		assertEquals(List.of("2:00-6:00", "13:30-14:00"), ids(configs, c -> c.getStart() + "-" + c.getEnd()));
	}

	@Test
	public void parserServersAreSavedAndTheSelectedOneGetsTheVideoUrlCalls() throws Exception {
		run(GetParserVideoServersAction.class, params(), listener(GetParserVideoServersAction.IGetParserVideoServersListener.class));
		List<VideoParserServer> servers = heard("onFinish", 0);
		// The hosts contain the stub server's port, which changes between runs. Set.copyOf ignores
		// the order the servers come in.
		assertEquals(Set.of("127.0.0.1:" + server.port() + "/parser1", "127.0.0.1:" + server.port() + "/parser2"),
				Set.copyOf(ids(servers, VideoParserServer::getHost)));
		assertEquals(2, VideoParserServer.getParserVideoServers().size());
		// After the list is saved, s1 is the selected server until setSeletctedVideoParserServer
		// changes it.
		assertEquals("s1", VideoParserServer.getSelectedVideoParserServer().getKey());
		VideoParserServer.setSeletctedVideoParserServer("s2");
		videoUrls("303-1");
		// The server logs each video-URL request as the parser key followed by type/id, so the
		// last entry shows which server was asked.
		assertEquals("s2 demo/303-1", last(server.videoUrlRequests()));
	}

	@Test
	public void partnerAppSkipsDownloadedIdsAndItsApkDownloads() throws Exception {
		run(GetApkUrlByVideoAction.class, params(), listener(GetApkUrlByVideoAction.IGetApkUrlByVideoLisener.class));
		DownloadApkInfo app = heard("onSuccess", 0);
		assertEquals("a1", app.getId());
		assertEquals("a1 口袋阅读\n", apkNote(downloadApk(app.getName(), app.getUrl())));
		// Storing a1 in DOWNLOAD_VERSION_IDS as a JSON array marks it as already downloaded.
		SettingsManager.save("setting", "DOWNLOAD_VERSION_IDS", "[\"a1\"]");
		run(GetApkUrlByVideoAction.class, params(), listener(GetApkUrlByVideoAction.IGetApkUrlByVideoLisener.class));
		// the server answers NO_APP; getApkUrlByVideo reports every failure as RESPONSE_PARSER_ERROR
		assertNull(heard.get("onSuccess"));
		assertEquals("RESPONSE_PARSER_ERROR", heard("onFail", 1));
	}

	@Test
	public void storedEventsAreUploaded() throws Exception {
		DbHelper<EventData, Long> db = new DbHelper<EventData, Long>();
		// The server count is taken before the events, because events left by earlier tests may be
		// stored and uploaded too.
		int before = server.uploadedLogCount();
		for (String id : List.of("r201", "r202", "r203")) {
			StatisticsSystemEvent.onEvent(StatisticsSystemEvent.EventAction.PLAY_SUCCESS_ONLINE, "{}", id, app());
		}
		// The rows are polled for instead of read at once. stored may be more than 3 when older
		// rows are still in the table.
		waitFor(() -> db.queryForAll(EventData.class).size() >= 3);
		int stored = db.queryForAll(EventData.class).size();
		run(UploadLogAction.class, params(), null);
		assertEquals(before + stored, server.uploadedLogCount());
		// A successful upload removes every stored event.
		assertTrue(db.queryForAll(EventData.class).isEmpty());
	}

	@Test
	public void sinaLoginCreatesOrFindsTheUserByUid() throws Exception {
		User first = login("5001");
		assertEquals("微博用户5001", first.getName());
		assertEquals("avatar-5001", first.getAvatar());
		// Logging in again with the same uid returns the same user id, while a new uid creates
		// another user.
		assertEquals(first.getId(), login("5001").getId());
		assertFalse(first.getId().equals(login("5002").getId()));
		// The device's sina id follows the most recent login, 5002.
		assertEquals("5002", server.sinaIdOf(uuid()));
	}

	@Test
	public void videoUrlsAreHandedOutAndServeBytesWithRanges() throws Exception {
		ResourceDownloadInfo info = videoUrls("302-2");
		String base = server.url() + "/video/demo/302-2/";
		assertEquals(List.of(base + "0.mp4", base + "1.mp4"), info.urls);
		assertEquals("PocketPlayerStub/1.0", info.headers.get("User-Agent"));
		// a segment already 100 bytes in asks for the rest with Range, and the 206 part is appended
		byte[] video = Files.readAllBytes(server.catalogue().dir.resolve("video.bin"));
		File dir = new File(SavePathManager.getVideoPath(), "302-2");
		dir.mkdirs();
		// A 100-byte file of zeros stands for a partly downloaded segment. The first 100 bytes of
		// the result are compared with these zeros, so the task must keep them rather than
		// download them again.
		Files.write(new File(dir, "302-2_0").toPath(), new byte[100]);
		DownloadTask task = new DownloadTask(app(), info.urls.get(0), dir.getPath(), listener(DownloadTaskListener.class), info.headers, "302-2", "0");
		task.execute();
		// Waiting for either callback stops a failed download from running into the waitFor
		// timeout. The asserts below then show what went wrong.
		waitFor(() -> heard.containsKey("finishDownload") || heard.containsKey("errorDownload"));
		// The total size is the whole video's length, not only the part fetched after the first
		// 100 bytes.
		assertEquals(video.length, task.getTotalSize());
		byte[] file = Files.readAllBytes(new File(task.getFilePath()).toPath());
		assertArrayEquals(new byte[100], Arrays.copyOf(file, 100));
		assertArrayEquals(Arrays.copyOfRange(video, 100, video.length), Arrays.copyOfRange(file, 100, file.length));
	}

	@Test
	public void aMissingParameterReachesOnFailWithTheServersMessage() throws Exception {
		// content is left out on purpose. onFail receives the error code at index 1, the server's
		// message at index 2 and the request name at index 4.
		run(SendCommentAction.class, params("videoId", "r101", "videoType", "demo"), listener(SendCommentAction.ResultListener.class));
		assertNull(heard.get("success"));
		assertEquals("PARAM_MISSING", heard("onFail", 1));
		assertEquals("缺少参数: content", heard("onFail", 2));
		assertEquals("sendComment", heard("onFail", 4));
		assertTrue(server.comments("r101", "demo").isEmpty());
	}

	@Test
	public void anImageUrlFromImageUtilServesThePlaceholder() throws Exception {
		// The arguments are the image id, quality 80, width 160 and height 90, as the expected
		// query string shows.
		String url = ImageUtil.getImageUrl("video-r101", 80, 160, 90);
		assertEquals(server.url() + "/image/video-r101?width=160&height=90&quality=80", url);
		// try-with-resources closes the stream even when the assert fails.
		try (InputStream in = HttpManager.getInstance().getData(url, app())) {
			assertArrayEquals(Files.readAllBytes(server.catalogue().dir.resolve("placeholder.png")), in.readAllBytes());
		}
	}

	// ---- helpers ----

	private static String uuid() {
		// The device id is the key the stub server uses for subscriptions, likes, discards and
		// logins.
		return ApplicationManager.getInstance().getImeiNum();
	}

	/** Runs an action on this thread, as ActionController does with async false. */
	@SuppressWarnings("rawtypes")
	private void run(Class<? extends BaseAction> action, Map<String, Object> params, Object listener) {
		// Clearing heard first means an entry can only come from this call, not from an earlier
		// run in the same test.
		heard.clear();
		// With async false, post returns only after the action has finished, so its callbacks are
		// already in heard.
		ActionController.post(app(), action, params, (IAction.IResultListener) listener, false);
	}

	/** A listener that keeps the arguments of each call in heard. */
	private <T> T listener(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			// Object methods are answered by the proxy itself and are not recorded, so equals,
			// hashCode and toString never add to heard.
			if (method.getDeclaringClass() == Object.class) {
				return method.getName().equals("equals") ? proxy == args[0]
						: method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
			}
			// A method with no arguments gets an empty array instead of null, so heard(name, -1)
			// still sees that it was called. A later call of the same method replaces an earlier
			// one.
			heard.put(method.getName(), args == null ? new Object[0] : args);
			return null;
		}));
	}

	/** Argument i of the last call of the method (i = -1 only checks that it was called). */
	@SuppressWarnings("unchecked")
	private <T> T heard(String method, int i) {
		Object[] args = heard.get(method);
		assertNotNull(method + " was not called; heard " + heard.keySet(), args);
		// The cast is unchecked, so a wrong expected type only fails where the caller uses the
		// value.
		return i < 0 ? (T) args : (T) args[i];
	}

	private static Map<String, Object> params(Object... kv) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The values are read as key/value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException, and a key that is not a String throws
		// ClassCastException.
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	private static <T, R> List<R> ids(List<T> items, Function<T, R> id) {
		return items.stream().map(id).collect(Collectors.toList());
	}

	private static <T> T last(List<T> list) {
		// An empty list throws IndexOutOfBoundsException.
		return list.get(list.size() - 1);
	}

	private List<FeedVideo> feed() {
		// Start 0 with limit 200 reads the feed in one page.
		run(FeedAction.class, params(FeedAction.PARMARS_START, 0, FeedAction.PARMARS_LIMIT, 200),
				listener(FeedAction.IFeedRequsetListener.class));
		return heard("onFinish", 0);
	}

	private int updateNumber() {
		run(GetChannelUpdateNumberAction.class, params(),
				listener(GetChannelUpdateNumberAction.IGetChannelUpdateNumberListener.class));
		return heard("onFinish", 0);
	}

	private ResourceDownloadInfo videoUrls(String videoId) {
		ResourceDownloadInfo info = new ResourceDownloadInfo();
		info.videoId = videoId;
		// Every stub video uses the type demo, which is also the type the server echoes in its URL
		// and request log.
		info.videoType = "demo";
		run(GetResourceUrlsAction.class, params(GetResourceUrlsAction.PARAMS_DOWNLOAD_INFO, info),
				listener(GetResourceUrlsAction.IGetUrlResultListener.class));
		return heard("onRequestUrlsSuccess", 0);
	}

	private User login(String sinaId) {
		run(LoginAction.class, params("sinaId", sinaId, "sinaProfile_image_url", "avatar-" + sinaId),
				listener(LoginAction.ILoginListener.class));
		return heard("onFinish", 0);
	}

	/** Downloads an APK with the app's AppDownloadManager and returns the file it offers to install. */
	private static File downloadApk(String name, String url) throws Exception {
		new AppDownloadManager(app(), name).downLoad(url);
		// The download counts as finished when the app starts an activity to install the file.
		// Peeking does not consume that start.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the start, so a later download waits for its own start.
		return new File(shadowOf(app()).getNextStartedActivity().getData().getPath());
	}

	/** The note the stub server writes into each APK it serves. */
	private static String apkNote(File apk) throws Exception {
		try (ZipFile zip = new ZipFile(apk)) {
			return new String(zip.getInputStream(zip.getEntry("stub.txt")).readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
