package com.rallezo.pocketplayer.entitys.user;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.common.base.BaseData;

/**
 * The signed-in user
 * and the users in a video's like list, read by fastjson and kept as JSON text in the settings.
 * JSON keys: id, uuid, name, avatar.
 */
public class User extends BaseData {

	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * The server's user id; saved as the user id on sign-in.
	 */
	private String uuid;

	private String name;

	private String avatar;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String toJsonString() {
		return JSON.toJSONString(this);
	}

	public static User parseUser(String json) {
		return JSON.parseObject(json, User.class);
	}
}
