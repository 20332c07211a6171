/*
 * Holds plain values only, with one getter and one setter per key and no logic; fastjson matches
 * the JSON keys to the setters by name.
 */
package com.rallezo.pocketplayer.entitys.downloadApk;

import com.rallezo.pocketplayer.common.base.BaseData;

/**
 * The partner app offered for
 * download, read by fastjson. JSON keys: id, name, url, imageUrl, downNum.
 */
public class DownloadApkInfo extends BaseData {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private String url;

	private String imageUrl;

	/**
	 * A primitive int, so an absent key leaves 0 rather than null, unlike the String fields.
	 */
	private int downNum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getDownNum() {
		return downNum;
	}

	public void setDownNum(int downNum) {
		this.downNum = downNum;
	}
}
