/*
 * Resolves the danmu file for a FeedVideo passed under the VIDEO key, which holds the video object
 * itself. A fully downloaded video uses its stored danmu.json through getLocalDanmuPath. For any
 * other status, GetDanmuInfoManager caches the danmu and returns the cache path. The resolved path
 * goes to onGetDanmaInfoSuccess.
 */
package com.rallezo.pocketplayer.actions.download;

import android.content.Context;
import android.text.TextUtils;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.manages.video.GetDanmuInfoManager;

import java.io.File;
import java.util.Map;

public class GetDanmaInfoAction extends BaseAction<IAction.IResultListener> {

    public static final String FROM_KEY = "FROM_KEY";

    public static final String FROM_DOWNLOAD = "DOWNLOAD";

    public static final String FROM_ONLINE = "ONLINE";

    public static final String VIDEO = "resourceId";

    public interface GetDanmaInfoListener extends IAction.IResultListener, IAction.IFailListener {
        public void onGetDanmaInfoSuccess(String danmuPath);
    }

    @Override
    protected void onExecute(Context context, Map params,
            IAction.IResultListener resultListener) throws MessageException {
        FeedVideo video = (FeedVideo) params.get(VIDEO);
        String danmuPath = null;
        // A null video returns without any callback or exception.
        if (video != null) {
            String from = (String) params.get(FROM_KEY);
            if (video.getDownloadStatus() == FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE) {
                danmuPath = getLocalDanmuPath(context, video, from);
            } else {
                danmuPath = getDanmuPathFromServer(context, video, from);
            }

            // An empty path, or a missing listener, becomes a MessageException, so onExecute ends
            // with an exception instead of a success callback.
            if (TextUtils.isEmpty(danmuPath) || resultListener == null) {
                throw new MessageException("RESPONSE_PARSER_ERROR",
                        R.string.common_network_error, "弹幕获取失败",
                        "user/user.do", "subscribeChannelByTag");
            } else {
                // The listener must implement GetDanmaInfoListener for this cast to succeed.
                GetDanmaInfoListener listener = (GetDanmaInfoListener) resultListener;
                listener.onGetDanmaInfoSuccess(danmuPath);
            }
        }
    }

    private String getLocalDanmuPath(Context context, FeedVideo video,
            String from) {
        // 本地弹幕路径，文件不存在或为空时为 null
        String danmuPath = null;

        // 默认弹幕路径
        String savePath = SavePathManager.getVideoPath() + video.getId()
                + File.separator;

        // 弹幕路径
        savePath = savePath + "danmu.json";
        File file = new File(savePath);

        // An empty file counts as missing, so a zero-length danmu.json gives null and onExecute
        // throws.
        if (file.exists() && file.length() > 0) {
            danmuPath = savePath;
        }
        return danmuPath;
    }

    private String getDanmuPathFromServer(Context context, FeedVideo video,
            String from) throws MessageException {

        GetDanmuInfoManager danmaInfoManager = new GetDanmuInfoManager();
        // The manager's returned path is used as is; a null or empty path leads to the exception
        // in onExecute.
        String danmaInfo = danmaInfoManager.cacheDanmuInfoAndGetCachePath(
                context, video, from);
        return danmaInfo;
    }
}
