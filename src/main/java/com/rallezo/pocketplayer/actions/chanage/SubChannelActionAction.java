/*
 * Subscribes to or unsubscribes from a channel. onExecute pulls the channel id, the requested
 * SubChannelStatus and an optional source tag from the params and passes them to
 * ChannelManager.getSubOrUnSubChannels. It then hands the status that call returns to the
 * listener's onSubChannelFinish.
 */
package com.rallezo.pocketplayer.actions.chanage;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.manages.channel.ChannelManager;

import java.util.Map;

public class SubChannelActionAction extends
		BaseAction<SubChannelActionAction.ISubChannelListener> {

	public static final String CHANNEL_ID_KEY = "channel_id_key";
	public static final String CHANNEL_SUBSTATUS_KEY = "channel_status_key";
	public static final String SUB_FROM = "from";

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			ISubChannelListener resultListener) throws Exception {
		String channelid = (String) params.get(CHANNEL_ID_KEY);
		FeedChannel.SubChannelStatus subStatus = null;
		if (params.containsKey(CHANNEL_SUBSTATUS_KEY)) {
			subStatus = (FeedChannel.SubChannelStatus) params.get(CHANNEL_SUBSTATUS_KEY);
		}
		// A missing or null status aborts with IllegalArgumentException before any request is
		// made; the channel id itself is not checked.
		if (subStatus == null) {
			throw new IllegalArgumentException(
					"ChannelDetailAction channelid is null, them nust has value!");
		}

		// A source tag that is left out is sent as an empty string rather than null.
		String from = "";
		if (params.containsKey(SUB_FROM)) {
			from = (String) params.get(SUB_FROM);
		}

		ChannelManager channelManager = new ChannelManager();
		FeedChannel.SubChannelStatus resultStatus = channelManager.getSubOrUnSubChannels(
				context, channelid, subStatus, from);

		// There is no null check here, so this action needs a listener.
		resultListener.onSubChannelFinish(resultStatus);

	}

	public interface ISubChannelListener extends IAction.IResultListener,
			IAction.IFailListener {
		public void onSubChannelFinish(FeedChannel.SubChannelStatus status);
	}

}
