/*
 * Checks the server for a newer build and drives the upgrade. checkVersion posts an UpgradeAction
 * with this object as listener, and each callback is re-posted onto mHandler so toasts and dialogs
 * run on the thread that built the manager. When onFinish receives a higher version code,
 * popDialog asks the user, and confirming starts a DownloadTask into the upgrade directory. Its
 * progress and completion refresh one shared notification and finally launch the package
 * installer. The fields task, mNotification and isAuto are shared between these steps, so
 * showNotify relies on downLoad having set task first.
 */
package com.rallezo.pocketplayer.update;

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
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.download.DownloadTask;
import com.rallezo.pocketplayer.common.download.DownloadTaskListener;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.setting.action.UpgradeAction;
import com.rallezo.pocketplayer.setting.data.UpdateData;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.io.File;
import java.net.MalformedURLException;

/***
 * 管理应用的升级
 */
public class UpdateManager implements UpgradeAction.IUpgradeListener {

	private static final String TAG = "UpdateManager";

    private Context mContext;

    /**
     * Set only by downLoad; showNotify reads its percent and file path from here, so notifications
     * are only meaningful once a download has been created.
     */
    private DownloadTask task;

    private NotificationManager mNotificationManager;

    /**
     * Builds one reusable notification up front. Tapping it reopens MainTabPage with CLEAR_TOP,
     * and its body is the download_notification layout whose progressBar and text views showNotify
     * fills in later.
     */
    public UpdateManager(Context context) {
        this.mContext = context;
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new Notification();
        Intent intent = new Intent(context.getApplicationContext(),MainTabPage.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = pendingIntent;

        mNotification.icon = com.rallezo.pocketplayer.R.drawable.ic_launcher;
        mNotification.tickerText = context.getString(com.rallezo.pocketplayer.R.string.app_name) + "更新";
        mNotification.flags |= 0x8000000;

        mNotification.contentView = new RemoteViews(mContext.getPackageName(),
                com.rallezo.pocketplayer.R.layout.download_notification);
    }

    /**
     * isAuto marks a background check: when true, a failed check or an already-current version
     * produces no toast. The flag is stored before posting because the callbacks read it later.
     */
    public void checkVersion(boolean isAuto){
    	this.isAuto = isAuto;
        ActionController.post(mContext, UpgradeAction.class, null, this, true);
    }


    private boolean isAuto = false;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so every posted
     * runnable runs there; toasts and dialogs need that to be the main thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onFail(int resourceID, String errCode, String errorMsg, String module, String method) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAuto){
                    ToastUtil.showShort(mContext, com.rallezo.pocketplayer.R.string.common_upgrade_downloadfailed);
                }
            }
        });
    }

    @Override
    public void onStart() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShort(mContext, com.rallezo.pocketplayer.R.string.common_upgrade_pre_download);
            }
        });
    }

    /**
     * An update is offered only when data is non-null and its version code is strictly greater
     * than the installed versionCode. For example, server 12 against installed 12 takes the else
     * branch, and a manual check then reports that the app is current.
     */
    @Override
    public void onFinish(final UpdateData data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (data!=null&&data.getVersion()>HHApplication
                        .getPackageInfo().versionCode){
                    popDialog(data);
                    data.isUpdate();
                }else{
                    if (!isAuto){
                        ToastUtil.showShort(mContext, "您的应用为最新版本!");
                    }
                }
            }
        });
    }

    /**
     * The title joins the app name, the remote version name and the local version name. When
     * data.isUpdate() is true the upgrade is treated as mandatory: the dialog cannot be dismissed
     * by back or an outside tap, and its cancel button ends the app.
     */
    private void popDialog(final UpdateData data){
        String title = mContext.getString(com.rallezo.pocketplayer.R.string.common_upgrade_title,
                mContext.getString(com.rallezo.pocketplayer.R.string.app_name) + data.getVersionName()
                        + "(本地:" + HHApplication.getPackageInfo().versionName + ")");
        AlertDialog.Builder dialog= new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(data.getText())
                .setPositiveButton(com.rallezo.pocketplayer.R.string.common_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The file name base is the app name plus the remote version name,
                                // so downloading the same version again targets the same file
                                // name.
                                downLoad(data.getUrl(), mContext
                                        .getString(com.rallezo.pocketplayer.R.string.app_name)
                                        + data.getVersionName());
                            }
                        })
                .setNeutralButton(com.rallezo.pocketplayer.R.string.common_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (data.isUpdate()) {
                                    // The analytics agent saves its session first, because no code
                                    // runs after killProcess.
                                    MobclickAgent.onKillProcess(mContext);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }
                        });
        if (data.isUpdate()) {
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    /**
     * Saves to SavePathManager.getUpgradeDir() as apkName plus ".apk". A malformed URL is caught
     * right here and shown with the same toast that a failed download uses.
     */
    private void downLoad(String apkUrl,final String apkName){
        final String fileName = apkName + ".apk";

        try {
            task = new DownloadTask(mContext, apkUrl, SavePathManager.getUpgradeDir(), new DownloadTaskListener() {

                @Override
                public void preDownload() {

                }

                @Override
                public void errorDownload(String error) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(mContext, com.rallezo.pocketplayer.R.string.common_upgrade_downloadfailed);
                        }
                    });
                }

                @Override
                public void onStop(DownloadTask mgr) {

                }

                @Override
                public void finishDownload(final DownloadTask mgr) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Launches the installer first, then switches the notification to its
                            // completed state for a user who leaves the installer.
                            startInstall(mgr.getFilePath());
                            showNotify(apkName, true);
                        }
                    });
                }

                @Override
                public void updateProcess(final DownloadTask mgr) {
                    // The percent is read on the download callback's thread before posting, so the
                    // runnable works from this snapshot.
                    final long pre = mgr.getDownloadPercent();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println(pre);
                            // Refreshes only when the percent is a multiple of 10, for example 30
                            // but not 31, which limits notify calls. showNotify then rereads the
                            // current percent from task, which may already be past that multiple.
                            if (pre % 10 == 0) {
                                showNotify(apkName, false);
                            }
                        }
                    });
                }

            }, null, null, fileName);
            task.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            ToastUtil.showShort(mContext, com.rallezo.pocketplayer.R.string.common_upgrade_downloadfailed);
        }
    }

	/**
	 * Opens the system package installer on the file through a file Uri. NEW_TASK is required
	 * because mContext may not be an Activity.
	 */
	public void startInstall(final String fileName) {
		Logger.v(TAG, "startInstall-fileName:" + fileName);
		Intent i = new Intent(Intent.ACTION_VIEW);

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		File installFile = new File(fileName);
		Uri uri = Uri.fromFile(installFile);
		i.setDataAndType(uri, "application/vnd.android.package-archive");

		mContext.startActivity(i);
	}

    /**
     * A single instance is reused for every update, so each notify call replaces the previous
     * content.
     */
    private Notification mNotification;

    /**
     * Always posts to mHandler, even when called from it. The completed state is auto-cancel and
     * sounds, and setLatestEventInfo points its tap at the installer for the downloaded file. The
     * in-progress state is ongoing, so it cannot be swiped away.
     */
    private void showNotify(final String apkVersionName, final boolean isDownloadComplate) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mNotification.when = System.currentTimeMillis();
                // 设置通知的显示内容
                mNotification.contentView.setProgressBar(R.id.progressBar, 100, (int) task.getDownloadPercent(), false);
                if (isDownloadComplate) {
                    mNotification.contentView.setTextViewText(R.id.text, apkVersionName
                            + mContext.getString(com.rallezo.pocketplayer.R.string.common_upgrade_install_hint));
                    // 下载完成后通知可取消
                    mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    mNotification.defaults |= Notification.DEFAULT_SOUND;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(
                            Uri.fromFile(new File(task.getFilePath())),
                            "application/vnd.android.package-archive");
                    PendingIntent pending = PendingIntent.getActivity(mContext, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    String contentText = mContext.getString(com.rallezo.pocketplayer.R.string.common_upgrade_install_hint);
                    mNotification.setLatestEventInfo(mContext, apkVersionName,
                            contentText, pending);
                } else {
                    mNotification.contentView.setTextViewText(R.id.text, apkVersionName
                            + mContext.getString(com.rallezo.pocketplayer.R.string.common_upgrade_downloading));
                    // 下载时通知不可取消
                    mNotification.flags = Notification.FLAG_ONGOING_EVENT;
                }
                // 通知更新
                mNotificationManager.notify(0, mNotification);
            }
        });
    }

}
