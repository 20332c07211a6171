/*
 * Fetches the premiere channel list through a new ChannelManager and passes it to the listener's
 * onFinish. Any exception from the manager leaves onExecute as declared, so handling it falls to
 * BaseAction and the listener's fail side, which the listener interface also extends.
 */
package com.rallezo.pocketplayer.square.action;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.square.data.PremiereChannel;
import com.rallezo.pocketplayer.subscription.manager.ChannelManager;

import java.util.List;
import java.util.Map;

public class PremiereChannelAction extends BaseAction<PremiereChannelAction.IPremiereChannelListener> {

	@Override
	protected void onExecute(final Context context,
			final Map<String, Object> params, final IPremiereChannelListener resultListener) throws Exception {

		ChannelManager manager =  new ChannelManager();
		// This list is handed to the listener as is, with no filtering or null check.
		List<PremiereChannel> premiereChannels = manager.getPremiereChannels(context);
		
		resultListener.onFinish(premiereChannels);
	}
	
	public interface IPremiereChannelListener extends IAction.IResultListener, IAction.IFailListener {
		void onFinish(List<PremiereChannel> premiereChannels);
    }
}
