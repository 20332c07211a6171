/*
 * Action that assembles the list of videos still to be downloaded. When the params ask for the
 * server, it posts them along with free disk space and an auto flag, then either reports too
 * little space or parses the returned list. It merges database rows not yet fully downloaded with
 * the new server items, which are also saved, and drops entries without a video id before handing
 * the result to onFinish. Without the server flag, only the local unfinished rows are returned.
 */
package com.rallezo.pocketplayer.download.action;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.entitys.video.VideoResource;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.download.manager.ResourceHttpRequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ResourceAction extends BaseAction<ResourceAction.IResourceResultListener> {

	private static final String TAG = "ResourceAction";
	public static final String FROM = "FROM";
	public static final String GET_FROM_SERVER = "SERVER";
	public static final String GET_FROM_LOCAL = "LOCAL";
	public static final String KEY_AUTO = "auto";
	public static final String ONLY_LOCAL_NEWS = "ONLY_LOCAL_NEWS";

	public interface IResourceResultListener extends IAction.IResultListener,
			IAction.IFailListener {
		void onNoEnoughMemory(int neededSize);

		void onRequestStart();

		void onFinish(List<VideoResource> resources);

	}

	@Override
	protected void onExecute(Context context, Map<String, Object> params, IResourceResultListener callback)
			throws Exception {

		if (context == null || callback == null) {
			throw new IllegalArgumentException();
		}
		// Every param is copied as its toString() form because the request takes string pairs;
		// FROM is copied too and is still present when the server request is made.
		Map<String, String> postParams = new HashMap<String, String>();
		if (params != null) {
			for (String key : params.keySet()) {
				postParams.put(key, params.get(key).toString());
			}
		}
		callback.onRequestStart();
		List<VideoResource> list = new ArrayList<VideoResource>(0);
		if (params != null && GET_FROM_SERVER.equals(params.get(FROM))) {
			Logger.d(TAG, "将从服务器获取最新资源");
			ResourceHttpRequestManager resourceManager = new ResourceHttpRequestManager();
			// Disk capacity is sent as MemoryStatus reports it, and auto defaults to "0" when the
			// caller gave none or an empty value.
			postParams.put("diskCapacity", MemoryStatus.getMaxAvailableSdcardSizeM()); if (TextUtils.isEmpty(postParams.get("auto"))) postParams.put("auto","0");
			JSONObject jsonObj = resourceManager.getResources(context, postParams);
			// Any nonzero isLessDiskCapacity reports lack of space with a size of 0 and leaves
			// list empty, but the method still goes on to return the local unfinished rows.
			int isLessDiskCapacity = jsonObj.getInt("isLessDiskCapacity");
			if (isLessDiskCapacity != 0) {
				callback.onNoEnoughMemory(0);
			} else {
				String result = jsonObj.getJSONArray("list").toString();
				list = JSON.parseArray(result, VideoResource.class);
			}
		} else {
			Logger.d(TAG, "将从本地数据库中获取未下载完成的资源");
		}

		if (postParams.containsKey(FROM)) {
			postParams.remove(FROM);
		}
		// Every stored row except those marked DOWNLOAD_COMPLATE is kept, so pending and partially
		// downloaded items carry over.
		DbHelper<VideoResource, String> db = new DbHelper<VideoResource, String>();
		List<VideoResource> savedList = db.queryForAll(VideoResource.class);
		List<VideoResource> noComplateList = new ArrayList<VideoResource>();
		for (VideoResource v : savedList) {
			if (v.getDownloadStatus() != VideoResource.DownloadStatus.DOWNLOAD_COMPLATE)
				noComplateList.add(v);
		}
		savedList = noComplateList;

		// Server items are upserted so they persist for the next local-only call, and are then
		// appended after the local rows.
		if (list != null && list.size() > 0) {
			for (VideoResource video : list) {
				db.createOrUpdate(video);
			}
			savedList.addAll(list);
		}
		// Entries with a null or empty video id are collected first and removed afterwards,
		// because removing them while iterating savedList would throw
		// ConcurrentModificationException.
		List<VideoResource> emptyVideoList = new ArrayList<VideoResource>();
		for (VideoResource video : savedList) {
			if (TextUtils.isEmpty(video.getVideoId())) {
				emptyVideoList.add(video);
			}
		}
		savedList.removeAll(emptyVideoList);
		callback.onFinish(savedList);
	}
}
