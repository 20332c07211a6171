/*
 * Server endpoints built by string concatenation when the class loads. The API and video hosts
 * share one domain on different ports, and the image prefix appends a fixed path to the image
 * host.
 */
package com.rallezo.pocketplayer.constant;

public class ServerAddressUtil {

	private static String HTTP_DOMAIN_ADDRESS = "video.media-host.example";
	/**
	 * Composed once during class initialisation, so later changes to the domain field would not
	 * update these URLs.
	 */
	public static String API_DOMAIN = "http://api." + HTTP_DOMAIN_ADDRESS + ":82";
	private static String IMAGE_DOMAIN = "http://images.media-host.example";
	public static String IMAGE_DOMAIN_URL_PREFIX = IMAGE_DOMAIN + "/huohua_v2/imageinterfacev2/api/interface/image/disk/get/";
	
	public static String VIDEO_DOMAIN = "http://video." + HTTP_DOMAIN_ADDRESS + ":9090";

	/**
	 * 搜索自动联想服务
	 */
	public static String SEARCH_SUGGEST_URL = "https://openapi.youku.com/v2/searches/keyword/complete.json";

}
