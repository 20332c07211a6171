/*
 * Exposes channel operations by delegating each one to the SubscriptionHttpManager singleton. List
 * results come back as JSON text and are decoded with fastjson into CategoryChannel, FeedChannel,
 * PremiereChannel or SquareCategoryChannel lists, or into one ChannelDetail. Counts and
 * subscription toggles arrive as ints already extracted by the HTTP layer. The class holds no
 * state, so its methods can be called in any order. Only getCategoryChannels and getNewChannels
 * guard against a null response string; the other list methods pass the string to the parser as
 * received.
 */
package com.rallezo.pocketplayer.subscription.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.channel.data.ChannelDetail;
import com.rallezo.pocketplayer.common.base.BaseManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.me.data.FeedChannel;
import com.rallezo.pocketplayer.square.data.PremiereChannel;
import com.rallezo.pocketplayer.square.data.SquareCategoryChannel;
import com.rallezo.pocketplayer.subscription.data.CategoryChannel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ChannelManager extends BaseManager {
	public ChannelManager() {
		
	}
	
	/**
	 * 根据分类id获取频道
	 * @param context
	 * @param categoryId
	 * @return
	 * @throws MessageException
	 */
	public List<CategoryChannel> getCategoryChannels(Context context, String categoryId) throws MessageException {
		// The operation name selects the server call. Because it is non-null here, getChannels
		// always posts, and it sends categoryId only when it is non-empty.
		String resultStr = SubscriptionHttpManager.getInstance().getChannels(context, "getCategoryChannels", categoryId);
		List<CategoryChannel> categoryChannels = null;
		if (resultStr == null) {
			categoryChannels = new ArrayList<CategoryChannel>(0);
		} else {
			categoryChannels = JSON.parseArray(resultStr, CategoryChannel.class);
		}
		return categoryChannels;
	}
	

	/**
	 * 获取最新的频道
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public List<CategoryChannel> getNewChannels(Context context) throws MessageException {
		// A null categoryId means no categoryId parameter is added, so the request carries an
		// empty parameter map.
		String resultStr = SubscriptionHttpManager.getInstance().getChannels(context, "getNewChannels", null);
		List<CategoryChannel> categorys = null;
		if (resultStr == null) {
			categorys = new ArrayList<CategoryChannel>(0);
		} else {
			categorys = JSON.parseArray(resultStr, CategoryChannel.class);
		}
		return categorys;
	}
	/**
	 * 订阅或取消订阅频道
	 * @param context
	 * @param categoryChannel
	 * @return
	 * @throws MessageException
	 */
	public CategoryChannel getSubOrUnSubChannels(Context context, CategoryChannel categoryChannel) throws MessageException {
		// Returns the same CategoryChannel instance that was passed in. Its subsribeStatus is
		// flipped only when the server answers with code success, so comparing the status before
		// and after shows whether the call took effect.
		return SubscriptionHttpManager.getInstance().getSubOrUnSubChannels(context, categoryChannel);
	}

	/**
	 * 订阅或取消订阅频道，返回新的订阅状态
	 * @param context
	 * @param channelId
	 * @param subsribeStatus
	 * @return
	 * @throws MessageException
	 */
	public int getSubOrUnSubChannels(Context context, String channelId, int subsribeStatus) throws MessageException {
		// Returns the new status on success (1 becomes 0, anything else becomes 1) and the
		// unchanged status otherwise; for example, passing 0 yields 1 after a successful
		// subscribe.
		return SubscriptionHttpManager.getInstance().getSubOrUnSubChannels(context, channelId, subsribeStatus);
	}
	
	/**
	 * 获取新的频道内容的个数
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public int getChannelStatus(Context context) throws MessageException {
		// Returns the count field of the resource endpoint's getNewResourceCount answer rather
		// than a channel status object.
		return SubscriptionHttpManager.getInstance().getNewResouceCount(context);
	}
	
	/**
	 * 获取新的频道个数
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public int getNewChannelStatus(Context context) throws MessageException {
		return SubscriptionHttpManager.getInstance().getNewChannelStatus(context);
	}
	
	/**
	 * 获取推荐的频道
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public List<FeedChannel> getRecommendedChannels_V18(Context context)throws MessageException{
		String reslut = SubscriptionHttpManager.getInstance().getRecommendedChannels_V18(context);
		// The HTTP layer returns the list value as text, which fastjson decodes into FeedChannel
		// entries.
		return JSON.parseArray(reslut, FeedChannel.class);
	}
	
	/**
	 * 获取推荐的频道
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public List<CategoryChannel> getRecommendedChannels(Context context) throws MessageException {
		String reslut = SubscriptionHttpManager.getInstance().getRecommendedChannels(context);
		return JSON.parseArray(reslut, CategoryChannel.class);
	}
	
	/**
	 * 订阅这么多频道用的接口
	 * @param context
	 * @param subedIds
	 * @throws MessageException
	 */
	public void getSubedChannels(Context context, HashSet<String> subedIds) throws MessageException {
		// Sends the whole id set in one request and returns nothing. An id that is not an integer
		// string makes the HTTP layer throw NumberFormatException before any request is made.
		SubscriptionHttpManager.getInstance().getSubedChannels(context, subedIds);
	}
	
	/**
	 * 获取我的频道列表
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public List<CategoryChannel> getMyChannels(Context context) throws MessageException {
		String reslut = SubscriptionHttpManager.getInstance().getMyChannels(context);
		return JSON.parseArray(reslut, CategoryChannel.class);
	}
	/**
	 * 上映频道列表
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public List<PremiereChannel> getPremiereChannels(Context context) throws MessageException {
		String reslut = SubscriptionHttpManager.getInstance().getPremiereChannels(context);
		return JSON.parseArray(reslut, PremiereChannel.class);
	}
	
	/**
	 * 获取广场频道的接口
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public List<SquareCategoryChannel> getSquareCategoryChannels(Context context) throws MessageException {
		String reslut = SubscriptionHttpManager.getInstance().getSquareCategoryChannels(context);
		List<SquareCategoryChannel> categoryChannels = JSON.parseArray(reslut, SquareCategoryChannel.class);
		return categoryChannels;
	}
	
	/**
	 * 根据分类获取频道
	 * @param context
	 * @param id
	 * @return
	 * @throws MessageException
	 */
	public List<CategoryChannel> getChannelsByCategory(Context context, String id)throws MessageException{
		String result = SubscriptionHttpManager.getInstance().getChannelsByCategory(context, id);
		// Unpaged request to the original endpoint; the overload below adds start and limit, uses
		// the v1_8 endpoint and decodes into FeedChannel.
		return JSON.parseArray(result, CategoryChannel.class);
	}
	
	public List<FeedChannel> getChannelsByCategory(Context context, String id, int start, int limit)throws MessageException{
		String result = SubscriptionHttpManager.getInstance().getChannelsByCategory(context, id, start, limit);
		return JSON.parseArray(result, FeedChannel.class);
	}
	
	/**
	 * 获取我的频道的数量
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public int getMyChannelsCount(Context context)throws MessageException{
		return SubscriptionHttpManager.getInstance().getMyChannelsCount(context);
	}
	
	/**
	 * 获取频道详情
	 * @param context
	 * @param id
	 * @param from 可选，进入该界面的来源
	 * @return
	 * @throws MessageException
	 */
	public ChannelDetail getChannelDetail(Context context, String id, String from)throws MessageException{
		String reslut = SubscriptionHttpManager.getInstance().getChannelDetail(context, id, from);
		// The whole getChannelDetail object, not a list field, is decoded into one ChannelDetail.
		return JSON.parseObject(reslut, ChannelDetail.class);
	}
	
}
