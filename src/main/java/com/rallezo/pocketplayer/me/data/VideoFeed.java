/*
 * Stores a video list item in the ORMLite table VideoFeed. It adds channel source, subscription
 * flag, score, logo and its own updateTime to the inherited VideoResource columns. toVideoResource
 * copies the inherited state into a new plain VideoResource, which is how a stored feed row
 * becomes a bare resource without the feed-only columns.
 */
package com.rallezo.pocketplayer.me.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.rallezo.pocketplayer.entitys.video.VideoResource;

/**
 * 视频列表数据
 */
@DatabaseTable(tableName = "VideoFeed")
public class VideoFeed extends VideoResource {

	private static final long serialVersionUID = -8091040549943555852L;

	/**
	 * Each columnName string is the column ORMLite reads and writes, so renaming one moves data to
	 * a different column.
	 */
	@DatabaseField(columnName = "channelSource")
	private String channelSource; // 视频来源

	@DatabaseField(columnName = "channelSubsribeStatus")
	private boolean channelSubsribeStatus; // 是否已订阅相关视频来源

	/**
	 * A plain int with no range enforced here; it defaults to 0.
	 */
	@DatabaseField(columnName = "channelScore")
	private int channelScore;

	@DatabaseField(columnName = "channelLogo")
	private String channelLogo;

	/**
	 * This updateTime is separate from the inherited __updataTime; toVideoResource copies only the
	 * inherited one.
	 */
	@DatabaseField(columnName = "updateTime")
	private String updateTime; // 更新时间

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getChannelSource() {
		return channelSource;
	}

	public void setChannelSource(String channelSource) {
		this.channelSource = channelSource;
	}

	public boolean isChannelSubsribeStatus() {
		return channelSubsribeStatus;
	}

	public void setChannelSubsribeStatus(boolean channelSubsribeStatus) {
		this.channelSubsribeStatus = channelSubsribeStatus;
	}

	public int getChannelScore() {
		return channelScore;
	}

	public void setChannelScore(int channelScore) {
		this.channelScore = channelScore;
	}

	public String getChannelLogo() {
		return channelLogo;
	}

	public void setChannelLogo(String channelLogo) {
		this.channelLogo = channelLogo;
	}

	/**
	 * 转型为VideoResource
	 */
	public VideoResource toVideoResource() {
		// The new object is a separate instance, but any reference-typed value such as the urls is
		// passed as its getter returns it.
		VideoResource video = new VideoResource();
		video.setAuto(isAuto());
		video.setChannelId(getChannelId());
		video.setChannelName(getChannelName());
		video.setDownloadPercent(getDownloadPercent());
		video.setDownloadSpeed(getDownloadSpeed());
		video.setDownloadStatus(getDownloadStatus());
		video.setDuration(getDuration());
		video.setFormat(getFormat());
		video.setIdentifier(getIdentifier());
		video.setImageUrl(getImageUrl());
		video.setName(getName());
		video.setPalyed(isPalyed());
		video.setPath(getPath());
		video.setPlayTimes(getPlayTimes());
		video.setResourceId(getResourceId());
		video.setSize(getSize());
		video.setType(getType());
		video.setUrls(getUrls());
		video.setUserAgent(getUserAgent());
		video.setVideoId(getVideoId());
		video.setVideoType(getVideoType());
		// The double-underscore timestamps are carried over with the other fields. channelSource,
		// channelSubsribeStatus, channelScore, channelLogo and updateTime are not.
		video.set__modifyTime(get__modifyTime());
		video.set__updataTime(get__updataTime());
		video.setNumber(getNumber());
		video.setVideoClass(getVideoClass());

		return video;
	}
}
