/*
 * Only fixes the parent's third argument to VideoClass.MOVIE; all grid behaviour comes from
 * CategoryChannelGridAdapter.
 */
package com.rallezo.pocketplayer.pages.channel;

import android.content.Context;

import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.VideoClass;

import java.util.List;

/**
 * 收藏的电影频道: 按电影显示的频道格子
 */
public class CollectionChannelMoviesAdapter extends CategoryChannelGridAdapter {

	public CollectionChannelMoviesAdapter(Context context, List<FeedChannel> channels) {
		super(context, channels, VideoClass.MOVIE);
	}
}
