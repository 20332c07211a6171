package com.rallezo.pocketplayer.common.download;

/**
 * @说明 下载任务的监听器
 * 
 */

public interface DownloadTaskListener {

	/**
	 * 开始
	 */
	public void preDownload();
	
	/**
	 * 结束
	 * @param task
	 */
	public void finishDownload(DownloadTask task);
	
	/**
	 * 出错
	 */
	public void errorDownload(String error);
	
	/**
	 * 更新
	 * @param task
	 */
	public void updateProcess(DownloadTask task);
	
	/**
	 * 停止
	 */
	public void onStop(DownloadTask task);
	
}
