/*
 * Fetches the feed stream, parses its "list" array into FeedVideo objects, stores the user's tags
 * from the response in ApplicationManager, and returns the list and the update count in a map
 * under LIST_KEY and COUNT_KEY. A null response gives an empty map.
 */
package com.rallezo.pocketplayer.manages.video;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.common.base.BaseManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Feed stream management
 * 
 * 
 */
public class FeedManager extends BaseManager {

	private static final String TAG = "FeedManager";
	public static final String LIST_KEY = "list_key";
	public static final String COUNT_KEY = "update_count_key";

	/***
	 * Requests the feed stream; the result holds the feed list and the update
	 * count
	 * 
	 */
	public HashMap<String, Object> getFeeds(Context context,
			Map<String, String> paramsMap) throws MessageException,
			JSONException {
		HashMap<String, Object> result = new HashMap<String, Object>();
		JSONObject resultJson = ServerApiManager.getInstance().getFeeds(
				context, paramsMap);
		List<FeedVideo> feeds = new ArrayList<FeedVideo>();
		if (resultJson != null) {
			// A response without "list" throws JSONException out of this method, because this
			// lookup sits outside both catches.
			JSONArray mJsonArray = resultJson.getJSONArray("list");
			String resultStr = mJsonArray.toString();
			if (!TextUtils.isEmpty(resultStr)) {
				feeds = JSON.parseArray(resultStr, FeedVideo.class);
			}
			// update user's tags
			try {
				try {
					// A missing "user" or "tagList" jumps to the inner catch; the list and count
					// are still stored.
					JSONArray tagList = resultJson.getJSONObject("user")
							.getJSONArray("tagList");
					HashSet<String> tags = new HashSet<String>();
					if (tagList != null && tagList.length() > 0) {
						for (int i = 0; i < tagList.length(); i++) {
							tags.add(tagList.getString(i));
						}
					}
					// The tags replace the stored set even when the array is empty, in which case
					// an empty set is stored.
					ApplicationManager.getInstance().setUserTags(tags);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The list is stored before updateCount is read, so a missing or non-integer count
				// leaves the list in the map without COUNT_KEY; callers must allow for the absent
				// key.
				result.put(LIST_KEY, feeds);
				Integer updateCount = resultJson.getInt("updateCount");
				result.put(COUNT_KEY, updateCount);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return result;
	}
}
