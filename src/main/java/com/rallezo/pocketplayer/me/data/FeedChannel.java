/*
 * Holds one channel entry from the feed, with its title, detail fields, subscription state and its
 * list of videos. Its fields are mostly plain properties filled by fastjson, and the JSONField
 * annotation maps the "resourceList" key to the videos list. Two integer codes are also exposed as
 * enums: videoClass is parsed through VideoClass.parseVideoClass, and subcribedStatus goes through
 * the nested SubChannelStatus. toCategoryChannel copies the channel id and subscription status
 * into a new CategoryChannel.
 */
package com.rallezo.pocketplayer.me.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.subscription.data.CategoryChannel;

import java.util.ArrayList;
import java.util.List;

public class FeedChannel extends BaseData {
	private static final long serialVersionUID = -4332661149785402630L;
	private boolean autoSub;
	private String channelName;

	private String channelType;
	private int daysAhead;
	/**
	 * Both arrays start empty, so their getters return a non-null array unless a setter or the
	 * JSON data replaces them with null.
	 */
	private String[] detailLeadingRole = {};
	private String[] detailMovieCategory = {};
	private String detailTrailerUrl;
	private String detaildoubanScore;
	private String detailDoubanUrl;
	private String detailDuration;
	private String detailDistrict;
	private String detailDescription;
	private String detailReleaseDate;
	private int detailTotalTvNumber;
	private String detailLanguage;
	private String createTime;
	private boolean isNewest;
	private boolean onSquare;
	/**
	 * The JSON key "resourceList" fills this field; it starts as an empty list, so a channel
	 * without that key still returns a usable list.
	 */
	@JSONField(name = "resourceList")
	private List<FeedVideo> videos = new ArrayList<FeedVideo>();
	/**
	 * 分类类型
	 */
	private int categoryType;
	/**
	 * A string id kept apart from the numeric channelId below; toCategoryChannel copies only
	 * channelId.
	 */
	private String id;
	private boolean isRecommend;
	/**
	 * Stored as the enum itself; FeedType.parseFeedType converts the JSON strings into these
	 * values.
	 */
	private FeedType feedTypeEnum;
	/**
	 * Integer code where 1 means subscribed; getSubsribedStatusEnum reads every other value as
	 * NOSUB.
	 */
	private int subcribedStatus;
	
	private String channelImageUrl;

	private String role;

	private String modifyTime;

	private String updateTime;

	private String tvNumber;

	private int videoClass;

	private int subscribeNum;

	private String poster;

	private String subtitle;

	private String sourceWebsite;

	private String channelDescription;

	private boolean processed;

	private int starLevel;
	
	/**
	 * The numeric id that toCategoryChannel passes on.
	 */
	private long channelId;

	public long getChannelId() {
		return channelId;
	}

	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}

	public String[] getDetailLeadingRole() {
		return detailLeadingRole;
	}

	/**
	 * Accepts null, which replaces the empty default array.
	 */
	public void setDetailLeadingRole(String[] detailLeadingRole) {
		this.detailLeadingRole = detailLeadingRole;
	}

	public int getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(int categoryType) {
		this.categoryType = categoryType;
	}

	public String[] getDetailMovieCategory() {
		return detailMovieCategory;
	}

	public void setDetailMovieCategory(String[] detailMovieCategory) {
		this.detailMovieCategory = detailMovieCategory;
	}

	public String getDetailTrailerUrl() {
		return detailTrailerUrl;
	}

	public void setDetailTrailerUrl(String detailTrailerUrl) {
		this.detailTrailerUrl = detailTrailerUrl;
	}

	public int getStarLevel() {
		return starLevel;
	}

	public void setStarLevel(int starLevel) {
		this.starLevel = starLevel;
	}

	public String getDetailDuration() {
		return detailDuration;
	}

	public void setDetailDuration(String detailDuration) {
		this.detailDuration = detailDuration;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public String getChannelDescription() {
		return channelDescription;
	}

	public void setChannelDescription(String channelDescription) {
		this.channelDescription = channelDescription;
	}

	public String getSourceWebsite() {
		return sourceWebsite;
	}

	public void setSourceWebsite(String sourceWebsite) {
		this.sourceWebsite = sourceWebsite;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getDetaildoubanScore() {
		return detaildoubanScore;
	}

	public void setDetaildoubanScore(String detaildoubanScore) {
		this.detaildoubanScore = detaildoubanScore;
	}

	public int getSubscribeNum() {
		return subscribeNum;
	}

	public void setSubscribeNum(int subscribeNum) {
		this.subscribeNum = subscribeNum;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getTvNumber() {
		return tvNumber;
	}

	public void setTvNumber(String tvNumber) {
		this.tvNumber = tvNumber;
	}

	public int getDetailTotalTvNumber() {
		return detailTotalTvNumber;
	}

	public void setDetailTotalTvNumber(int detailTotalTvNumber) {
		this.detailTotalTvNumber = detailTotalTvNumber;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getDetailLanguage() {
		return detailLanguage;
	}

	public void setDetailLanguage(String detailLanguage) {
		this.detailLanguage = detailLanguage;
	}

	public String getChannelImageUrl() {
		return channelImageUrl;
	}

	public void setChannelImageUrl(String channelImageUrl) {
		this.channelImageUrl = channelImageUrl;
	}

	public int getDaysAhead() {
		return daysAhead;
	}

	public void setDaysAhead(int daysAhead) {
		this.daysAhead = daysAhead;
	}

	public boolean isNewest() {
		return isNewest;
	}

	public void setNewest(boolean isNewest) {
		this.isNewest = isNewest;
	}

	public String getDetailReleaseDate() {
		return detailReleaseDate;
	}

	public void setDetailReleaseDate(String detailReleaseDate) {
		this.detailReleaseDate = detailReleaseDate;
	}

	public String getDetailDescription() {
		return detailDescription;
	}

	public void setDetailDescription(String detailDescription) {
		this.detailDescription = detailDescription;
	}

	/**
	 * Declared among the methods, but it is a plain property with the getter and setter below.
	 */
	private String resourceImageUrl;

	public String getDetailDoubanUrl() {
		return detailDoubanUrl;
	}

	public void setDetailDoubanUrl(String detailDoubanUrl) {
		this.detailDoubanUrl = detailDoubanUrl;
	}

	public String getResourceImageUrl() {
		return resourceImageUrl;
	}

	public void setResourceImageUrl(String resourceImageUrl) {
		this.resourceImageUrl = resourceImageUrl;
	}

	public String getDetailDistrict() {
		return detailDistrict;
	}

	public void setDetailDistrict(String detailDistrict) {
		this.detailDistrict = detailDistrict;
	}

	public int getVideoClass() {
		return videoClass;
	}
	
	/**
	 * Converts the raw videoClass code on each call; the stored int is unchanged.
	 */
	public VideoClass getVideoClassEmun() {
		return VideoClass.parseVideoClass(videoClass);
	}

	public void setVideoClass(int videoClass) {
		this.videoClass = videoClass;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public boolean isAutoSub() {
		return autoSub;
	}

	public void setAutoSub(boolean autoSub) {
		this.autoSub = autoSub;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public boolean isOnSquare() {
		return onSquare;
	}

	public void setOnSquare(boolean onSquare) {
		this.onSquare = onSquare;
	}

	public List<FeedVideo> getVideos() {
		// Returns the stored list itself, so callers that add or remove items change this channel.
		return videos;
	}

	/**
	 * Replaces the default list; passing null makes getVideos return null.
	 */
	public void setVideos(List<FeedVideo> videos) {
		this.videos = videos;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isRecommend() {
		return isRecommend;
	}

	public void setRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}

	public FeedType getFeedTypeEnum() {
		return feedTypeEnum;
	}

	public void setFeedTypeEnum(FeedType feedTypeEnum) {
		this.feedTypeEnum = feedTypeEnum;
	}

	public int getSubcribedStatus() {
		return subcribedStatus;
	}

	public void setSubcribedStatus(int subcribedStatus) {
		this.subcribedStatus = subcribedStatus;
	}

	/**
	 * <ul>
	 * 	<li>FeedChannel订阅状态的扩展</li>
	 * </ul>
	 */
	public static enum SubChannelStatus {
		/**
		 * The numeric values match the codes stored in subcribedStatus: 0 for not subscribed and 1
		 * for subscribed.
		 */
		NOSUB(0), SUBED(1);
		final int value;

		private SubChannelStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
		
		/**
		 * Scans the constants for a matching code and falls back to NOSUB, so 1 gives SUBED while
		 * 0, 2 or -1 give NOSUB.
		 */
		public static SubChannelStatus parserSubChannelStatus(int val) {
			for (SubChannelStatus v : SubChannelStatus.values()) {
				if (val == v.getValue()) {
					return v;
				}
			}
			return NOSUB;
		}
	}
	
	public SubChannelStatus getSubsribedStatusEnum() {
		return SubChannelStatus.parserSubChannelStatus(subcribedStatus);
	}

	/**
	 * Only SUBED writes 1; NOSUB and null both write 0.
	 */
	public void setSubsribedStatusEnum(SubChannelStatus subChannelStatus) {
		if (subChannelStatus == SubChannelStatus.SUBED) {
			this.subcribedStatus = 1; 
		} else {
			this.subcribedStatus = 0; 
		}
	}

	/**
	 * Builds a CategoryChannel carrying only the channel id and the raw subscription code; no
	 * other field is copied.
	 */
	public CategoryChannel toCategoryChannel() {
		CategoryChannel categoryChannel = new CategoryChannel();
		categoryChannel.setChannelId(this.getChannelId());
		categoryChannel.setSubsribeStatus(this.getSubcribedStatus());
		return categoryChannel;
	}
}
