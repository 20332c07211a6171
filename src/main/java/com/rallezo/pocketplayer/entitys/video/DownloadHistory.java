/*
 * Builds a DownloadHistory from a FeedVideo. ORMLite stores it in its own DownloadHistory table,
 * with the columns it inherits. newInstance returns null for a null source and otherwise copies
 * the source field by field, assigning references such as the tag list without cloning them.
 * Fields it does not copy keep their defaults: recReason, resourceImageId2, likeList, comments,
 * the like, dislike and share counts, the score and liked.
 */
package com.rallezo.pocketplayer.entitys.video;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DownloadHistory")
public class DownloadHistory extends FeedVideo {

	public static DownloadHistory newInstance(FeedVideo video) {
		DownloadHistory result = null;
		if (video != null) {
			result = new DownloadHistory();
			result.set__modifyTime(video.get__modifyTime());
			result.set__updataTime(video.get__updataTime());
			result.setAuto(video.isAuto());
			result.setCategory(video.getCategory());
			// setChannel refills channel name, image URL and video class only when the source
			// channel is non-null; otherwise these stay unset. The explicit setVideoClass call
			// below then overwrites the class either way.
			result.setChannel(video.getChannel());
			result.setChannelId(video.getChannelId());
			result.setCreateTime(video.getCreateTime());
			result.setDownloadNumber(video.getDownloadNumber());
			result.setDownloadPercent(video.getDownloadPercent());
			result.setDownloadSpeed(video.getDownloadSpeed());
			result.setDownloadStatus(video.getDownloadStatus());
			result.setDuration(video.getDuration());
			result.setExt(video.getExt());
			result.setFeedType(video.getFeedType());
			result.setGameName(video.getGameName());
			result.setGameUrl(video.getGameUrl());
			result.setGifUrl(video.getGifUrl());
			result.setId(video.getId());
			result.setNumber(video.getNumber());
			result.setOldExt(video.getOldExt());
			result.setOnline(video.isOnline());
			result.setPalyed(video.isPalyed());
			result.setPaths(video.getPaths());
			result.setPlayNumber(video.getPlayNumber());
			result.setProcessed(video.isProcessed());
			result.setResolution(video.getResolution());
			result.setResourceImageId(video.getResourceImageId());
			result.setResourceName(video.getResourceName());
			result.setResourceSize(video.getResourceSize());
			result.setResourceUrl(video.getResourceUrl());
			result.setSource(video.getSource());
			// getTagList turns a null source list into a new empty list, so the copy never holds a
			// null tag list.
			result.setTagList(video.getTagList());

			// Copied through the VideoType constant's value, so when the source's getType() yields
			// null the copy's type string stays null.
			VideoType type = video.getType();
			if (type != null) {
				result.setType(video.getType().value);
			}
			result.setUpdateTime(video.getUpdateTime());
			result.setUserWeibo(video.getUserWeibo());
			result.setVideoClass(video.getVideoClass());
			result.setVideoId(video.getVideoId());
			result.setVideoType(video.getVideoType());
			result.setDanmu(video.isDanmu());
		}
		return result;
	}
}
