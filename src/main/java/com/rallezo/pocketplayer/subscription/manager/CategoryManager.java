/*
 * Turns the category lists fetched by SubscriptionHttpManager into typed lists with fastjson: each
 * method takes the JSON array text the HTTP layer returns, maps it onto one element class, and
 * uses an empty list when that text is null. MessageException from the request or from response
 * parsing passes through unchanged.
 */
package com.rallezo.pocketplayer.subscription.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.common.base.BaseManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.me.data.FeedCatagory;
import com.rallezo.pocketplayer.square.data.CategoryHead;
import com.rallezo.pocketplayer.subscription.data.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryManager extends BaseManager {
	public CategoryManager() {

	}

	public List<Category> getCategorys(Context context) throws MessageException {
		String resultStr = SubscriptionHttpManager.getInstance().getCategorys(context);
		List<Category> categorys = null;
		// A null response string becomes an empty, zero-capacity list, so callers can iterate
		// without a null check.
		if(resultStr == null){
			categorys = new ArrayList<Category>(0);
		} else {
			categorys = JSON.parseArray(resultStr, Category.class);
		}
		return categorys;
	}
	
	public List<CategoryHead> getAllCategorys(Context context) throws MessageException{
		String resultStr = SubscriptionHttpManager.getInstance().getAllCateogries(context);
		List<CategoryHead> categorys = null;
		if(resultStr == null){
			categorys = new ArrayList<CategoryHead>(0);
		} else {
			categorys = JSON.parseArray(resultStr, CategoryHead.class);
		}
		return categorys;
	}
	
	/**
	 * The params map is handed unchanged to the v1_8 request as its POST parameters.
	 */
	public List<FeedCatagory> getAllCategorys_V18(Context context, HashMap<String, String> params) throws MessageException{
		String resultStr = SubscriptionHttpManager.getInstance().getAllCateogries_V18(context, params);
		List<FeedCatagory> categorys = null;
		if(resultStr == null){
			categorys = new ArrayList<FeedCatagory>(0);
		} else {
			categorys = JSON.parseArray(resultStr, FeedCatagory.class);
		}
		return categorys;
	}
	
}
