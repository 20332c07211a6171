/*
 * Reads an action code from params, makes the matching ChannelManager call on the calling thread,
 * and reports the result through the matching listener method. The callback is optional and every
 * use of it is guarded, while context and a non-empty params map are required. Each action expects
 * its own extra key: CATEGORYID (a String) for category channels, CHANNEL (a CategoryChannel) for
 * subscribe or unsubscribe, and CATEGORYIDS (a HashSet of String) for subscribed channels. An
 * action code that no case matches triggers only onStart.
 */
package com.rallezo.pocketplayer.subscription.action;

import android.content.Context;
import android.content.Intent;

import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.subscription.data.CategoryChannel;
import com.rallezo.pocketplayer.subscription.manager.ChannelManager;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CategoryChannelAction extends BaseAction<CategoryChannelAction.ICategoryChannelReusltListener>{
	private static final String TAG = "CategoryAction";
	/**
	 * Params key for the action code; its value must be an Integer matching one of the constants
	 * below.
	 */
	public static final String ACTION = "action";
	public static final int ACTION_GETNEW = 1;
	public static final int ACTION_GET_CATEGORY_CHANNELS = 2;
	public static final int ACTION_GET_CHANNEL_SUBORUNSUB = 3;
	public static final int ACTION_GET_CHANNEL_SUBORUNSUB_STATUS = 4;
	public static final int ACTION_GET_NEW_CHANNEL_SUBORUNSUB_STATUS = 5;
	public static final int ACTION_GET_RECOMMENDED_CHANNELS = 6;
	public static final int ACTION_SUBED_CHANNELS = 7;
	public static final int ACTION_GET_MYCHANNELS = 8;
	public static final String CATEGORYID = "categoryId";
	public static final String CATEGORYIDS = "categoryIds";
	public static final String CATEGORYNAME = "categoryName";
	public static final String CHANNEL = "channel";
	
	
	public interface ICategoryChannelReusltListener extends IAction.IResultListener, IAction.IFailListener{
		void onStart();
		void onFinish();
		void onFinish(List<CategoryChannel> categorys);
		void onSubOrUnSubFinish(CategoryChannel channel);
		void onSubChannelStatus(int channelCount);
		void onSubNewChannelStatus(int channelCount);
	};
	
	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			ICategoryChannelReusltListener callback) throws Exception {
		// Unlike context and params, a null callback is only logged.
		if(context == null || params == null || params.isEmpty()) {
			throw new IllegalArgumentException("context, callback or params is null, them nust has value!");
		}
		
		if(callback == null) {
			Logger.w(TAG, "callback is null");
		}
		
		if(callback != null) {
			callback.onStart();
		}
		
		// Unboxing throws a NullPointerException if the key is missing and a ClassCastException if
		// the value is not an Integer.
		int action = (Integer) params.get(ACTION);
		switch(action) {
			case ACTION_GETNEW:
				List<CategoryChannel> channels = new ChannelManager().getNewChannels(context);
				if(callback != null) {
					callback.onFinish(channels);
				}
				break;
			case ACTION_GET_CATEGORY_CHANNELS: {
				String categoryId = (String)params.get(CATEGORYID);
				// The channels variable declared in the first case stays in scope for the whole
				// switch, so later cases assign it without declaring it again.
				channels = new ChannelManager().getCategoryChannels(context, categoryId);
				if(callback != null) {
					callback.onFinish(channels);
				}
				break;
			}
			case ACTION_GET_CHANNEL_SUBORUNSUB: {
				CategoryChannel channel = (CategoryChannel)params.get(CHANNEL);
				
				// The broadcast goes out before the server call, so receivers learn of the change
				// even if that call then throws.
				Intent i = new Intent("com.rallezo.pocketplayer.intent.SubTabNewsReceiverIntent");
				i.putExtra("SubedChannelIdKey", channel.getChannelId()+"");
				// Sends the toggled status: a current status of 0 gives 1, and any other value
				// gives 0.
				i.putExtra("SubedChannelActionKey", channel.getSubsribeStatus()==0?1:0);
				context.sendBroadcast(i);
				
				// The channel returned by the manager, not the one passed in, is what reaches
				// onSubOrUnSubFinish.
				channel = new ChannelManager().getSubOrUnSubChannels(context, channel);
				if(callback != null) {
					callback.onSubOrUnSubFinish(channel);
				}
				break;
			}
			case ACTION_GET_CHANNEL_SUBORUNSUB_STATUS: {
				int subChannelCount = new ChannelManager().getChannelStatus(context);
				
				if(callback != null) {
					callback.onSubChannelStatus(subChannelCount);
				}
				break;
			}
			case ACTION_GET_NEW_CHANNEL_SUBORUNSUB_STATUS: {
				int subNewChannelCount = new ChannelManager().getNewChannelStatus(context);
				
				if(callback != null) {
					callback.onSubNewChannelStatus(subNewChannelCount);
				}
				break;
			}
			
			case ACTION_GET_RECOMMENDED_CHANNELS: {
				channels = new ChannelManager().getRecommendedChannels(context);
				
				if(callback != null) {
					callback.onFinish(channels);
				}
				break;
			}
			
			case ACTION_SUBED_CHANNELS: {
				HashSet<String> subedChannelIds = (HashSet<String>) params.get(CATEGORYIDS);
				// Listeners receive only the no-argument onFinish for this action.
				new ChannelManager().getSubedChannels(context,subedChannelIds);
				
				if(callback != null) {
					callback.onFinish();
				}
				break;
			}
			case ACTION_GET_MYCHANNELS:{
				channels = new ChannelManager().getMyChannels(context);
				if(callback != null) {
					callback.onFinish(channels);
				}
				break;
			}
			
		}

	}
	
	
}
