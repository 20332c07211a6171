package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for Umeng social's shared image, given by its URL.
 */
public class UMImage implements UMediaObject {

	private final String mUrl;

	public UMImage(Context context, String url) {
		mUrl = url;
	}

	@Override
	public String toString() {
		return "image " + mUrl;
	}
}
