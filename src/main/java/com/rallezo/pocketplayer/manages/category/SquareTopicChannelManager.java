/*
 * Loads one page of square topics: the start offset and limit go to ServerApiManager unchanged,
 * and fastjson parses the JSON array text it returns into FeedTopic objects.
 */
package com.rallezo.pocketplayer.manages.category;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.common.base.BaseManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.category.FeedTopic;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.List;

public class SquareTopicChannelManager extends BaseManager {

	public List<FeedTopic> getSquareTopic(Context context ,int start,int limit)throws MessageException{
		
	   String array = ServerApiManager.getInstance().getSquareTopic(context,start,limit);
	   return JSON.parseArray(array, FeedTopic.class);
	}
	
}
