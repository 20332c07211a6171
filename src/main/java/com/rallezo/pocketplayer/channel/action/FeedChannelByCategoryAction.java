package com.rallezo.pocketplayer.channel.action;

import android.content.Context;
import android.text.TextUtils;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.me.data.FeedChannel;
import com.rallezo.pocketplayer.subscription.manager.ChannelManager;

import java.util.List;
import java.util.Map;

/**
 * Paged channel fetch for one category; start defaults to 0 and limit to 18.
 */
public class FeedChannelByCategoryAction extends BaseAction<FeedChannelByCategoryAction.IChannelsByCategoryListener> {
	
	public static final String CATEGORY_ID_KEY = "categoryid_key";
	public static final String START_KEY = "start";
	public static final String LIMIT_KEY = "limit";
	
	public static final int DEFAULT_START = 0;
	public static final int DEFAULT_LIMIT = 18;

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			IChannelsByCategoryListener resultListener) throws Exception {
		String categoryid = (String) params.get(CATEGORY_ID_KEY);
		
		if(TextUtils.isEmpty(categoryid)){
			throw new IllegalArgumentException("ChannelsByCategoryAction categoryid is null, them nust has value!");
		}
		
		int start = DEFAULT_START;
		if(params.containsKey(START_KEY)){
			try {
				// A value that is not an Integer fails the cast, and a null value fails unboxing;
				// both are caught and the default is kept.
				start = (Integer) params.get(START_KEY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		int limit = DEFAULT_LIMIT;
		if(params.containsKey(LIMIT_KEY)){
			try {
				limit = (Integer) params.get(LIMIT_KEY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		ChannelManager mgr = new ChannelManager();
		List<FeedChannel> channels = mgr.getChannelsByCategory(context, categoryid, start, limit);
		resultListener.onFinish(channels);
	}
	
	public interface IChannelsByCategoryListener extends IAction.IResultListener, IAction.IFailListener {
		void onFinish(List<FeedChannel> channels);
	}

}
