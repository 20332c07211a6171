package com.umeng.socialize.media;

/**
 * Stand-in for Umeng social's shared video: its URL, title and thumbnail.
 */
public class UMVideo implements UMediaObject {

	private final String mUrl;
	private String mTitle;
	private UMImage mThumb;

	public UMVideo(String url) {
		mUrl = url;
	}

	public void setThumb(UMImage thumb) {
		mThumb = thumb;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	@Override
	public String toString() {
		return "video " + mUrl + " title=" + mTitle + " thumb=" + mThumb;
	}
}
