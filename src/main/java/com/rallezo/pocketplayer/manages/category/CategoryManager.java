/*
 * Fetches category lists through the ServerApiManager singleton and turns the returned JSON text
 * into FeedCatagory lists with fastjson; a MessageException from the server call reaches the
 * caller unchanged.
 */
package com.rallezo.pocketplayer.manages.category;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.common.base.BaseManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.category.FeedCatagory;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryManager extends BaseManager {

	public List<FeedCatagory> getAllCategorys_V18(Context context, HashMap<String, String> uuid)throws MessageException{
		
		String reslut = ServerApiManager.getInstance().getAllCateogries_V18(context,uuid);
		// A null response gives an empty, zero-capacity list instead of a parse, so callers of
		// this method can iterate the result without a null check.
		if(reslut == null){
			return  new ArrayList<FeedCatagory>(0);
		}else{
			return JSON.parseArray(reslut, FeedCatagory.class);
		}
	}
	
	public List<FeedCatagory> getSquareCategoryChannels(Context context)throws MessageException{
		String results = ServerApiManager.getInstance().getSquareCategoryChannels(context);
		return JSON.parseArray(results, FeedCatagory.class);
	}
}
