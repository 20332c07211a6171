/*
 * Loads a channel's details by id and, when a resource id is also given, fetches that resource
 * together with its channel, parsing both JSON parts with fastjson. The channel from that second
 * response is used only when the detail lookup returned null. The parsed video gets the final
 * channel attached. The listener receives onStart, then onFinish(channel, video), where either
 * argument may be null.
 */
package com.rallezo.pocketplayer.actions.chanage;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.manages.channel.ChannelManager;
import com.rallezo.pocketplayer.manages.video.ResourceManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelDetailAction extends
		BaseAction<ChannelDetailAction.IChannelDetailListener> {

	public static final String CHANNEL_ID_KEY = "channel_id_key";

	public static final String FROM_PARAMS_KEY = "from";

	public static final String RESOURCE_ID = "resourceId";

	/**
	 * Keys of the combined resource-and-channel response.
	 */
	private String resultChannelKey = "channel";
	private String resultResourceKey = "resource";

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			IChannelDetailListener resultListener) throws MessageException {

		// Both values are cast to String, so they must be strings; params itself is read before
		// any check and must be non-null.
		String channelid = (String) params.get(CHANNEL_ID_KEY);
		String resourceId = (String) params.get(RESOURCE_ID);
		// Only the channel id and the listener are required; the resource id is optional.
		if (TextUtils.isEmpty(channelid) || resultListener == null) {
			throw new IllegalArgumentException(
					"ChannelDetailAction channelid or resultListeneris null, them nust has value!");
		}
		resultListener.onStart();

		// The source tag may be null, and it is passed on unchanged.
		String from = (String) params.get(FROM_PARAMS_KEY);

		// 1.get channel detail.
		ChannelManager channelManager = new ChannelManager();
		FeedChannel channelDetail = channelManager.getChannelDetail(context,
				channelid, from);

		// 2.get resource and its channel if resourceId is not empty.
		JSONObject jsonObj = null;
		FeedVideo video = null;
		// With no resource id, video stays null and only the detail lookup is reported.
		if (!TextUtils.isEmpty(resourceId)) {

			ResourceManager resourceManager = new ResourceManager();
			jsonObj = resourceManager.getResourceAndChannel(context, resourceId);

			// Both keys must be present and non-null; otherwise video stays null and channelDetail
			// is left as the detail call returned it.
			if (jsonObj != null && !jsonObj.isNull(resultChannelKey)
					&& !jsonObj.isNull(resultResourceKey)) {
				try {
					String channelJsonStr = jsonObj.getString(resultChannelKey);
					String resourceJsonStr = jsonObj
							.getString(resultResourceKey);
					// Fallback: the embedded channel is parsed only when the detail lookup gave
					// nothing.
					if (channelDetail == null
							&& !TextUtils.isEmpty(channelJsonStr)) {
						channelDetail = JSON.parseObject(channelJsonStr,
								FeedChannel.class);
					}

					if (!TextUtils.isEmpty(resourceJsonStr)) {
						video = JSON.parseObject(resourceJsonStr,
								FeedVideo.class);
						// The attached channel is whichever channelDetail ends up as: the lookup
						// result, the fallback, or null.
						video.setChannel(channelDetail);
					}

				} catch (JSONException e) {
					// A JSONException is printed and swallowed, so onFinish still runs with
					// whatever was parsed before the failure.
					e.printStackTrace();
				}
			}
		}

		resultListener.onFinish(channelDetail, video);
	}

	public interface IChannelDetailListener extends IAction.IResultListener,
			IAction.IFailListener {

		public void onStart();

		public void onFinish(FeedChannel channel, FeedVideo video);

	}

}
