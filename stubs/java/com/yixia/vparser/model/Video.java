package com.yixia.vparser.model;

/**
 * Stand-in for VParser's result: the addresses found for a video page, one per quality.
 */
public class Video {
	public String videoUri;
	public String videoUriSD;
	public String videoUriHD720;
	public String videoUriHD1080;
	public String videoUriED;
}
