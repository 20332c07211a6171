/*
 * Groups the outcome of one search: matching channels, matching videos, a total count and a list
 * of tag strings, held in a BaseData bean with plain getters and setters.
 */
package com.rallezo.pocketplayer.entitys.search;

import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;

import java.util.List;

public class SearchResult extends BaseData {

	private List<FeedChannel> channles;
	
	private List<FeedVideo> videos;
	
	private int totalCount;
	
	private List<String> tagClouds;

	public SearchResult(){
		
	}
	
	/**
	 * Stores the given lists by reference, so later changes the caller makes to them show through
	 * the getters; totalCount is kept as given and is never checked against the size of either
	 * list.
	 */
	public SearchResult(List<FeedChannel> channles, List<FeedVideo> videos,
			int totalCount,List<String> tagClouds) {
		super();
		this.channles = channles;
		this.videos = videos;
		this.totalCount = totalCount;
		this.tagClouds = tagClouds;
	}

	public List<String> getTagClouds() {
		return tagClouds;
	}

	public void setTagClouds(List<String> tagClouds) {
		this.tagClouds = tagClouds;
	}

	public List<FeedChannel> getChannles() {
		return channles;
	}

	public void setChannles(List<FeedChannel> channles) {
		this.channles = channles;
	}

	public List<FeedVideo> getVideos() {
		return videos;
	}

	public void setVideos(List<FeedVideo> videos) {
		this.videos = videos;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	
}
