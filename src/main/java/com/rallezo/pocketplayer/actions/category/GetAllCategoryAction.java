/*
 * Fetches every category through CategoryManager and hands the listener only those whose id is not
 * 0. Before the fetch, the parameter map is rebuilt so it always holds a channelSize entry, and
 * every value is turned into a string for the request. The listener receives onStart before any
 * work and onFinish with the filtered list.
 */
package com.rallezo.pocketplayer.actions.category;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.category.FeedCatagory;
import com.rallezo.pocketplayer.manages.category.CategoryManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetAllCategoryAction extends BaseAction<GetAllCategoryAction.ICategoryListener> {

	/**
	 * Parameter key for the channel size; the value must be an Integer when the caller supplies
	 * it, and it defaults to 0.
	 */
	public static final String CHANNEL_SIZE_KEY = "channelSize";

	private static final String TAG = "GetAllCategoryAction";

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			ICategoryListener callback) throws MessageException {
		// Both context and callback are required before onStart, so a missing one throws without
		// any callback firing.
		if (context == null || callback == null) {
			throw new IllegalArgumentException(
					"context or callback is null, them nust has value!");
		}
		callback.onStart();
		// 设置参数
		HashMap<String, String> paramsStr = new HashMap<String, String>();
		if (params != null) {
			// 设置默认参数
			if (params.containsKey(CHANNEL_SIZE_KEY)) {
				// The stored value is cast to Integer, so a value of another type throws
				// ClassCastException, and a null value throws NullPointerException on intValue.
				params.put(CHANNEL_SIZE_KEY,
						((Integer) params.get(CHANNEL_SIZE_KEY)).intValue());
			} else {
				// The caller's map is replaced here, not extended, so any other keys the caller
				// passed are not sent; only channelSize=0 goes out.
				params = new HashMap<String, Object>();
				params.put(CHANNEL_SIZE_KEY, 0);
			}
		} else {
			params = new HashMap<String, Object>();
			params.put(CHANNEL_SIZE_KEY, 0);
		}
		// Every value goes through toString, so channelSize 12 is sent as "12".
		for (String key : params.keySet()) {
			paramsStr.put(key, params.get(key).toString());
		}
		// 获取数据
		CategoryManager categoryManager = new CategoryManager();
		List<FeedCatagory> categorysAll = categoryManager.getAllCategorys_V18(
				context, paramsStr);
		// 去掉categoryId为0的项
		List<FeedCatagory> categorys = new ArrayList<FeedCatagory>();
		// Iterating assumes the manager returns a non-null list; for ids [0, 3, 5] the listener
		// gets the categories with ids 3 and 5.
		for (FeedCatagory category : categorysAll) {
			if (category.getCategoryId() == 0) {
				continue;
			}
			categorys.add(category);
		}
		// 返回结果
		callback.onFinish(categorys);
	}

	public interface ICategoryListener extends IAction.IResultListener, IAction.IFailListener {
		public void onStart();

		public void onFinish(List<FeedCatagory> categories);
	}

}
