/*
 * Runs the background download service: bound clients get a DownloadServiceImpl, and each start
 * command does one of two things. When the Wi-Fi extra is set, it re-queues videos left unfinished
 * in the database; for an automatic start, it fetches a fresh video list from the server. The
 * public isAuto flag is set from the start intent and cleared on bind, and DownloadServiceImpl
 * reads it to decide whether low battery halts downloads. Fetched or resumed videos are flagged
 * automatic, saved to the database, queued on the binder by id and then started. Fetch results
 * come back through the GetAutoDownloadVideoAction listener callbacks, and statistics events
 * record each start, empty list and failure.
 */
package com.rallezo.pocketplayer.services.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.actions.download.GetAutoDownloadVideoAction;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.common.util.NetworkStatus;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.FeedVideo.DownloadStatus;
import com.rallezo.pocketplayer.utils.StatisticsSystemEvent;
import com.rallezo.pocketplayer.utils.StatisticsSystemEvent.EventAction;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载后台Service组件入口
 * <p></p>
 * @see Service
 */
public class DownloadService extends Service implements GetAutoDownloadVideoAction.IGetAutoDownloadVideoListener{
	/**  tag */
	private final static String TAG = "DownloadService";
	/** 自动获取最新资源标志   */
	public final static String  KEY_AUTO = "auto";
	/** wifi链接标志 */
	public final static String KEY_WIFI_CONNECTIONED = "wifi_Connection";
	/** 是否自动获取资源问题  ，<br/> 判断该服务是否被自动更新服务开启，而不是手动开启*/
	public boolean isAuto = false;
	/** mContext */
	private Context mContext = this;
	/** service Binder */
	private DownloadServiceImpl serviceBinder;
	/** handler */
	private Handler mHandler = new Handler();
	/** 构造函数   */
	public DownloadService(){
		// The binder is built in the constructor, so it exists before any start command or bind.
		// It gets this service and the field handler, which is created on the constructing thread,
		// so the binder's posted work runs on that thread.
		serviceBinder = new DownloadServiceImpl(DownloadService.this, mHandler);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		if(intent != null){
			// When the Wi-Fi extra is true, isAuto keeps its previous value; only other starts
			// read the auto extra.
			boolean wE = intent.getBooleanExtra(KEY_WIFI_CONNECTIONED, false);
			if(!wE){
				isAuto = intent.getBooleanExtra(KEY_AUTO, false);
			}
		}
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			boolean wE = intent.getBooleanExtra(KEY_WIFI_CONNECTIONED, false);
			// A Wi-Fi start only resumes downloads from the database and skips the server. Any
			// other start first records whether it is automatic, and startDownloadFromServer then
			// fetches only in that case.
			if(wE){
				startDownloadErrorHistory();
			}else{
				isAuto = intent.getBooleanExtra(KEY_AUTO, false);
				startDownloadFromServer();
			}
		}
		// The base implementation calls onStart with this same intent, which assigns isAuto again
		// with the same value, and returns the default restart mode.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// A bind comes from a client, so isAuto is cleared; DownloadServiceImpl.start then no
		// longer stops downloads for low battery.
		isAuto = false;
		if(serviceBinder == null){
			serviceBinder = new DownloadServiceImpl(DownloadService.this, mHandler);
		}
		return serviceBinder;
	}

	/**
	 * 分页请求视频资源列表
	 */
	private void getVideoResources(){
		Logger.d(TAG, "download is ==-==========================="+isAuto);
		if(isAuto){	// 是自动时执行
			Logger.d("DOWNLOADSERVICE", "正在获取最新视频资源!");
			// This service is passed as the listener, so the outcome arrives through onFinish,
			// onFail or onNoEnoughMemory.
			Map<String, Object> params = new HashMap<String, Object>(1);
			params.put(KEY_AUTO, "1");
			params.put("FROM", "SERVER");
			ActionController.post(mContext, GetAutoDownloadVideoAction.class, params, this, true);
		}
	}
	
	/**
	 * 自动获取视频资源列表失败回调方法
	 * <br/> 并发送失败的统计收集
	 */
	@Override
	public void onFail(int msgStringId, String errCode, String errorMsg,
			String module, String method) {
		try {
			// The payload holds the error message, module and method, with auto fixed to true; a
			// JSONException is only printed and the event is then skipped.
			JSONObject json = new JSONObject();
			json.put("errorMsg", errorMsg);
			json.put("module", module);
			json.put("method", method);
			json.put("auto", true);
			StatisticsSystemEvent.onEvent(EventAction.DOWNLOAD_SERVICE_AUTO_GET_VIDEO_LIST_FAIL, json.toString(), "", mContext);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 在缺少内存情况下进行提示
	 */
	@Override
	public void onNoEnoughMemory(int less) {
		try {
			// Clears the whole queue and stops the active download before the notice is shown, so
			// no further automatic downloads run.
			serviceBinder.stopAll();
			serviceBinder.showNotify("SD卡内存不足,已暂停下载更新视频!", 101);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onRequestStart() {
	}
	
	/**
	 * 
	 * 将获取的视频资源列表，保存到数据库，<br/>然后开启下载线程
	 */
	@Override
	public void onFinish(List<FeedVideo> list) {
		// A null or empty list records the empty-list event and queues nothing.
		if(list==null||list.isEmpty()){
			StatisticsSystemEvent.onEvent(EventAction.DOWNLOAD_SERVICE_AUTO_GET_VIDEO_LIST_EMPTY, "","", mContext);
			return ;
		}
		startDownload(list,"auto_donwload");
	}

	/**
	 * Shared by the server fetch and the Wi-Fi resume. Each video is flagged automatic and written
	 * with createOrUpdate before its id is queued, because addDownloadItems loads each video back
	 * from the database by id. Ids already queued are skipped there, but the explicit start below
	 * still runs.
	 */
	protected void startDownload(List<FeedVideo> list,String statisticsEvent) {
		if(list!=null&&list.size()>0){
			List<String> ids = new ArrayList<String>(2);
			DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
			for(FeedVideo v :list){
				v.setAuto(true);
				db.createOrUpdate(v);
				ids.add(v.getId());
			}
			try {
				serviceBinder.addDownloadItems(ids);
				StatisticsYoumentEvent.onEvent(mContext.getApplicationContext(), statisticsEvent);
				serviceBinder.start();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads all stored videos and re-queues those whose status is none of complete, not started or
	 * stopped; paused and not-started videos stay as they are, and nothing happens when none
	 * match.
	 */
	private void startDownloadErrorHistory() {
		DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
		List<FeedVideo> videoAll = db.queryForAll(FeedVideo.class);
		List<FeedVideo> videoErrors = new ArrayList<FeedVideo>();
		for(FeedVideo v:videoAll){
			DownloadStatus ds = v.getDownloadStatus();
			if(ds!=DownloadStatus.DOWNLOAD_COMPLATE&&ds!=DownloadStatus.DWONLOAD_NOSTARTED&&ds!=DownloadStatus.DOWNLOAD_STOP){
				videoErrors.add(v);
			}
		}
		if(!videoErrors.isEmpty()){
			startDownload(videoErrors,"wifi_contected_donwload");
		}
	}
	
	private void startDownloadFromServer(){
		Logger.d(TAG, "download service atarted by  auto ="+isAuto);
		// Manual starts fetch nothing and record no event here.
		if(isAuto){
			// The only-Wi-Fi setting defaults to true; when it is off, no fetch is made and only
			// the auto-off event is recorded.
			if(SettingsManager.getBoolean("setting", "only_wifi_download", true)){
				/* 判断启动服务的条件
				 *	1.wifi
				 *	2.电量大于20%或者充电
				 *	3.内存大于300M */
				HHApplication app = (HHApplication)getApplicationContext();
				// Battery must be above 20 here, matching DownloadServiceImpl.start, which stops auto
				// downloads at 20 or below when not charging. The disk figure is divided down twice
				// and truncated, so it must reach 301 to pass.
				if(NetworkStatus.isWifiOnly(this)&&(app.batteryLevel>20||app.isCharging)&&MemoryStatus.getMaxAvailableSdcardSize()/1024/1024>300){
					getVideoResources();
				}
				// The started event is recorded whether or not the checks above passed, together
				// with the Wi-Fi, battery, charging and disk values read at this point.
				JSONObject json = new JSONObject();
				try {
					json.put("wifi", NetworkStatus.isWifiOnly(this));
					json.put("batteryLevel", app.batteryLevel);
					json.put("isCharging", app.isCharging);
					json.put("diskCapacity", MemoryStatus.getMaxAvailableSdcardSizeM());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsSystemEvent.onEvent(EventAction.DOWNLOAD_SERVICE_STARTED, json.toString(),"", mContext);
			}else{
				StatisticsSystemEvent.onEvent(EventAction.DOWNLOAD_SERVICE_STARTED_AUTO_OFF, "","", mContext);
			}
		}
	}
	
}
