/*
 * Downloads one FeedVideo as a series of URL segments and keeps its database row and listeners in
 * step with that download. getUrls starts a run by posting GetResourceUrlsAction with this object
 * as the callback. onRequestUrlsSuccess adds up the remote sizes, fetches danmu and starts the
 * first segment. Each segment's finishDownload then starts the next one until none remain.
 * curDownloadIndex, downloadedSize, mInfo and task are shared between these callbacks. Every state
 * change is saved through DbHelper and sent out as a broadcast whose EVENT extra holds one of the
 * int codes below.
 */
package com.rallezo.pocketplayer.services.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.rallezo.pocketplayer.actions.danmu.GetDanmuAction;
import com.rallezo.pocketplayer.actions.download.GetResourceUrlsAction;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.download.DefaultHttpClientManager;
import com.rallezo.pocketplayer.common.download.DownloadTask;
import com.rallezo.pocketplayer.common.download.DownloadTaskListener;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.util.FileUtil;
import com.rallezo.pocketplayer.common.util.NetworkStatus;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.ResourceDownloadInfo;
import com.rallezo.pocketplayer.utils.StatisticsSystemEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new instance is built for each FeedVideo; it receives URL results as GetResourceUrlsAction's
 * listener and segment events through VideoDownloadTaskListener.
 */
public class VideoDownloadManager implements GetResourceUrlsAction.IGetUrlResultListener {

	private static final String TAG = "VideoDownloadManager";
	/**
	 * These are the bundle keys that sendBroadcast fills: EVENT takes one of the int codes below,
	 * VIDEO_RESOURCEID the video id, and DOWNLOAD_SPEED a speed, or -1 or 0 when the event is not
	 * a progress update.
	 */
	public static final String EVENT = "downloadevent";
	public static final String VIDEO_RESOURCEID = "downloadresourceid";
	public static final String DOWNLOAD_SPEED = "downloadSpeed";
	public static final int ERROR = 0;
	public static final int FINISH = 1;
	public static final int STOP = 2;
	public static final int UPDATEPROCESS = 3;
	public static final int FINISHALL = 4;
	public static final int READYTODOWNLOAD = 5;
	public static final int ERRORALL = 6;
	public static final int DELETE = 7;
	public static final int WAITINGFORDOWNLOAD = 8;
	public static final int LOW_BATTERY_ERROR = 9;

	private Context mContext;
	/**
	 * Holds the DownloadTask for the segment being downloaded now; startSegmentDownload replaces
	 * it for each segment, and the stop and error paths read it.
	 */
	private DownloadTask task;
	/**
	 * Index of the next segment to start; it is incremented after task.execute, so while a segment
	 * runs it already points one past that segment. The stop, error and completion paths reset it
	 * to 0.
	 */
	private int curDownloadIndex = 0;
	/**
	 * Bytes in segments that have already finished; getUrls resets it, and updateProcess adds the
	 * current task's bytes to it to work out the percentage.
	 */
	private long downloadedSize = 0L;
	private Handler mHandler;
	private FeedVideo video;

	private boolean isRuning;
	/**
	 * Holds the URLs and headers from the last successful URL request; it stays null until
	 * onRequestUrlsSuccess runs, and getVideoSize and the segment loop depend on it.
	 */
	private ResourceDownloadInfo mInfo;
	// 进度更新的最小间隔（毫秒）
	private int updateProcessInterval = 1700;
	/**
	 * Time of the last saved progress update; updateProcess writes to the database and broadcasts
	 * only once updateProcessInterval has passed since this time, so calls within 1700 ms only
	 * change in-memory fields.
	 */
	private long lastupdateProcessTime = 0L;
	/**
	 * Set when getUrls starts; the success and failure callbacks subtract it to report how long
	 * the URL request took.
	 */
	private long getUrlsTime = 0l;
	/**
	 * Counts URL refetches per segment index, used only for ERROR_IS_TEXT errors in errorDownload.
	 */
	private Map<Integer, Integer> errorLog = new HashMap<Integer, Integer>();

	public interface VideoDownloadFinishListener {
		void onFinish(FeedVideo video);

		void onError(FeedVideo video, String errorMsg);
	}

	/**
	 * If handler is null, the Handler created here is bound to the calling thread's Looper, so
	 * each segment's DownloadTask is created and executed on that thread.
	 */
	public VideoDownloadManager(Context context, FeedVideo ps,
			VideoDownloadFinishListener listener, Handler handler) {
		this.video = ps;
		this.mContext = context;
		this.curDownloadIndex = 0;
		if (null != listener) {
			this.listener = listener;
		}
		if (null != handler) {
			mHandler = handler;
		} else {
			mHandler = new Handler();
		}
	}

	public FeedVideo getVideo() {
		return video;
	}

	/**
	 * A single static thread shared by every instance, so the segment checks of all managers run
	 * one after another.
	 */
	private static ExecutorService pool = Executors.newSingleThreadExecutor();

	/**
	 * On the pool thread it checks whether segments remain; if so, it posts to mHandler to build
	 * and execute the next task. When the index is already at or past the URL count, nothing
	 * happens.
	 */
	private void startSegmentDownload() {
		pool.execute(new Runnable() {

			@Override
			public void run() {
				if (curDownloadIndex < mInfo.urls.size()) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							try {
								String resourceId = video.getId();
								String savePath = SavePathManager.getVideoPath()
										+ resourceId + File.separator;
								// Saves under VideoPath/resourceId/, and the task is named after
								// the segment index as a decimal string, so segment 2 becomes "2".
								task = new DownloadTask(mContext,
										mInfo.urls.get(curDownloadIndex),
										savePath, downloadTaskListener,
										mInfo.headers, resourceId,
										String.format(Locale.CHINA, "%d",
												curDownloadIndex));
								task.execute();
								// Runs only if execute did not throw, so a failed start does not
								// skip a segment.
								curDownloadIndex++;
							} catch (Exception e) {
								e.printStackTrace();
								curDownloadIndex = 0;
								JSONObject json = new JSONObject();
								try {
									json.put("errCode",
											"VALUE_ERROR_DWONLOADING_ERROR");
									json.put("errorMsg", e.getMessage());
									json.put("url", null != task ? task.getUrl() : "");
									json.put("auto", video.isAuto());
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								// stopSegmentDownload saves the status and broadcasts STOP;
								// listeners then get onError and a second broadcast, ERROR.
								video.setDownloadStatus(FeedVideo.DownloadStatus.DOWNLOAD_ERROR);
								DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
								stopSegmentDownload(FeedVideo.DownloadStatus.DOWNLOAD_ERROR);
								db.update(video);
								listener.onError(video, json.toString());
								sendBroadcast(ERROR, 0);
							}
						}
					});
				}
			}
		});

	}

	/**
	 * Resets the index, cancels the current task unless it is already cancelled, clears isRuning,
	 * and saves and broadcasts the given status with speed -1; it always returns true.
	 */
	public boolean stopSegmentDownload(FeedVideo.DownloadStatus downloadSattus) {
		curDownloadIndex = 0;
		if (null != task && !task.isCancelled()) {
			task.onCancelled();
		}
		isRuning = false;
		video.setDownloadStatus(downloadSattus);
		DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
		db.update(video);
		sendBroadcast(STOP, -1);
		return true;
	}

	public boolean isDonwloading() {
		return isRuning;
	}

	/**
	 * Every event goes out on the same action string; receivers tell videos apart by
	 * VIDEO_RESOURCEID.
	 */
	private void sendBroadcast(int state, long downloadSpeed) {
		Intent intent = new Intent(
				"com.rallezo.pocketplayer.downloadbroadcastreiver");
		Bundle mBundle = new Bundle();
		mBundle.putInt(EVENT, state);
		mBundle.putString(VIDEO_RESOURCEID, video.getId());
		mBundle.putLong(DOWNLOAD_SPEED, downloadSpeed);
		intent.putExtras(mBundle);
		mContext.sendBroadcast(intent);
	}

	/**
	 * 
	 * 下载视频
	 */
	public void getUrls() {

		// This is the start of a run, and errorDownload calls it again to fetch fresh URLs; the
		// result comes back through onRequestUrlsSuccess, onRequestUrlsFail or onFail.
		getUrlsTime = System.currentTimeMillis();

		video.setDownloadStatus(FeedVideo.DownloadStatus.DOWNLOAD_READY);
		DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
		db.update(video);
		sendBroadcast(READYTODOWNLOAD, -1);
		Map<String, Object> params = new HashMap<String, Object>(1);
		if (video.isAuto()) {
			params.put("auto", "1");
		}
		isRuning = true;
		// Sets the finished-bytes total back to zero so a new run works out its percentage from
		// scratch.
		downloadedSize = 0L;
		ResourceDownloadInfo info = new ResourceDownloadInfo();
		info.resourceId = video.getId();
		info.videoId = video.getVideoId();
		info.videoType = video.getVideoType();
		params.put("getDownloadInfo", info);
		ActionController.post(mContext, GetResourceUrlsAction.class, params,
				this, true);
	}

	/**
	 * A null video is ignored, and a return value of -1 from update is only logged.
	 */
	private void updateVideoToSql(FeedVideo video) {
		if (null != video) {
			DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
			if (db.update(video) == -1) {
				Logger.d(TAG, "数据库更新出错");
			}
		}
	}

	/**
	 * Needs mInfo to be set. It sends a GET for each URL, adds up each entity's Content-Length and
	 * aborts the request once the headers are in. Any failure returns 0 after reporting the error.
	 */
	public long getVideoSize() {
		DefaultHttpClient client = null;
		HttpGet get = null;
		long videoSize = 0;
		long segmentVideoSize = 0;
		boolean isGetSizeError = false;
		String errorMsg = "";
		try {
			client = DefaultHttpClientManager.newInstanceClient(mInfo.headers);
			Logger.d(TAG,
					"mInfo,urls : " + mInfo.resourceId + "-------" + mInfo.urls);
			for (String url : mInfo.urls) {
				get = new HttpGet(url);
				// HttpEntity.getContentLength returns -1 when the length is unknown, which lowers
				// the sum by one.
				segmentVideoSize = client.execute(get).getEntity()
						.getContentLength();
				videoSize += segmentVideoSize;
				if (null != get) {
					get.abort();
				}
				Logger.d(TAG, mInfo.resourceId + "---segmentSize:"
						+ segmentVideoSize / 1024 / 1024 + "M");
			}
			Logger.d(TAG, mInfo.resourceId + "---totalSize:" + videoSize / 1024
					/ 1024 + "M");
		} catch (Exception e) {
			isGetSizeError = true;
			errorMsg = e.getMessage();
		} finally {
			client.getConnectionManager().shutdown();
			// A total of 1024 bytes or less counts as a failure as well as an exception. Either
			// way the error is reported here and 0 is returned.
			if (isGetSizeError || videoSize <= 1024) {
				JSONObject json = new JSONObject();
				try {
					if (videoSize <= 1024) {
						errorMsg = "下载文件大小小于1KB";
					}
					// Sets the result to 0 so that onRequestUrlsSuccess stops before any download
					// starts; for example, two segments of 500 and 400 bytes total 900 and end up
					// here.
					videoSize = 0L;
					json.put("errCode", "GET_VIDEO_SIZE_ERROR");
					json.put("errorMsg", errorMsg);
					json.put("urls",
							Arrays.toString(mInfo.urls.toArray(new String[] {})));
					json.put("auto", video.isAuto());
				} catch (JSONException e1) {
					e1.printStackTrace();
				} finally {
					Logger.d(TAG, "获取下载视频大小错误 ：" + json);
				}
				video.setDownloadStatus(FeedVideo.DownloadStatus.DOWNLOAD_ERROR);
				updateVideoToSql(video);
				listener.onError(video, json.toString());
				// stopSegmentDownload saves NETWORK_TIMEOUT over the DOWNLOAD_ERROR stored just
				// above, so that is the status that stays in the database.
				stopSegmentDownload(FeedVideo.DownloadStatus.DOWNLOAD_ERROR_NETWORK_TIMEOUT);
				sendBroadcast(ERROR, -1);
			}
			return videoSize;
		}
	}

	/**
	 * This default does nothing, so the many listener calls need no null check; the constructor
	 * replaces it only when a listener is passed in.
	 */
	VideoDownloadFinishListener listener = new VideoDownloadFinishListener() {
		@Override
		public void onFinish(FeedVideo video) {
		}

		@Override
		public void onError(FeedVideo video, String errorMsg) {
		}
	};

	// ///////////////////////////监听////////////////////////////////////////////////////////
	@Override
	public void onRequestUrlsSuccess(ResourceDownloadInfo info) {
		// Records the wait time as {"getUrlsTime":n}, then measures the size synchronously before
		// any segment starts.
		mInfo = info;
		long getVideoUrlsTime = System.currentTimeMillis() - getUrlsTime;
		String jsonStringData = String.format("{\"getUrlsTime\":%d}",
				getVideoUrlsTime);
		StatisticsSystemEvent.onEvent(
				StatisticsSystemEvent.EventAction.GET_RESOURCE_URL_WAIT_TIME,
				jsonStringData, video.getId(), mContext);

		long newVideoSize = getVideoSize();
		if (newVideoSize == 0) {
			return;
		}
		// A stored size of 0 skips this step. A positive size that differs, for example 100 MB
		// stored against 120 MB now, deletes the video's folder and resets the percentage, so all
		// segments download again.
		if (video.getResourceSize() != newVideoSize
				&& video.getResourceSize() > 0) {
			Logger.d(TAG, "因为文件大小不一致删除该文件 更新数据库信息 并且重新下载");
			video.setDownloadPercent(0);
			String savePath = SavePathManager.getVideoPath() + video.getId()
					+ File.separator;
			FileUtil.delete(savePath);
		}
		video.setResourceSize(newVideoSize);
		updateVideoToSql(video);

		/**
		 * 下载弹幕信息
		 */
		downloadDanmuInfo();

		startSegmentDownload();
	}

	/**
	 * 下载弹幕信息
	 */
	private void downloadDanmuInfo() {
		// No listener is passed, so the danmu result is not seen here; IS_CACHE is false.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(GetDanmuAction.RESOURCE_ID, video.getId());
		map.put(GetDanmuAction.IS_CACHE, false);
		ActionController.post(mContext, GetDanmuAction.class, map, null, true);
	}

	@Override
	public void onRequestUrlsStart() {
	}

	@Override
	public void onRequestUrlsFail(int code, String errorMsg) {
		// The toast goes through mHandler. This path does not call stopSegmentDownload, so no STOP
		// broadcast is sent.
		ToastUtil.showByMainThreadHander(mContext, mHandler, errorMsg,
				Toast.LENGTH_SHORT);
		video.setDownloadStatus(FeedVideo.DownloadStatus.DOWNLOAD_ERROR);
		updateVideoToSql(video);
		sendBroadcast(ERROR, -1);
		isRuning = false;
		listener.onError(video, errorMsg);
	}

	@Override
	public void onFail(int resourceID, String errCode, String getmErrorMsg,
			String getmModule, String getmMethod) {

		// Builds two objects: json goes to the listener, while json2 is recorded as a statistic
		// only when the network is available.
		video.setDownloadStatus(FeedVideo.DownloadStatus.DOWNLOAD_ERROR);
		DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
		db.update(video);
		isRuning = false;
		sendBroadcast(ERROR, -1);

		Logger.v(TAG, "获取地址失败 resourceID ： " + resourceID + "  MSG:"
				+ getmErrorMsg);

		JSONObject json = new JSONObject();
		try {
			json.put("errCode", errCode);
			json.put("errorMsg", getmErrorMsg);
			json.put("module", getmModule);
			json.put("method", getmMethod);
			json.put("auto", video.isAuto());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		long getVideoUrlsTime = System.currentTimeMillis() - getUrlsTime;

		JSONObject json2 = new JSONObject();
		try {
			json2.put("getUrlsTime", getVideoUrlsTime);
			json2.put("errorMsg", getmErrorMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (NetworkStatus.isNetworkAvailable(mContext)) {
			StatisticsSystemEvent
					.onEvent(StatisticsSystemEvent.EventAction.DOWNLOAD_FAIL_GET_VIDEO_URL,
							json2.toString(), video.getId(), mContext);
		}


		listener.onError(video, json.toString());
	}

	// ///////////////////////////////////下载任务的监听//////////////////////////////////////
	private DownloadTaskListener downloadTaskListener = new VideoDownloadTaskListener();

	/**
	 * As an inner class it reads and writes the outer manager's fields directly.
	 */
	class VideoDownloadTaskListener implements DownloadTaskListener {

		@Override
		public void updateProcess(DownloadTask mTask) {
			// For example, 30 MB finished plus 10 MB of the current task against an 80 MB total
			// gives 50.0.
			video.setDownloadPercent((downloadedSize + mTask.getDownloadSize())
					* 100.0f / video.getResourceSize());

			long downloadSpeed = mTask.getDownloadSpeed();
			video.setDownloadSpeed(downloadSpeed);
			video.setDownloadStatus(FeedVideo.DownloadStatus.DOWNLOADING);

			if (System.currentTimeMillis() - lastupdateProcessTime > updateProcessInterval) {
				DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
				db.update(video);
				sendBroadcast(UPDATEPROCESS, downloadSpeed);
				lastupdateProcessTime = System.currentTimeMillis();
			}
		}

		@Override
		public void preDownload() {
			// Runs for each segment. It reads the outer task field, which startSegmentDownload has
			// just set, to log the wait for the file request.
			video.setDownloadStatus(FeedVideo.DownloadStatus.DOWNLOAD_READY);
			DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
			video.setDownloadSpeed(0);
			db.update(video);
			sendBroadcast(READYTODOWNLOAD, 0);

			JSONObject json = new JSONObject();
			try {
				json.put("requestVideoFileTime", task.getPreviousTime());
				json.put("requestVideoFileUrl", task.getUrl());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StatisticsSystemEvent.onEvent(
					StatisticsSystemEvent.EventAction.REQUEST_FILE_WAIT_TIME,
					json.toString(), video.getId(), mContext);
		}

		@Override
		public void finishDownload(DownloadTask mTask) {
			Logger.d(TAG, "finishDownload");
			// The video's paths are joined with "___HUOHUA___", and a path already found as a
			// substring is not added again; for example, "d/0" then "d/1" gives
			// "d/0___HUOHUA___d/1".
			downloadedSize += mTask.getTotalSize();
			StringBuffer sb;
			if (TextUtils.isEmpty(video.getPaths())) {
				video.setPaths(mTask.getFilePath());
			} else {
				sb = new StringBuffer(video.getPaths());
				if (sb.indexOf(mTask.getFilePath()) == -1) {
					// 路径中还没有该文件时才追加
					sb.append("___HUOHUA___").append(mTask.getFilePath());
					video.setPaths(sb.toString());
				}
			}

			// The index was already advanced when this segment started. With 3 URLs, index 1 after
			// segment 0 starts the next segment, and index 3 after segment 2 finishes the video.
			if (curDownloadIndex < mInfo.urls.size()) {
				startSegmentDownload();
			} else {
				// 下载完毕 ，重置下载的角标
				curDownloadIndex = 0;
				DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
				// On completion the video is saved as unplayed and complete, with a new modify
				// time, and then FINISH is broadcast.
				video.setPalyed(false);
				video.setDownloadStatus(FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE);
				video.set__modifyTime(System.currentTimeMillis());
				db.update(video);
				sendBroadcast(FINISH, -1);
				listener.onFinish(video);
			}
		}

		@Override
		public void errorDownload(String errorMsg) {

			curDownloadIndex = 0;
			JSONObject json = new JSONObject();
			try {
				json.put("errCode", "VALUE_ERROR_DWONLOADING_ERROR");
				json.put("errorMsg", errorMsg);
				json.put("url", task.getUrl());
				json.put("auto", video.isAuto());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Any error string that is not matched below keeps the status DOWNLOAD_ERROR.
			FeedVideo.DownloadStatus downloadStatus = FeedVideo.DownloadStatus.DOWNLOAD_ERROR;
			if ("ERROR_SD_NO_MEMORY".equals(errorMsg)) {
				downloadStatus = FeedVideo.DownloadStatus.DOWNLOAD_ERROR_NO_MEMORY;
			} else if ("ERROR_NET_WORK_TIMEOUT".equals(errorMsg)
					|| "ERROR_NET_CLIENT_PROTOCOL".equals(errorMsg)) {
				downloadStatus = FeedVideo.DownloadStatus.DOWNLOAD_ERROR_NETWORK_TIMEOUT;
			} else if ("ERROR_NO_FILE_SIZE".equals(errorMsg)) {
				downloadStatus = FeedVideo.DownloadStatus.DOWNLOAD_ERROR_NO_FILE_SIZE;
			} else if ("ERROR_FILE_SYSTEM_ERROR".equals(errorMsg)) {
				downloadStatus = FeedVideo.DownloadStatus.DOWNLOAD_ERROR_FILE_SYSTEM_ERROR;
			} else if ("ERROR_NOTWIFI".equals(errorMsg)) {
				downloadStatus = FeedVideo.DownloadStatus.DOWNLOAD_ERROR_NOTWIFI;
			}

			Logger.d(TAG, "errorDownload :" + json);
			Logger.d(TAG, "errorMsg : " + errorMsg);
			DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
			video.setDownloadStatus(downloadStatus);
			video.setDownloadSpeed(0);
			db.update(video);

			// With curDownloadIndex already reset to 0, the count for this path is kept under key
			// 0. The first error stores 0 and later errors raise it to 1 and then 2, each time
			// fetching the URLs again. The fourth error raises it to 3, calls onError and clears
			// the log without another fetch.
			if ("ERROR_IS_TEXT".equals(errorMsg)) {
				downloadStatus = FeedVideo.DownloadStatus.DOWNLOAD_ERROR;
				sendBroadcast(ERROR, -1);
				stopSegmentDownload(downloadStatus);
				if (errorLog.containsKey(curDownloadIndex)) {
					int reTryTime = errorLog.get(curDownloadIndex);
					if (++reTryTime == 3) {
						listener.onError(video, json.toString());
						errorLog.clear();
						return;
					} else {
						errorLog.put(curDownloadIndex, reTryTime);
					}
				} else {
					errorLog.put(curDownloadIndex, 0);
				}
				// 重新跑去url
				getUrls();
				return;
			} else {
				// Other errors only clear isRuning and call onError; no STOP broadcast is sent.
				isRuning = false;
				listener.onError(video, json.toString());
			}

		}

		@Override
		public void onStop(DownloadTask mTask) {
			// Resets the index so a later run starts from segment 0, and saves speed 0 with the
			// stop status.
			curDownloadIndex = 0;
			video.setDownloadStatus(FeedVideo.DownloadStatus.DOWNLOAD_STOP);
			DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
			video.setDownloadSpeed(0);
			db.update(video);
			sendBroadcast(STOP, -1);
		}

	}
}
