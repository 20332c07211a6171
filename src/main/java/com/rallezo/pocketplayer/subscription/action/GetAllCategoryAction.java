/*
 * Copies params into a String-to-String map, making sure channelSize is present (0 by default). It
 * passes that map to CategoryManager.getAllCategorys_V18 and reports the returned list to the
 * listener.
 */
package com.rallezo.pocketplayer.subscription.action;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.me.data.FeedCatagory;
import com.rallezo.pocketplayer.subscription.manager.CategoryManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetAllCategoryAction extends BaseAction<GetAllCategoryAction.ICategoryListener> {
	private static final String TAG = "GetAllCategoryAction";
	public static final String CHANNEL_SIZE_KEY = "channelSize"; // Integer
	
	public interface ICategoryListener extends IAction.IResultListener, IAction.IFailListener{
        void onStart();
        void onFinish(List<FeedCatagory> categorys);
    };
    
	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			ICategoryListener callback) throws MessageException {
		if(context == null ||  callback == null) {
			throw new IllegalArgumentException("context or callback is null, them nust has value!");
		}
		
		callback.onStart();
		HashMap<String, String> paramsStr = new HashMap<String, String>();
		
		// When the key is absent, the whole map is replaced, so other entries are dropped: {"x":
		// 1} becomes {channelSize: 0}.
		if (params != null && params.containsKey(CHANNEL_SIZE_KEY)) {
			// fails early if the value is not an Integer
			((Integer) params.get(CHANNEL_SIZE_KEY)).intValue();
		} else {
			params = new HashMap<String, Object>();
			params.put(CHANNEL_SIZE_KEY, 0);
		}
		
		for (String key : params.keySet()) {
			// Values are converted with toString, so an Integer 5 becomes "5"; a null value throws
			// a NullPointerException.
			paramsStr.put(key, params.get(key).toString());
		}
		List<FeedCatagory> categorys = new CategoryManager().getAllCategorys_V18(context, paramsStr);
		callback.onFinish(categorys);
	}

}
