/*
 * Asks ChannelManager for the number of channel updates and passes it to the listener's onFinish;
 * there is no start callback. Context is checked, and the listener must be non-null because it is
 * called without a check.
 */
package com.rallezo.pocketplayer.actions.chanage;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.manages.channel.ChannelManager;

import java.util.Map;

public class GetChannelUpdateNumberAction extends
		BaseAction<GetChannelUpdateNumberAction.IGetChannelUpdateNumberListener> {

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			IGetChannelUpdateNumberListener resultListener) throws Exception {
		
		if(context == null){
			throw new IllegalArgumentException(
					"GetChannelUpdateNumberAction context is null, must has value!");
		}
		
		ChannelManager chanelManager = new ChannelManager();
		// The count is passed on exactly as the manager returns it.
		int number = chanelManager.getChannelUpdateNumber(context);
		
		resultListener.onFinish(number);
		
	}

	/**
	 * onFinish is the only callback, so a caller cannot tell when the request begins.
	 */
	public interface IGetChannelUpdateNumberListener extends IAction.IResultListener,
			IAction.IFailListener {

		public void onFinish(int number);

	}

}
