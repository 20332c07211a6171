/*
 * Lists the feed sources a video can come from, each paired with a string code; parseFeedType maps
 * a code back to its constant.
 */
package com.rallezo.pocketplayer.entitys.video;

public enum FeedType {
	SUBSCRIPED_CHANNEL("subcribed_channel"), RECOMMENDED_SYSTEM(
			"recommended_system"), RECOMMENDED_MANUAL("recommended_manual"), WEIBO_RESOURCE(
			"weibo_resource"), RECOMMENDED_TAG("recommended_tag"), TAG_RESOURCE(
			"tag_resource"),MOVIE_CATEOGRY("movie_cateogry");

	public final static String FEED_TYPE_KEY = "feedType";

	final String value;

	FeedType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;

	}

	/**
	 * Matches codes exactly and returns null for unknown ones. The argument must be non-null,
	 * because equals is called on it.
	 */
	public static FeedType parseFeedType(String typeValue) {
		for (FeedType item : FeedType.values()) {
			if (typeValue.equals(item.getValue())) {
				return item;
			}
		}
		return null;
	}
}
