/*
 * Fetches a resource's danmu JSON from the server, writes it to a file and reports that file's
 * path to the listener. After building the request, onExecute picks one of two writers. cacheToSD
 * stores the JSON per resource under the video save path. cacheToCacheFodler stores it in the HTTP
 * cache under one fixed key.
 */
package com.rallezo.pocketplayer.actions.danmu;

import android.content.Context;
import android.text.TextUtils;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.http.cache.HttpCacheManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetDanmuAction extends BaseAction<GetDanmuAction.IDanmuListener> {

	public static String RESOURCE_ID = "RESOURCE_ID";
	public static String IS_USER = "IS_USER";
	public static String IS_CACHE = "IS_CACHE";

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			IDanmuListener resultListener) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		String resourceId = (String) params.get(RESOURCE_ID);
		map.put("resourceId",resourceId);
		// isUser defaults to "0" when the caller leaves it out.
		if (!params.containsKey(IS_USER)) {
			map.put("isUser", "0");
		} else {
			map.put("isUser", (String) params.get(IS_USER));
		}
		String result = ServerApiManager.getInstance().getDanmu(context, map);
		String path = "";
		// The SD copy is used only when IS_CACHE is present and false; a missing IS_CACHE, or
		// true, selects the HTTP cache. The value must be a Boolean for this cast.
		if (params.containsKey(IS_CACHE)&&!(Boolean) params.get(IS_CACHE)) {
			path = cacheToSD(result,resourceId);
		}else{
		    path = cacheToCacheFodler(result);
		}
		if (resultListener != null) {
			if (TextUtils.isEmpty(path)) {
				resultListener.onResponse("",
						new IAction.ActionError("弹幕路径为空"));
			} else {
				resultListener.onResponse(path, null);
			}
		}
	}

	/**
	 * Every resource shares the same cache key, so each call overwrites the danmu cached for the
	 * previous resource.
	 */
	private String cacheToCacheFodler(String result) {
		HttpCacheManager.cacheToSdCardFile(result, "/v2_1/resource/resource.do",
				"getDanmu2");
		File file = HttpCacheManager.getHttpCacheFile(
				"/v2_1/resource/resource.do", "getDanmu2");
		return file.getAbsolutePath();
	}

	private String cacheToSD(String result,String resourceId) {
		File danmuPath = null;
		String savePath = "";
		// Produces <video path><resourceId>/danmu.json, the same file GetDanmaInfoAction looks for
		// once a download is complete.
		savePath = SavePathManager.getVideoPath() + resourceId + File.separator;
		danmuPath = new File(savePath, "danmu.json");
		FileOutputStream fos = null;
		File path = new File(savePath);
		path.mkdirs();
		try {
			fos = new FileOutputStream(danmuPath);
			byte[] datas = result.getBytes();
			fos.write(datas);
			fos.flush();
			return danmuPath.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed write returns an empty path, which onExecute reports as an error.
			return "";
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public interface IDanmuListener extends IAction.IResultListener {

		abstract void onResponse(String danmuPath, IAction.ActionError error);

	}

}
