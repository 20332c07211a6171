package com.rallezo.pocketplayer.entitys.video;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.rallezo.pocketplayer.common.base.BaseData;

import java.util.List;

/**
 * A video downloaded by the old version, kept in the "VideoResource" table, and the resource
 * entry the old auto-download list is read into by fastjson. JSON keys: resourceId, videoId,
 * videoType, type, name, number, duration, imageUrl, channelId, channelName, videoClass,
 * identifier, size, playTimes, format, urls, userAgent, gameName, gameUrl (path, downloadStatus,
 * downloadPercent, downloadSpeed, palyed and auto are local download state).
 */
@DatabaseTable(tableName = "VideoResource")
public class VideoResource extends BaseData {

	private static final long serialVersionUID = 1L;

	/**
	 * Primary key; also the name of the folder the files are saved in.
	 */
	@DatabaseField(canBeNull = false, id = true, index = true, columnName = "resourceId")
	private String resourceId;

	@DatabaseField(columnName = "videoId")
	private String videoId;

	@DatabaseField(columnName = "videoType")
	private String videoType;

	/**
	 * "video" or "gif", see VideoType.
	 */
	@DatabaseField(columnName = "type")
	private String type;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "number")
	private String number;

	@DatabaseField(columnName = "duration")
	private String duration;

	/**
	 * Local file of the download; several parts are joined by "___HUOHUA___".
	 */
	@DatabaseField(columnName = "path")
	private String path;

	@DatabaseField(columnName = "imageUrl")
	private String imageUrl;

	@DatabaseField(columnName = "channelId")
	private long channelId;

	@DatabaseField(columnName = "channelName")
	private String channelName;

	@DatabaseField(columnName = "videoClass")
	private int videoClass;

	@DatabaseField(columnName = "identifier")
	private int identifier;

	@DatabaseField(columnName = "playTimes")
	private int playTimes;

	@DatabaseField(columnName = "size")
	private long size;

	@DatabaseField(columnName = "format")
	private String format;

	private List<String> urls;

	@DatabaseField(columnName = "userAgent")
	private String userAgent;

	@DatabaseField(columnName = "gameName")
	private String gameName;

	@DatabaseField(columnName = "gameUrl")
	private String gameUrl;

	/**
	 * ENUM_INTEGER stores the constant's ordinal, as FeedVideo does, so both tables can be
	 * queried with the same constant.
	 */
	@DatabaseField(columnName = "downloadStatus", dataType = DataType.ENUM_INTEGER, index = true, defaultValue = "0")
	private DownloadStatus downloadStatus = DownloadStatus.DWONLOAD_NOSTARTED;

	@DatabaseField(columnName = "downloadPercent")
	private float downloadPercent;

	@DatabaseField(columnName = "downloadSpeed")
	private long downloadSpeed;

	@DatabaseField(columnName = "palyed")
	private boolean palyed;

	@DatabaseField(columnName = "isAuto")
	private boolean isAuto;

	public VideoResource() {

	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * VIDEO for an empty type, null for an unknown one.
	 */
	public VideoType getTypeEmun() {
		return VideoType.parseVideoType(type);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public long getChannelId() {
		return channelId;
	}

	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public int getVideoClass() {
		return videoClass;
	}

	public void setVideoClass(int videoClass) {
		this.videoClass = videoClass;
	}

	public int getIdentifier() {
		return identifier;
	}

	public void setIdentifier(int identifier) {
		this.identifier = identifier;
	}

	public int getPlayTimes() {
		return playTimes;
	}

	public void setPlayTimes(int playTimes) {
		this.playTimes = playTimes;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getGameUrl() {
		return gameUrl;
	}

	public void setGameUrl(String gameUrl) {
		this.gameUrl = gameUrl;
	}

	public DownloadStatus getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(DownloadStatus downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public float getDownloadPercent() {
		return downloadPercent;
	}

	public void setDownloadPercent(float downloadPercent) {
		this.downloadPercent = downloadPercent;
	}

	public long getDownloadSpeed() {
		return downloadSpeed;
	}

	public void setDownloadSpeed(long downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}

	public boolean isPalyed() {
		return palyed;
	}

	public void setPalyed(boolean palyed) {
		this.palyed = palyed;
	}

	public boolean isAuto() {
		return isAuto;
	}

	public void setAuto(boolean isAuto) {
		this.isAuto = isAuto;
	}

	/**
	 * The same download as a FeedVideo, so the live local pages and the player can list and play
	 * it: resourceId becomes the id, path the paths, name the resource name and imageUrl the
	 * image. The status keeps its constant (same name and ordinal in both enums).
	 */
	public FeedVideo toFeedVideo() {
		FeedVideo video = new FeedVideo();
		video.setId(resourceId);
		video.setVideoId(videoId);
		video.setVideoType(videoType);
		video.setType(type);
		video.setResourceName(name);
		video.setNumber(number);
		video.setDuration(duration);
		video.setPaths(path);
		video.setResourceImageId(imageUrl);
		video.setChannelId(channelId);
		video.setVideoClass(videoClass);
		video.setResourceSize(size);
		video.setGameName(gameName);
		video.setGameUrl(gameUrl);
		if (downloadStatus != null) {
			video.setDownloadStatus(FeedVideo.DownloadStatus.valueOf(downloadStatus.name()));
		}
		video.setDownloadPercent(downloadPercent);
		video.setDownloadSpeed(downloadSpeed);
		video.setPalyed(palyed);
		video.setAuto(isAuto);
		video.set__modifyTime(get__modifyTime());
		video.set__updataTime(get__updataTime());
		return video;
	}

	/**
	 * Declared order must not change and must stay that of FeedVideo.DownloadStatus: the column
	 * stores ordinals, and each value equals its ordinal, 0 to 12.
	 */
	public static enum DownloadStatus {
		DWONLOAD_NOSTARTED(0), DOWNLOADING(1), DOWNLOAD_PAUSE(2), DOWNLOAD_ERROR(
				3), DOWNLOAD_STOP(4), DOWNLOAD_READY(5), DOWNLOAD_WAITING(6), DOWNLOAD_COMPLATE(
				7), DOWNLOAD_ERROR_NO_MEMORY(8), DOWNLOAD_ERROR_NETWORK_TIMEOUT(9), DOWNLOAD_ERROR_NO_FILE_SIZE(
				10), DOWNLOAD_ERROR_FILE_SYSTEM_ERROR(11), DOWNLOAD_ERROR_NOTWIFI(
				12);

		private int value;

		DownloadStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;

		}
	}
}
