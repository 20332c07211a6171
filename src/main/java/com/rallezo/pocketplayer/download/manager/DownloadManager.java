/*
 * Holds one lazily created shared DownloadManager, built on the first getInstance call and
 * returned on every later call.
 */
package com.rallezo.pocketplayer.download.manager;

import com.rallezo.pocketplayer.common.base.BaseManager;

/**
 * 下载管理
 */
public class DownloadManager extends BaseManager {

	private static DownloadManager instance;

	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

}
