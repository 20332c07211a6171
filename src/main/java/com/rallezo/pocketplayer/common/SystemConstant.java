/*
 * Collects fixed names used across the app: broadcast and intent action strings, settings file
 * names and keys grouped into nested classes, notification ids, thresholds and cache directory
 * paths. Every member is a static final constant, so the values are fixed once the class loads.
 * The notification ids 100 to 103 are all different, and Android replaces a posted notification
 * only with one of the same id, so each kind keeps its own slot. FILEPATH_SPLIT and
 * SEACH_KEYWORD_SPLIT hold the same literal, so text split by one is also split by the other.
 */
package com.rallezo.pocketplayer.common;

import java.io.File;

public final class SystemConstant {

	/**
	 * Static final String literals are compile-time constants that javac inlines into every class
	 * reading them, so changing these two requires rebuilding those classes, not just this one.
	 */
	public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
	public static final String WEIXIN_APPKEY = "YOUR_WEIXIN_APPKEY";
	/***
	 * 日志文件
	 */
	public static final String LOG_FILE = "huohua_player_log.txt";

	/**
	 * Action strings for intents and broadcasts, each built by appending a suffix to packageName.
	 * A sender and receiver match only when the full strings are equal; for example, LoginAction
	 * sends LOGIN_RECEIVER after saving the user.
	 */
	public static class SystemIntent {

		/**
		 * Changing this prefix changes every action string below at once.
		 */
		private static final String packageName = "com.rallezo.pocketplayer";

		/**
		 * For example, RESTART_INTENT is "com.rallezo.pocketplayer.restart".
		 */
		public static final String RESTART_INTENT = packageName +".restart";
		/***
		 * 微博登录 检测消息
		 */
		public static final String WEIBO_LONGINED_BROADCAST_RECEIVER_INTENT = packageName +".intent.weibologined";
		public static final String SUBTAB_NEWSRECEIVER_BROADCAST_INTENT = packageName +".intent.SubTabNewsReceiverIntent";
		/**
		 * Differs from MANUAL_REFRUSH_FEED_BROADCAST_RECEIVER_INTENT only by the "manual_" part of
		 * the suffix, so a receiver filtering on one action does not receive the other.
		 */
		public static final String REFRUSH_FEED_BROADCAST_RECEIVER_INTENT = packageName +".intent.refrush_feed";
		/***
		 * com.rallezo.pocketplayer.intent.resmall_size
		 */
		public static final String FEED_PLAYER_RESMALL_SIZE_BROADCAST_RECEIVER_INTENT = packageName +".intent.resmall_size";
		public static final String MANUAL_REFRUSH_FEED_BROADCAST_RECEIVER_INTENT = packageName +".intent.manual_refrush_feed";
		/***
		 * 下载服务的intent
		 */
		public static final String DOWNLOAD_SERVICE_INTENT = packageName +".downloadservice";
		/***
		 * 下载的广播服务
		 */
		public static final String DOWNLOAD_BROADCASTRECEIVER_INTENT = packageName +".downloadbroadcastreiver";



		/***
		 * 更新widget的广播服务
		 */
		public static final String UPDATE_WIDGET_BROADCAST_INTENT = packageName +".updatewidgetbroadcast";


		/**com.rallezo.pocketplayer.reloadtab_num
		 * 重新加载tab数字的广播
		 */
		public static final String RELOAD_TAB_NUM = packageName +".reloadtab_num";



		/***
		 * 切换频道页类别到全部的广播
		 */
		public static final String SELECTED_CHANNEL_TAB_SHOW_ALL_CATEGORY = packageName +".select_category_tab_show_all_category";


		/***
		 * 登录的广播Intent
		 */
		public static final String LOGIN_RECEIVER = packageName +".pages.user.PersonalTab.LoginReceiver";

		/***
		 * 定时展示通知的广播
		 */
		public static final String SHOW_NOTIFYTION_BY_TIMER = packageName +".intent.show_notifytion_by_timer";
	}

	/***
	 * 
	 * App设置文件的一些常量
	 * 
	 */
	public static class SettingsConstant {

		/***
		 * 播放为全屏
		 */
		public static final String SEETING_FEED_PLAYER_AUTOFULLSCREEN = "FEED_PLAYER_AUTOFULLSCREEN";
		
		/***
		 * 仅仅WiFi环境下下载
		 */
		public static final String SEETING_ONLY_WIFI_DOWNLOAD = "only_wifi_download";
		/***
		 * 通知时间
		 */
		public static final String SEETING_NOTIFY_TIME = "notify_time";

		/***
		 * 一些缓存参数的设置
		 */
		public static final String SEETING_FILE = "setting";
		/***
		 * 视频的url解析缓存
		 */
		public static final String SEETING_PARSER_VIDEO_SERVERS = "SEETING_PARSER_VIDEO_SERVERS";
		public static final String SEETING_PARSER_SETTING = "SEETING_PARSER_SETTING";

		/**
		 * The stored key is "getServerDate", not the constant's name, so code reading the value
		 * must go through this constant rather than a guessed literal.
		 */
		public static final String SEETING_PARSER_VIDEO_SERVERS_DATE = "getServerDate";

		public static final String SETTING_DESTINY = "destiny";

		/***
		 * 下载版本的记录
		 */
		public static final String SETTING_DOWNLOAD_DATE = "DOWNLOAD_VERSION";
		/**
		 * Pairs with SETTING_DOWNLOAD_DATE, whose key is "DOWNLOAD_VERSION"; this one appends
		 * "_IDS" to the same stem.
		 */
		public static final String SETTING_DOWNLOADED_APKIDS = "DOWNLOAD_VERSION_IDS";

		/***
		 * Feed页引导
		 */
		public static final String SEETING_GUIDE_FEED_PAGE = "guide_feedpage";

		/***
		 * 离线通知
		 */
		public static final String SEETING_OFFLINE_NOTIFY = "offline_notify";

		/***
		 * 自动检查视频
		 */
		public static final String SEETING_AUTO_CHECK_VIDEOS = "auto_check_videos";

	}

	/**
	 * PLAYER_HISTORY_VIDEOID_POSITION ends in an underscore, so appending a video id forms a
	 * per-video key; for example, id 42 gives "player_history_video_id_position_42".
	 */
	public static class VideoPlayerConstant {

		/***
		 * 播放历史
		 */
		public static final String PLAYER_HISTORY = "player_historys";

		/***
		 * 播放的视频id和播放的开始时间缓存。
		 */
		public static final String PLAYER_HISTORY_VIDEOID_POSITION = "player_history_video_id_position_";

	}

	/***
	 * 与搜索历史有关参数
	 * 
	 */
	public static class SearchHistoryConstant {
		/***
		 * 搜索历史的文件
		 */
		public static final String SETTING_FILE = "search_history";
		/***
		 * 搜索历史的keys
		 */
		public static final String KEYS = "search_keys";

	}

	/**
	 * Five nested classes each declare SETTING_FILE with a different value ("search_history",
	 * "auto_timer_today", "user", "guide", "user_info"), so always qualify it with its class name;
	 * statically importing two of them makes an unqualified use ambiguous.
	 */
	public static class GetTimeConfigConstant {
		/***
		 * 自动定时的文件
		 */
		public static final String SETTING_FILE = "auto_timer_today";
		/***
		 * 当天的key
		 */
		public static final String CUR_DAY_KEY = "cur_day_key";
	}

	/**
	 * 用户UID相关
	 */
	public static class UIDConstant {
		/***
		 * 用户的文件
		 */
		public static final String SETTING_FILE = "user";
		/***
		 * 用户的uid
		 */
		public static final String UID = "user_id";
	}

	/***
	 * 引导文件
	 */
	public static class GuideConstant {
		/**
		 * 引导文件
		 */
		public static final String SETTING_FILE = "guide";

		public static final String IS_CREATED_SHORT = "is_created_short";
		
		/***
		 * 第一次标签选择引导
		 */
		public static final String GUIDE_KEY_FIRST_TAG = "guide_key_first_tag_category";
		/***
		 * 第一次类型选择引导
		 */
		public static final String GUIDE_KEY_FIRST_CATEGORY = "guide_key_first_category";
		
		/***
		 * 播放页面手势引导
		 */
		public static final String GUIDE_KEY_PLAYER_GUIDE = "guide_key_player_guide";

		/***
		 * 引导的key
		 */
		public static final String GUIDE_KEY = "guide_key";

		/***
		 * 是否播放过视频
		 */
		public static final String GUIDE_KEY_ISPLAY_MOVIE = "guide_key_is_played_movie";

	}

	/***
	 * 用户信息
	 */
	public static class UserInfoConstant {
		/***
		 * 用户的文件
		 */
		public static final String SETTING_FILE = "user_info";
		/***
		 * 用户信息的key
		 */
		public static final String USER_KEY = "user_info_key";
		/***
		 * 用户已经订阅的channel的IDs
		 */
		public static final String USER_SUB_CHANNEL_IDS = "user_info_subed_channel_ids";
	}

	/***
	 * 耗电提醒
	 */
	public static final int BatteryLowNtfId = 100;
	/***
	 * 下载通知
	 */
	public static final int DownloadNtfId = 101;
	/***
	 * 更新包下载
	 */
	public static final int UpdateDownloadNtfId = 102;
	/***
	 * 自动展示通知
	 */
	public static final int AutoNotifytionTimer = 103;

	/***
	 * 低电量的阈值
	 */
	public static final int batteryLowLevel = 20;
	/***
	 * 磁盘空间不足
	 */
	public static final int lessDiskCapacity = 300;

	/* 文件路径分隔符 */
	public static final String FILEPATH_SPLIT = "___HUOHUA___";

	/**
	 * Starts and ends with File.separator, so on Unix-like systems it is "/huohuaCache/" and
	 * IMAGES_CACHE_DIR becomes "/huohuaCache/images/". Each subdirectory below also ends in a
	 * separator, so a file name can be appended directly.
	 */
	private static final String CACHE_DIR = File.separator + "huohuaCache" + File.separator;

	/* 图片缓存目录 */
	public final static String IMAGES_CACHE_DIR = CACHE_DIR + "images" + File.separator;

	/* 视频缓存目录 */
	public final static String VIDEOS_CACHE_DIR = CACHE_DIR + "videos" + File.separator;

	/* 下载到临时目录 */
	public final static String VIDEOS_CACHE_TEMP_DIR = CACHE_DIR + "videos_temp" + File.separator;

	/* 升级包目录 */
	public final static String VIDEOS_UPGRADE_DIR = CACHE_DIR + "upgrade" + File.separator;

	/* 下载App的缓存目录 */
	public final static String APK_CACHE_DIR = CACHE_DIR + "apps" + File.separator;

	/***
	 * 搜索是否存在的关键字分割
	 */
	public static final String SEACH_KEYWORD_SPLIT = "___HUOHUA___";

	/***
	 * 支持timeline的版本
	 */
	public static final int TIMELINE_SUPPORTED_VERSION = 553779201;

}
