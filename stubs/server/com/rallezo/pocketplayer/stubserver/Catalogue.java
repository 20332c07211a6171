/*
 * Stands in for the app's backend data: the catalogue StubServer answers from (categories,
 * channels with their videos, tags, topics, parser servers, version and partner-app info),
 * read from catalogue.json beside this file.
 */
package com.rallezo.pocketplayer.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Catalogue {

	/** Where the data lives when no system property names it (Surefire runs in the module folder). */
	static final String DEFAULT_FILE = "stubs/server/com/rallezo/pocketplayer/stubserver/catalogue.json";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	public record Category(long id, String name, String subtitle, int videoClass, boolean square) {}

	public record Video(String id, long channelId, String name, String number, String duration,
			String updateTime, List<String> tags, String videoType, String videoId) {}

	public record Channel(long id, long categoryId, String name, String subtitle, String source,
			List<String> tags, boolean premiere, boolean recommend, int subscribers, int limit,
			String recReason, int totalEpisodes, JSONObject detail, List<Video> videos) {}

	public record TagCategory(String name, String color, String bgColor, List<String> genders, List<String> tags) {}

	public record Topic(String id, String title, String description, List<String> items) {}

	public record ParserServer(String key, String name, String path) {}

	public record PartnerApp(String id, String name, int downNum) {}

	public final Path dir;
	public final List<Category> categories = new ArrayList<>();
	public final List<Channel> channels = new ArrayList<>();
	public final List<TagCategory> tagCategories = new ArrayList<>();
	public final List<Topic> topics = new ArrayList<>();
	public final List<ParserServer> parserServers = new ArrayList<>();
	public final List<PartnerApp> partnerApps = new ArrayList<>();
	public final Map<String, Integer> minTags, tagFollowers;
	public final List<String> hotSearch;
	public final String defaultParser;
	public final JSONObject playback, autoDownload, version;
	public final JSONArray timerConfig;
	private final Map<Long, Channel> channelById = new LinkedHashMap<>();
	private final Map<String, Video> videoById = new LinkedHashMap<>();
	/** A channel's "segments": how many parts each of its videos is served in, where not playback.segments. */
	private final Map<Long, Integer> segmentsByChannel = new LinkedHashMap<>();

	/** Loads the file named by -Dstubserver.catalogue, else the one beside this class. */
	public static Catalogue load() throws IOException {
		return new Catalogue(Path.of(System.getProperty("stubserver.catalogue", DEFAULT_FILE)).toAbsolutePath());
	}

	private Catalogue(Path file) throws IOException {
		dir = file.getParent();
		JSONObject root = JSON.parseObject(Files.readString(file, StandardCharsets.UTF_8));
		for (JSONObject c : objects(root, "categories")) {
			categories.add(new Category(c.getLongValue("id"), c.getString("name"), c.getString("subtitle"),
					c.getIntValue("videoClass"), c.getBooleanValue("square")));
		}
		for (JSONObject c : objects(root, "channels")) {
			long id = c.getLongValue("id");
			List<String> tags = strings(c, "tags");
			LocalDateTime updated = LocalDateTime.parse(c.getString("updated"), TIME);
			List<Video> videos = new ArrayList<>();
			for (JSONObject v : objects(c, "videos")) {
				String vid = v.getString("id");
				videos.add(new Video(vid, id, v.getString("name"), v.getString("number"), v.getString("duration"),
						v.containsKey("updateTime") ? v.getString("updateTime") : updated.format(TIME),
						v.containsKey("tags") ? strings(v, "tags") : tags, "demo", vid));
			}
			// A series is written as a count: episode k of n is dated (n - k) days before "updated".
			int episodes = c.getIntValue("episodes");
			String title = c.containsKey("episodeTitle") ? c.getString("episodeTitle") : "第%d集";
			for (int k = 1; k <= episodes; k++) {
				String vid = id + "-" + k;
				videos.add(new Video(vid, id, c.getString("name") + " " + String.format(title, k), String.valueOf(k),
						c.getString("episodeDuration"), updated.minusDays(episodes - k).format(TIME), tags, "demo", vid));
			}
			Channel ch = new Channel(id, c.getLongValue("category"), c.getString("name"), c.getString("subtitle"),
					c.getString("source"), tags, c.getBooleanValue("premiere"), c.getBooleanValue("recommend"),
					c.getIntValue("subscribers"), c.containsKey("limit") ? c.getIntValue("limit") : -1,
					c.getString("recReason"), c.containsKey("totalEpisodes") ? c.getIntValue("totalEpisodes") : videos.size(),
					c.containsKey("detail") ? c.getJSONObject("detail") : new JSONObject(), Collections.unmodifiableList(videos));
			if (c.containsKey("segments")) {
				segmentsByChannel.put(id, c.getIntValue("segments"));
			}
			channels.add(ch);
			channelById.put(id, ch);
			videos.forEach(v -> videoById.put(v.id(), v));
		}
		for (JSONObject t : objects(root, "tagCategories")) {
			tagCategories.add(new TagCategory(t.getString("name"), t.getString("color"), t.getString("bgColor"),
					strings(t, "genders"), strings(t, "tags")));
		}
		for (JSONObject t : objects(root, "topics")) {
			topics.add(new Topic(t.getString("id"), t.getString("title"), t.getString("description"), strings(t, "items")));
		}
		JSONObject parsers = root.getJSONObject("parserServers");
		defaultParser = parsers.getString("default");
		for (JSONObject p : objects(parsers, "list")) {
			parserServers.add(new ParserServer(p.getString("key"), p.getString("name"), p.getString("path")));
		}
		for (JSONObject a : objects(root, "partnerApps")) {
			partnerApps.add(new PartnerApp(a.getString("id"), a.getString("name"), a.getIntValue("downNum")));
		}
		minTags = ints(root.getJSONObject("minTags"));
		tagFollowers = ints(root.getJSONObject("tagFollowers"));
		hotSearch = strings(root, "hotSearch");
		playback = root.getJSONObject("playback");
		autoDownload = root.getJSONObject("autoDownload");
		version = root.getJSONObject("version");
		timerConfig = root.getJSONArray("timerConfig");
	}

	public Channel channel(long id) {
		return channelById.get(id);
	}

	public Video video(String id) {
		return videoById.get(id);
	}

	/** The number of segments the video is served in. */
	public int segments(Video v) {
		return segmentsByChannel.getOrDefault(v.channelId(), playback.getIntValue("segments"));
	}

	public Category category(long id) {
		return categories.stream().filter(c -> c.id() == id).findFirst().orElse(null);
	}

	public List<Video> videos() {
		return new ArrayList<>(videoById.values());
	}

	public Video videoBySource(String videoType, String videoId) {
		return videoById.values().stream()
				.filter(v -> v.videoType().equals(videoType) && v.videoId().equals(videoId)).findFirst().orElse(null);
	}

	/** Every tag named in the tag categories, in catalogue order. */
	public List<String> tags() {
		Set<String> all = new LinkedHashSet<>();
		tagCategories.forEach(t -> all.addAll(t.tags()));
		return new ArrayList<>(all);
	}

	private static List<JSONObject> objects(JSONObject o, String key) {
		JSONArray a = o.getJSONArray(key);
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; a != null && i < a.size(); i++) {
			list.add(a.getJSONObject(i));
		}
		return list;
	}

	private static List<String> strings(JSONObject o, String key) {
		JSONArray a = o.getJSONArray(key);
		return a == null ? List.of() : List.copyOf(a.toJavaList(String.class));
	}

	private static Map<String, Integer> ints(JSONObject o) {
		Map<String, Integer> map = new LinkedHashMap<>();
		o.forEach((k, v) -> map.put(k, ((Number) v).intValue()));
		return Collections.unmodifiableMap(map);
	}
}
