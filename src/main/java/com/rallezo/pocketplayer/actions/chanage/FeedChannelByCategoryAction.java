/*
 * Loads a page of channels for a category id through ChannelManager.getChannelsByCategory. The
 * optional start and limit entries default to 0 and 18. The listener must be non-null, and it
 * receives onStart before validation, so it sees onStart even when a missing category id then
 * throws.
 */
package com.rallezo.pocketplayer.actions.chanage;

import android.content.Context;
import android.text.TextUtils;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.manages.channel.ChannelManager;

import java.util.List;
import java.util.Map;

public class FeedChannelByCategoryAction extends
		BaseAction<FeedChannelByCategoryAction.IChannelsByCategoryListener> {

	public final static String CATEGORY_ID_KEY = "categoryid_key";
	public final static int DEFAULT_START = 0;
	public final static String START_KEY = "start";
	public final static String LIMIT_KEY = "limit";

	/**
	 * Page size used when the "limit" entry is absent or is not an Integer.
	 */
	public final static int DEFAULT_LIMIT = 18;

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			IChannelsByCategoryListener resultListener) throws Exception {
		resultListener.onStart();

		// The category id must be a non-empty String; a value of another type throws
		// ClassCastException.
		String categoryid = (String) params.get(CATEGORY_ID_KEY);
		if (TextUtils.isEmpty(categoryid)) {
			throw new IllegalArgumentException(
					"FeedChannelByCategoryAction categoryid is null, them nust has value!");
		}
			int start = 0;
			if(params.containsKey(START_KEY)){
				try{
					// The start value must be an Integer; a String "5" or a null value throws, the
					// exception is printed, and start stays 0.
					start = (Integer)params.get(START_KEY);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			int limit = DEFAULT_LIMIT;
			if(params.containsKey(LIMIT_KEY)){
				try{
					// Same rule for the limit: an unusable value is logged and the limit stays at
					// 18.
					limit = (Integer)params.get(LIMIT_KEY);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			ChannelManager channelManager = new ChannelManager();
			List<FeedChannel> channels = channelManager.getChannelsByCategory(context,
					categoryid, start, limit);

		resultListener.onFinish(channels);

	}

	public interface IChannelsByCategoryListener extends IAction.IResultListener,
			IAction.IFailListener {

		public void onStart();

		public void onFinish(List<FeedChannel> channels);

	}

}
