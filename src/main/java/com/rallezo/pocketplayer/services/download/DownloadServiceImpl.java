/*
 * Implements the download binder. It keeps a synchronized map of queued videos keyed by id and a
 * single static VideoDownloadManager field, which holds the download in progress.
 * addDownloadItems, delDownloadItems and stopDownloadItems change the queue under its lock and
 * call start. start either halts everything for low battery on an automatic, uncharged run, hands
 * a queued video to a manager, or ends the batch when the queue is empty. The manager reports
 * through the listener, whose onFinish and onError remove the video and call start again, so the
 * queue drains one video at a time. State changes go out as broadcasts, and completions as a
 * notification posted on the service's handler.
 */
package com.rallezo.pocketplayer.services.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.MainTabPage;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.util.FileUtil;
import com.rallezo.pocketplayer.common.util.NetworkStatus;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.FeedVideo.DownloadStatus;
import com.rallezo.pocketplayer.utils.StatisticsSystemEvent;
import com.rallezo.pocketplayer.utils.StatisticsSystemEvent.EventAction;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 资源下载 Service实现类<br>
 * 负责分配处理 ，下载的资源<br>
 * 并负责给资源 逐个调取VideoDownloadManager来下载<br>
 * <br>
 * 方面实现下载的暂停<br>
 * <br>
 * <p></p>
 * @see IDownloadService.Stub
 * @see com.rallezo.pocketplayer.services.download.IDownloadService
 * @see VideoDownloadManager
 */
public class DownloadServiceImpl extends IDownloadService.Stub {
	/** tag */
	private static final String TAG = "DownloadServiceImpl";
	/** 通知管理 */
	private NotificationManager mNotificationManager;
	/** Context   */
	private DownloadService mContext;
	/** 通知 图标 */
	private Notification mNotification;
	/** handler */
	private Handler mHandler = new Handler();
	/** 下载的所有视频总文件大小 */
	private long totalDownSize = 0;  
	/** 下载的所有视频总个数 */
	private int totalDownloadCount = 0;
	/** 当前等待下载的列表 */
	protected  Map<String,FeedVideo>  downList= Collections.synchronizedMap(new HashMap<String,FeedVideo>());
	/** 视频下载管理器 */
	private static VideoDownloadManager downloadManager;
	/** 构造函数   */
	public DownloadServiceImpl(DownloadService service, Handler handler){
		// The handler passed in replaces the one from the field initializer, so broadcasts and
		// notifications are posted to the service's handler.
		mContext = service;
		mHandler = handler;
	}
	/** 下载完成事件监听 */
	private VideoDownloadManager.VideoDownloadFinishListener listener =new VideoDownloadManager.VideoDownloadFinishListener() {
		
		@Override
		public void onFinish(FeedVideo video) {
			// When the queue is already empty, for example after stopAll cleared it, the callback
			// is ignored: nothing is counted, notified or restarted.
			if(downList.isEmpty())return ;
			Logger.d(TAG, "VideoDownloadFinishListener - - onfinish");
			String resourceId = video.getId();
			downList.remove(resourceId);
			totalDownSize = totalDownSize+video.getResourceSize();
			
			// No code in this class resets totalDownloadCount, so the summary in onFinishAll
			// counts every completion since this binder was created.
			totalDownloadCount++;
			// The same notification id is used for the summary and the low-memory notice, so each
			// notification replaces the one before it.
			showNotify(video.getResourceName(),101);
			// Clearing the manager lets start build a new one for the next queued video; with an
			// empty queue, start calls onFinishAll.
			downloadManager = null;
			//  ===========  统计视频下载完成  ===========
			
			String event = "";
			EventAction action = null;
			if(video.isAuto()){  // 区分手动 还是自动
				event = "auto_donwload_video_complate";
				action = EventAction.DOWNLOAD_SUCCESS_AUTO;
			}else{
				event = "donwload_video_complate";
				action = EventAction.DOWNLOAD_SUCCESS_MANUAL;
			}
			StatisticsYoumentEvent.onEvent(mContext.getApplicationContext(), event);
			StatisticsSystemEvent.onEvent(action, "", resourceId,mContext);

			try {
				// 在资源下载管理列表中还有没下载完的资源 则继续下载，全部下载完成则发送完成广播
				start();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onError(FeedVideo video,String errorMsg) {
			Logger.d(TAG, "video :"+video+"errorMsg"+errorMsg);
			if(downList.isEmpty())return ;
			
			String resourceId = video.getId();
			downList.remove(resourceId);
			downloadManager = null;
			// Failures are recorded only while a network is available, so errors that happen
			// offline are not counted.
			if( NetworkStatus.isNetworkAvailable(mContext) ){
				// 下載错误的统计  ===========
				String event ="";
				EventAction action = null;
				if(video.isAuto()){  //  自动下载
					event = "auto_donwload_error";
					action = EventAction.DOWNLOAD_FAIL_AUTO;
				}else{
					event = "donwload_error";
					action = EventAction.DOWNLOAD_FAIL_MANUAL;
				}
				StatisticsYoumentEvent.onEvent(mContext.getApplicationContext(), event);
				StatisticsSystemEvent.onEvent(action, errorMsg,resourceId, mContext);
			}
			try {
				// Unlike onFinish, an error does not call start when the queue is empty, so
				// onFinishAll and its completion broadcast are skipped when the last video fails.
				if(downList.size()>0){
					start();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 添加下载任务到列表：<br/>添加到数据库，<br/>
	 * <br/>如果立即下载，则开始下载
	 */
	@Override
	public List<String> addDownloadItems(List<String> resourceIds) throws RemoteException {
		// Returns the ids that were already queued; ids with no database row are dropped and not
		// returned either. Each added video is saved as waiting, broadcast, and start is called
		// once per item. start builds a manager only when none is held, so later calls only re-run
		// getUrls on an idle manager.
		synchronized (downList) {
			List<String>  unAddedItem = new ArrayList<String>();
			Set<String> resourceIdKeys = downList.keySet();
			DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
			for(String resourceId:resourceIds){
				if(resourceIdKeys.contains(resourceId)){
					unAddedItem.add(resourceId);
					continue;
				} else {
					FeedVideo video = db.queryById(FeedVideo.class,resourceId);
					if(video!=null){
						downList.put(resourceId, video);
						video.setDownloadStatus(DownloadStatus.DOWNLOAD_WAITING);
						db.update(video);
						sendBroadcast(8,resourceId);
						start();
					}
				}
			}
			return unAddedItem;
		}
	}
	
	/**
	 * 
	 * 开启下载任务，如果下载列表 有要下载的资源，<br/> 则逐个下载;
	 * 全部下载后，发送完成广播
	 */
	@Override
	public void start() throws RemoteException {
		// The queue lock is a reentrant monitor, so the add, delete and stop methods can call
		// start while already holding it.
		synchronized (downList) {
			// 判断充电和电量
			HHApplication app = (HHApplication) mContext.getApplicationContext();
			// Only automatic runs are halted for battery. With no charger, level 20 stops
			// everything while 21 continues; manual runs ignore the battery.
			if(!app.isCharging&&app.batteryLevel<=20&&mContext.isAuto ){
				stopAll();
				StatisticsYoumentEvent.onEvent(app, "battery_low_stopdownload_nocharging");
				// The broadcast is posted to the handler, so it is sent after this call returns
				// and the lock is released.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						sendBroadcast(9,"");
					}
				});
			}else{
						
				if (!downList.isEmpty()) {
					if (downloadManager == null) {
						// The HashMap's key order picks the next video, not the order in which the
						// videos were added.
						FeedVideo design = downList.get(downList.keySet().iterator().next());
						downloadManager = new VideoDownloadManager(mContext, design, listener,mHandler);
						downloadManager.getUrls();
					}else{
						// An existing manager that is not downloading is restarted with getUrls
						// rather than replaced.
						boolean isdownloading = downloadManager.isDonwloading();
						if(!isdownloading){
							downloadManager.getUrls();
						}
					}
				} else {   //  下载完成调用
					// An empty queue ends the batch: onFinishAll clears the manager and broadcasts
					// completion.
					onFinishAll();
				}
		    	}
			}

	}

	/**
	 * 
	 * 删除下载任务
	 */
	@Override
	public List<String> delDownloadItems(final List<String> resourceIds)
			throws RemoteException {
		synchronized (downList) {
			List<String>  removedItems = new ArrayList<String>();
			for(final String resourceId:resourceIds){
				// When the id belongs to the active download, its manager is stopped with the
				// stopped status and dropped.
				if(downloadManager!=null&&resourceId.equals(downloadManager.getVideo().getId())){
					downloadManager.stopSegmentDownload(DownloadStatus.DOWNLOAD_STOP);
					downloadManager = null;;
				}
				// The database row and the video's save folder are removed on a background task,
				// and the folder is deleted only if a row was removed. The queue entry, statistics
				// and deletion broadcast happen at once, without waiting for this task.
				new AsyncTask() {
					@Override
					protected Object doInBackground(Object[] params) {
						DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
						int result = db.removeByIDs(FeedVideo.class, new String[]{resourceId});
						if(result>0){
							String savePath =  SavePathManager.getVideoPath()+resourceId+File.separator;
							FileUtil.delete(savePath);
						}
						return result;
					}
					
				}.execute();
				removedItems.add(resourceId);
				downList.remove(resourceId);
				StatisticsYoumentEvent.onEvent(mContext.getApplicationContext(), "delete_download_list");
				StatisticsSystemEvent.onEvent(EventAction.NO_DWONLOAD_DELETE, "", resourceId, mContext);
				sendBroadcast(7,resourceId);
			}
			
			// start runs only while videos remain, so deleting the last one does not trigger
			// onFinishAll.
			if(downList.size()>0){
					start();
			}
			
			return removedItems;
		}
	}

	
	/**
	 * 
	 * 暂停指定下载任务，修改数据库中该任务的下载状态
	 */
	@Override
	public void stopDownloadItems(List<String> resourceIds)
			throws RemoteException {
		synchronized (downList) {
			try {
				for(String	resourceId:resourceIds){
					// Each id leaves the queue. The active video is stopped through its manager
					// with the stopped status; any other stored video is reset to not-started in
					// the database and broadcast.
					downList.remove(resourceId);

					if(downloadManager!=null&&resourceId.equals(downloadManager.getVideo().getId())){
						downloadManager.stopSegmentDownload(DownloadStatus.DOWNLOAD_STOP);
						downloadManager =null;
					}else{
						DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
						FeedVideo v = db.query(FeedVideo.class, resourceId);
						if(v!=null){
							v.setDownloadStatus(DownloadStatus.DWONLOAD_NOSTARTED);
							db.update(v);
							sendBroadcast(2,resourceId);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			  if(downList.size() > 0){
				  start();
			  }

		}
	}

	/**
	 * 
	 * 暂停所有任务
	 */
	@Override
	public void stopAll()
			throws RemoteException {
		synchronized (downList) {
			// Queued videos go back to not-started in the database. The active manager's video is
			// then set to stopped and the manager is stopped with that status. After the queue is
			// cleared, a later start finds it empty and calls onFinishAll.
			DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
			for(FeedVideo v : downList.values()){
				v.setDownloadStatus(DownloadStatus.DWONLOAD_NOSTARTED);
				db.update(v);
			}
			downList.clear();
			if(downloadManager != null){
				downloadManager.getVideo().setDownloadStatus(DownloadStatus.DOWNLOAD_STOP);
				downloadManager.stopSegmentDownload(DownloadStatus.DOWNLOAD_STOP);
				downloadManager = null;
			}
		}
	}
	
	/**
	 *  返回下载信息， <br>是否真的下载：<br/>
	 *  	依据 ：下载管理器文件 <br/>
	 *  			or <br/>
	 *  		   下载等待队列 <br/>
	 */
	@Override
	public boolean isDownloading() throws RemoteException {
		// True while a manager is held or any video is queued, even if that manager is not
		// downloading.
		return (downloadManager!=null||downList.size()>0);
	}
	
	/**
	 *  在下载完成后做的操作：<br/>
	 *  	1. 清空下载管理器下载的资源 <br/>
	 *  		2. 发送下载完成广播 <br/>
	 *  		3. 如果有下载完成的视频，发送通知消息
	 */
	private void onFinishAll() {
		// Reached from start when the queue is empty; the summary notification appears only after
		// at least one completed video.
		downloadManager =null;
		sendBroadcast(4,null);  // 下载完成
		if(totalDownloadCount>0){
			showNotify("在WIFI下共下载"+totalDownloadCount+"个视频，点击观看!",101);
		}
	}
	
	/**
	 * 发送下载状态相关广播<br/>
	 * 
	 * @param event 当前下载事件
	 * @param resourceId 下载资源ID, 为空时不放入广播<br/>
	 * 
	 */
	private void sendBroadcast(int event,String resourceId){
		// Every event uses one action with an int event code; the resource id extra is left out
		// when the id is null or empty, as with the completion event.
		Intent i = new Intent("com.rallezo.pocketplayer.downloadbroadcastreiver");
		Bundle extras = new Bundle();
		extras.putInt("downloadevent", event);
		if(!TextUtils.isEmpty(resourceId)){
			extras.putString("downloadresourceid", resourceId);
		}
		i.putExtras(extras);
		mContext.sendBroadcast(i);
	}
	
	/**
	 * 通知
	 */
	public void showNotify(final String title,final int ntfid) {
		// Runs on the service's handler. The notification manager and Notification object are
		// created once and reused, while the content view and intent are rebuilt on each call.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mNotificationManager == null) {
					mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			if (mNotification == null) {
				mNotification = new Notification();
			}
			mNotification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.download_notification);
			Intent intnt = new Intent(mContext.getApplicationContext(), MainTabPage.class);
			// Tapping opens MainTabPage on its local tab and clears activities above it;
			// FLAG_UPDATE_CURRENT refreshes the extras of the existing pending intent.
			intnt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intnt.putExtra("select_index_key", "local");
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,intnt, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = contentIntent;
			mNotification.icon = R.drawable.ic_launcher;
			mNotification.tickerText =("已下载完成,"+title);
			mNotification.defaults |= Notification.DEFAULT_SOUND;
			// Flags are reset before auto-cancel is added, so each shown notification is dismissed
			// when tapped.
			mNotification.flags = 0;
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotification.when = System.currentTimeMillis();
			// The progress area is hidden because this notification only reports finished
			// downloads.
			mNotification.contentView.setViewVisibility(R.id.status_progress_wrapper, View.GONE);
			mNotification.contentView.setTextViewText(R.id.text,"已下载完成,"+title);
			mNotificationManager.notify(ntfid, mNotification);
			}
		});
		}
	
}
