package com.rallezo.pocketplayer.entitys.video;

import com.rallezo.pocketplayer.common.base.BaseData;

/**
 * One comment on a video, read by fastjson from
 * the comment list and a feed item's comments, or built locally after sending. JSON keys:
 * content, userName, userImg, publishedTime, videoId, videoType.
 */
public class Comment extends BaseData {

	private static final long serialVersionUID = 1L;

	private String content;

	private String userName;

	private String userImg;

	/**
	 * yyyyMMddHHmmss
	 */
	private String publishedTime;

	private String videoId;

	private String videoType;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public String getPublishedTime() {
		return publishedTime;
	}

	public void setPublishedTime(String publishedTime) {
		this.publishedTime = publishedTime;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}
}
