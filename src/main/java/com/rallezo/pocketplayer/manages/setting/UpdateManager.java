/*
 * Drives the in-app upgrade flow for an Activity. checkVersion runs UpgradeAction with this object
 * as listener, and onFinish compares the server version with the installed one and shows a dialog.
 * Accepting the dialog downloads the APK, updates a progress notification and then launches the
 * system installer. Each callback's UI work is posted to mHandler so it runs on the thread that
 * created this manager. The download task and one reusable Notification live in fields that
 * showNotify reads, so showNotify needs downLoad to have set task first.
 */
package com.rallezo.pocketplayer.manages.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.RemoteViews;

import com.umeng.analytics.MobclickAgent;
import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.MainTabPage;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.setting.UpgradeAction;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.download.DownloadTask;
import com.rallezo.pocketplayer.common.download.DownloadTaskListener;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.entitys.setting.UpdateData;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.io.File;
import java.net.MalformedURLException;

public class UpdateManager implements UpgradeAction.IUpgradeListener {

	private static final String TAG = "UpdateManager";
	/**
	 * Bound to the Looper of the thread that constructs this manager; UI work from background
	 * callbacks goes through it.
	 */
	private Handler mHandler = new Handler();
	private Activity mContext;
	/**
	 * True for checks the app starts on its own; it silences the failure and already-latest toasts
	 * but not the pre-download toast.
	 */
	private boolean isAuto = false;

	// 声明通知栏
	private Notification mNotification;
	private NotificationManager mNotificationManager;

	/**
	 * Set by downLoad; showNotify reads its percent and file path from here.
	 */
	private DownloadTask task;
	public UpdateManager(Activity context) {
		this.mContext = context;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Built once here, then changed and posted again for each progress update.
		mNotification = new Notification();
		
		
		Intent intent = new Intent(context.getApplicationContext(),
				MainTabPage.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 设置通知的事件消息

		mNotification.contentIntent = contentIntent;
		// 设置通知栏显示内容
		mNotification.icon = R.drawable.ic_launcher;

		mNotification.tickerText = context.getString(R.string.app_name) + "更新";

		mNotification.flags |= 0x8000000;
		// 通知栏显示所用到的布局文件
		mNotification.contentView = new RemoteViews(
				context.getPackageName(), R.layout.download_notification); // 指定个性化视图

	}

	/**
	 * Stores the mode before the action is posted, because the listener callbacks read isAuto
	 * later.
	 */
	public void checkVersion(boolean isAuto) {
		this.isAuto = isAuto;
		ActionController.post(mContext, UpgradeAction.class, null, this, true);
	}

	@Override
	public void onFail(int i, String s, String getmErrorMsg,
			String getmModule, String getmMethod) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isAuto)
					ToastUtil.showShort(mContext, R.string.common_upgrade_downloadfailed);
			}
		});
	}

	@Override
	public void onStart() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showShort(mContext, R.string.common_upgrade_pre_download);
			}
		});
	}

	@Override
	public void onFinish(final UpdateData data) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				
				// An update is offered only when the server version is strictly greater than the
				// installed versionCode: server 12 over local 11 shows the dialog, while 11 over
				// 11 falls through to the latest-version toast, which automatic checks suppress.
				if (data != null
						&& data.getVersion() > ((HHApplication) mContext
								.getApplicationContext()).getPackageInfo().versionCode) {
					popDialog(data);
					if (data.isUpdate()) {
					}
				} else {
					if (!isAuto)
					ToastUtil.showShort(mContext, "您的应用为最新版本!");
				}
			}
		});
	}

	private void popDialog(final UpdateData data) {
		HHApplication app = (HHApplication) mContext.getApplicationContext();
		String localName = app.getPackageInfo().versionName;
		String title = mContext
				.getString(R.string.common_upgrade_title, mContext.getString(R.string.app_name)
								+ data.getVersionName() + "(本地:" + localName + ")");
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setMessage(data.getText())
				.setPositiveButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The download is named from the app name plus the new version
								// name, and downLoad appends .apk.
								downLoad(data.getUrl(), mContext.getString(R.string.app_name) + data.getVersionName());
							}
						})
				.setNeutralButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// For a mandatory update, declining ends the app: MobclickAgent is
								// told first, then the process kills itself.
								if (data.isUpdate()) {
									MobclickAgent.onKillProcess(mContext);
									android.os.Process.killProcess(android.os.Process.myPid()); // 结束自身进程
								}
							}
						});
		// A mandatory-update dialog can't be dismissed with back or an outside touch, which leaves
		// only the two buttons.
		if (data.isUpdate()) {
			builder.setCancelable(false);
		}
		builder.show();
	}

	private void downLoad(String url, final String apkName) {
		final String fileName = apkName + ".apk";
		try {
			task = new DownloadTask(mContext, url, SavePathManager.getUpgradeDir(), new DownloadTaskListener() {
							@Override
							public void preDownload() {
							}

							@Override
							public void updateProcess(DownloadTask mgr) {
								// The percent is read on the download callback's thread before
								// posting, so the check below sees the value from this callback.
								final long pre = mgr.getDownloadPercent();
								
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// Only multiples of ten refresh the notification: 30 does,
										// 35 doesn't, which limits notification updates during the
										// download.
										if (pre % 10 == 0) {
											showNotify(apkName, false);
										}

									}
								});
							}

							@Override
							public void finishDownload(final DownloadTask mgr) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// The installer is launched first, then the notification
										// switches to its finished form with an install action.
										startInstall(mgr.getFilePath());
										showNotify(apkName, true);
									}
								});
							}

							@Override
							public void errorDownload(String error) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										ToastUtil.showShort(mContext, R.string.common_upgrade_downloadfailed);
									}
								});
							}

							@Override
							public void onStop(DownloadTask mgr) {
							}
						}, null, null, fileName);
			task.execute();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ToastUtil.showShort(mContext, R.string.common_upgrade_downloadfailed);
		}
	}

	public void startInstall(String fileName) {

		Logger.v(TAG, "startInstall-fileName:" + fileName);

		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		File installFile = new File(fileName);

		Uri uri = Uri.fromFile(installFile);

		// The APK MIME type with a file Uri sends the view intent to the system package installer.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");

		mContext.startActivity(intent);
	}

	/** 显示文件下载的进度的 */
	private void showNotify(final String apkVersionName, final boolean isDownloadComplate) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mNotification.when = System.currentTimeMillis();
				mNotification.contentView.setProgressBar(R.id.progressBar,
						100, (int)task.getDownloadPercent(), false);

				if (isDownloadComplate) {
					mNotification.contentView.setTextViewText(
							R.id.text,
							apkVersionName
									+ mContext
											.getString(R.string.common_upgrade_install_hint));
					// 设置通知自动清除
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					// The flags were just replaced, not combined, so the finished notification
					// cancels itself on tap and is no longer ongoing; the sound is added to the
					// existing defaults.
					mNotification.defaults |= Notification.DEFAULT_SOUND;
					Intent intent = new Intent(Intent.ACTION_VIEW);

					String apkPath = task.getFilePath();
					intent.setDataAndType(Uri.fromFile(new File(apkPath)),
							"application/vnd.android.package-archive");
					PendingIntent pi = PendingIntent.getActivity(mContext, 0,
							intent, PendingIntent.FLAG_UPDATE_CURRENT);
					String content = mContext
							.getString(R.string.common_upgrade_install_hint);
					mNotification.setLatestEventInfo(mContext,
							apkVersionName, content, pi);
				} else {
					mNotification.contentView.setTextViewText(
							R.id.text,
							apkVersionName
									+ mContext
											.getString(R.string.common_upgrade_downloading));
					// 设置通知不用自动清除
					mNotification.flags = Notification.FLAG_ONGOING_EVENT;
				}

				// Every call uses id 0, so each update replaces the same notification instead of
				// adding a new one.
				mNotificationManager.notify(0, mNotification);

			}
		});
	}

}
