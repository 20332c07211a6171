/*
 * Holds one feed entry as fastjson parses it from JSON: nested channel, category and Weibo
 * objects, plus flat resource fields kept as the strings and numbers received. Three getters
 * convert the value instead of returning it as stored. getType and getVideoClassEmun parse it into
 * VideoType and VideoClass, and getDuration runs the raw duration through DateUtil.getTime.
 * toVideoResource builds a new download-side VideoResource from these getters, so it receives the
 * converted values, not the raw fields.
 */
package com.rallezo.pocketplayer.me.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.util.DateUtil;
import com.rallezo.pocketplayer.download.data.VideoResource;

public class FeedVideo extends BaseData {
	private static final long serialVersionUID = -1276266693485596490L;

	private String id;
	/**
	 * feed类型
	 */
	private String feedType;
	private FeedChannel channel;
	private FeedCatagory category;
	/**
	 * A FeedWeibo can hold a FeedVideo as its resource, so the two types nest inside each other.
	 */
	private FeedWeibo userWeibo;

	/**
	 * Kept apart from the channel object; toVideoResource reads only this numeric id.
	 */
	private long channelId;
	private String createTime;
	private String updateTime;
	private String resourceSize;
	/**
	 * fastjson fills this field from the JSON key resourceImageUrl, so a payload key named
	 * resourceImageId is not bound here.
	 */
	@JSONField(name = "resourceImageUrl")
	private String resourceImageId;
	private String duration;
	private String resourceUrl;// 视频的url
	private String number;
	private String gameName;
	private String gameUrl;
	private String gifUrl;
	private String source;
	/**
	 * 资源id
	 */
	private String videoId;
	private String ext;
	private String oldExt;
	private String resourceName;// 资源的名称

	/**
	 * The raw int defaults to 0 when it is absent. getVideoClassEmun maps -1 to 4 onto VideoClass
	 * constants and yields null for any other number.
	 */
	private int videoClass; // 影片类型；0代表电影，1代表电视剧，2代表短视频

	private String videoType;

	/**
	 * Kept as the raw string; getType exposes it only after parsing it into a VideoType.
	 */
	private String type; // 视频类型，分为video和gif

	private int playNumber; // 播放次数

	private boolean isOnline; // 是否是线上资源
	/**
	 * 下载量
	 */
	private int downloadNumber;

	public String getFeedType() {
		return feedType;
	}

	/**
	 * Parses the raw feedType string on every call; the result is not cached.
	 */
	public FeedType getFeedTypeEmun() {
		return FeedType.parseFeedType(feedType);
	}

	public void setFeedType(String feedType) {
		this.feedType = feedType;
	}

	public FeedChannel getChannel() {
		return channel;
	}

	public void setChannel(FeedChannel channel) {
		this.channel = channel;
	}

	public FeedCatagory getCategory() {
		return category;
	}

	public void setCategory(FeedCatagory category) {
		this.category = category;
	}

	public FeedWeibo getUserWeibo() {
		return userWeibo;
	}

	public void setUserWeibo(FeedWeibo userWeibo) {
		this.userWeibo = userWeibo;
	}

	public long getChannelId() {
		return channelId;
	}

	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getResourceSize() {
		return resourceSize;
	}

	public void setResourceSize(String resourceSize) {
		this.resourceSize = resourceSize;
	}

	public String getResourceImageId() {
		return resourceImageId;
	}

	public void setResourceImageId(String resourceImageId) {
		this.resourceImageId = resourceImageId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public String getGifUrl() {
		return gifUrl;
	}

	public void setGifUrl(String gifUrl) {
		this.gifUrl = gifUrl;
	}

	/**
	 * Returns VIDEO when type is null or empty, and GIF or VIDEO on an exact match. Any other text
	 * gives null, for example "Gif", because the match is case-sensitive.
	 */
	public VideoType getType() {
		return VideoType.parseVideoType(type);
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getPlayNumber() {
		return playNumber;
	}

	public void setPlayNumber(int playNumber) {
		this.playNumber = playNumber;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public int getDownloadNumber() {
		return downloadNumber;
	}

	public void setDownloadNumber(int downloadNumber) {
		this.downloadNumber = downloadNumber;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Unlike the other getters, this returns DateUtil.getTime(duration) rather than the stored
	 * string, so this class gives no way to read the raw value back.
	 */
	public String getDuration() {
		return DateUtil.getTime(duration);
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getGameUrl() {
		return gameUrl;
	}

	public void setGameUrl(String gameUrl) {
		this.gameUrl = gameUrl;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getOldExt() {
		return oldExt;
	}

	public void setOldExt(String oldExt) {
		this.oldExt = oldExt;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public int getVideoClass() {
		return videoClass;
	}

	/**
	 * Worked example: a videoClass of 2 gives SHORT_VIDEO, 5 gives null, and an unset field (0)
	 * gives MOVIE.
	 */
	public VideoClass getVideoClassEmun() {
		return VideoClass.parseVideoClass(videoClass);
	}

	public void setVideoClass(int videoClass) {
		this.videoClass = videoClass;
	}

	/**
	 * 转换为下载资源对象
	 */
	public VideoResource toVideoResource() {
		// Starts the download record in a fresh state whatever this entry holds: not auto, 0%
		// progress, zero speed, null status, not played and zero play times.
		VideoResource video = new VideoResource();

		video.setAuto(false);
		video.setChannelId(getChannelId());
		video.setDownloadPercent(0.0f);
		video.setDownloadSpeed(0l);
		video.setDownloadStatus(null);
		video.setDuration(getDuration());
		video.setGameName(getGameName());
		video.setGameUrl(getGameUrl());
		// The image URL is resourceImageId, which fastjson filled from the resourceImageUrl key.
		video.setImageUrl(getResourceImageId());
		video.setName(getResourceName());
		video.setNumber(getNumber());
		video.setPalyed(false);
		video.setPlayTimes(0);
		// The record's resourceId is this entry's id; videoId is copied on its own below.
		video.setResourceId(getId());
		// An empty or null type becomes VIDEO here, so the record gets "video". A non-empty type
		// must equal "video" or "gif", because getType returns null for other text and getValue is
		// then called on that result.
		video.setType(getType().getValue());
		video.setVideoClass(getVideoClass());
		video.setVideoId(getVideoId());
		video.setVideoType(getVideoType());

		// ext, oldExt, gifUrl, source, resourceUrl, resourceSize, the timestamps, channel,
		// category and userWeibo are not passed to the new record.
		return video;
	}
}
