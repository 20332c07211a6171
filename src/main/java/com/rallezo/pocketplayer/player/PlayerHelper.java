/*
 * Supports the video player in two ways: it reports play outcomes to two statistics systems, and
 * it starts the VideoPlayer activity with a filled Intent. logPlaySuccess and logPlayError each
 * start a new thread per call. logPlayError may also send an HTTP GET to the failing URL to record
 * its status and length. The openPlayer overloads fill the same extra keys from different source
 * objects. When the online flag is not given, isDownloaded decides it from the database record and
 * from whether the first stored file exists on disk.
 */
package com.rallezo.pocketplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.text.TextUtils;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.channel.data.ChannelDetail;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.download.data.VideoResource;
import com.rallezo.pocketplayer.me.data.FeedVideo;
import com.rallezo.pocketplayer.me.data.VideoClass;
import com.rallezo.pocketplayer.statistics.StatisticsSystemEvent;
import com.rallezo.pocketplayer.statistics.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;

import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerHelper {

	private static final String TAG = "PlayerHelper";

	/**
	 * Records the failure in both statistics systems and shows a toast, passing mHandler so that
	 * ToastUtil can show the toast through it.
	 */
	public static void logGetUrlFail(Activity mContext, String msg,
			String mResourceId, Handler mHandler) {

		StatisticsSystemEvent.onEvent(
				StatisticsSystemEvent.EventAction.PLAY_FAIL_GET_VIDEO_URL, msg,
				mResourceId, mContext);
		ToastUtil.showByMainThreadHander(mContext, mHandler, "无法获取视频地址!", 0);
		StatisticsYoumentEvent.onEvent(mContext,
				"player_get_video_url_fail");
	}

	/**
	 * Work runs on a new thread, so the caller never waits on the statistics calls. waitingTime is
	 * the current time minus mInComingTime; for example, 1000 ms incoming and 3500 ms at run gives
	 * 2500. A JSONException is swallowed, which skips only the system event.
	 */
	public static void logPlaySuccess(final Context mContext,
			final boolean isOnline, final long mInComingTime,
			final String mResourceId, final String videoName) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Logger.e(TAG, new StringBuilder(isOnline ? "在线" : "本地")
						.append(videoName).append("播放成功").toString());
				StatisticsYoumentEvent.onEvent(mContext,
						isOnline ? "play_online_success" : "play_local_success");
				StatisticsSystemEvent.EventAction action = isOnline ? StatisticsSystemEvent.EventAction.PLAY_SUCCESS_ONLINE
						: StatisticsSystemEvent.EventAction.PLAY_SUCCESS_LOCAL;
				long waitingTime = System.currentTimeMillis() - mInComingTime;
				try {
					JSONObject msg = new JSONObject();
					msg.put("waitingTime", waitingTime);
					StatisticsSystemEvent.onEvent(action, msg.toString(),
							mResourceId, mContext);
				} catch (JSONException e) {

				}
			}
		}).start();

	}

	/**
	 * All work runs on a new thread because the online branch may do a blocking network request.
	 */
	public static void logPlayError(final Context mContext,
			final boolean isOnline, final int what, final int extra,
			final MediaPlayer player, final List<String> mVideoUrls,
			final String[] paths, final String path,
			final String mResourceId, final String userAgent,
			final int curPlayIndex) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Logger.e(TAG, "播放失败" + what + "__" + extra);
				StatisticsYoumentEvent.onEvent(mContext,
						isOnline ? "play_online_fail" : "play_local_fail");
				StatisticsSystemEvent.EventAction eventAction = isOnline ? StatisticsSystemEvent.EventAction.PLAY_FAIL_ONLINE
						: StatisticsSystemEvent.EventAction.PLAY_FAIL_LOCAL;
				StringBuilder strBuilder = new StringBuilder();
				// Sums the lengths of local files that exist. For online plays it stays 0 and is
				// never written to the JSON.
				long fileSize = 0;
				if (isOnline) {
					if (mVideoUrls != null && !mVideoUrls.isEmpty()) {
						for (String url : mVideoUrls) {
							// Every entry gets a trailing "||", so URLs a and b become "a||b||".
							strBuilder.append(url).append("||");
						}
					}
				} else {
					if (paths != null && paths.length > 0) {
						for (String tPath : paths) {
							strBuilder.append(tPath).append("||");
							if (!TextUtils.isEmpty(tPath)) {
								File file = new File(tPath);
								if (file.exists()) {
									fileSize = fileSize + file.length();
								}
							}
						}
					} else {
						// A single path is appended without a separator. A null path appends the
						// text "null".
						strBuilder.append(path);
						if (!TextUtils.isEmpty(path)) {
							File file = new File(path);
							if (file.exists()) {
								fileSize = fileSize + file.length();
							}
						}
					}
				}

				JSONObject json = new JSONObject();
				// Probes the URL at curPlayIndex. An index out of range throws inside the try, and
				// the catch records it as getVideoDataError instead of ending the thread.
				if (isOnline && mVideoUrls != null) {
					long responseTime = System.currentTimeMillis();
					try {
						HttpResponse response = getUrlResponseInfo(
								mVideoUrls.get(curPlayIndex), userAgent);
						if (response != null) {
							json.put("httpStatusCode",
									response.getStatusLine().getStatusCode());
							json.put("contextLength", response.getEntity()
									.getContentLength());
						}

					} catch (Exception e) {
						e.printStackTrace();
						try {
							json.put("getVideoDataError", e.getMessage());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					long getResponseTime = System.currentTimeMillis()
							- responseTime;

				}
				try {
					json.put("what", what);
					json.put("extra", extra);
					// The nested try keeps a failure in reading the player's duration from
					// skipping the urls, resourceId and fileSize fields that follow.
					try {
						if (player != null) {
							json.put("duration", player.getDuration());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					json.put("urls", strBuilder.toString());
					json.put("resourceId", mResourceId);
					if (!isOnline) {
						json.put("fileSize", fileSize);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Sent even after a JSONException, carrying whatever fields were added before it.
				StatisticsSystemEvent.onEvent(eventAction, json.toString(),
						mResourceId, mContext);

			}
		}).start();
	}

	/**
	 * Builds a new client for each call and closes it in finally on both success and failure. The
	 * response object is returned after that close. Exceptions are printed and rethrown for the
	 * caller's catch.
	 */
	private static HttpResponse getUrlResponseInfo(String url, String userAgent)
			throws Exception {
		AndroidHttpClient client = AndroidHttpClient.newInstance(userAgent);
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = client.execute(httpGet);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			client.close();
		}
	}

	public static void openPlayerOnline(Context mContext, VideoResource video,
			int categoryType) {
		PlayerHelper.openPlayer(mContext, video, categoryType, true);
	}

	/**
	 * Uses the channel's current resource. When it has no resource id, a toast is shown and
	 * nothing is started. Unlike the VideoResource path, no "paths" extra is set.
	 */
	public static void openPlayerOnline(Context mContext,
			ChannelDetail channelDetail) {
		String resourceId = channelDetail.getCurResourceId();
		if (TextUtils.isEmpty(resourceId)) {
			ToastUtil.showShort(mContext, R.string.cant_get_video_info);
		} else {

			Intent i = new Intent(mContext, VideoPlayer.class);
			i.putExtra("video_resource_id",
					channelDetail.getCurResourceId());
			i.putExtra("video_id", channelDetail.getCurVideoId());
			i.putExtra("video_name", channelDetail.getName());
			i.putExtra("video_type", channelDetail.getCurVideoType());
			i.putExtra("catagory_type",
					channelDetail.getChannelAttribute());
			i.putExtra("game_name", channelDetail.getGameName());
			i.putExtra("game_download_url", channelDetail.getGameUrl());
			i.putExtra("online", true);
			mContext.startActivity(i);
		}
	}

	public static void openPlayer(Context mContext, VideoResource video,
			int categoryType) {
		PlayerHelper.openPlayer(mContext, video, categoryType, false);
	}

	/**
	 * If bOnLine is null, online is the inverse of isDownloaded(resourceId). The two shorter
	 * overloads always pass true or false, so only direct callers reach the database check.
	 */
	public static void openPlayer(Context mContext, VideoResource video,
			int categoryType, Boolean bOnLine) {

		Intent i = new Intent(mContext, VideoPlayer.class);
		String resourceId = video.getResourceId();
		if (TextUtils.isEmpty(resourceId)) {
			ToastUtil.showShort(mContext, "获取文件视频信息失败");
		} else {
			i.putExtra("video_resource_id", resourceId);
			i.putExtra("video_id", video.getVideoId());
			// Passes the stored path string unchanged, which may hold several parts joined by
			// ___HUOHUA___.
			i.putExtra("paths", video.getPath());
			i.putExtra("video_name", video.getName());
			i.putExtra("video_type", video.getVideoType());

			i.putExtra("game_name", video.getGameName());
			i.putExtra("game_download_url", video.getGameUrl());
			i.putExtra("online",
					bOnLine == null ? !isDownloaded(resourceId)
							: bOnLine.booleanValue());

			i.putExtra("catagory_type", categoryType);
			mContext.startActivity(i);
		}
	}

	public static void openPlayer(Context mContext, FeedVideo video) {

		Intent i = new Intent(mContext, VideoPlayer.class);
		// The resource id comes from getVideoId, so "video_resource_id" and "video_id" carry the
		// same value.
		String resourceId = video.getVideoId();
		if (TextUtils.isEmpty(resourceId)) {
			ToastUtil.showShort(mContext, "获取文件视频信息失败");
		} else {
			i.putExtra("video_resource_id", resourceId);
			i.putExtra("video_id", video.getVideoId());
			i.putExtra("video_name", video.getResourceName());
			i.putExtra("video_type", video.getVideoType());

			i.putExtra("game_name", video.getGameName());
			i.putExtra("game_download_url", video.getGameUrl());
			i.putExtra("online", !isDownloaded(resourceId));

			// Without a game URL the category is always VideoClass.NO, whatever the video's own
			// class is.
			i.putExtra("catagory_type",
					TextUtils.isEmpty(video.getGameUrl()) ? VideoClass.NO.getValue()
							: video.getVideoClassEmun().getValue());
			mContext.startActivity(i);
		}
	}

	/**
	 * Returns true only if all of these hold: a record exists, its status is DOWNLOAD_COMPLATE,
	 * its path is non-empty, and the first file exists. For "a.mp4___HUOHUA___b.mp4" only a.mp4 is
	 * checked. A path without the separator is checked as one file.
	 */
	private static boolean isDownloaded(String resourceId) {
		boolean bDownloaded = false;
		if (!TextUtils.isEmpty(resourceId)) {
			DbHelper<VideoResource, String> db = new DbHelper<VideoResource, String>();
			VideoResource mVideo = db.query(VideoResource.class, resourceId);
			if (mVideo != null) {
				String path = mVideo.getPath();
				if (mVideo.getDownloadStatus() == VideoResource.DownloadStatus.DOWNLOAD_COMPLATE
						&& !TextUtils.isEmpty(path)) {
					String[] paths = null;
					// Splitting keeps a leading empty part. So "___HUOHUA___x" yields ["", "x"],
					// the empty first part fails the check, and the result is false.
					if (path.contains("___HUOHUA___")) {
						paths = path.split("___HUOHUA___");
					}
					if (paths != null && paths.length > 0) {
						if (!TextUtils.isEmpty(paths[0])) {
							File file = new File(paths[0]);
							if (file.exists()) {
								bDownloaded = true;
							}
						}
					} else {
						File file = new File(path);
						if (file.exists()) {
							bDownloaded = true;
						}
					}
				}
			}
		}
		return bDownloaded;
	}

	/**
	 * Repeats the private check but keys the lookup on feedVideo.getId(), not on getVideoId, which
	 * is what openPlayer(FeedVideo) uses. A null feedVideo or an empty id returns false.
	 */
	public static boolean isDownloaded(FeedVideo feedVideo) {
		boolean bDownloaded = false;
		if (feedVideo != null && !TextUtils.isEmpty(feedVideo.getId())) {
			String resourceId = feedVideo.getId();
			DbHelper<VideoResource, String> db = new DbHelper<VideoResource, String>();
			VideoResource mVideo = db.query(VideoResource.class, resourceId);
			if (mVideo != null) {
				String path = mVideo.getPath();
				if (mVideo.getDownloadStatus() == VideoResource.DownloadStatus.DOWNLOAD_COMPLATE
						&& !TextUtils.isEmpty(path)) {
					String[] paths = null;
					if (path.contains("___HUOHUA___")) {
						paths = path.split("___HUOHUA___");
					}
					if (paths != null && paths.length > 0) {
						if (!TextUtils.isEmpty(paths[0])) {
							File file = new File(paths[0]);
							if (file.exists()) {
								bDownloaded = true;
							}
						}
					} else {
						File file = new File(path);
						if (file.exists()) {
							bDownloaded = true;
						}
					}
				}
			}
		}
		return bDownloaded;
	}
}
