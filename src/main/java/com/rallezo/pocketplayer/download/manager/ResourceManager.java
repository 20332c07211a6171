/*
 * Sits in front of ResourceHttpRequestManager and creates it on first use. getResources adds
 * free-space and auto defaults to the request parameters. getVideoUrl passes straight through.
 * getChannelResource maps the response's "list" array into VideoResource objects with fastjson.
 */
package com.rallezo.pocketplayer.download.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.common.base.BaseManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.download.data.VideoResource;
import com.rallezo.pocketplayer.entitys.video.ResourceDownloadInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源下载管理
 */

public class ResourceManager extends BaseManager {

	private static final String TAG = "ResourceManager";

	private ResourceHttpRequestManager mResourceRequestManger;

	public ResourceHttpRequestManager getResourceRequestManger() {
		if (mResourceRequestManger == null) {
			mResourceRequestManger = new ResourceHttpRequestManager();
		}
		return mResourceRequestManger;
	}

	public JSONObject getResources(Context context, Map<String, String> params) throws MessageException {

		// Writes into the caller's map; null params skip the additions and are posted as they are.
		if (params != null) {
			// 将剩余空间一并发送
			params.put("diskCapacity", MemoryStatus.getMaxAvailableSdcardSizeM());
			// A missing or empty "auto" defaults to "0", while a given value such as "1" is kept.
			if(TextUtils.isEmpty(params.get("auto"))){
				params.put("auto", "0");
			}
		}

		JSONObject result = getResourceRequestManger().getResources(context, params);

		return result;
	}

	public ResourceDownloadInfo getVideoUrl(Context context, ResourceDownloadInfo info, String mAutoFlag) throws MessageException {
		return getResourceRequestManger().getVideoUrl(context, info, mAutoFlag);
	}
	
	public List<VideoResource> getChannelResource(Context context, Map<String, String> params) throws MessageException, JSONException {
		JSONObject jsonobject = getResourceRequestManger().getChannelResources(context, params);
		// The array is turned back into text so fastjson can bind it; a missing "list" throws the
		// declared JSONException.
		String result = jsonobject.getJSONArray("list").toString();
		List<VideoResource> list = JSON.parseArray(result, VideoResource.class);
		return list;
	}

}
