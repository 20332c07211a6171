package com.rallezo.pocketplayer.manages.video;

import com.rallezo.pocketplayer.common.base.BaseManager;

/***
 * Download the background operation, control the progress, pause, recover, and
 * cancel the related management
 * 
 * 
 */
public class DownloadManager extends BaseManager {

	private DownloadManager instance;

	/**
	 * The first call creates the object, and later calls on the same manager return it.
	 */
	public DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

}
