/*
 * Runs one feed request for a listener. It fills in default paging values, turns every parameter
 * into a string and calls onRequestStart. It then loads the list through FeedManager.getFeeds_V18
 * and hands it to onFinish.
 */
package com.rallezo.pocketplayer.me.action;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.me.data.FeedVideo;
import com.rallezo.pocketplayer.me.manager.FeedManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * <p>
 * 根据参数，获取未分页播放列表信息
 * </p>
 * 
 * <p>
 * 参数：<br/>
 * {@link #PARMARS_LIMIT},每页大小，{@link #PARMARS_START},第一个记录在整个数据集中的位置
 * </p>
 * 
 */

public class FeedAction extends
		BaseAction<FeedAction.IFeedRequsetListener> {
	private static final String TAG = FeedAction.class.getSimpleName();
	/**
	 * Defaults used when the caller omits them: 20 records per page starting at position 0.
	 */
	private static final long limit = 20;
	private static final long start = 0;

	public static interface IFeedRequsetListener extends 
	IAction.IResultListener, IAction.IFailListener {
		void onRequestStart();
		void onFinish(List<FeedVideo> videos);
	}

	public static final String PARMARS_LIMIT = "limit";
	public static final String PARMARS_START = "start";

	@Override
	protected void onExecute(final Context context, final Map<String, Object> params, final IFeedRequsetListener callback) throws Exception {
		// Context and callback are required; params may be null, and then the request is sent with
		// no parameters, not even the defaults.
		if (context == null || callback == null) {
			throw new IllegalArgumentException("FeedAction: context or params is null, you must set context and params!");
		}
		Map<String, String> requestParams = new HashMap<String, String>();
		if (params != null) {
			if (!params.containsKey(PARMARS_LIMIT)) {
				// The defaults are written into the caller's map itself, so the caller sees the
				// added keys afterwards.
				params.put(PARMARS_LIMIT, limit);
			}
			if (!params.containsKey(PARMARS_START)) {
				params.put(PARMARS_START, start);
			}
			for (String key : params.keySet()) {
				// Every value is converted with toString(), so a null value in the map throws a
				// NullPointerException.
				requestParams.put(key, params.get(key).toString());
			}
		}

		callback.onRequestStart();

		FeedManager feed = new FeedManager();
		List<FeedVideo> videos = feed.getFeeds_V18(context, requestParams);
		
		// A null result is replaced by an empty list, so onFinish never receives null.
		if (null == videos) {
			videos = new ArrayList<FeedVideo>();
		}
		
		callback.onFinish(videos);
	}
}
