package com.rallezo.pocketplayer.channel.action;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.manages.channel.ChannelManager;

import java.util.List;
import java.util.Map;

/**
 * Takes no parameters; params is ignored and the recommended channels go straight to onFinish.
 */
public class GetRecommendedChannelsAction extends BaseAction<GetRecommendedChannelsAction.IGetRecommendedChannelsListener> {

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			IGetRecommendedChannelsListener resultListener) throws MessageException {
		ChannelManager mgr = new ChannelManager();
		List<FeedChannel> channels = mgr.getRecommendedChannels(context);
		resultListener.onFinish(channels);
	}
	
	public interface IGetRecommendedChannelsListener extends IAction.IResultListener, IAction.IFailListener {
		void onFinish(List<FeedChannel> channels);
	}

}
