/*
 * Fetches the square's category channel groups through a new ChannelManager and delivers the list
 * to the listener's onFinish. Exceptions from the manager are not caught here; they leave
 * onExecute as declared, so failure reporting depends on BaseAction and on the IFailListener that
 * the listener interface extends.
 */
package com.rallezo.pocketplayer.square.action;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.square.data.SquareCategoryChannel;
import com.rallezo.pocketplayer.subscription.manager.ChannelManager;

import java.util.List;
import java.util.Map;

public class SquareCategoryChannelAction extends BaseAction<SquareCategoryChannelAction.ISquareCategoryChannelListener> {

	@Override
	protected void onExecute(final Context context,
			final Map<String, Object> params, final ISquareCategoryChannelListener resultListener) throws Exception {

		ChannelManager manager =  new ChannelManager();
		// Each element is one category together with its channels, which HorizontalChannelAdapter
		// turns into one row.
		List<SquareCategoryChannel>squareCategorys = manager.getSquareCategoryChannels(context);
		
		resultListener.onFinish(squareCategorys);
	}
	
	public interface ISquareCategoryChannelListener extends IAction.IResultListener, IAction.IFailListener {
		void onFinish(List<SquareCategoryChannel> squareCategoryChannels);
    }

}
