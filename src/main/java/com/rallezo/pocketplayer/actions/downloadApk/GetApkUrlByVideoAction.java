/*
 * Fetches APK download details from the server and hands them to the listener. The raw response
 * string from ServerApiManager is parsed by fastjson into a DownloadApkInfo, which is passed to
 * onSuccess.
 */
package com.rallezo.pocketplayer.actions.downloadApk;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.entitys.downloadApk.DownloadApkInfo;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.Map;

public class GetApkUrlByVideoAction extends
BaseAction<GetApkUrlByVideoAction.IGetApkUrlByVideoLisener> {

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			IGetApkUrlByVideoLisener resultListener) throws Exception {
		String result = ServerApiManager.getInstance().getApkUrlByVideo(context);
		// Nothing here catches parse errors. Malformed JSON therefore propagates out of onExecute
		// instead of reaching onSuccess.
		DownloadApkInfo apkInfo = JSONObject.parseObject(result, DownloadApkInfo.class);
		resultListener.onSuccess(apkInfo);
	}
	
	public interface IGetApkUrlByVideoLisener extends IAction.IResultListener, IAction.IFailListener {
		void onSuccess(DownloadApkInfo apkInfo);
	}
}
