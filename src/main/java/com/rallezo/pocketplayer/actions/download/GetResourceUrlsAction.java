/*
 * Resolves download URLs for a resource. onExecute takes the ResourceDownloadInfo passed under
 * PARAMS_DOWNLOAD_INFO and asks ResourceManager.getVideoUrl for it along with an auto flag. It
 * reports onRequestUrlsStart before the request and either onRequestUrlsSuccess or
 * onRequestUrlsFail after it.
 */
package com.rallezo.pocketplayer.actions.download;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.video.ResourceDownloadInfo;
import com.rallezo.pocketplayer.manages.video.ResourceManager;

import java.util.Map;

public class GetResourceUrlsAction extends
        BaseAction<GetResourceUrlsAction.IGetUrlResultListener> {

    /**
     * 需要自动下载
     */
    public static final String PARAMS_DOWNLOAD_ATUO_KEY = "auto";

    public static final String PARAMS_DOWNLOAD_ATUO_PARMAR = "1";

    public static final String PARAMS_DOWNLOAD_INFO = "getDownloadInfo";

    public interface IGetUrlResultListener extends IAction.IResultListener,
            IAction.IFailListener {
        public void onRequestUrlsStart();

        public void onRequestUrlsSuccess(ResourceDownloadInfo info);

        public void onRequestUrlsFail(int code, String info);
    }

    @Override
    protected void onExecute(Context context, Map<String, Object> params,
            IGetUrlResultListener resultListener) throws MessageException {
        /**
         * 通知开始请求地址
         */
        if (resultListener != null) {
            resultListener.onRequestUrlsStart();
        }

        ResourceManager manager = new ResourceManager();

        ResourceDownloadInfo info = (ResourceDownloadInfo) params
                .get(PARAMS_DOWNLOAD_INFO);

        // "0" 不需要 "1" 需要
        String isAuto = "0";
        // When the key is present, its value replaces the default after a cast to String, for
        // example PARAMS_DOWNLOAD_ATUO_PARMAR "1"; a non-String value throws ClassCastException.
        if (params.keySet().contains(PARAMS_DOWNLOAD_ATUO_KEY)) {
            isAuto = (String) params.get(PARAMS_DOWNLOAD_ATUO_KEY);
        }

        // The request runs even with no listener; only the callbacks are skipped.
        info = manager.getVideoUrl(context, info, isAuto);

        /**
         * 设置到回调中
         */
        if (resultListener != null) {
            // Success needs a non-null info with at least one URL. A null info, null urls or an
            // empty list each report code -1.
            if (info != null && info.urls != null && info.urls.size() > 0) {
                resultListener.onRequestUrlsSuccess(info);
            } else {
                resultListener.onRequestUrlsFail(-1, "无法获取视频信息和地址");
            }
        }
    }

}
