package com.rallezo.pocketplayer.download.manager;

import com.rallezo.pocketplayer.common.base.BaseManager;

/**
 * 下载管理
 */
public class DownloadManager extends BaseManager {

	private DownloadManager instance;

	public DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

}
