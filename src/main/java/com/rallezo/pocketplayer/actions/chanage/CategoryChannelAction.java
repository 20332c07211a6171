/*
 * Dispatches on the Integer stored under "action" to one of four ChannelManager operations:
 * toggling a channel subscription, counting updates to the user's channels, saving a set of
 * subscribed channel ids, or listing the user's channels. The callback is optional, and every call
 * to it is guarded by a null check. Context and a non-empty params map are required. An action
 * value outside the four constants gets onStart but no finishing callback.
 */
package com.rallezo.pocketplayer.actions.chanage;

import android.content.Context;
import android.content.Intent;

import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.manages.channel.ChannelManager;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CategoryChannelAction extends
		BaseAction<CategoryChannelAction.ICategoryChannelReusltListener> {

	private final static String TAG = "CategoryAction";

	public final static String ACTION = "action";
	/**
	 * These four values are the only ones the switch handles.
	 */
	public final static int ACTION_GET_CHANNEL_SUBORUNSUB = 3;
	public final static int ACTION_GET_MYCHANNEL_UPDATED_COUNT = 4;
	public final static int ACTION_SUBED_CHANNELS = 7;
	public final static int ACTION_GET_MYCHANNELS = 8;
	public final static String CHANNEL = "channel";
	public final static String FROM = "from";
	public final static String CATEGORYID = "categoryId";
	public final static String CATEGORYNAME = "categoryName";
	public final static String CATEGORYIDS = "categoryIds";

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			ICategoryChannelReusltListener callback) throws Exception {
		// The message names the callback, but a null callback only logs a warning further down; it
		// does not throw.
		if (context == null || params == null || params.isEmpty()) {
			throw new IllegalArgumentException(
					"context, callback or params is null, them nust has value!");
		}
		if (callback == null) {
			Logger.w(TAG, "callback is null");
		}
		if (callback != null) {
			callback.onStart();
		}
		// Unboxing requires the "action" entry: a missing entry throws NullPointerException, and a
		// non-Integer value throws ClassCastException.
		int action = (Integer) params.get(ACTION);
		switch (action) {
		case ACTION_GET_CHANNEL_SUBORUNSUB:
			// The channel entry is required here; a null channel fails on getChannelId below.
			FeedChannel channel = (FeedChannel) params.get(CHANNEL);
			String from = "";
			if (params.containsKey(FROM) && params.get(FROM) != null) {
				from = params.get(FROM).toString();
			}

			// The broadcast goes out before the server call, so receivers hear about the change
			// whether or not the manager call later succeeds.
			Intent i = new Intent(
					"com.rallezo.pocketplayer.intent.SubTabNewsReceiverIntent");

			// The id is sent as a string. The action extra is worked out from the status before
			// the toggle: NOSUB gives 1 (subscribe), and any other status gives 0.
			i.putExtra("SubedChannelIdKey", ""
					+ channel.getChannelId());
			// 1: 订阅, 0: 取消订阅
			i.putExtra(
					"SubedChannelActionKey",
					channel.getSubsribedStatusEnum() == FeedChannel.SubChannelStatus.NOSUB ? 1
							: 0);
			context.sendBroadcast(i);
			// The channel returned by the manager replaces the local one and is what
			// onSubOrUnSubFinish receives.
			channel = new ChannelManager().getSubOrUnSubChannels(context,
					channel, from);
			if (callback != null) {
				callback.onSubOrUnSubFinish(channel);
			}
			break;
		case ACTION_GET_MYCHANNEL_UPDATED_COUNT:
			int subChannelCount = new ChannelManager()
					.getMyChannelUpdateCount(context);
			if (callback != null) {
				callback.onSubChannelStatus(subChannelCount);
			}
			break;
		case ACTION_SUBED_CHANNELS:
			// The value stored under CATEGORYIDS must be a HashSet, or the cast throws; it is
			// passed to subedChannels as the set of subscribed ids.
			HashSet<Long> subedChannelIds = (HashSet<Long>) params
					.get(CATEGORYIDS);
			new ChannelManager().subedChannels(context, subedChannelIds);
			if (callback != null) {
				// The no-argument onFinish only signals completion; the list overload is used by
				// ACTION_GET_MYCHANNELS.
				callback.onFinish();
			}
			break;
		case ACTION_GET_MYCHANNELS:
			List<FeedChannel> channels = new ChannelManager()
					.getMyChannels(context);
			if (callback != null) {
				callback.onFinish(channels);
			}
			break;
		}
	}

	/**
	 * Each action uses one finishing method: onSubOrUnSubFinish for the toggle, onSubChannelStatus
	 * for the count, onFinish() for saving ids, and onFinish(list) for the user's channels.
	 */
	public interface ICategoryChannelReusltListener extends IAction.IResultListener,
			IAction.IFailListener {

		public void onStart();

		public void onSubOrUnSubFinish(FeedChannel channel);

		public void onSubChannelStatus(int count);

		public void onFinish();

		public void onFinish(List<FeedChannel> channels);
	}
}
