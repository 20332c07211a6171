/*
 * Fetches the current user's channel count from SubscriptionHttpManager and passes it to the
 * listener; params and context are not checked.
 */
package com.rallezo.pocketplayer.subscription.action;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.subscription.manager.SubscriptionHttpManager;

import java.util.Map;

public class MyChannelsCountAction extends BaseAction<MyChannelsCountAction.IMyChannelsCountListener>{
	public interface IMyChannelsCountListener extends IAction.IResultListener, IAction.IFailListener{
		void onFinish(int count);
	};
	
	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			IMyChannelsCountListener resultListener) throws Exception {
		int count = SubscriptionHttpManager.getInstance().getMyChannelsCount(context);
		// There is no null check, so a null listener throws only after the request has been made.
		resultListener.onFinish(count);
	}
	
	
}
