/*
 * Records internal statistics events: EventAction gives each kind of event a fixed numeric code,
 * and onEvent logs the event, wraps the code, resource id and message in an EventData and saves it
 * through DbHelper on a newly started thread, so the caller does not wait for the database write.
 */
package com.rallezo.pocketplayer.utils;

import android.content.Context;

import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.entitys.log.EventData;

public class StatisticsSystemEvent {

	
	/**
	 * Codes are stored as given and are not contiguous; some carry an extra digit, such as 100014
	 * and 300041, so compare by constant rather than assuming a range.
	 */
	public static enum EventAction {
		//清除视频时,未下载视频点击清理
		NO_DWONLOAD_DELETE(10003),

		//  删除可播放的视频列表
		NO_PALY_DELETE(10006),

		//  删除已播放的视频列表
		PALYED_DELETE(10007),
		
		//请求视频地址时间
		GET_RESOURCE_URL_WAIT_TIME(10008),
		
		//请求视频文件url时间
		REQUEST_FILE_WAIT_TIME(10009),
		
		//下载服务启动
		DOWNLOAD_SERVICE_STARTED(10011),
				
		//自动下载开启
		AUTO_DOWNLOAD_ON(100014),
		
		//自动下载关闭
		AUTO_DOWNLOAD_OFF(100015),
		
		//下载启动服务推出后，自动下载关闭
		DOWNLOAD_SERVICE_STARTED_AUTO_OFF(100016),
		
		/**
		 * push 消息
		 */
		//收到push消息
		RECEIVE_PUSH_NOTIFY_MSG(20000),
				
		//用户打开push消息(打开)
		USER_OPEN_PUSH_NOTIFY_MSG(20001),
		
		/**
		 * 手动下载视频
		 */
		//下载成功
		DOWNLOAD_SUCCESS_MANUAL(30000),
		
		//下载失败
		DOWNLOAD_FAIL_MANUAL(30001),
		
		
		/**
		 * 自动下载视频
		 */
		//下载成功
		DOWNLOAD_SUCCESS_AUTO(30002),
		
		//下载失败
		DOWNLOAD_FAIL_AUTO(30003),
		
		//无法获取视频列表失败
		DOWNLOAD_SERVICE_AUTO_GET_VIDEO_LIST_FAIL(30004),
		//无视频可下载
		DOWNLOAD_SERVICE_AUTO_GET_VIDEO_LIST_EMPTY(300041),
		
		//无法获取视频地址下载
		DOWNLOAD_FAIL_GET_VIDEO_URL(30005),
		
		/**
		 * 本地视频回放
		 */
		//回放成功
		PLAY_SUCCESS_LOCAL(30006),
		
		//回放失败
		PLAY_FAIL_LOCAL(30007),
		
		/**
		 * 在线视频播放
		 */
		//在线播放成功
		PLAY_SUCCESS_ONLINE(30008),

		//在线播放失败
		PLAY_FAIL_ONLINE(30009),
		
		//在线视频无法获取真实地址
		PLAY_FAIL_GET_VIDEO_URL(30010),
		
		/**
		 * 视频播放时间统计
		 */
		VIDEO_PLAYED_TIME(30011),
		
		VIDEO_SPEEDROAD_PARSERTYPE(30014),
		;
		/**
		 * The code written to storage; getEventCode returns it unchanged.
		 */
		private int value;
		
		private EventAction(int value){
			this.value = value;
		}
		
		public int getEventCode(){
			return this.value;
		}
	}
	
	public static void onEvent(EventAction event, final String msg,final String resourceId,final Context context) {
		Logger.d("StatisticsSystemEvent", "event:" + event + "\tresourceId:" + resourceId + "\tmsg:" + msg);
		// The EventData is built on the caller's thread with the context; only the insert runs in
		// the background, one thread per call, with no ordering between writes.
		final EventData data = new EventData(event.getEventCode(), resourceId, msg, false,context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				DbHelper<EventData, Long> db = new DbHelper<EventData, Long>();
				db.create(data);
			}
		}).start();
	}
}
