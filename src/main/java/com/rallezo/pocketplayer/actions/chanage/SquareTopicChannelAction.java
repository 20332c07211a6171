/*
 * Loads a page of topics through SquareTopicChannelManager.getSquareTopic. The "skip" and "limit"
 * entries are read as Strings and parsed to ints. The listener is declared with the base type but
 * is cast to ISquareTopicResultListener for both callbacks.
 */
package com.rallezo.pocketplayer.actions.chanage;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.entitys.category.FeedTopic;
import com.rallezo.pocketplayer.manages.category.SquareTopicChannelManager;

import java.util.List;
import java.util.Map;

public class SquareTopicChannelAction extends
		BaseAction<IAction.IResultListener> {

	public final static int DEFAULT_START = 0;
	/**
	 * The start offset is read from the "skip" key; the default constants here are not applied by
	 * onExecute.
	 */
	public final static String START_KEY = "skip";
	public final static String LIMIT_KEY = "limit";

	public final static int DEFAULT_LIMIT = 10;

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			IAction.IResultListener resultListener) throws Exception {
		
		// Parsing runs before any callback: "20" becomes 20, a missing entry makes parseInt(null)
		// throw NumberFormatException, and a non-String value throws ClassCastException.
		int skip = Integer.parseInt((String) params.get(START_KEY));
		int limit= Integer.parseInt((String) params.get(LIMIT_KEY));

		// A non-null listener must implement ISquareTopicResultListener, or this cast throws.
		if(resultListener != null){
			((ISquareTopicResultListener)resultListener).onStart();
		}
		
		SquareTopicChannelManager  manager = new SquareTopicChannelManager();
		List<FeedTopic> list = manager.getSquareTopic(context, skip, limit);
		
		if(resultListener != null){
			((ISquareTopicResultListener)resultListener).onFinished(list);
		}
	}

	public interface ISquareTopicResultListener extends IAction.IResultListener,
			IAction.IFailListener {

		public void onStart();

		public void onFinished(List<FeedTopic> result);
		@Override
		public void onFail(int failCode, String exceptionMessage,
				String message, String rawData, String requestUrl);

	}

}
