/*
 * Downloads an app's APK and mirrors its progress in one custom notification, then opens the
 * system installer. The constructor builds the notification and posts a 0% message. downLoad
 * starts a DownloadTask whose listener callbacks post messages to the inner Handler. Only that
 * Handler rebuilds the RemoteViews and calls notify, so all notification changes run on the
 * Handler's thread. Completion switches the tap action to the installer and also launches it at
 * once; failures show an error line and a toast.
 */
package com.rallezo.pocketplayer.download.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.rallezo.pocketplayer.MainTabPage;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.download.DownloadTask;
import com.rallezo.pocketplayer.common.download.DownloadTaskListener;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.io.File;
import java.net.MalformedURLException;

/**
 * Apk下载更新管理
 */
public class AppDownloadManager {
	private Context mContext;
	/**
	 * Created with the object, so it is bound to the Looper of the thread that constructs this
	 * manager, and every notification update runs there.
	 */
	private AppDownloadHandler mHandler = new AppDownloadHandler();
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private int notifyId;
	private String mAppName;

	private RemoteViews views;

	public AppDownloadManager(Context context, String appName) {
		// The name's hash is both the notification id and the PendingIntent request code, so every
		// later notify for the same app name replaces the one shown.
		notifyId = appName.hashCode();

		mContext = context;
		mAppName = appName;

		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotification = new Notification();

		Intent intent = new Intent(context.getApplicationContext(), MainTabPage.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		mNotification.icon = R.drawable.ic_launcher;
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		mNotification.tickerText = appName + "安装";

		mNotification.flags |= 0x8000000;
		views = new RemoteViews(context.getPackageName(), R.layout.download_notification);
		mNotification.contentView = views;

		// Shows the notification at 0% right away, before any download has started.
		Message message = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt(AppDownloadHandler.WHAT_DATA_PRECENT_KEY, 0);
		message.setData(b);
		message.what = AppDownloadHandler.WHAT_INIT_VIEW;
		mHandler.sendMessage(message);
	}

	public void downLoad(String apkUrl) {
		String fileName = mAppName + ".apk";

		DownloadTask task;
		try {
			// The file is saved in SavePathManager.getAppDir() as "<appName>.apk"; the finished
			// path comes back through getFilePath().
			task = new DownloadTask(mContext, apkUrl, SavePathManager.getAppDir(), new DownloadTaskListener() {

				@Override
				public void updateProcess(final DownloadTask mgr) {// 文件下载中
					// Only computes the percent and posts a message; the notification itself is
					// touched on the Handler's thread.
					new Thread(new Runnable() {
						public void run() {

							int pre = (int) mgr.getDownloadPercent();
							// Limits updates to multiples of 5: 37% is dropped and 40% is posted.
							if (pre % 5 != 0) {// 5的倍数才发消息
								return;
							}

							Message message = mHandler.obtainMessage();
							Bundle b = new Bundle();
							b.putInt(AppDownloadHandler.WHAT_DATA_PRECENT_KEY, pre);
							message.setData(b);
							message.what = AppDownloadHandler.WHAT_UPDATE;
							mHandler.sendMessage(message);
						}
					}).start();

				}

				@Override
				public void preDownload() {
				}

				@Override
				public void finishDownload(DownloadTask mgr) {
					Message message = mHandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt(AppDownloadHandler.WHAT_DATA_PRECENT_KEY, 100);
					b.putString(AppDownloadHandler.WHAT_DATA_FILE_PATH_KEY, mgr.getFilePath());
					message.setData(b);
					message.what = AppDownloadHandler.WHAT_DOWNLOAD_COMPLATE;
					mHandler.sendMessage(message);
				}

				@Override
				public void errorDownload(String error) {
					// Carries no bundle, so the handler reads the default percent of 0.
					Message message = mHandler.obtainMessage(AppDownloadHandler.WHAT_ERROR);
					mHandler.sendMessage(message);
				}

				@Override
				public void onStop(DownloadTask mgr) {
				}
			}, null, null, fileName);

			task.execute();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Message message = mHandler.obtainMessage(AppDownloadHandler.WHAT_ERROR);
			mHandler.sendMessage(message);
		}

	}

	class AppDownloadHandler extends Handler {

		public static final int WHAT_INIT_VIEW = 2;

		public static final int WHAT_UPDATE = 0;

		public static final int WHAT_DOWNLOAD_COMPLATE = 1;

		public static final int WHAT_ERROR = 3;

		public static final String WHAT_DATA_PRECENT_KEY = "precent_key";

		public static final String WHAT_DATA_FILE_PATH_KEY = "file_path_key";

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg == null) {
				return;
			}

			// Messages without a percent, such as WHAT_ERROR, read 0 here.
			int precent = msg.getData().getInt(WHAT_DATA_PRECENT_KEY, 0);

			// A fresh RemoteViews starts from the bare layout, so changes from earlier messages,
			// such as a hidden progress bar, do not carry over.
			views = new RemoteViews(mContext.getPackageName(), R.layout.download_notification);
			mNotification.contentView = views;

			switch (msg.what) {
			case WHAT_INIT_VIEW:
			case WHAT_UPDATE:
				views.setTextViewText(R.id.text, mAppName + mContext.getString(R.string.common_upgrade_downloading) + precent + "%");
				views.setProgressBar(R.id.progressBar, 100, precent, false);

				// Plain assignment replaces every flag set earlier, leaving only alert-once for
				// progress updates.
				mNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE;

				mNotificationManager.notify(notifyId, mNotification);
				break;
			case WHAT_DOWNLOAD_COMPLATE:
				// Stamps the completion time so the finished notification shows when the download
				// ended.
				mNotification.when = System.currentTimeMillis();
				views.setProgressBar(R.id.progressBar, 100, precent, false);
				views.setTextViewText(R.id.text, mAppName + mContext.getString(R.string.common_upgrade_install_hint));

				// 设置自动取消
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;

				// 安装应用
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String filePath = msg.getData().getString(WHAT_DATA_FILE_PATH_KEY);
				// new File(null) would throw, so a missing path becomes an empty string.
				filePath = filePath == null ? "" : filePath;
				intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
				PendingIntent pi = PendingIntent.getActivity(mContext, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				String content = mContext.getString(R.string.common_upgrade_install_hint);
				// Points the notification's tap action at the install intent built above.
				mNotification.setLatestEventInfo(mContext, mAppName, content, pi);
				mNotificationManager.notify(notifyId, mNotification);

				// Opens the installer immediately as well, without waiting for the user to tap the
				// notification.
				startInstall(filePath);

				break;
			case WHAT_ERROR:
				// Hides the progress bar and keeps whatever flags the last message set.
				views.setViewVisibility(R.id.progressBar, View.GONE);
				views.setTextViewText(R.id.text, mAppName + mContext.getString(R.string.download_error));
				mNotificationManager.notify(notifyId, mNotification);

				ToastUtil.showShort(mContext, mAppName + mContext.getString(R.string.common_upgrade_downloadfailed));
				break;
			}
		}
	}

	/**
	 * @name 安装应用
	 */
	public void startInstall(String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets startActivity work when mContext is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File installFile = new File(fileName);
		Uri uri = Uri.fromFile(installFile);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
