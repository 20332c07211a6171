/*
 * Records app events into a local analytics store. onEvent logs the event, builds an EventData row
 * from the enum's numeric code, the resource id and the message, then inserts that row through
 * DbHelper on a new background thread so the caller does not wait on the database. The EventAction
 * enum maps each event kind to the integer code that is stored in the row's operationCode column.
 */
package com.rallezo.pocketplayer.statistics;

import android.content.Context;

import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.statistics.data.EventData;

public class StatisticsSystemEvent {

	/**
	 * 记录一条操作记录到分析系统
	 * @param event 事件行为枚举类
	 * @param msg 事件过程中出现的重要信息（比如下载页面的提示信息）
	 * @param resourceId 与事件相关的资源信息（比如点击下载的资源ID）
	 */
	public static void onEvent(EventAction event, String msg, String resourceId, Context context){
		Logger.d("StatisticsSystemEvent", "event:" + event + "	resourceId:" + resourceId + "	msg:" + msg);
		// The row is built on the calling thread, so its timestamp and network type reflect the
		// moment onEvent was called, not when the insert runs. isUpload starts false so the row
		// counts as not yet sent. The event must not be null, because getEventCode is called on it
		// here.
		final EventData data = new EventData(event.getEventCode(), resourceId, msg, false, context);
		// Each event gets its own thread and nothing orders them, so rows from rapid calls may be
		// inserted in any order. Any exception from the insert surfaces on that thread rather than
		// in onEvent.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				DbHelper<EventData, Long> db = new DbHelper<EventData, Long>();
				db.create(data);
			}
		}).start();
	}

	/**
	 * The stored code comes from each constant's argument, not its ordinal, so reordering or
	 * inserting constants leaves existing database codes unchanged.
	 */
	public enum EventAction{
		//  无网络情况下删除的下载列表
		NO_DWONLOAD_DELETE(10003),

		//  删除可播放的视频列表
		NO_PALY_DELETE(10006),

		//  删除已播放的视频列表
		PALYED_DELETE(10007),

		//	用户点击到获取到视频URL的等待时间
		GET_RESOURCE_URL_WAIT_TIME(10008),

		//	用户点击到视频可以播放的时间
		REQUEST_FILE_WAIT_TIME(10009),

		//	HTTP请求错误
		HTTP_REQUEST_ERROR(10010),

		//	下载服务启动
		DOWNLOAD_SERVICE_STARTED(10011),

		//	用户点击开启了自动下载
		AUTO_DOWNLOAD_ON(100014),

		//	用户点击关闭了自动下载
		AUTO_DOWNLOAD_OFF(100015),

		//	自动下载关闭时下载服务启动
		DOWNLOAD_SERVICE_STARTED_AUTO_OFF(100016),

		//	接收到推送的消息
		RECEIVE_PUSH_NOTIFY_MSG(20000),

		//	用户点击开启推送的消息
		USER_OPEN_PUSH_NOTIFY_MSG(20001),

		//	手动下载成功
		DOWNLOAD_SUCCESS_MANUAL(30000),

		//	手动下载失败
		DOWNLOAD_FAIL_MANUAL(30001),

		//	自动下载成功
		DOWNLOAD_SUCCESS_AUTO(30002),

		//	自动下载失败
		DOWNLOAD_FAIL_AUTO(30003),

		//  下载服务自动获取视频列表失败
		DOWNLOAD_SERVICE_AUTO_GET_VIDEO_LIST_FAIL(30004),

		//  下载过程中获取视频的下载链接失败
		DOWNLOAD_FAIL_GET_VIDEO_URL(30005),

		//  本地播放成功
		PLAY_SUCCESS_LOCAL(30006),

		//  本地播放失败
		PLAY_FAIL_LOCAL(30007),

		//  在线播放成功
		PLAY_SUCCESS_ONLINE(30008),

		//  在线播放失败
		PLAY_FAIL_ONLINE(30009),

		//  在线播放过程中获取视频播放链接失败
		PLAY_FAIL_GET_VIDEO_URL(30010),

		//	播放视频总时长
		VIDEO_PLAYED_TIME(30011),

		//	GIF加载成功
		LOAD_GIF_SUCCESS(30012),

		//	GIF加载失败
		LOAD_GIF_FAIL(30013);

		private int value;

		private EventAction(int value){
			this.value = value;
		}

		/**
		 * Returns the code fixed in the constant's declaration, for example 30000 for
		 * DOWNLOAD_SUCCESS_MANUAL.
		 */
		public int getEventCode(){
			return value;
		}
	}
}
