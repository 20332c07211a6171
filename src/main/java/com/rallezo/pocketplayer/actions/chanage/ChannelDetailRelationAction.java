/*
 * Fetches the channels related to a given channel id through ChannelManager.getChannelRelations
 * and passes them to the listener. The listener is optional, and both onStart and onFinish are
 * skipped when it is null. The id is not validated, so a missing entry passes null to the manager.
 */
package com.rallezo.pocketplayer.actions.chanage;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.manages.channel.ChannelManager;

import java.util.List;
import java.util.Map;

public class ChannelDetailRelationAction extends
		BaseAction<ChannelDetailRelationAction.ChannelDetailRelationListener> {

	public static String CHANNEL_ID = "channelId";

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			ChannelDetailRelationListener resultListener) throws Exception {
		// The entry must be a String or absent; an absent entry yields null.
		String channelId = (String) params.get(CHANNEL_ID);
		
		if(resultListener != null){
			resultListener.onStart();
		}
		
		ChannelManager channelManager = new ChannelManager();
		List<FeedChannel> channels = channelManager.getChannelRelations(context, channelId);
		
		if(resultListener != null){
			resultListener.onFinish(channels);
		}
		
	}

	public interface ChannelDetailRelationListener extends IAction.IResultListener,
			IAction.IFailListener {
		public void onStart();

		public void onFinish(List<FeedChannel> result);

	}

}
