/*
 * Maps the two media kinds to string codes and parses a code back.
 */
package com.rallezo.pocketplayer.entitys.video;

import android.text.TextUtils;

public enum VideoType {

	VIDEO("video"), GIF("gif");
	
	final String value;
	VideoType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
	
	/**
	 * Null or empty input defaults to VIDEO; matching is case-sensitive, so "GIF" or any unknown
	 * text returns null.
	 */
	public static VideoType parseVideoType(String type) {
		if(!TextUtils.isEmpty(type)) {
            for(VideoType videoType: VideoType.values()) {
            	if(type.equals(videoType.getValue())) {
            		return videoType;
            	}
            }
		} else {
			// default
			return VIDEO;
		}
		
		return null ;
	}
	
}
