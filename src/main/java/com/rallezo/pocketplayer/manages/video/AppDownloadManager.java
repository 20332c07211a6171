/*
 * Downloads an app package while showing its progress in a status-bar notification, then opens the
 * package installer when the file arrives. The constructor builds the notification and queues a 0%
 * message; downLoad starts a DownloadTask whose listener turns progress, completion and errors
 * into messages for AppDownloadHandler. The handler alone updates the notification, and on
 * completion it sets mDownloadFinished so later progress messages are dropped. Every path uses
 * notifyId, so each update replaces the same notification.
 */
package com.rallezo.pocketplayer.manages.video;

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

/***
 * Download manager
 * 
 */
public class AppDownloadManager {

	private Notification mNotification;
	private RemoteViews views;
	private int notifyId;
	private Context mContext;
	private String mAppName;
	private NotificationManager mNotificationManager;

	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that builds this manager; the listener's background threads reach the notification
	 * only through it.
	 */
	private AppDownloadHandler mHandler = new AppDownloadHandler();

	/**
	 * Volatile because downLoad resets it on the calling thread while the handler sets it on its
	 * own thread; it stays true after completion until downLoad is called again.
	 */
	private volatile boolean mDownloadFinished;

	class AppDownloadHandler extends Handler {

		public static final int WHAT_UPDATE = 0;
		public static final int WHAT_DOWNLOAD_COMPLATE = 1;
		public static final int WHAT_INIT_VIEW = 2;
		public static final int WHAT_ERROR = 3;
		public static final String WHAT_DATA_PRECENT_KEY = "precent_key";
		public static final String WHAT_DATA_FILE_PATH_KEY = "file_path_key";

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg == null) {
				return;
			}
			Bundle bundle = msg.getData();
			int precent = bundle.getInt(WHAT_DATA_PRECENT_KEY, 0);
			// Progress messages are posted from separate threads and can arrive after the
			// completion message; once the download is finished they are ignored, so they cannot
			// overwrite the install prompt.
			if (msg.what == WHAT_UPDATE && mDownloadFinished) {
				return;
			}
			// A fresh RemoteViews starts from the layout's defaults, so settings from an earlier
			// message, such as a hidden progress bar, do not carry over.
			views = new RemoteViews(mContext.getPackageName(),
					R.layout.download_notification);
			mNotification.contentView = views;
			switch (msg.what) {
			case WHAT_INIT_VIEW:
			case WHAT_UPDATE:
				views.setTextViewText(R.id.text, mAppName
						+ mContext
								.getString(R.string.common_upgrade_downloading)
						+ precent + "%");
				views.setProgressBar(R.id.progressBar, 100, precent, false);
				// Assignment, not OR, replaces the flags set in the constructor; alerting once
				// keeps repeated progress updates from replaying the sound.
				mNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
				mNotificationManager.notify(notifyId, mNotification);
				break;
			case WHAT_DOWNLOAD_COMPLATE: {
				mDownloadFinished = true;
				mNotification.when = System.currentTimeMillis();
				views.setProgressBar(R.id.progressBar, 100, precent, false);
				views.setTextViewText(R.id.text, mAppName
						+ mContext
								.getString(R.string.common_upgrade_install_hint));
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;

				Intent promptInstall = new Intent(Intent.ACTION_VIEW);

				String filePath = bundle
						.getString(WHAT_DATA_FILE_PATH_KEY);
				// A missing path becomes an empty string so the File and Uri can still be built.
				if (filePath == null) {
					filePath = "";
				}
				promptInstall.setDataAndType(Uri.fromFile(new File(filePath)),
						"application/vnd.android.package-archive");
				PendingIntent pi = PendingIntent.getActivity(mContext,
						notifyId, promptInstall,
						PendingIntent.FLAG_UPDATE_CURRENT);
				String content = mContext.getString(R.string.common_upgrade_install_hint);
				mNotification.setLatestEventInfo(mContext, mAppName, content,
						pi);
				mNotificationManager.notify(notifyId, mNotification);
				// Besides offering the installer as the notification's tap action, this also
				// launches it at once.
				startInstall(filePath);
			}
				break;
			case WHAT_ERROR:
				// The bar is hidden and the text swapped to mark the failure in the notification,
				// and a short toast reports it as well.
				views.setViewVisibility(R.id.progressBar, View.GONE);
				views.setTextViewText(R.id.text, mAppName
						+ mContext.getString(R.string.download_error));
				mNotificationManager.notify(notifyId, mNotification);
				ToastUtil.showShort(mContext, mAppName
						+ mContext
								.getString(R.string.common_upgrade_downloadfailed));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Notify when the application download new version of the packet, download
	 * begins
	 * 
	 * @param appName
	 */
	public AppDownloadManager(Context context, String appName) {
		// The name's hash serves as both the notification id and the pending-intent request code,
		// so two managers for the same name share one notification.
		notifyId = appName.hashCode();
		this.mContext = context;
		mAppName = appName;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotification = new Notification();

		Intent notificationIntent = new Intent(context.getApplicationContext(),
				MainTabPage.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				notifyId, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = pendingIntent;

		mNotification.icon = R.drawable.ic_launcher;
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		mNotification.tickerText = appName + "安装";
		mNotification.flags |= 0x8000000;
		views = new RemoteViews(context.getPackageName(),
				R.layout.download_notification);

		mNotification.contentView = views;
		// Queues the 0% view through the handler rather than drawing it here, so the first notify
		// happens on the handler's thread.
		Message message = mHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt(AppDownloadHandler.WHAT_DATA_PRECENT_KEY, 0);
		message.setData(bundle);
		message.what = AppDownloadHandler.WHAT_INIT_VIEW;
		mHandler.sendMessage(message);
	}

	/**
	 * Progress bar download, install, download complete, automatic installation
	 * of packet
	 * 
	 * @param downloadUrl
	 */
	public void downLoad(final String downloadUrl) {
		String jobID = mAppName + ".apk";
		mDownloadFinished = false;

		DownloadTask downloadTask;
		try {
			downloadTask = new DownloadTask(mContext, downloadUrl,
					SavePathManager.getAppDir(),
					new DownloadTaskListener() {

						@Override
						public void updateProcess(final DownloadTask mgr) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									int pre = (int) (mgr.getDownloadPercent());
									// Only percentages divisible by 5 are sent: the cast
									// truncates, so 39.9 becomes 39 and is skipped, while 40.2
									// becomes 40 and is sent; this thins out notification updates.
									if (pre % 5 == 0) {
										Message message = mHandler.obtainMessage();
										Bundle bundle = new Bundle();
										bundle.putInt(
												AppDownloadHandler.WHAT_DATA_PRECENT_KEY,
												pre);
										message.setData(bundle);
										message.what = AppDownloadHandler.WHAT_UPDATE;
										mHandler.sendMessage(message);
									}
								}
							}).start();
						}

						@Override
						public void preDownload() {

						}

						@Override
						public void finishDownload(DownloadTask mgr) {
							Message message = mHandler.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putInt(
									AppDownloadHandler.WHAT_DATA_PRECENT_KEY,
									100);
							bundle.putString(
									AppDownloadHandler.WHAT_DATA_FILE_PATH_KEY,
									mgr.getFilePath());
							message.setData(bundle);
							message.what = AppDownloadHandler.WHAT_DOWNLOAD_COMPLATE;
							mHandler.sendMessage(message);
						}

						@Override
						public void onStop(DownloadTask mgr) {

						}

						@Override
						public void errorDownload(String msg) {
							// Error messages carry no data, so the handler reads a percent of 0
							// from the empty bundle.
							Message message = mHandler
									.obtainMessage(AppDownloadHandler.WHAT_ERROR);
							mHandler.sendMessage(message);
						}
					}, null, null, jobID);
			downloadTask.execute();

		} catch (MalformedURLException e) {
			// A malformed URL never starts the task; it is reported through the same error message
			// as a failed download.
			e.printStackTrace();
			Message message = mHandler
					.obtainMessage(AppDownloadHandler.WHAT_ERROR);
			mHandler.sendMessage(message);
		}
	}

	/***
	 * Install the apk file of the file path passed
	 * 
	 * @param filePath
	 */
	public void startInstall(String filePath) {
		Intent installIntent = new Intent();
		installIntent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK lets startActivity work when mContext is not an Activity.
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File installFile = new File(filePath);
		Uri uri = Uri.fromFile(installFile);
		installIntent.setDataAndType(uri,
				"application/vnd.android.package-archive");
		mContext.startActivity(installIntent);
	}

}
