/*
 * Requests a page of videos for one channel. Missing limit and start entries are filled with the
 * defaults 20 and 0 in the caller's own map, a non-empty channel id is required, every entry is
 * turned into a string, and the result is passed to ResourceManager.getChannelResource. The
 * listener gets onRequestStart only once validation has passed, then onFinish with the videos.
 */
package com.rallezo.pocketplayer.actions.chanage;

import android.content.Context;
import android.text.TextUtils;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.manages.video.ResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelResourceAction extends
		BaseAction<ChannelResourceAction.IChannelResourceListener> {

	private static final String TAG = "FeedAction";

	public final static String PARMARS_CHANNEL_ID = "channelId";
	public final static String PARMARS_LIMIT = "limit";
	public final static String PARMARS_START = "start";

	/**
	 * Default start offset; it is public, while the default page size below is private.
	 */
	public final static long start = 0;
	private final static long limit = 20;

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			IChannelResourceListener callback) throws Exception {
		// Context, callback and params are all required, and the check runs before any callback.
		if (context == null || callback == null || params == null) {
			throw new IllegalArgumentException(
					"FeedAction: context or params is null, you must set context and params!");
		}

		// 设置请求参数
		Map<String, String> postParams = new HashMap<String, String>();
		// The defaults are written into the caller's map, so they stay in it; {channelId:"42"}
		// becomes {channelId:"42", limit:20, start:0}, sent as "42", "20", "0".
		if (!params.containsKey(PARMARS_LIMIT)) {
			params.put(PARMARS_LIMIT, limit);
		}
		if (!params.containsKey(PARMARS_START)) {
			params.put(PARMARS_START, start);
		}
		// toString is called on the stored value, so a null channel id throws NullPointerException
		// instead of this IllegalArgumentException.
		if (!params.containsKey(PARMARS_CHANNEL_ID)
				|| TextUtils.isEmpty(params.get(PARMARS_CHANNEL_ID).toString())) {
			throw new IllegalArgumentException(
					"FeedAction:params not containsKey 'channel_id', you must set it!");
		}
		// Every value in the map must be non-null, including any extra keys the caller added,
		// because each one is passed as a request parameter.
		for (String key : params.keySet()) {
			postParams.put(key, params.get(key).toString());
		}
		// Placed after validation, so a bad map throws without onRequestStart being called.
		callback.onRequestStart();

		ResourceManager manager = new ResourceManager();
		List<FeedVideo> videos = manager.getChannelResource(context,
				postParams);
		callback.onFinish(videos);

	}

	public interface IChannelResourceListener extends IAction.IResultListener,
			IAction.IFailListener {
		public void onRequestStart();

		public void onFinish(List<FeedVideo> channels);
	}
}
