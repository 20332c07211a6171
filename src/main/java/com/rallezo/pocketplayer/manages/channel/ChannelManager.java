/*
 * Wraps the channel calls of the ServerApiManager singleton for the layers above it. Methods that
 * get JSON text back parse it with fastjson into FeedChannel or FeedTopicDetail objects. The
 * subscription, update-count and sync calls return the server manager's own result unchanged. No
 * state is kept between calls, and any MessageException from the server layer reaches the caller.
 */
package com.rallezo.pocketplayer.manages.channel;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.common.base.BaseManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.category.FeedTopicDetail;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.HashSet;
import java.util.List;

public class ChannelManager extends BaseManager {

	
	/**
	 * Changes the subscription for a whole channel object; the from argument is passed on
	 * unchanged, and the returned FeedChannel comes straight from the server manager.
	 */
	public FeedChannel getSubOrUnSubChannels(Context context,FeedChannel channel,String from)throws MessageException{
		
		return ServerApiManager.getInstance().getSubOrUnSubChannels(context, channel,from);
		
	}
	
	/**
	 * Overload keyed by resource id and a SubChannelStatus instead of a channel object; it returns
	 * only the resulting status.
	 */
	public FeedChannel.SubChannelStatus getSubOrUnSubChannels(Context context ,String resourceId,FeedChannel.SubChannelStatus status,String from)throws MessageException {
		
	  return ServerApiManager.getInstance().getSubOrUnSubChannels(context, resourceId, status, from);
		
	}
	
	public int getMyChannelUpdateCount(Context context)throws MessageException{
		return ServerApiManager.getInstance().getMyChannelUpdateCount(context);
	}
	
	/**
	 * The set holds each channel id at most once, so duplicates never reach the server manager.
	 */
	public void subedChannels(Context context ,HashSet<Long> subedChannelIds)throws MessageException{
		ServerApiManager.getInstance().subedChannels(context, subedChannelIds);
	}
	
	
	
	public List<FeedChannel> getMyChannels(Context context)throws MessageException{
		String results = ServerApiManager.getInstance().getMyChannels(context);
		return JSON.parseArray(results, FeedChannel.class);
	}
	
	public List<FeedChannel> getPremiereChannels(Context context)throws MessageException{
		String results = ServerApiManager.getInstance().getPremiereChannels(context);
		return JSON.parseArray(results, FeedChannel.class);
	}
	
	public List<FeedChannel> getChannelsByCategory(Context context ,String classifyId ,int start,int limit)throws MessageException{
		String results = ServerApiManager.getInstance().getChannelsByCategory(context,classifyId ,start,limit);
		return JSON.parseArray(results, FeedChannel.class);
	}
	
	/**
	 * Unlike the list methods, the detail response is parsed as a single JSON object, not an
	 * array.
	 */
	public FeedChannel getChannelDetail(Context context,String channelid,String from)throws MessageException{
		String results = ServerApiManager.getInstance().getChannelDetail(context,channelid,from);
		return JSON.parseObject(results, FeedChannel.class);
	}
	
	public List<FeedChannel> getRecommendedChannels(Context context)throws MessageException{
		// The recommended-channels result goes through toString before parsing, so whatever the
		// server manager returns has to print as a JSON array.
		String results = ServerApiManager.getInstance().getRecommendedChannels(context).toString();
		return JSON.parseArray(results, FeedChannel.class);
	}
	
	public int getChannelUpdateNumber(Context context)throws MessageException{
		return ServerApiManager.getInstance().getChannelUpdateNumber(context);
	}
	
	/**
	 * Topic channels map onto FeedTopicDetail rather than FeedChannel.
	 */
	public List<FeedTopicDetail> getTopicChannels(Context context,String resourceId)throws MessageException{
		String results = ServerApiManager.getInstance().getTopicChannels(context, resourceId);
		return JSON.parseArray(results, FeedTopicDetail.class);
	}
	
	public List<FeedChannel> getChannelRelations(Context context ,String channelId)throws MessageException{
		String results = ServerApiManager.getInstance().getChannelRelations(context, channelId);
		return JSON.parseArray(results, FeedChannel.class);
	}
	
}
