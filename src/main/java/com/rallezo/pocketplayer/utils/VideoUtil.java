/*
 * Keeps downloaded video folders in line with the two download tables, FeedVideo and
 * VideoResource. Each folder under the video path is named after a record id. The remove methods
 * delete records by id and then their folders, while delDeletedVideoFile sweeps away folders whose
 * name matches an id in neither table.
 */
package com.rallezo.pocketplayer.utils;

import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.util.FileUtil;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoUtil {

	/**
	 * 在后台线程中删除视频目录下数据库里已不存在的视频文件
	 */
	public static void delDeletedVideoFile() {

		// Runs on its own thread so the queries and file deletion stay off the caller's thread;
		// any exception is only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
					List<FeedVideo> indownloads = db.queryForAll(FeedVideo.class);
					

					DbHelper<VideoResource, String> dbOldResource = new DbHelper<VideoResource, String>();
					List<VideoResource> oldIndownloads = dbOldResource.queryForAll(VideoResource.class);
					
					List<String> ids = new ArrayList<String>();
					
					File videoPath = new File(SavePathManager.getVideoPath());
					if (videoPath != null && videoPath.exists() && videoPath.isDirectory()) {
						
						
						// When both tables are empty, every entry under the video path is deleted,
						// plain files included.
						if ((indownloads == null || indownloads.size() == 0) && (oldIndownloads==null || oldIndownloads.size()==0)) {
							for (File f : videoPath.listFiles()) {
								FileUtil.delete(f.getAbsolutePath());
							}
							
						} else {

							for (FeedVideo v : indownloads) {
								ids.add(v.getId());
							}
							
							for (VideoResource resource : oldIndownloads) {
								ids.add(resource.getResourceId());
							}

							// Otherwise only folders whose name matches no id are deleted; for
							// example, ids {a, b} with folders a and c keep a and remove c. Plain
							// files are kept in this branch.
							for (File f : videoPath.listFiles()) {
								if (f != null && f.isDirectory()) {
									if (!ids.contains(f.getName())) {
										FileUtil.delete(f.getAbsolutePath());
									}
								}
							}

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Runs on the caller's thread, querying the FeedVideo rows whose channelId column equals the
	 * given id.
	 */
	public static void removeDownloadVideosByChannelId(long channelId){
		DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
		List<FeedVideo> willRemovedList = db.queryForAll(FeedVideo.class, "channelId", channelId);
		
		if (willRemovedList != null && !willRemovedList.isEmpty()) {
			List<String> ids = new ArrayList<String>();
			for (FeedVideo v : willRemovedList) {
				ids.add(v.getId());
			}
			removeDownloadVideos(ids);
		}
	}
	
	public static void removeOldDownloadVideos(){
		DbHelper< VideoResource, String> db = new DbHelper<VideoResource, String>();
		List<VideoResource> willRemovedList = db.queryForAll(VideoResource.class);
		
		if (willRemovedList != null && !willRemovedList.isEmpty()) {
			List<String> ids = new ArrayList<String>();
			for (VideoResource v : willRemovedList) {
				ids.add(v.getResourceId());
			}
			removeOldDownloadVideos(ids);
		}
	}

	public static void removeOldDownloadVideos(List<String> vrIds){
		if(vrIds!=null && vrIds.size()!=0){
			// Rows are removed first. Folders are deleted only if at least one row was removed,
			// and then for every given id, so with three ids and one matching row, all three
			// folders are deleted.
			int result = new DbHelper<VideoResource, String>().removeByIDs(VideoResource.class, vrIds.toArray(new String[]{}));
			if (result > 0) {
				for (String resourceId : vrIds) {
					String savePath = SavePathManager.getVideoPath() + resourceId + File.separator;
					FileUtil.delete(savePath);
				}
			}
		}
	}
	
	public static void removeDownloadVideos(List<String> vrIds){
		if(vrIds!=null && vrIds.size()!=0){
			int result = new DbHelper<FeedVideo, String>().removeByIDs(FeedVideo.class, vrIds.toArray(new String[]{}));
			if (result > 0) {
				for (String resourceId : vrIds) {
					String savePath = SavePathManager.getVideoPath() + resourceId + File.separator;
					FileUtil.delete(savePath);
				}
			}
		}
	}
}
