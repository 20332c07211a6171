package com.rallezo.pocketplayer.download.data;

import java.util.List;

/**
 * 视频下载数据模型:用来获取下载url等信息
 */
public class ResourceDownloadInfo {
	public String videoId;
	public String videoType;
	public long ttl;
	
	public List<String> urls;
	public long size;
	public String userAgent;
	public String resourceId;
}
