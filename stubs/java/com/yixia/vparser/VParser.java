package com.yixia.vparser;

import android.content.Context;

import com.yixia.vparser.model.Video;

/**
 * Stand-in for VParser, the on-device sniffer that finds the video addresses of a web video page
 * through a remote service. That service can't be had, so parse finds nothing and the app falls
 * back to its own parser server.
 */
public class VParser {

	public VParser(Context context) {
	}

	/**
	 * Always null: no video address is found for any page.
	 */
	public Video parse(String url) {
		return null;
	}
}
