/*
 * Fetches the premiere channels through ChannelManager.getPremiereChannels and reports them with
 * onStart, then onFinish; params is not read.
 */
package com.rallezo.pocketplayer.actions.chanage;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.manages.channel.ChannelManager;

import java.util.List;
import java.util.Map;

public class PremiereChannelAction extends
		BaseAction<PremiereChannelAction.IPremiereChannelListener> {

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			IPremiereChannelListener resultListener) throws Exception {

		// The listener is called without a null check, so it is required.
		resultListener.onStart();
		List<FeedChannel> premiereChannels = null;
		
		ChannelManager manager = new ChannelManager();
		// The list is passed on as is, null included.
		premiereChannels = manager.getPremiereChannels(context);

		resultListener.onFinish(premiereChannels);

	}

	public interface IPremiereChannelListener extends IAction.IResultListener,
			IAction.IFailListener {

		public void onStart();

		public void onFinish(List<FeedChannel> channels);

	}

}
