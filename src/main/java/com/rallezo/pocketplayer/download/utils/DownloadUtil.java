/*
 * Queues one video for download. It first looks the video up in the local database by resource id.
 * If a record exists, it only shows a toast saying whether the video is finished or already in the
 * list. Otherwise it stores the video as not started, hands its id to the application's download
 * service and starts that service.
 */
package com.rallezo.pocketplayer.download.utils;

import android.content.Context;
import android.os.RemoteException;

import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.download.data.VideoResource;
import com.rallezo.pocketplayer.download.data.VideoResource.DownloadStatus;
import com.rallezo.pocketplayer.services.download.IDownloadService;
import com.rallezo.pocketplayer.statistics.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadUtil {
	public static void download(Context mContext,VideoResource videoResource){
		StatisticsYoumentEvent.onEvent(mContext,"click_download"); // 统计下载次数
		DbHelper<VideoResource,String> videoResourceDb= new DbHelper<VideoResource,String>();
		// A non-null record means the video was added before, so nothing is stored again and the
		// service is not called.
		VideoResource isDonwload = videoResourceDb.query(VideoResource.class, videoResource.getResourceId());
		if(isDonwload != null){// 判断是否已在下载列表中
			if(DownloadStatus.DOWNLOAD_COMPLATE == isDonwload.getDownloadStatus()){
				ToastUtil.showShort(mContext, "该视频已被下载完成,请在已下载列表中查看");
			}else{
				ToastUtil.showShort(mContext, "该视频已下载下载列表中");
			}
		}else{ 
			// The status is set before create so the stored record starts as not started.
			videoResource.setDownloadStatus(DownloadStatus.DWONLOAD_NOSTARTED);
			videoResourceDb.create(videoResource);
			ToastUtil.showShort(mContext, "已添加到下载列表,并开始下载");// 启动下载
			List<String> startResourceIds = new ArrayList<String>();
			startResourceIds.add(videoResource.getResourceId());
			try {
				// The cast needs the application context to be HHApplication. The id is added
				// before start so the service has it queued when it starts. If either call throws
				// RemoteException, a retry toast is shown, but the record created above stays in
				// the database.
				IDownloadService service = ((HHApplication)mContext.getApplicationContext()).downloadService;
				service.addDownloadItems(startResourceIds);
				service.start();
			} catch (RemoteException e) {
				ToastUtil.showShort(mContext, "无法启动下载，请重试!");
				e.printStackTrace();
			}
		}
	}
}
