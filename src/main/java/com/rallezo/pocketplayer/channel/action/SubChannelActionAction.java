package com.rallezo.pocketplayer.channel.action;

import android.content.Context;
import android.text.TextUtils;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.subscription.manager.ChannelManager;

import java.util.Map;

public class SubChannelActionAction extends BaseAction<SubChannelActionAction.ISubChannelListener> {

	public static final String CHANNEL_ID_KEY = "channel_id_key";
	public static final String CHANNEL_SUBSTATUS_KEY = "channel_status_key";

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			ISubChannelListener resultListener) throws Exception {
		String channelid = (String) params.get(CHANNEL_ID_KEY);
		// -1 marks a missing status; any negative status is rejected along with an empty id, while
		// 0 and up are passed on.
		int subStatus = -1;
		if(params.containsKey(CHANNEL_SUBSTATUS_KEY)){
			// Unlike the paging actions, a non-Integer or null status is not caught here and
			// propagates out of onExecute.
			subStatus = (Integer) params.get(CHANNEL_SUBSTATUS_KEY);
		}
		
		if(TextUtils.isEmpty(channelid) || subStatus < 0){
			throw new IllegalArgumentException("ChannelDetailAction channelid is null, them nust has value!");
		}
		
		ChannelManager mgr = new ChannelManager();
		int resultStatus = mgr.getSubOrUnSubChannels(context, channelid,subStatus);
		
		// The manager's result status is forwarded unchanged to the listener.
		resultListener.onSubChannelFinish(resultStatus);
	}
	
	public interface ISubChannelListener extends IAction.IResultListener, IAction.IFailListener {
		void onSubChannelFinish(int resultStatus);
	}
}
