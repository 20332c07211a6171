/*
 * Loads the top-level categories from the ServerApiManager singleton as a JSONArray, serialises it
 * back to text and parses that with fastjson into FeedCatagory objects. The listener receives
 * onStart, then onFinish with the parsed list, or with an empty list when the server returns null
 * or empty text.
 */
package com.rallezo.pocketplayer.actions.category;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.category.FeedCatagory;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GetFirstCategorysAction extends BaseAction<GetFirstCategorysAction.ICategoryListener> {

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			ICategoryListener callback) throws MessageException {

		// Checked before onStart, so invalid input throws without notifying the listener.
		if (context == null || callback == null) {
			throw new IllegalArgumentException(
					"context or callback is null, them nust has value!");
		}
		callback.onStart();
		ServerApiManager manager = ServerApiManager.getInstance();
		JSONArray resultJson = manager.getFirstCategories(context);
		// An empty default means onFinish gets an empty list, not null, when there is no response.
		List<FeedCatagory> categorys = new ArrayList<FeedCatagory>();
		if (resultJson != null) {
			// The org.json array is turned back into text so that fastjson can bind it to typed
			// FeedCatagory objects.
			String resultStr = resultJson.toString();
			if (!TextUtils.isEmpty(resultStr)) {
				categorys = JSON.parseArray(resultStr, FeedCatagory.class);
			}
		}
		callback.onFinish(categorys);

	}

	public interface ICategoryListener extends IAction.IResultListener, IAction.IFailListener {
		public void onStart();

		public void onFinish(List<FeedCatagory> categories);
	}

}
