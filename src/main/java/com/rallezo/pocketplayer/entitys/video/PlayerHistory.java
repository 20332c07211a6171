/*
 * Records a played video as an ORMLite row in table PlayerHistory, extending FeedVideo with two
 * extra values: whether playback finished and where it stopped. Outside code builds instances
 * through newInstance, which copies a FeedVideo's fields one setter at a time. newInstance leaves
 * the two playback fields at their defaults, so the caller fills them before saving.
 */
package com.rallezo.pocketplayer.entitys.video;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="PlayerHistory")
public class PlayerHistory extends FeedVideo{

	private static final long serialVersionUID = -7803627280657267047L;

	/**
	 * Stored in column isPlayCompleted; false until setPlayCompleted is called.
	 */
	@DatabaseField(columnName="isPlayCompleted")
	private boolean isPlayCompleted;
	/**
	 * Saved resume offset, starting at 0; newInstance never sets it.
	 */
	@DatabaseField(columnName="playPosition")
	private long playPosition = 0; 
	
	public boolean isPlayCompleted() {
		return isPlayCompleted;
	}
	
	public void setPlayCompleted(boolean isPlayCompleted) {
		this.isPlayCompleted = isPlayCompleted;
	}

	public long getPlayPosition() {
		return playPosition;
	}

	public void setPlayPosition(long playPosition) {
		this.playPosition = playPosition;
	}

	/**
	 * No-argument constructor kept private so that other classes must go through newInstance.
	 */
	private PlayerHistory() {}
	
	public static PlayerHistory newInstance(FeedVideo feedVideo) {
		// Stays null when feedVideo is null, so callers must null-check the result.
		PlayerHistory playerHistory = null;
		if (feedVideo != null) {
			playerHistory = new PlayerHistory();
			
			// Every FeedVideo field is copied explicitly, so a field added to FeedVideo without a
			// matching line here is missing from history records.
			playerHistory.set__modifyTime(feedVideo.get__modifyTime());
			playerHistory.set__updataTime(feedVideo.get__updataTime());
			playerHistory.setAuto(feedVideo.isAuto());
			playerHistory.setCategory(feedVideo.getCategory());
			playerHistory.setChannel(feedVideo.getChannel());
			
			playerHistory.setChannelId(feedVideo.getChannelId());
			
			playerHistory.setCreateTime(feedVideo.getCreateTime());
			playerHistory.setDownloadNumber(feedVideo.getDownloadNumber());
			playerHistory.setDownloadPercent(feedVideo.getDownloadPercent());
			playerHistory.setDownloadSpeed(feedVideo.getDownloadSpeed());
			playerHistory.setDownloadStatus(feedVideo.getDownloadStatus());
			playerHistory.setDuration(feedVideo.getDuration());
			playerHistory.setExt(feedVideo.getExt());
			playerHistory.setFeedType(feedVideo.getFeedType());
			playerHistory.setGameName(feedVideo.getGameName());
			playerHistory.setGameUrl(feedVideo.getGameUrl());
			playerHistory.setGifUrl(feedVideo.getGifUrl());
			playerHistory.setId(feedVideo.getId());
			playerHistory.setNumber(feedVideo.getNumber());
			playerHistory.setOldExt(feedVideo.getOldExt());
			playerHistory.setOnline(feedVideo.isOnline());
			playerHistory.setPalyed(feedVideo.isPalyed());
			playerHistory.setPaths(feedVideo.getPaths());
			playerHistory.setPlayNumber(feedVideo.getPlayNumber());
			playerHistory.setProcessed(feedVideo.isProcessed());
			playerHistory.setResolution(feedVideo.getResolution());
			playerHistory.setResourceImageId(feedVideo.getResourceImageId());
			playerHistory.setResourceName(feedVideo.getResourceName());
			playerHistory.setResourceSize(feedVideo.getResourceSize());
			playerHistory.setResourceUrl(feedVideo.getResourceUrl());
			playerHistory.setSource(feedVideo.getSource());
			playerHistory.setTagList(feedVideo.getTagList());
			
			// FeedVideo exposes type as a VideoType, but the setter here takes its string value,
			// so VideoType.GIF becomes "gif". A null type is skipped, which leaves the type unset
			// instead of failing on getValue.
			VideoType videoType = feedVideo.getType();
			if(videoType != null) {
				playerHistory.setType(feedVideo.getType().getValue());
			}
			
			playerHistory.setUpdateTime(feedVideo.getUpdateTime());
			playerHistory.setUserWeibo(feedVideo.getUserWeibo());
			playerHistory.setVideoClass(feedVideo.getVideoClass());
			playerHistory.setVideoId(feedVideo.getVideoId());
			playerHistory.setVideoType(feedVideo.getVideoType());
			playerHistory.setDanmu(feedVideo.isDanmu());
			
		}
		
		return playerHistory;
	}
}
