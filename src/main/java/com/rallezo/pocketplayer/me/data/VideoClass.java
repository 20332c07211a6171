/*
 * Maps integer video classes from -1 to 4 onto constants. parseVideoClass scans values() in order
 * and returns null for any int without a constant.
 */
package com.rallezo.pocketplayer.me.data;

public enum VideoClass {
	/**
	 * 没有该值
	 */
	NO(-1),
	/**
	 * 电影
	 */
	MOVIE(0),
	/**
	 * 电视剧
	 */
	TV(1),
	/**
	 * 短视频
	 */
	SHORT_VIDEO(2),
	/**
	 * 综艺
	 */
	VARIETY_SHOWS(3),
	/**
	 * 游戏视频
	 */
	GAME_VIDEO(4);

	final int value;

	VideoClass(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static VideoClass parseVideoClass(int videoClassVal) {
		for (VideoClass clazz : values()) {
			if (videoClassVal == clazz.getValue()) {
				return clazz;
			}
		}
		return null;
	}
}
