/*
 * Loads the user's feed page and hands the videos plus an update count to the listener. Missing
 * paging values are written into the caller's own params map, and every entry is stringified into
 * the POST parameters. FeedManager returns a map whose list and count are read by fixed keys. Each
 * video's comment list is then copied into a LinkedList before onFinish.
 */
package com.rallezo.pocketplayer.actions.me;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.entitys.video.Comment;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.manages.video.FeedManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FeedAction extends BaseAction<FeedAction.IFeedRequsetListener> {
    private static final String TAG = FeedAction.class.getSimpleName();
    public static final String PARMARS_LIMIT = "limit";
    public static final String PARMARS_START = "start";
    /**
     * Default page size, written into params under PARMARS_LIMIT when the caller gives none.
     */
    private static final long limit = 20;
    /**
     * Default offset. With both defaults the request asks for 20 items starting at item 0.
     */
    private static final long start = 0;

    @Override
    protected void onExecute(Context context,
                             Map<String, Object> params,
                             IFeedRequsetListener callback) throws Exception {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("FeedAction: context or params is null, you must set context and params!");
        }

         /*  分别设置参数   limit  和   start
         *
         *   limit：Feed条目总数
         *   start：从start开始条目
         */
        Map<String, String> postParams = new HashMap<>();
        // When params is null no defaults are added, and postParams stays empty.
        if (params != null) {
            // limit
            if (!params.containsKey(PARMARS_LIMIT)) {
                // This writes into the caller's map, so the default remains there after the call.
                params.put(PARMARS_LIMIT, limit);
            }

            // start
            if (!params.containsKey(PARMARS_START)) {
                params.put(PARMARS_START, start);
            }

            for (String key : params.keySet()) {
                // Each value is converted with toString, so a null value in params throws a
                // NullPointerException here.
                postParams.put(key, params.get(key).toString());
            }
        }

        callback.onRequestStart();

        // 获取我的Feed
        HashMap<String, Object> result = new FeedManager().getFeeds(context, postParams);
        List<FeedVideo> feeds = null;
        int updateCount = 0;
        // A missing key or wrong type is only printed. For example, a missing count fails on
        // unboxing after feeds is already set, which leaves updateCount at 0 while the feeds are
        // kept.
        try {
            feeds = (List<FeedVideo>) result.get("list_key");
            updateCount = (Integer) result.get("update_count_key");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (feeds == null) {
            feeds = new ArrayList<>();
        }

        //  将每个视频的评论列表转换成 LinkedList<Comment> 类型
        for (FeedVideo video : feeds) {
        	List<Comment> comments = video.getComments();
        	if (comments != null) {
				LinkedList<Comment> llComments = new LinkedList<>();
				llComments.addAll(comments);
				video.setComments(llComments);
			}
        }

        callback.onFinish(feeds, updateCount);
    }

    /**
     * 实现 获取我的Feed 请求接口
     */
    public interface IFeedRequsetListener extends IAction.IResultListener,
            IAction.IFailListener {
        void onRequestStart();
        void onFinish(List<FeedVideo> feeds, int updateCount);
    }
}
