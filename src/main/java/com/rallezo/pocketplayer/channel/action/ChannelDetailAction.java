package com.rallezo.pocketplayer.channel.action;

import android.content.Context;
import android.text.TextUtils;

import com.rallezo.pocketplayer.channel.data.ChannelDetail;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.subscription.manager.ChannelManager;

import java.util.Map;

/**
 * Fetches one channel's detail and hands it to the listener's onFinish.
 */
public class ChannelDetailAction extends BaseAction<ChannelDetailAction.IChannelDetailListener> {

	public static final String CHANNEL_ID_KEY = "channel_id_key";
	public static final String FROM_PARAMS_KEY = "from";//频道来源

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			IChannelDetailListener resultListener) throws Exception {
		// The id must be a String; null or "" throws before any request is made.
		String channelid = (String) params.get(CHANNEL_ID_KEY);
		
		if(TextUtils.isEmpty(channelid)){
			throw new IllegalArgumentException("ChannelDetailAction channelid is null, them nust has value!");
		}
		
		// The source is optional; null is passed through to the manager as is.
		String from = (String) params.get(FROM_PARAMS_KEY);

		ChannelManager mgr = new ChannelManager();
		ChannelDetail channelDetail = mgr.getChannelDetail(context, channelid , from);
		
		resultListener.onFinish(channelDetail);
	}

	public interface IChannelDetailListener extends IAction.IResultListener, IAction.IFailListener {
		void onFinish(ChannelDetail channelDesc);
	}
}
