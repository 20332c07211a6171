package com.rallezo.pocketplayer.entitys.category;

import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;

/**
 * One entry of a topic, either a
 * channel or a video, read by fastjson. JSON keys: type, channel, resource.
 */
public class FeedTopicDetail extends BaseData {

	private static final long serialVersionUID = 1L;

	/**
	 * "channel" for a channel entry; any other value means a video entry.
	 */
	private String type;

	private FeedChannel channel;

	private FeedVideo resource;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public FeedChannel getChannel() {
		return channel;
	}

	public void setChannel(FeedChannel channel) {
		this.channel = channel;
	}

	public FeedVideo getResource() {
		return resource;
	}

	public void setResource(FeedVideo resource) {
		this.resource = resource;
	}
}
