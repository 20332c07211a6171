/*
 * Decides whether a video may be downloaded and then starts the download. download logs an
 * analytics event for the video's class, then asks canContinuePlayOrDownload whether the channel's
 * daily play-plus-download quota allows it. If so it records a DownloadHistory row, stores the
 * video locally as not started and passes its id to the application's download service; otherwise
 * it opens the APK download page. The quota check reads today's PlayerHistory and DownloadHistory
 * rows, so both feed the same count.
 */
package com.rallezo.pocketplayer.utils;

import android.content.Context;
import android.content.Intent;

import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.downloadApk.DownloadApkInfo;
import com.rallezo.pocketplayer.entitys.video.DownloadHistory;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.entitys.video.VideoClass;
import com.rallezo.pocketplayer.pages.payment.AlertDownloadApkPage;
import com.rallezo.pocketplayer.services.download.IDownloadService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DownloadUtil {

	/**
	 * 视频下载
	 * 
	 * @param videos
	 *            视频集合
	 * @return boolean 是否执行下载
	 */
	public static boolean download(Context mContext, List<FeedVideo> videos) {
		// Stops at the first video whose download returns false; the result is true in every case,
		// including null or empty input.
		if (videos != null && !videos.isEmpty()) {
			for (FeedVideo v : videos) {
				// 某个视频下载失败时停止后续下载
				if (!download(mContext, v)) {
					break;
				}
			}
		} else {
			return true;
		}
		return true;
	}

	/**
	 * 视频下载
	 * 
	 * @param video
	 *            视频
	 * @return boolean 是否执行下载
	 */
	public static boolean download(Context mContext, FeedVideo video) {
		if (video == null) {
			ToastUtil.showShort(mContext, "无法获取视频信息!");
			return false;
		} else {
			VideoClass videoClass = video.getVideoClassEmun();
			// Each listed class maps to its own event name; other classes log nothing here.
			switch (videoClass) {
			case MOVIE:
				StatisticsYoumentEvent.onEvent(mContext,
						"movie__channel_detail_download_count");
				break;
			case SHORT_VIDEO:
				StatisticsYoumentEvent.onEvent(mContext,
						"shortvideo__channel_detail_download_count");
				break;
			case VARIETY_SHOWS:
				StatisticsYoumentEvent.onEvent(mContext,
						"varietyshow__channel_detail_download_count");
				break;
			case TV:
				StatisticsYoumentEvent.onEvent(mContext,
						"tv_channel_detail_download_count");
				break;
			}
		}
		if (video != null) {
			if (canContinuePlayOrDownload(video)) {

				// History is written before the duplicate check, so tapping an already queued
				// video still refreshes its modify time and counts toward today's quota.
				addDownloadHistory(video);
				StatisticsYoumentEvent.onEvent(mContext, "click_download");
				DbHelper<FeedVideo, String> videoResourceDb = new DbHelper<FeedVideo, String>();
				FeedVideo isDonwload = videoResourceDb.query(FeedVideo.class,
						video.getId());
				// An existing row means the video is already queued or finished; only a toast is
				// shown and the result stays true.
				if (isDonwload != null) {
					if (FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE == isDonwload
							.getDownloadStatus()) {
						ToastUtil.showShort(mContext, "该视频已被下载完成,请在已下载列表中查看");
					} else {
						ToastUtil.showShort(mContext, "该视频已下载下载列表中");
					}
				} else {
					video.setDownloadStatus(FeedVideo.DownloadStatus.DWONLOAD_NOSTARTED);
					videoResourceDb.create(video);
					ToastUtil.showShort(mContext, "已添加到下载列表,并开始下载");
					List<String> startResourceIds = new ArrayList<String>();
					startResourceIds.add(video.getId());

					try {
						// The service comes from the application object; any exception here leaves
						// the just-created database row in place and returns false.
						IDownloadService service = ((HHApplication) (mContext
								.getApplicationContext())).getDownloadService();
						service.addDownloadItems(startResourceIds);
					} catch (Exception e) {
						ToastUtil.showShort(mContext, "无法启动下载，请重试!");
						e.printStackTrace();
						return false;
					}
				}
				return true;
			} else {
				DownloadUtil.startApkDownloadPage(mContext, video.getId());
				return false;
			}

		}
		ToastUtil.showShort(mContext, "无法获取视频信息!");
		return false;
	}

	/**
	 * 开始wifi服务监听
	 * 
	 * @param context
	 */
	public static void startServiceWhileWifiContected(Context context) {
		// Starts the download service with the wifi_Connection extra set; setPackage keeps the
		// implicit action inside this app.
		final Intent downloadServiceIntent = new Intent(
				"com.rallezo.pocketplayer.downloadservice");
		downloadServiceIntent.putExtra("wifi_Connection", true);
		downloadServiceIntent.setPackage(context.getPackageName());
		context.startService(downloadServiceIntent);
	}

	private static void addDownloadHistory(FeedVideo video) {
		if (video != null) {
			DownloadHistory mHistory = DownloadHistory.newInstance(video);
			mHistory.set__modifyTime(System.currentTimeMillis());
			DbHelper<DownloadHistory, String> db = new DbHelper<DownloadHistory, String>();
			db.createOrUpdate(mHistory);
		}
	}

	public static boolean canContinuePlayOrDownload(FeedVideo video) {
		// With no APK info loaded, no channel, or a negative channel limit, no quota applies.
		DownloadApkInfo apkInfo = ApplicationManager.getInstance().mApkInfo;
		if (apkInfo == null) {
			return true;
		}
		FeedChannel channel = video.getChannel();
		if (channel == null || channel.getLimit() < 0) {
			return true;
		} else {
			@SuppressWarnings("deprecation")
			long dayOfYearFromSetting = SettingsManager.getLong("setting",
					"DOWNLOAD_VERSION");
			long dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			// When the day of year saved under DOWNLOAD_VERSION equals today, counting is skipped
			// and the video is allowed.
			if (dayOfYear == dayOfYearFromSetting) {

			} else {
				DbHelper<PlayerHistory, String> playerHistoryDb = new DbHelper<PlayerHistory, String>();
				DbHelper<DownloadHistory, String> downloadHistoryDb = new DbHelper<DownloadHistory, String>();
				Calendar curDay = Calendar.getInstance();
				curDay.set(Calendar.HOUR_OF_DAY, 0);
				curDay.set(Calendar.MINUTE, 0);
				curDay.set(Calendar.SECOND, 0);
				curDay.set(Calendar.MILLISECOND, 0);

				Calendar tommorrow = Calendar.getInstance();
				tommorrow.setTimeInMillis(curDay.getTimeInMillis());
				// Today's window runs from local midnight to the next midnight; the lenient
				// calendar carries past the year's last day into the next year.
				tommorrow.set(Calendar.DAY_OF_YEAR,
						curDay.get(Calendar.DAY_OF_YEAR) + 1);

				HashMap<String, Object> fields = new HashMap<String, Object>();
				fields.put("channelId", channel.getId());
				// Both queries filter on channelId and a __modifyTime range covering today, and
				// pass limit + 1 as the final argument.
				List<PlayerHistory> playedHistory = playerHistoryDb
						.queryForAll(PlayerHistory.class, fields,
								"__modifyTime", curDay.getTimeInMillis(),
								tommorrow.getTimeInMillis(),
								channel.getLimit() + 1);
				List<DownloadHistory> downloadHistory = downloadHistoryDb
						.queryForAll(DownloadHistory.class, fields,
								"__modifyTime", curDay.getTimeInMillis(),
								tommorrow.getTimeInMillis(),
								channel.getLimit() + 1);
				if (playedHistory != null && downloadHistory != null) {
					String videoId = video.getId();
					int dConnt = downloadHistory.size();
					// A video already played today passes; a match in download history is checked
					// only while iterating plays, so with no plays today the decision rests on the
					// count alone.
					for (PlayerHistory pHistory : playedHistory) {
						if (pHistory.getId().equals(videoId)) {
							return true;
						} else {
							for (DownloadHistory dHistory : downloadHistory) {
								if (dHistory.getId().equals(videoId)) {
									return true;
								}
								// A video both played and downloaded today is taken off the
								// download count so it is not counted twice, but dConnt never
								// drops below 1.
								if (pHistory.getId() != null
										&& pHistory.getId().equals(
												dHistory.getId())
										&& dConnt > 1) {
									dConnt--;
								}
							}
						}
					}
					// Example with limit 2: plays A,B and downloads B,C for a new video D give
					// dConnt 2 minus 1 for B = 1, and 2 + 1 > 2 rejects D.
					if (playedHistory.size() + dConnt > channel.getLimit()) {
						return false;
					}
				}

			}

			return true;
		}
	}

	/**
	 * Opens AlertDownloadApkPage with the rejected video's id under VIDEOID.
	 */
	public static void startApkDownloadPage(Context context, String videoId) {
		Intent i = new Intent(context, AlertDownloadApkPage.class);
		i.putExtra("VIDEOID", videoId);
		context.startActivity(i);
	}
}
