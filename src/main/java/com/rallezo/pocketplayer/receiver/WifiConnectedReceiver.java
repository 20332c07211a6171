package com.rallezo.pocketplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallezo.pocketplayer.common.util.NetworkStatus;
import com.rallezo.pocketplayer.utils.DownloadUtil;

/**
 * 网络变化广播接收器: the network receiver DownloadUtil.startServiceWhileWifiContected was written
 * for; when the connection that comes up is Wi-Fi, it starts the download service so the failed
 * downloads are retried.
 */
public class WifiConnectedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (NetworkStatus.isWifiOnly(context)) {
			DownloadUtil.startServiceWhileWifiContected(context);
		}
	}

}
