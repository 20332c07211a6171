/*
 * Maps each feed entry type to the string code used for it in the data, with parseFeedType
 * converting a code back to a constant.
 */
package com.rallezo.pocketplayer.me.data;

import android.text.TextUtils;

/***
 * <p>
 * 该动态的类型
 * </p>
 * 
 */
public enum FeedType {
	SUBSCRIPED_CHANNEL("subcribed_channel"), RECOMMENDED_SYSTEM("recommended_system"), RECOMMENDED_MANUAL(
			"recommended_manual"), WEIBO_RESOURCE("weibo_resource"), MOVIE_CATEOGRY(
					"movie_cateogry");
	final String value;

	private FeedType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static final String FEED_TYPE_KEY = "feedType";

	/**
	 * Matching is exact and case-sensitive; a null or empty string, or any code that matches no
	 * constant, returns null.
	 */
	public static FeedType parseFeedType(String type) {
		if (!TextUtils.isEmpty(type)) {
			for (FeedType t : FeedType.values()) {
				if (type.equals(t.getValue())) {
					return t;
				}
			}
			return null;
		}
		return null;
	}
}
