package com.rallezo.pocketplayer.entitys.category;

import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.VideoClass;

import java.util.List;

/**
 * One category as fastjson reads it
 * from the category lists and the square. JSON keys: categoryId, categoryName, subtitle,
 * imageUrl, logoUrl, videoClass, channels.
 */
public class FeedCatagory extends BaseData {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 marks an entry that the category list leaves out.
	 */
	private long categoryId;

	private String categoryName;

	private String subtitle;

	private String imageUrl;

	private String logoUrl;

	private int videoClass;

	private List<FeedChannel> channels;

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setVideoClass(int videoClass) {
		this.videoClass = videoClass;
	}

	/**
	 * Null for a number VideoClass does not define.
	 */
	public VideoClass getVideoClassEmun() {
		return VideoClass.parseVideoClass(videoClass);
	}

	public List<FeedChannel> getChannels() {
		return channels;
	}

	public void setChannels(List<FeedChannel> channels) {
		this.channels = channels;
	}
}
