package com.rallezo.pocketplayer.entitys.video;

import java.util.List;
import java.util.Map;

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
	/**
	 * Request headers the urls must be fetched with (from the getVideoUrl answer).
	 */
	public Map<String, String> headers;
	/**
	 * Which parser produced the urls.
	 */
	public PARSER parser;

	/**
	 * SERVER: the getVideoUrl server call; VPARSER: the on-device VParser.
	 */
	public static enum PARSER {
		SERVER, VPARSER
	}
}
