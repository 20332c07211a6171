/*
 * Stands in for the app's backend (API host, video-parser hosts, image host, video and APK
 * downloads, and the search-suggest service): a small HTTP server on 127.0.0.1 that answers the
 * app's {"request-head","request-body"} calls from the Catalogue and per-device state.
 */
package com.rallezo.pocketplayer.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.rallezo.pocketplayer.constant.ServerAddressUtil;
import com.rallezo.pocketplayer.stubserver.Catalogue.Category;
import com.rallezo.pocketplayer.stubserver.Catalogue.Channel;
import com.rallezo.pocketplayer.stubserver.Catalogue.PartnerApp;
import com.rallezo.pocketplayer.stubserver.Catalogue.ParserServer;
import com.rallezo.pocketplayer.stubserver.Catalogue.Topic;
import com.rallezo.pocketplayer.stubserver.Catalogue.Video;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StubServer {

	private interface Handler {
		JSONObject answer(Req r);
	}

	private record Route(String key, Handler handler) {}

	/** One call: the device uuid and client version from request-head, the parser host it came to, its params. */
	private record Req(String uuid, int version, String parser, JSONObject p) {
		String need(String k) {
			String v = p.getString(k);
			if (v == null || v.isEmpty()) {
				throw new Fail("PARAM_MISSING", "缺少参数: " + k);
			}
			return v;
		}

		int num(String k, int def) {
			String v = p.getString(k);
			if (v == null || v.isEmpty()) {
				return def;
			}
			try {
				return Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				throw new Fail("PARAM_ERROR", "参数不是数字: " + k);
			}
		}

		long id(String k) {
			try {
				return Long.parseLong(need(k).trim());
			} catch (NumberFormatException e) {
				throw new Fail("PARAM_ERROR", "参数不是数字: " + k);
			}
		}
	}

	private static final class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private static final class Device {
		final Set<Long> channels = new LinkedHashSet<>();
		final Set<String> tags = new LinkedHashSet<>();
		final Set<String> likes = new LinkedHashSet<>();
		final Set<String> discards = new LinkedHashSet<>();
		final Set<String> seen = new LinkedHashSet<>();
		final Set<String> read = new LinkedHashSet<>();
	}

	private record Danmaku(String uuid, int startTime, String color, String direct, String fontSize, String text, long time) {}

	private record FeedItem(Video video, String feedType) {}

	private final Catalogue cat;
	private final HttpServer http;
	private final ExecutorService pool;
	private final byte[] png, videoBytes;
	private final Map<String, Route> routes = new HashMap<>();

	private final Map<String, Device> devices = new HashMap<>();
	private final Map<String, JSONObject> usersBySina = new HashMap<>();
	private final Map<String, String> sinaOfDevice = new HashMap<>();
	private final Map<String, List<JSONObject>> comments = new HashMap<>();
	private final Map<String, List<Danmaku>> danmaku = new HashMap<>();
	private final Map<String, Integer> plays = new HashMap<>();
	private final List<JSONObject> logs = new ArrayList<>();
	private final List<JSONObject> playReports = new ArrayList<>();
	private final List<String> calls = new ArrayList<>();
	private final List<String> videoUrlRequests = new ArrayList<>();
	private final List<String> apkDownloads = new ArrayList<>();

	private StubServer(Catalogue cat) throws IOException {
		this.cat = cat;
		png = Files.readAllBytes(cat.dir.resolve("placeholder.png"));
		videoBytes = Files.readAllBytes(cat.dir.resolve("video.bin"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		routes();
	}

	public static StubServer start() {
		try {
			StubServer s = new StubServer(Catalogue.load());
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("stub server could not start", e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Points the app's hosts at this server. */
	public void pointApp() {
		ServerAddressUtil.API_DOMAIN = url();
		ServerAddressUtil.VIDEO_DOMAIN = url();
		ServerAddressUtil.IMAGE_DOMAIN_URL_PREFIX = url() + "/image/";
		ServerAddressUtil.SEARCH_SUGGEST_URL = url() + "/suggest";
	}

	// ---- read-only views for tests ----

	public Catalogue catalogue() {
		return cat;
	}

	public synchronized Set<String> devices() {
		return Set.copyOf(devices.keySet());
	}

	public synchronized Set<Long> subscribedChannels(String uuid) {
		return Set.copyOf(known(uuid).channels);
	}

	public synchronized Set<String> subscribedTags(String uuid) {
		return Set.copyOf(known(uuid).tags);
	}

	public synchronized Set<String> likedResources(String uuid) {
		return Set.copyOf(known(uuid).likes);
	}

	public synchronized Set<String> discardedResources(String uuid) {
		return Set.copyOf(known(uuid).discards);
	}

	/** Sina uid the device logged in with, or null. */
	public synchronized String sinaIdOf(String uuid) {
		return sinaOfDevice.get(uuid);
	}

	/** Comment texts on a video, newest first. */
	public synchronized List<String> comments(String videoId, String videoType) {
		return comments.getOrDefault(videoType + "/" + videoId, List.of()).stream()
				.map(c -> c.getString("content")).collect(Collectors.toList());
	}

	/** Danmaku texts on a resource, in posting order. */
	public synchronized List<String> danmaku(String resourceId) {
		return danmaku.getOrDefault(resourceId, List.of()).stream().map(Danmaku::text).collect(Collectors.toList());
	}

	public synchronized int uploadedLogCount() {
		return logs.size();
	}

	public synchronized int playReportCount() {
		return playReports.size();
	}

	/** Copies of the uploaded log entries, in arrival order. */
	public synchronized List<JSONObject> uploadedLogs() {
		return logs.stream().map(JSONObject::clone).collect(Collectors.toList());
	}

	/** Copies of the play/view reports (uuid, playNum, viewNum, playlist, viewlist), in arrival order. */
	public synchronized List<JSONObject> playReports() {
		return playReports.stream().map(JSONObject::clone).collect(Collectors.toList());
	}

	/** Method names of every API call received, in order. */
	public synchronized List<String> calls() {
		return List.copyOf(calls);
	}

	/** "parserKey videoType/videoId" per getVideoUrl call; the key is "" when it came to VIDEO_DOMAIN or API_DOMAIN. */
	public synchronized List<String> videoUrlRequests() {
		return List.copyOf(videoUrlRequests);
	}

	/** Ids of APKs fetched: partner-app ids and "upgrade-<versionName>". */
	public synchronized List<String> apkDownloads() {
		return List.copyOf(apkDownloads);
	}

	// ---- the API ----

	private void on(String module, String method, Handler h) {
		on(module, method, method, h);
	}

	private void on(String module, String method, String key, Handler h) {
		routes.put(module + "#" + method, new Route(key, h));
	}

	private void routes() {
		String category = "v1_8/category/category.do", channel18 = "v1_8/channel/channel.do", channel = "channel/channel.do";
		String res21 = "v2_1/resource/resource.do", res19 = "v1_9/resource/resource.do", res18 = "v1_8/resource/resource.do";

		on(category, "getAllCateogries", r -> data(cat.categories.stream()
				.map(c -> category(c, r.uuid, r.num("channelSize", 0))).collect(Collectors.toList())));
		on(category, "getFirstCategories", r -> data(cat.categories.stream()
				.map(c -> category(c, r.uuid, 0)).collect(Collectors.toList())));
		on(category, "getFirstTags", r -> {
			String gender = r.need("gender");
			if (!cat.minTags.containsKey(gender)) {
				throw new Fail("PARAM_ERROR", "未知性别: " + gender);
			}
			JSONArray data = new JSONArray();
			cat.tagCategories.stream().filter(t -> t.genders().contains(gender)).forEach(t -> data.add(obj(
					"name", t.name(), "color", t.color(), "bgColor", t.bgColor(), "tags", t.tags())));
			return obj("data", data, "min", cat.minTags.get(gender));
		});

		on("user/user.do", "subscribeChannelByTag", r -> {
			List<String> tags = JSON.parseArray(r.need("tagList"), String.class);
			Device d = device(r.uuid);
			d.tags.addAll(tags);
			cat.channels.stream().filter(c -> !Collections.disjoint(c.tags(), tags)).forEach(c -> d.channels.add(c.id()));
			return obj("channelCount", d.channels.size());
		});
		on("user/user.do", "sinaLogin", r -> {
			String sinaId = r.need("sinaId");
			JSONObject user = usersBySina.computeIfAbsent(sinaId, k -> obj("id", String.valueOf(usersBySina.size() + 1),
					"uuid", "user" + (usersBySina.size() + 1), "name", "微博用户" + k, "avatar", "avatar-" + k));
			String image = r.p.getString("sinaProfile_image_url");
			if (image != null && !image.isEmpty()) {
				user.put("avatar", image);
			}
			sinaOfDevice.put(r.uuid, sinaId);
			device(r.uuid);
			return obj("user", user);
		});

		on(channel18, "getSquareCategoryChannels", r -> obj("categories", cat.categories.stream().filter(Category::square)
				.map(c -> category(c, r.uuid, Integer.MAX_VALUE)).collect(Collectors.toList())));
		on(channel18, "getPremiereChannels", r -> obj("channels", channels(cat.channels.stream().filter(Channel::premiere), r.uuid)));
		on(channel18, "getMyChannels", r -> {
			// unreadNum: the channel's videos the device has not opened the channel's detail over yet
			Device d = device(r.uuid);
			JSONArray list = new JSONArray();
			d.channels.stream().map(cat::channel).forEach(c -> {
				JSONObject j = channel(c, r.uuid, false);
				j.put("unreadNum", c.videos().stream().filter(v -> !d.read.contains(v.id())).count());
				list.add(j);
			});
			return obj("list", list);
		});
		on(channel18, "getChannelsByCategory", r -> {
			long id = r.id("categoryId");
			if (cat.category(id) == null) {
				throw new Fail("CATEGORY_NOT_FOUND", "分类不存在: " + id);
			}
			List<Channel> all = cat.channels.stream().filter(c -> c.categoryId() == id).collect(Collectors.toList());
			return obj("channels", channels(page(all, r.num("start", 0), r.num("limit", 18)).stream(), r.uuid));
		});
		on(channel18, "getChannelDetail", r -> {
			Channel c = channelOf(r);
			c.videos().forEach(v -> device(r.uuid).read.add(v.id()));
			return channel(c, r.uuid, true);
		});
		on(channel18, "getRecommendedChannels", r -> obj("list", channels(cat.channels.stream().filter(Channel::recommend), r.uuid)));
		on(channel18, "getChannelRelated", r -> {
			Channel ch = channelOf(r);
			List<Channel> related = cat.channels.stream().filter(c -> c != ch && relation(ch, c) > 0)
					.sorted(Comparator.comparingInt((Channel c) -> -relation(ch, c))).collect(Collectors.toList());
			return obj("list", channels(related.stream(), r.uuid));
		});
		on(channel18, "getChannelUpdateNumber", r -> obj("number", unseen(r.uuid)));

		on(channel, "subscribeChannel", r -> subscribe(r, true));
		on(channel, "cancelChannel", r -> subscribe(r, false));
		on(channel, "subscribeChannelList", r -> {
			Device d = device(r.uuid);
			for (Object id : JSON.parseArray(r.need("channelIdList"))) {
				Channel c = cat.channel(Long.parseLong(id.toString()));
				if (c != null) {
					d.channels.add(c.id());
				}
			}
			return obj("channelCount", d.channels.size());
		});
		on("resource/resource.do", "getNewResourceCount", r -> obj("count", unseen(r.uuid)));

		on(res21, "getResource", r -> {
			Device d = device(r.uuid);
			List<FeedItem> feed = feed(r.uuid);
			int start = r.num("start", 0), updateCount = 0;
			if (start == 0) {
				updateCount = (int) feed.stream().filter(f -> !f.feedType().equals("recommended_system")
						&& !d.seen.contains(f.video().id())).count();
				feed.forEach(f -> d.seen.add(f.video().id()));
			}
			JSONArray list = new JSONArray();
			page(feed, start, r.num("limit", 20)).forEach(f -> list.add(video(f.video(), r.uuid, f.feedType(), true)));
			return obj("list", list, "user", obj("tagList", new ArrayList<>(d.tags)), "updateCount", updateCount);
		});
		on(res21, "getResourceDetail", r -> {
			Video v = videoOf(r);
			return obj("channel", channel(cat.channel(v.channelId()), r.uuid, false), "resource", video(v, r.uuid, null, false));
		});
		on(res21, "getDanmu", "getResourceDetail", r -> {
			JSONArray list = danmakuList(videoOf(r).id(), null);
			return obj("danmu", list.getJSONArray(0).isEmpty() ? "" : list.toJSONString());
		});
		on(res21, "getDanmu2", r -> obj("list", danmakuList(videoOf(r).id(), "1".equals(r.p.getString("isUser")) ? r.uuid : null)));
		on(res21, "setDanmu2", r -> {
			Video v = videoOf(r);
			danmaku.computeIfAbsent(v.id(), k -> new ArrayList<>()).add(new Danmaku(r.uuid, r.num("startTime", 0),
					r.p.getString("color") == null ? "16777215" : r.p.getString("color"),
					r.p.getString("direct") == null ? "1" : r.p.getString("direct"),
					r.p.getString("fontSize") == null ? "25" : r.p.getString("fontSize"),
					r.need("text"), System.currentTimeMillis() / 1000));
			return obj("count", danmaku.get(v.id()).size());
		});
		on(res21, "sendComment", r -> {
			String content = r.need("content").trim();
			if (content.isEmpty()) {
				throw new Fail("PARAM_MISSING", "评论内容不能为空");
			}
			Video v = videoBySource(r);
			JSONObject user = user(r.uuid);
			commentsOf(v.videoId(), v.videoType()).add(0, obj("content", content, "userName", user.getString("name"),
					"userImg", user.getString("avatar"), "publishedTime", LocalDateTime.now().format(Catalogue.TIME),
					"videoId", v.videoId(), "videoType", v.videoType()));
			return obj("count", commentsOf(v.videoId(), v.videoType()).size());
		});
		on(res21, "getComments", r -> {
			Video v = videoBySource(r);
			return obj("list", page(commentsOf(v.videoId(), v.videoType()), r.num("start", 0), r.num("limit", 10)));
		});
		on(res21, "subscribeTag", r -> {
			device(r.uuid).tags.add(r.need("tagName"));
			return obj("tagList", new ArrayList<>(device(r.uuid).tags));
		});
		on(res21, "unSubscribeTag", r -> {
			device(r.uuid).tags.remove(r.need("tagName"));
			return obj("tagList", new ArrayList<>(device(r.uuid).tags));
		});

		on(res18, "getChannelResource", r -> {
			Channel ch = channelOf(r);
			JSONArray list = new JSONArray();
			page(ch.videos(), r.num("start", 0), r.num("limit", 20)).forEach(v -> list.add(video(v, r.uuid, null, false)));
			return obj("list", list);
		});
		on(res18, "getTagListRandom", r -> {
			List<String> tags = cat.tags();
			Collections.shuffle(tags);
			return obj("list", tags.stream().limit(r.num("size", 10)).map(this::tag).collect(Collectors.toList()));
		});

		on(res19, "getAutoResource", r -> {
			Device d = device(r.uuid);
			int disk = r.num("diskCapacity", -1), max = cat.autoDownload.getIntValue("max");
			int count = disk < 0 ? max : Math.min(max, disk / cat.autoDownload.getIntValue("videoMB"));
			JSONArray list = new JSONArray();
			feed(r.uuid).stream().filter(f -> !d.seen.contains(f.video().id())).limit(count).forEach(f -> {
				JSONObject v = video(f.video(), r.uuid, f.feedType(), true);
				v.put("auto", true);
				list.add(v);
			});
			return obj("list", list);
		});
		on(res19, "likeResource", r -> {
			device(r.uuid).likes.add(videoOf(r).id());
			return obj("likeNum", likes(videoOf(r).id()));
		});
		on(res19, "dislikeResource", r -> {
			device(r.uuid).likes.remove(videoOf(r).id());
			return obj("likeNum", likes(videoOf(r).id()));
		});
		on(res19, "discardResource", r -> {
			device(r.uuid).discards.add(videoOf(r).id());
			return obj("resourceId", videoOf(r).id());
		});
		on(res19, "updateFeedPlayRation", r -> {
			playReports.add(obj("uuid", r.uuid, "playNum", r.num("playNum", 0), "viewNum", r.num("viewNum", 0),
					"playlist", r.p.getString("playlist"), "viewlist", r.p.getString("viewlist")));
			return obj("count", playReports.size());
		});

		on("v1_9/topic/topic.do", "getTopics", r -> obj("list", page(cat.topics, r.num("skip", 0), r.num("limit", 10)).stream()
				.map(t -> obj("id", t.id(), "title", t.title(), "description", t.description(), "picture", "topic-" + t.id()))
				.collect(Collectors.toList())));
		on("v1_9/topic/topic.do", "getTopicDetail", "getTopics", r -> {
			String id = r.need("topicId");
			Topic topic = cat.topics.stream().filter(t -> t.id().equals(id)).findFirst()
					.orElseThrow(() -> new Fail("TOPIC_NOT_FOUND", "专题不存在: " + id));
			JSONArray content = new JSONArray();
			for (String item : topic.items()) {
				String[] kv = item.split(":", 2);
				content.add("channel".equals(kv[0])
						? obj("type", "channel", "channel", channel(cat.channel(Long.parseLong(kv[1])), r.uuid, false))
						: obj("type", "resource", "resource", video(cat.video(kv[1]), r.uuid, null, true)));
			}
			return obj("content", content);
		});

		on("v1_8/search/search.do", "hotSearch", r -> obj("list", cat.hotSearch.stream().map(this::tag).collect(Collectors.toList())));
		on("v1_6/search/search.do", "searchAll", r -> {
			String q = r.need("query").trim().toLowerCase();
			List<JSONObject> found = new ArrayList<>();
			Set<String> cloud = new LinkedHashSet<>();
			cat.channels.stream().filter(c -> matches(q, c.name(), c.subtitle(), c.tags())).forEach(c -> {
				JSONObject j = channel(c, r.uuid, false);
				j.put("searchItemType", "channel");
				found.add(j);
				cloud.addAll(c.tags());
			});
			cat.videos().stream().filter(v -> matches(q, v.name(), null, v.tags())).forEach(v -> {
				JSONObject j = video(v, r.uuid, null, true);
				j.put("searchItemType", "resource");
				found.add(j);
				cloud.addAll(v.tags());
			});
			return obj("list", page(found, r.num("start", 0), r.num("limit", 20)), "numFound", found.size(),
					"tagCloud", new ArrayList<>(cloud));
		});
		on("tag/tag.do", "getInterest", r -> {
			Device d = device(r.uuid);
			List<String> tags = cat.tags().stream().filter(t -> !d.tags.contains(t))
					.sorted(Comparator.comparingInt((String t) -> -cat.tagFollowers.getOrDefault(t, 0))).collect(Collectors.toList());
			return obj("tags", tags.stream().map(this::tag).collect(Collectors.toList()), "channels",
					channels(cat.channels.stream().filter(c -> c.recommend() && !d.channels.contains(c.id())), r.uuid));
		});

		on("system/system.do", "checkVersion", r -> {
			JSONObject v = cat.version;
			if (v.getIntValue("version") <= r.version) {
				return obj("version", r.version, "update", false);
			}
			JSONObject answer = v.clone();
			answer.put("url", url() + "/apk/upgrade-" + v.getString("versionName") + ".apk");
			return answer;
		});
		on("system/system.do", "getTimerConfig", r -> obj("list", cat.timerConfig));
		on("system/system.do", "uploadLog", r -> {
			JSONArray datas = JSON.parseArray(r.need("datas"));
			for (int i = 0; i < datas.size(); i++) {
				logs.add(datas.getJSONObject(i));
			}
			return obj("count", datas.size());
		});

		on("payment/payment.do", "getAppPackage", r -> {
			String ids = r.p.getString("apkIds");
			List<String> had = ids == null || !ids.trim().startsWith("[") ? List.of() : JSON.parseArray(ids, String.class);
			PartnerApp app = cat.partnerApps.stream().filter(a -> !had.contains(a.id())).findFirst()
					.orElseThrow(() -> new Fail("NO_APP", "没有可推荐的应用"));
			return obj("data", obj("id", app.id(), "name", app.name(), "url", url() + "/payment/download.do?id=" + app.id(),
					"imageUrl", "app-" + app.id(), "downNum", app.downNum() + Collections.frequency(apkDownloads, app.id())));
		});

		on("api/huohuaId2Url", "getVideoUrl", r -> {
			Video v = videoBySource(r);
			videoUrlRequests.add(r.parser + " " + v.videoType() + "/" + v.videoId());
			plays.merge(v.id(), 1, Integer::sum);
			JSONObject pb = cat.playback;
			List<String> urls = new ArrayList<>();
			for (int i = 0; i < cat.segments(v); i++) {
				urls.add(url() + "/video/" + v.videoType() + "/" + v.videoId() + "/" + i + ".mp4");
			}
			return obj("list", urls, "ttl", pb.getIntValue("ttl"), "headers", obj("User-Agent", pb.getString("userAgent")),
					"ua", "User-Agent:" + pb.getString("userAgent"), "size", (long) urls.size() * videoBytes.length);
		});
		on("api/getServer", "getServer", r -> {
			JSONObject data = new JSONObject(true);
			cat.parserServers.forEach(s -> data.put(s.key(), obj("host", "127.0.0.1:" + port() + s.path(), "name", s.name())));
			return obj("default", cat.defaultParser, "data", data);
		});
	}

	private byte[] api(String module, String parser, byte[] body) {
		JSONObject head = new JSONObject(), answer;
		try {
			JSONObject req = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
			JSONObject requestBody = req == null ? null : req.getJSONObject("request-body");
			if (requestBody == null || requestBody.size() != 1) {
				throw new Fail("BAD_REQUEST", "request-body must hold exactly one method");
			}
			String method = requestBody.keySet().iterator().next();
			Route route = routes.get(module + "#" + method);
			if (route == null) {
				throw new Fail("UNKNOWN_METHOD", "no method " + method + " at " + module);
			}
			JSONObject reqHead = req.getJSONObject("request-head") == null ? new JSONObject() : req.getJSONObject("request-head");
			JSONObject params = requestBody.getJSONObject(method) == null ? new JSONObject() : requestBody.getJSONObject(method);
			String uuid = reqHead.getString("uuid") != null ? reqHead.getString("uuid") : params.getString("uuid");
			int version;
			try {
				version = Integer.parseInt(reqHead.getString("version"));
			} catch (NumberFormatException e) {
				version = 0;
			}
			synchronized (this) {
				calls.add(method);
				answer = obj(route.key(), route.handler().answer(new Req(uuid == null ? "" : uuid, version, parser, params)));
			}
			head.put("result", "success");
			head.put("msg", "");
		} catch (Fail f) {
			head.put("result", f.code);
			head.put("msg", f.getMessage());
			answer = new JSONObject();
		} catch (RuntimeException e) {
			head.put("result", "BAD_REQUEST");
			head.put("msg", String.valueOf(e.getMessage()));
			answer = new JSONObject();
		}
		return JSON.toJSONString(obj("response-head", head, "response-body", answer),
				SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
	}

	// ---- answers built from the catalogue and the device's state ----

	private JSONObject category(Category c, String uuid, int channelCount) {
		return obj("categoryId", c.id(), "categoryName", c.name(), "subtitle", c.subtitle(), "imageUrl", "category-" + c.id(),
				"logoUrl", "category-logo-" + c.id(), "videoClass", c.videoClass(), "channels",
				channels(cat.channels.stream().filter(ch -> ch.categoryId() == c.id()).limit(channelCount), uuid));
	}

	private JSONArray channels(Stream<Channel> channels, String uuid) {
		JSONArray list = new JSONArray();
		channels.forEach(c -> list.add(channel(c, uuid, false)));
		return list;
	}

	/** A FeedChannel; its resourceList holds every video for the detail, else the current (first) one. */
	private JSONObject channel(Channel c, String uuid, boolean allVideos) {
		JSONObject j = new JSONObject();
		j.put("detaildoubanScore", "-1");
		j.putAll(c.detail());
		Video first = c.videos().isEmpty() ? null : c.videos().get(0);
		long subscribers = devices.values().stream().filter(d -> d.channels.contains(c.id())).count();
		j.putAll(obj("id", String.valueOf(c.id()), "channelId", c.id(), "channelName", c.name(),
				"channelDescription", c.subtitle(), "sourceWebsite", c.source(), "subtitle", c.subtitle(),
				"poster", "poster-" + c.id(), "channelImageUrl", "channel-" + c.id(),
				"resourceImageUrl", first == null ? "channel-" + c.id() : "video-" + first.id(),
				"videoClass", cat.category(c.categoryId()).videoClass(), "onSquare", cat.category(c.categoryId()).square(),
				"recommend", c.recommend(), "subscribeNum", c.subscribers() + subscribers, "limit", c.limit(),
				"subcribedStatus", known(uuid).channels.contains(c.id()) ? 1 : 0,
				"tagList", c.tags(), "tvNumber", String.valueOf(c.videos().size()), "detailTotalTvNumber", c.totalEpisodes(),
				"updateTime", c.videos().stream().map(Video::updateTime).max(String::compareTo).orElse("")));
		if (c.recReason() != null) {
			j.put("recReason", c.recReason());
		}
		JSONArray videos = new JSONArray();
		c.videos().stream().limit(allVideos ? Long.MAX_VALUE : 1).forEach(v -> videos.add(video(v, uuid, null, false)));
		j.put("resourceList", videos);
		return j;
	}

	/** A FeedVideo, with the device's like state, its newest comment and up to six likers. */
	private JSONObject video(Video v, String uuid, String feedType, boolean withChannel) {
		Channel c = cat.channel(v.channelId());
		List<String> likers = devices.entrySet().stream().filter(e -> e.getValue().likes.contains(v.id()))
				.map(Map.Entry::getKey).collect(Collectors.toList());
		List<JSONObject> said = comments.getOrDefault(v.videoType() + "/" + v.videoId(), List.of());
		JSONObject j = obj("id", v.id(), "channelId", c.id(), "channelName", c.name(), "channelImageUrl", "channel-" + c.id(),
				"videoClass", cat.category(c.categoryId()).videoClass(), "resourceName", v.name(), "duration", v.duration(),
				"createTime", v.updateTime(), "updateTime", v.updateTime(), "resourceImageUrl", "video-" + v.id(),
				"resourceImageUrl2", "video2-" + v.id(), "videoId", v.videoId(), "videoType", v.videoType(),
				"tagList", v.tags(), "source", c.source(), "resourceUrl", url() + "/page/" + v.videoType() + "/" + v.videoId(),
				"type", "video", "online", true,
				"playNumber", plays.getOrDefault(v.id(), 0), "likeNum", String.valueOf(likers.size()), "dislikeNum", "0",
				"shareNum", "0", "liked", likers.contains(uuid), "hasDanmu", danmaku.containsKey(v.id()),
				"comments", said.subList(0, Math.min(1, said.size())),
				"likeList", likers.stream().limit(6).map(this::user).collect(Collectors.toList()),
				"detaildoubanScore", c.detail().getOrDefault("detaildoubanScore", "-1"));
		if (v.number() != null) {
			j.put("number", v.number());
		}
		if (c.recReason() != null) {
			j.put("recReason", c.recReason());
		}
		if (feedType != null) {
			j.put("feedType", feedType);
		}
		if (withChannel) {
			j.put("channel", channel(c, uuid, false));
		}
		return j;
	}

	private JSONObject tag(String name) {
		long followers = devices.values().stream().filter(d -> d.tags.contains(name)).count();
		return obj("name", name, "subscribedNum", String.valueOf(cat.tagFollowers.getOrDefault(name, 0) + followers),
				"tagImg", "tag-" + Integer.toHexString(name.hashCode()));
	}

	/** The Sina user the device logged in as, else a guest named after the device. */
	private JSONObject user(String uuid) {
		String sina = sinaOfDevice.get(uuid);
		if (sina != null) {
			return usersBySina.get(sina);
		}
		String tail = uuid.length() > 4 ? uuid.substring(uuid.length() - 4) : uuid;
		return obj("id", "", "uuid", uuid, "name", "游客" + tail, "avatar", "avatar-guest");
	}

	/**
	 * The device's feed, newest first: its channels' videos, then videos carrying its tags; with
	 * neither, the recommended channels' videos. Discarded videos never come back.
	 */
	private List<FeedItem> feed(String uuid) {
		Device d = device(uuid);
		Comparator<FeedItem> newest = Comparator.comparing((FeedItem f) -> f.video().updateTime()).reversed()
				.thenComparing(f -> f.video().id());
		List<FeedItem> items = new ArrayList<>();
		for (Video v : cat.videos()) {
			if (d.discards.contains(v.id())) {
				continue;
			}
			if (d.channels.contains(v.channelId())) {
				items.add(new FeedItem(v, "subcribed_channel"));
			} else if (!Collections.disjoint(v.tags(), d.tags)) {
				items.add(new FeedItem(v, "tag_resource"));
			}
		}
		if (d.channels.isEmpty() && d.tags.isEmpty()) {
			cat.videos().stream().filter(v -> cat.channel(v.channelId()).recommend() && !d.discards.contains(v.id()))
					.forEach(v -> items.add(new FeedItem(v, "recommended_system")));
		}
		items.sort(newest);
		return items;
	}

	/** Videos in the device's channels it has not yet been shown in its feed. */
	private int unseen(String uuid) {
		Device d = device(uuid);
		return (int) cat.videos().stream().filter(v -> d.channels.contains(v.channelId()) && !d.seen.contains(v.id())
				&& !d.discards.contains(v.id())).count();
	}

	private JSONObject subscribe(Req r, boolean on) {
		Channel c = channelOf(r);
		if (on) {
			device(r.uuid).channels.add(c.id());
		} else {
			device(r.uuid).channels.remove(c.id());
		}
		return obj("channelId", c.id(), "subcribedStatus", on ? 1 : 0);
	}

	/** Channels sharing tags count twice as much as sharing the category. */
	private static int relation(Channel a, Channel b) {
		int shared = (int) a.tags().stream().filter(b.tags()::contains).count();
		return shared * 2 + (a.categoryId() == b.categoryId() ? 1 : 0);
	}

	private static boolean matches(String q, String name, String subtitle, List<String> tags) {
		return name.toLowerCase().contains(q) || (subtitle != null && subtitle.toLowerCase().contains(q))
				|| tags.stream().anyMatch(t -> t.toLowerCase().contains(q));
	}

	/** getDanmu2's list: one array of {"c":"time,colour,mode,size,uuid,stamp","m":text} items, as the AcFun parser reads. */
	private JSONArray danmakuList(String resourceId, String onlyUuid) {
		JSONArray items = new JSONArray();
		danmaku.getOrDefault(resourceId, List.of()).stream().filter(d -> onlyUuid == null || onlyUuid.equals(d.uuid()))
				.sorted(Comparator.comparingInt(Danmaku::startTime))
				.forEach(d -> items.add(obj("c", d.startTime() + "," + d.color() + "," + d.direct() + "," + d.fontSize()
						+ "," + d.uuid() + "," + d.time(), "m", d.text())));
		JSONArray list = new JSONArray();
		list.add(items);
		return list;
	}

	private int likes(String resourceId) {
		return (int) devices.values().stream().filter(d -> d.likes.contains(resourceId)).count();
	}

	private Device device(String uuid) {
		return devices.computeIfAbsent(uuid, k -> new Device());
	}

	private Device known(String uuid) {
		return devices.getOrDefault(uuid, new Device());
	}

	private List<JSONObject> commentsOf(String videoId, String videoType) {
		return comments.computeIfAbsent(videoType + "/" + videoId, k -> new ArrayList<>());
	}

	private Channel channelOf(Req r) {
		long id = r.id("channelId");
		Channel c = cat.channel(id);
		if (c == null) {
			throw new Fail("CHANNEL_NOT_FOUND", "频道不存在: " + id);
		}
		return c;
	}

	private Video videoOf(Req r) {
		String id = r.need("resourceId");
		Video v = cat.video(id);
		if (v == null) {
			throw new Fail("RESOURCE_NOT_FOUND", "视频不存在: " + id);
		}
		return v;
	}

	private Video videoBySource(Req r) {
		Video v = cat.videoBySource(r.need("videoType"), r.need("videoId"));
		if (v == null) {
			throw new Fail("RESOURCE_NOT_FOUND", "视频不存在: " + r.need("videoType") + "/" + r.need("videoId"));
		}
		return v;
	}

	private static <T> List<T> page(List<T> all, int start, int limit) {
		int from = Math.max(0, Math.min(start, all.size()));
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(0, limit))));
	}

	private static JSONObject data(List<JSONObject> list) {
		return obj("data", list);
	}

	/** An ordered JSON object from key, value pairs; null values are left out. */
	private static JSONObject obj(Object... kv) {
		JSONObject j = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				j.put((String) kv[i], kv[i + 1]);
			}
		}
		return j;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			// The app's modules often start with "/", so paths arrive as "//v1_8/...": taken raw, since
			// URI parsing would read "v1_8" as a host.
			String raw = ex.getRequestURI().toString(), rawQuery = raw.contains("?") ? raw.substring(raw.indexOf('?') + 1) : null;
			String path = (rawQuery == null ? raw : raw.substring(0, raw.indexOf('?'))).replaceAll("/{2,}", "/");
			String parser = "";
			for (ParserServer s : cat.parserServers) {
				if (path.startsWith(s.path() + "/")) {
					parser = s.key();
					path = path.substring(s.path().length());
					break;
				}
			}
			if ("POST".equals(ex.getRequestMethod())) {
				send(ex, 200, "application/json; charset=utf-8", api(path.substring(1), parser, ex.getRequestBody().readAllBytes()));
			} else {
				get(ex, path, query(rawQuery));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void get(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		if (path.startsWith("/image/")) {
			send(ex, 200, "image/png", png);
		} else if (path.startsWith("/video/")) {
			String[] part = path.split("/");
			Video v = part.length == 5 ? cat.videoBySource(part[2], part[3]) : null;
			String seg = part.length == 5 ? part[4].replace(".mp4", "") : "";
			if (v == null || !seg.matches("\\d+") || Integer.parseInt(seg) >= cat.segments(v)) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				sendRange(ex, "video/mp4", videoBytes);
			}
		} else if (path.equals("/payment/download.do")) {
			PartnerApp app = cat.partnerApps.stream().filter(a -> a.id().equals(q.get("id"))).findFirst().orElse(null);
			if (app == null) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			synchronized (this) {
				apkDownloads.add(app.id());
			}
			sendRange(ex, "application/vnd.android.package-archive", apk(app.id(), app.name()));
		} else if (path.equals("/apk/upgrade-" + cat.version.getString("versionName") + ".apk")) {
			synchronized (this) {
				apkDownloads.add("upgrade-" + cat.version.getString("versionName"));
			}
			sendRange(ex, "application/vnd.android.package-archive", apk("upgrade", cat.version.getString("versionName")));
		} else if (path.equals("/suggest")) {
			String k = q.getOrDefault("keyword", "").trim().toLowerCase();
			Set<String> names = new LinkedHashSet<>();
			cat.channels.forEach(c -> names.add(c.name()));
			cat.videos().forEach(v -> names.add(v.name()));
			List<JSONObject> results = names.stream().filter(n -> !k.isEmpty() && n.toLowerCase().contains(k)).limit(10)
					.map(n -> obj("name", n)).collect(Collectors.toList());
			send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(obj("results", results)).getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	/** A small zip standing for an APK, naming what it is. */
	private static byte[] apk(String id, String name) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("stub.txt"));
			zip.write((id + " " + name + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	/** Sends the bytes, or the part a "Range: bytes=a-b" header asks for with 206. */
	private static void sendRange(HttpExchange ex, String type, byte[] all) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, type, all);
			return;
		}
		// In this stub only the first range of a comma-separated list is served, as a single 206
		// part. An HTTP server that honours several ranges instead answers with one
		// multipart/byteranges body, unless the ranges merge into one.
		String[] ab = range.substring(6).split(",")[0].trim().split("-", 2);
		int len = all.length, from, to;
		try {
			if (ab[0].isEmpty()) {
				from = Math.max(0, len - Integer.parseInt(ab[1]));
				to = len - 1;
			} else {
				from = Integer.parseInt(ab[0]);
				to = ab.length < 2 || ab[1].isEmpty() ? len - 1 : Math.min(len - 1, Integer.parseInt(ab[1]));
			}
		} catch (NumberFormatException e) {
			from = len;
			to = -1;
		}
		if (from >= len || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
			send(ex, 416, type, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		byte[] part = new byte[to - from + 1];
		System.arraycopy(all, from, part, 0, part.length);
		send(ex, 206, type, part);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return q;
	}
}
