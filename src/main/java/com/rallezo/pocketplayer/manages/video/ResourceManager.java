package com.rallezo.pocketplayer.manages.video;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.common.base.BaseManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.ResourceDownloadInfo;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Video-related management operation
 * 
 * 
 */
public class ResourceManager extends BaseManager {

	private static final String TAG = "ResourceManager";

	/***
	 * Get the resources needed to cache automatically
	 * 
	 * @param context
	 * @return
	 */
	public JSONObject getAutoDownloadResources(Context context)
			throws MessageException {
		// The server JSON comes back as-is, with no parsing here.
		JSONObject result = ServerApiManager.getInstance()
				.getAutoDownloadResources(context);
		return result;
	}

	/***
	 * Get the playable resource URL
	 * 
	 * @param context
	 * @param videoInfo
	 * @param saveType
	 * @return
	 * @throws MessageException
	 */
	public ResourceDownloadInfo getVideoUrl(Context context,
			ResourceDownloadInfo videoInfo, String saveType) throws MessageException {
		// saveType passes unchanged to the server call, and the returned info is whatever the
		// server call yields.
		return ServerApiManager.getInstance().getVideoUrl(context, videoInfo, saveType);
	}

	/***
	 * Get the resource and its channel
	 * 
	 * @param context
	 * @param resourceId
	 * @return
	 */

	public JSONObject getResourceAndChannel(Context context, String resourceId)
			throws MessageException {
		// Plain hand-off to ServerApiManager; MessageException passes to the caller.
		return ServerApiManager.getInstance()
				.getResourceAndChannel(context, resourceId);
	}

	/***
	 * Access to port resources
	 * 
	 * @param context
	 * @param channelAndResourcePostMap
	 * @return
	 * @throws MessageException
	 * @throws JSONException
	 */
	public List<FeedVideo> getChannelResource(Context context,
			Map<String, String> channelAndResourcePostMap)
			throws MessageException, JSONException {
		// The response is read without a null check. A missing "list" throws JSONException to the
		// caller.
		String result = ServerApiManager.getInstance()
				.getChannelResources(context, channelAndResourcePostMap)
				.getJSONArray("list").toString();
		// The org.json array is turned back into a string so fastjson can map each element onto
		// FeedVideo.
		return JSON.parseArray(result, FeedVideo.class);
	}
}
