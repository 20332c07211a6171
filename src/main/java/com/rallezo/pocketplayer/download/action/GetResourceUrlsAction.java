/*
 * Action that resolves the network video addresses for one download. It signals the start, takes
 * the ResourceDownloadInfo from the params map, asks ResourceManager for the URLs and passes the
 * returned info to the listener. An optional auto flag is forwarded with the request.
 */
package com.rallezo.pocketplayer.download.action;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.download.manager.ResourceManager;
import com.rallezo.pocketplayer.entitys.video.ResourceDownloadInfo;

import java.util.Map;

/****
 * 根据资源下载信息获取网络视频地址
 *
 * */
public class GetResourceUrlsAction extends BaseAction<GetResourceUrlsAction.IGetUrlResultListener>{

	public static final String PARAMS_DOWNLOAD_INFO = "getDownloadInfo";
	public static final String PARAMS_DOWNLOAD_ATUO_KEY = "auto";
	public static final String PARAMS_DOWNLOAD_ATUO_PARMAR = "1";
	

	public interface IGetUrlResultListener extends IAction.IResultListener, IAction.IFailListener{
		void onRequestUrlsStart();
		void onRequestUrlsSuccess(ResourceDownloadInfo info);
	}

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			IGetUrlResultListener resultListener) throws Exception {
		
		resultListener.onRequestUrlsStart();
		ResourceDownloadInfo info =  (ResourceDownloadInfo) params.get(PARAMS_DOWNLOAD_INFO);
		// Defaults to "0" when the auto key is absent; a caller passing
		// PARAMS_DOWNLOAD_ATUO_PARMAR sends "1" instead.
		String isAuto = "0";
		if (params.keySet().contains(PARAMS_DOWNLOAD_ATUO_KEY)) {
			isAuto = (String) params.get(PARAMS_DOWNLOAD_ATUO_KEY);
		}
		ResourceManager resourceManager = new ResourceManager();
		// Runs on the executing thread; an exception thrown here propagates out of onExecute, so
		// onRequestUrlsSuccess is not called.
		info = resourceManager.getVideoUrl(context, info,isAuto);
		resultListener.onRequestUrlsSuccess(info);
	}
}
