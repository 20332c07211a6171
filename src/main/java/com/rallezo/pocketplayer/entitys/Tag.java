package com.rallezo.pocketplayer.entitys;

import com.rallezo.pocketplayer.common.base.BaseData;

/**
 * One tag as
 * fastjson reads it from hot searches, interests and random tags. JSON keys: name, subscribedNum,
 * tagImg.
 */
public class Tag extends BaseData {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * A number sent as text; the adapters parse it.
	 */
	private String subscribedNum;

	private String tagImg;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubscribedNum() {
		return subscribedNum;
	}

	public void setSubscribedNum(String subscribedNum) {
		this.subscribedNum = subscribedNum;
	}

	public String getTagImg() {
		return tagImg;
	}

	public void setTagImg(String tagImg) {
		this.tagImg = tagImg;
	}
}
