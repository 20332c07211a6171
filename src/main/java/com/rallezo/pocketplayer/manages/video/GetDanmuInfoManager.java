/*
 * Fetches the barrage JSON for a video, writes it to disk and returns the file's absolute path, or
 * null when the response is empty or the write fails. With save type "DOWNLOAD" the file is
 * danmu.json in a folder named by the video id under the video path. Any other type goes through
 * HttpCacheManager under one fixed path and key, shared by every video.
 */
package com.rallezo.pocketplayer.manages.video;

import android.content.Context;
import android.text.TextUtils;

import com.rallezo.pocketplayer.common.base.BaseManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.http.cache.HttpCacheManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/***
 * Get barrage information
 * 
 * 
 */
public class GetDanmuInfoManager extends BaseManager {

	FileOutputStream fos;

	/***
	 * Caches the barrage data to disk and returns the absolute path of the
	 * cached file
	 * 
	 * @param context
	 * @param mFeedVideo
	 * @param saveType
	 * @return
	 */
	public String cacheDanmuInfoAndGetCachePath(Context context,
			FeedVideo mFeedVideo, String saveType) throws MessageException {
		String cachePath = null;
		String json = ServerApiManager.getInstance()
				.cacheDanmuInfoAndGetCachePath(
						context,
						mFeedVideo, saveType);
		if (!TextUtils.isEmpty(json)) {
			if (!"DOWNLOAD".equals(saveType)) {
				HttpCacheManager.cacheToSdCardFile(json,
						"/v2_1/resource/resource.do",
						"getDanmu");
				File danmuFile = HttpCacheManager.getHttpCacheFile(
						"/v2_1/resource/resource.do",
						"getDanmu");
				cachePath = danmuFile.getAbsolutePath();
			} else {// DOWNLOAD
				String path = SavePathManager.getVideoPath()
						+ mFeedVideo.getId() + File.separator;
				String fileName = "danmu.json";
				File file = new File(path, fileName);

				File file2 = new File(path);
				// Creates the video's folder; if that fails, opening the stream throws and the
				// method returns null.
				file2.mkdirs();
				try {
					fos = new FileOutputStream(file);
					byte[] buffers = json.getBytes();
					fos.write(buffers);
					fos.flush();
					// Set only after the write and flush succeed.
					cachePath = file.getAbsolutePath(); // 返回的文件路径
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return cachePath;
	}
}
