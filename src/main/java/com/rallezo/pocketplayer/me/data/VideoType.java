/*
 * Names the two media kinds by their wire strings. parseVideoType treats null or empty input as
 * VIDEO, compares case-sensitively, and returns null for any other text.
 */
package com.rallezo.pocketplayer.me.data;

import android.text.TextUtils;

public enum VideoType {
	/**
	 * 视频类型
	 */
	VIDEO("video"),
	/**
	 * GIF类型
	 */
	GIF("gif");

	final String value;

	VideoType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static VideoType parseVideoType(String typeName) {
		if (!TextUtils.isEmpty(typeName)) {
			for (VideoType type : values()) {
				if (typeName.equals(type.getValue())) {
					return type;
				}
			}
			return null;
		} else {
			return VIDEO; // 默认为VIDEO类型
		}
	}
}
