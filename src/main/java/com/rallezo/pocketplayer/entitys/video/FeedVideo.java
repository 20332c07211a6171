/*
 * Describes one video as it moves between JSON and the local database. fastjson annotations rename
 * some keys, and ORMLite annotations map most fields to columns of the Video table. Channel,
 * category, tags, comments, likes and the display counters stay in memory only. setChannel copies
 * the channel's name, image URL and class into flat columns, so they survive a database round trip
 * without the channel object. Equality and hashing go by id when it is non-empty, and several
 * getters turn stored strings or ints into enums or display text.
 */
package com.rallezo.pocketplayer.entitys.video;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.util.DateUtil;
import com.rallezo.pocketplayer.entitys.category.FeedCatagory;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.user.User;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "Video")
public class FeedVideo extends BaseData {

	private static final long serialVersionUID = -1276266693485596490L;

	/**
	 * Indexed for lookups by channel. The column default is -1.
	 */
	@DatabaseField(columnName = "channelId", index = true, defaultValue = "-1")
	private long channelId;

	/**
	 * Filled by setChannel from the channel object, which is not itself a column; the image URL
	 * column below is filled the same way.
	 */
	@DatabaseField(columnName = "channelName")
	private String channelName;
	@DatabaseField(columnName = "channelImageUrl")
	private String channelImageUrl;
	/**
	 * Set by setChannel or directly by setVideoClass, whichever runs last. getVideoClassEmun reads
	 * it as an enum.
	 */
	@DatabaseField(columnName = "videoClass")
	private int videoClass;

	@DatabaseField(columnName = "createTime")
	private String createTime;

	@DatabaseField(columnName = "duration")
	private String duration;
	/**
	 * The fastjson name makes the JSON key literally no-serialize, so a resourceSize key in
	 * incoming JSON is not bound here; the database column still holds the value.
	 */
	@DatabaseField(columnName = "resourceSize")
	@JSONField(name = "no-serialize")
	private long resourceSize;
	@DatabaseField(columnName = "downloadNumber")
	private int downloadNumber;
	@DatabaseField(columnName = "playNumber")
	private int playNumber;

	/**
	 * Not a column, so it is lost when a video is read back from the database.
	 */
	private String recReason;

	/**
	 * Primary key, so it must be non-null when saved. It also drives equals and hashCode, so it
	 * should be set before the object goes into a hash-based collection and not change while it is
	 * there.
	 */
	@DatabaseField(canBeNull = false, id = true, index = true, columnName = "id")
	private String id;

	@DatabaseField(columnName = "paths")
	private String paths;

	@DatabaseField(columnName = "gifUrl")
	private String gifUrl;

	@DatabaseField(columnName = "resolution")
	private int resolution;

	@DatabaseField(columnName = "updateTime")
	private String updateTime;

	/**
	 * In memory and JSON only; the same holds for tagList, channel, userWeibo, likeList and
	 * comments.
	 */
	private FeedCatagory category;

	@DatabaseField(columnName = "resourceUrl")
	private String resourceUrl;

	private List<String> tagList;

	@DatabaseField(columnName = "videoId")
	private String videoId;

	@DatabaseField(columnName = "processed")
	private boolean processed;

	/**
	 * The field name differs from its keys: both the database column and the JSON key are
	 * resourceImageUrl.
	 */
	@JSONField(name = "resourceImageUrl")
	@DatabaseField(columnName = "resourceImageUrl")
	private String resourceImageId;

	/**
	 * JSON only, read from resourceImageUrl2; it has no column.
	 */
	@JSONField(name = "resourceImageUrl2")
	private String resourceImageId2;

	/**
	 * Raw code string; getFeedTypeEmun parses it into a FeedType.
	 */
	@DatabaseField(columnName = "feedType")
	private String feedType;

	/**
	 * ENUM_INTEGER stores the constant's ordinal. Ordinals match getValue here because the
	 * constants are declared in value order, 0 to 12, and the column default 0 reads back as
	 * DWONLOAD_NOSTARTED. Reordering the constants would change the meaning of rows already
	 * stored.
	 */
	@DatabaseField(columnName = "downloadStatus", dataType = DataType.ENUM_INTEGER, index = true, defaultValue = "0")
	private DownloadStatus downloadStatus = DownloadStatus.DWONLOAD_NOSTARTED;

	@DatabaseField(columnName = "downloadPercent")
	private float downloadPercent;

	@DatabaseField(columnName = "downloadSpeed")
	private long downloadSpeed;

	@DatabaseField(columnName = "resourceName")
	private String resourceName;

	@DatabaseField(columnName = "gameName")
	private String gameName;

	@DatabaseField(columnName = "gameUrl")
	private String gameUrl;

	@DatabaseField(columnName = "source")
	private String source;

	@DatabaseField(columnName = "palyed")
	private boolean palyed;

	/**
	 * Stored as a string; getType parses it into a VideoType on each call.
	 */
	@DatabaseField(columnName = "type")
	private String type;

	@DatabaseField(columnName = "isOnline")
	private boolean isOnline;

	@DatabaseField(columnName = "ext")
	private String ext;

	@DatabaseField(columnName = "oldExt")
	private String oldExt;

	@DatabaseField(columnName = "isAuto")
	private boolean isAuto;

	@DatabaseField(columnName = "videoType")
	private String videoType;

	@DatabaseField(columnName = "number")
	private String number;

	private FeedChannel channel;

	private FeedWeibo userWeibo;

	private List<User> likeList;

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	/**
	 * Like likeList, comments are not persisted; they exist only after being set or read from
	 * JSON.
	 */
	private List<Comment> comments;

	// 弹幕
	@DatabaseField(columnName = "danmu")
	@JSONField(name = "hasDanmu")
	private boolean danmu = false;

	public FeedVideo() {

	}

	public boolean isDanmu() {
		return danmu;
	}

	public void setDanmu(boolean danmu) {
		this.danmu = danmu;
	}

	/**
	 * A null channel clears only the object reference. The flattened name, image URL and class
	 * keep their earlier values, so a row saved afterwards still carries them.
	 */
	public void setChannel(FeedChannel channel) {
		this.channel = channel;
		if (this.channel != null) {
			this.channelName = channel.getChannelName();
			this.channelImageUrl = channel.getChannelImageUrl();
			this.videoClass = channel.getVideoClass();
		}
	}

	public List<User> getLikeList() {
		return likeList;
	}

	public void setLikeList(List<User> likeList) {
		this.likeList = likeList;
	}

	/**
	 * Counters are kept as strings with defaults of 10 likes, 0 dislikes and 2 shares. They are
	 * not columns, so rows read back from the database show these defaults.
	 */
	private String likeNum = "10";
	private String dislikeNum = "0";
	private String shareNum = "2";
	private String detaildoubanScore;

	public FeedCatagory getCategory() {
		return category;
	}

	public FeedChannel getChannel() {
		return channel;
	}

	public long getChannelId() {
		return channelId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getDetaildoubanScore() {
		return detaildoubanScore;
	}

	public String getDislikeNum() {
		return dislikeNum;
	}

	public int getDownloadNumber() {
		return downloadNumber;
	}

	public String getDuration() {
		return duration;
	}

	/**
	 * Passes the raw duration string to DateUtil for display formatting.
	 */
	public String getDurationStr() {
		return DateUtil.getTime(duration);
	}

	public String getExt() {
		return ext;
	}

	public String getFeedType() {
		return feedType;
	}

	/**
	 * Returns null for an unknown code. feedType must be non-null, because parseFeedType calls
	 * equals on its argument.
	 */
	public FeedType getFeedTypeEmun() {
		return FeedType.parseFeedType(feedType);
	}

	public String getGameUrl() {
		return gameUrl;
	}

	public String getGifUrl() {
		return gifUrl;
	}

	public String getId() {
		return id;
	}

	/**
	 * Parses likeNum on each call, so a non-numeric value throws NumberFormatException. 0 and -1
	 * yield an empty string and values below 10000 are shown as plain digits. Larger values are
	 * divided by 1000 with integer division, so 12345 becomes 12千 and 10000 becomes 10千.
	 */
	public String getLikeNum() {
		int num = Integer.parseInt(likeNum);
		if (num == 0 || num == -1) {
			return "";
		}
		if (num < 10000) {
			return num + "";
		} else {
			return num / 1000 + "千";
		}
	}

	public String getOldExt() {
		return oldExt;
	}

	public String getPaths() {
		return paths;
	}

	public int getPlayNumber() {
		return playNumber;
	}

	public String getRecReason() {
		return recReason;
	}

	public int getResolution() {
		return resolution;
	}

	public String getResourceImageId() {
		return resourceImageId;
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

	public String getResourceImageId2() {
		return resourceImageId2;
	}

	public String getResourceName() {
		return resourceName;
	}

	public long getResourceSize() {
		return resourceSize;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public String getShareNum() {
		return shareNum;
	}

	public String getSource() {
		return source;
	}

	/**
	 * A null list yields a new empty list on each call, so items added to it are not kept on the
	 * video.
	 */
	public List<String> getTagList() {
		return tagList == null ? new ArrayList<String>() : tagList;
	}

	public VideoType getType() {
		return VideoType.parseVideoType(type);
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public FeedWeibo getUserWeibo() {
		return userWeibo;
	}

	public int getVideoClass() {
		return videoClass;
	}

	/**
	 * Converts the stored int through VideoClass.parseVideoClass.
	 */
	public VideoClass getVideoClassEmun() {
		return VideoClass.parseVideoClass(videoClass);
	}

	public String getVideoId() {
		return videoId;
	}

	public String getVideoType() {
		return videoType;
	}

	/**
	 * Must agree with equals: ids that are equal give the same hash. A video without an id falls
	 * back to the inherited hashCode.
	 */
	@Override
	public int hashCode() {
		if (!TextUtils.isEmpty(id)) {
			return id.hashCode();
		} else {
			return super.hashCode();
		}
	}

	public boolean isLiked() {
		return liked;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setCategory(FeedCatagory category) {
		this.category = category;
	}

	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDetaildoubanScore(String detaildoubanScore) {
		this.detaildoubanScore = detaildoubanScore;
	}

	public void setDislikeNum(String dislikeNum) {
		this.dislikeNum = dislikeNum;
	}

	public void setDownloadNumber(int downloadNumber) {
		this.downloadNumber = downloadNumber;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public void setFeedType(String feedType) {
		this.feedType = feedType;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setGameUrl(String gameUrl) {
		this.gameUrl = gameUrl;
	}

	public void setGifUrl(String gifUrl) {
		this.gifUrl = gifUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * In memory only and false until set.
	 */
	private boolean liked = false;

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public void setLikeNum(String likeNum) {
		this.likeNum = likeNum;
	}

	public void setOldExt(String oldExt) {
		this.oldExt = oldExt;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public void setPaths(String paths) {
		this.paths = paths;
	}

	public void setPlayNumber(int playNumber) {
		this.playNumber = playNumber;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public void setRecReason(String recReason) {
		this.recReason = recReason;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public void setResourceImageId(String resourceImageId) {
		this.resourceImageId = resourceImageId;
	}

	public void setResourceImageId2(String resourceImageId2) {
		this.resourceImageId2 = resourceImageId2;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public void setResourceSize(long resourceSize) {
		this.resourceSize = resourceSize;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public void setShareNum(String shareNum) {
		this.shareNum = shareNum;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTagList(List<String> tagList) {
		this.tagList = tagList;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public DownloadStatus getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(DownloadStatus downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	/**
	 * Each constant's value equals its declaration index, which keeps getValue aligned with the
	 * ordinal that the downloadStatus column stores.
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

	public float getDownloadPercent() {
		return downloadPercent;
	}

	public void setDownloadPercent(float downloadPercent) {
		this.downloadPercent = downloadPercent;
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
	 * Compares by id only when the argument's runtime class is exactly FeedVideo and this id is
	 * non-empty. Subclass arguments such as DownloadHistory, other types and an empty id all go to
	 * the inherited equals.
	 */
	@Override
	public boolean equals(Object video) {
		if (video != null && video.getClass() == FeedVideo.class) {
			if (!TextUtils.isEmpty(id)) {
				return id.equals(((FeedVideo) video).getId());
			} else {
				return super.equals(video);
			}
		}
		return super.equals(video);
	}

	public void setUserWeibo(FeedWeibo userWeibo) {
		this.userWeibo = userWeibo;
	}

	/**
	 * Runs independently of setChannel. Whichever of the two is called last decides the stored
	 * class; DownloadHistory.newInstance calls this one after setChannel.
	 */
	public void setVideoClass(int videoClass) {
		this.videoClass = videoClass;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public long getDownloadSpeed() {
		return downloadSpeed;
	}

	public void setDownloadSpeed(long downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getChannelImageUrl() {
		return channelImageUrl;
	}
}
