/*
 * onExecute first checks free storage, then, if asked, fetches the server's auto-download list
 * through ResourceManager. It reads every FeedVideo stored through DbHelper and merges the two
 * lists before calling onFinish. Listener calls come in a fixed order: either onNoEnoughMemory
 * alone, or onRequestStart followed by onFinish.
 */
package com.rallezo.pocketplayer.actions.download;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.manages.video.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the auto-download list: every stored video that is not yet complete, plus, when FROM is
 * SERVER, the server's videos that are not stored yet, which are also saved to the database.
 */
public class GetAutoDownloadVideoAction extends
        BaseAction<GetAutoDownloadVideoAction.IGetAutoDownloadVideoListener> {

    private static final String TAG = "ResourceAction";

    public static final String KEY_AUTO = "auto";

    public static final String FROM = "FROM";

    public static final String GET_FROM_LOCAL = "LOCAL";

    public static final String GET_FROM_SERVER = "SERVER";

    public static final String ONLY_LOCAL_NEWS = "ONLY_LOCAL_NEWS";

    @Override
    protected void onExecute(Context context, Map<String, Object> params,
                             IGetAutoDownloadVideoListener callback) throws MessageException {
        // Both a context and a callback are required; the callback is used later without further
        // null checks.
        if (context == null || callback == null)
            throw new IllegalArgumentException();

        Map<String, String> any = new HashMap<String, String>();

        if (params != null) {
            // Every param value is converted with toString, so a null value throws
            // NullPointerException.
            for (String key : params.keySet()) {
                any.put(key, params.get(key).toString());
            }
        }

        /**
         * 判断存储空间
         */
        if (MemoryStatus.getMaxAvailableSdcardSize() / (1024 * 1024) <= 300) {
            // The size is divided by 1024*1024 with integer division and must exceed 300 to go on.
            // A quotient of exactly 300 stops here with onNoEnoughMemory(300) and no
            // onRequestStart.
            callback.onNoEnoughMemory(300);
            return;
        }

        callback.onRequestStart();

        JSONObject json = null;
        String resourceNumber = "";
        List<FeedVideo> list = new ArrayList<FeedVideo>(0);

        // Only the exact value SERVER triggers the request. Any other value, including LOCAL or a
        // missing key, uses the database alone.
        if (params != null && GET_FROM_SERVER.equals(params.get(FROM))) {
            Logger.d(TAG, "将从服务器获取最新资源");
            ResourceManager manager = new ResourceManager();
            json = manager.getAutoDownloadResources(context);
            // A JSONException leaves list empty, so the result falls back to the local videos
            // only.
            try {
                resourceNumber = json.getJSONArray("list").toString();
                list = JSON.parseArray(resourceNumber, FeedVideo.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.d(TAG, "将从本地数据库中获取未下载完成的资源");
        }

        if (any.containsKey(FROM))
            any.remove(FROM);
        List<FeedVideo> localList = null;
        DbHelper<FeedVideo, String> helper = new DbHelper<FeedVideo, String>();

        /**
         * 获取所有的视频
         */
        List<FeedVideo> allVideos = helper.queryForAll(FeedVideo.class);

        List<FeedVideo> temp = new ArrayList<FeedVideo>();

        /**
         * 去掉已经下载完成的视频
         */
        for (FeedVideo video : allVideos) {
            // Only DOWNLOAD_COMPLATE is filtered out, so every other status stays in the list.
            if (video.getDownloadStatus() != FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE)
                temp.add(video);
        }

        localList = temp;
        // Server videos not stored yet are saved and appended after the local ones. A stored one
        // keeps its row: it is listed once, from the local list, unless it is complete.
        if (!(list == null || list.size() <= 0)) {
            for (FeedVideo video : list) {
                // Membership is tested with FeedVideo.equals against all stored videos, complete
                // ones included. A server video that is already stored is therefore neither saved
                // again nor added here.
                if (!allVideos.contains(video)) {
                    helper.createOrUpdate(video);
                    localList.add(video);
                }
            }
        }

        // Example: three stored videos, one of them complete, plus a server list of two, one of
        // them new, gives the two incomplete stored videos followed by the new one.
        callback.onFinish(localList);

    }

    public interface IGetAutoDownloadVideoListener extends IAction.IResultListener,
            IAction.IFailListener {
        public void onRequestStart();

        public void onFinish(List<FeedVideo> list);

        /**
         * 空间不足
         *
         * @param minimum 最小需要空间
         */
        public void onNoEnoughMemory(int minimum);
    }
}
