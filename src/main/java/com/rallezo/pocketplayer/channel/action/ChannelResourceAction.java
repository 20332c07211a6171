package com.rallezo.pocketplayer.channel.action;

import android.content.Context;
import android.text.TextUtils;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.download.data.VideoResource;
import com.rallezo.pocketplayer.download.manager.ResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches one page of a channel's videos, filling in paging defaults of start 0 and limit 20.
 */
public class ChannelResourceAction extends BaseAction<ChannelResourceAction.IChannelResourceListener> {

	private static final String TAG = "FeedAction";
	
	public static final String PARMARS_CHANNEL_ID = "channelId";

	public static final String PARMARS_START = "start";

	public static final String PARMARS_LIMIT = "limit";

	public static final long start = 0;

	private static final long limit = 20;

	public interface IChannelResourceListener extends IAction.IResultListener,IAction.IFailListener {
		void onFinish(List<VideoResource> videos);
		void onRequestStart();
	}

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			final IChannelResourceListener callback) throws Exception {

		if (context == null || callback == null || params == null) {
			throw new IllegalArgumentException(
					"FeedAction: context or params is null, you must set context and params!");
		}
		
		Map<String, String> postParams = new HashMap<String, String>();

		// Defaults are written into the caller's own map, e.g. {channelId: "7"} becomes
		// {channelId: "7", limit: 20, start: 0} and stays that way.
		if (!params.containsKey(PARMARS_LIMIT)) {
			params.put(PARMARS_LIMIT, limit);
		}

		if (!params.containsKey(PARMARS_START)) {
			params.put(PARMARS_START, start);
		}
		
		if (!params.containsKey(PARMARS_CHANNEL_ID) || TextUtils.isEmpty(params.get(PARMARS_CHANNEL_ID).toString())) {
			throw new IllegalArgumentException(
					"FeedAction:params not containsKey 'channel_id', you must set it!");
		}

		// Every entry, extra keys included, is sent as a string, e.g. the long 20 becomes "20".
		for (String key : params.keySet()) {
			postParams.put(key, params.get(key).toString());
		}
		
		// Fires only after validation, so rejected parameters never signal a request start.
		callback.onRequestStart();

		ResourceManager handler = new ResourceManager();
		List<VideoResource> videos = handler.getChannelResource(context, postParams);
		
		callback.onFinish(videos);
	}
}
