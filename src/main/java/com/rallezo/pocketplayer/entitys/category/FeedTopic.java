package com.rallezo.pocketplayer.entitys.category;

import com.rallezo.pocketplayer.common.base.BaseData;

/**
 * One topic of the square and the search
 * page, read by fastjson and passed on in Intents. JSON keys: id, title, description, picture.
 */
public class FeedTopic extends BaseData {

	private static final long serialVersionUID = 1L;

	private String id;

	private String title;

	private String description;

	private String picture;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
