package com.rallezo.pocketplayer.channel.action;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.subscription.data.CategoryChannel;
import com.rallezo.pocketplayer.subscription.manager.SubscriptionHttpManager;

import java.util.List;
import java.util.Map;

/**
 * Fetches the channels in one category and passes them to onFinish.
 */
public class ChannelsByCategoryAction extends BaseAction<ChannelsByCategoryAction.IChannelsByCategoryListener> {
	
	public static final String CATEGORY_ID_KEY = "categoryid_key";

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			IChannelsByCategoryListener resultListener) throws Exception {
		// The category id must be a String; null or "" throws before the manager is created.
		String categoryid = (String) params.get(CATEGORY_ID_KEY);
		
		if(TextUtils.isEmpty(categoryid)){
			throw new IllegalArgumentException("ChannelsByCategoryAction categoryid is null, them nust has value!");
		}
		
		List<CategoryChannel> channels = JSON.parseArray(SubscriptionHttpManager.getInstance().getChannelsByCategory(context, categoryid), CategoryChannel.class);
		resultListener.onFinish(channels);
	}
	
	public interface IChannelsByCategoryListener extends IAction.IResultListener, IAction.IFailListener {
		void onFinish(List<CategoryChannel> channels);
	}

}
