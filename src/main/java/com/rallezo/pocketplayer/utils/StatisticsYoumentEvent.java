/*
 * Holds the event ids reported to the MobclickAgent analytics library, plus two static helpers
 * that send them. Callers pass one of the string constants to onEvent, which forwards it to
 * MobclickAgent.onEvent, either bare or with a map of string attributes. The two-argument form
 * logs the event and falls back to the application context from ApplicationManager when no context
 * is given. The four-argument form can add a timestamp attribute to the caller's map before
 * sending. Nothing is kept between calls, so the helpers can be called in any order.
 */
package com.rallezo.pocketplayer.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;

import java.util.HashMap;

/**
 * 友盟统计事件
 */
public class StatisticsYoumentEvent {
    //-----------------------自动下载 (auto_download)--------------------------
    /** 自动下载压m3u8文件错误 */
    public static final String EVENT_AUTO_DOWNLOAD_ERROR = "auto_donwload_error";
    /** 自动下载视频下载开始 */
    public static final String EVENT_AUTO_DOWNLOAD = "auto_donwload";
    /** 自动下载视频完成 */
    public static final String EVENT_AUTO_DOWNLOAD_VIDEO_COMPLATE = "auto_donwload_video_complate";
    /** 开关自动下载开 */
    public static final String EVENT_AUTODOWNLOAD_ON = "auto_download_on";
    /** 开关自动下载关 */
    public static final String EVENT_AUTODOWNLOAD_OFF = "auto_download_off";
    /** WIFI连接后，开始自动下载 */
    public static final String EVENT_WIFI_CONNECTED = "wifi_contected_donwload";
    /** 低电量未充电停止下载 */
    public static final String EVENT_BATTERY_LOW_NOCHARGING_STOPDOWNLOAD = "battery_low_stopdownload_nocharging";

    //-----------------------主动预约 (presubscript)--------------------------
    /** 主动预约点击时间 */
    public static final String EVENT_PRE_SUBSCRIPT_TIME = "presubscript_time";
    /** 主动预约取消点击时间 */
    public static final String EVENT_PRE_SUBSCRIPT__CANCEL_TIME = "presubscript_cancel_time";
    
   //-----------------------订阅 (subscription)--------------------------
    /** feed流数据替换NUM */
    public static final String EVENT_SUBSCRIPTION_HAS_NEW = "subscription_has_new";
    /** feed流自动替换NUM */
    public static final String EVENT_SUBSCRIPTION_NO_NEW = "subscription_no_new";
    
    //-----------------------订阅页面(订阅页面)--------------------------
    /** 订阅页面 点击订阅按钮 **/
    public static final String EVENT_SUBSRIPT_PAGE_SUB = "subscript_page_sub";
    /** 订阅页面 点击取消订阅按钮 **/
    public static final String EVENT_SUBSRIPT_PAGE_UNSUB = "subscript_page_unsub";

    //-----------------------播放-----------------------------------------------
    /** 播放器开始播放    数量   **/
    public static final String EVENT_PLAYER_PLAY = "player_play";
    /** 看完一个视频的 数量 **/
    public static final String EVENT_PLAYER_WATCHED_VIDEO = "watched_a_video";
    /** 看完一个视频的 数量 在线 **/
    public static final String EVENT_PLAYER_WATCHED_VIDEO_ONLINE = "watched_a_video_online";
    /** 播放本地视频   **/
    public static final String EVENT_PLAYER_PLAY_LOCAL_COUNT = "play_local_count";
    /** 播放本地视频成功  **/
    public static final String EVENT_PLAYER_PLAY_SUCCESS_LOCAL = "play_local_success";
    /** 播放本地视频失败    **/
    public static final String EVENT_PLAYER_PLAY_FAIL_LOCAL = "play_local_fail";
    /** 播放在线视频  数量    **/
    public static final String EVENT_PLAYER_PLAY_ONLINE_COUNT = "play_online_count";
    /** 播放在线视频成功    **/
    public static final String EVENT_PLAYER_PLAY_SUCCESS_ONLINE = "play_online_success";
    /** 播放在线视频失败  **/
    public static final String EVENT_PLAYER_PLAY_FAIL_ONLINE = "play_online_fail";
    /** 播放器地址获取失败 **/
    public static final String EVENT_PLAYER_GET_VIDEO_URL_FAIL = "player_get_video_url_fail";

    //--------------------------------------------------分享事件--------------------------------------------------
    public static final String EVENT_SHARE_TO_WEIXIN_FRIEND_FEED = "share_to_weixin_friend_feed";
    /**
     * Share events, one id per target. Only the value string is reported, so a constant can be
     * renamed freely, but editing its value changes the key that appears in the analytics reports.
     */
    public static final String EVENT_SHARE_TO_WEIXIN_CIRCLE_FEED = "share_to_weixin_circle_feed";
    public static final String EVENT_SHARE_TO_SINA_FEED = "share_to_sina_feed";
    public static final String EVENT_SHARE_TO_RENREN_FEED = "share_to_renren_feed";

    //--------------------------------------------------feed数据条目--------------------------------------------------
    public static final String EVENT_SELECT_TAB_FEEDS = "select_tab_feeds";
    /**
     * Every value in this class uses only lowercase letters and underscores, and these tab ids all
     * share the select_tab_ prefix; a new tab event fits best in the same form.
     */
    public static final String EVENT_SELECT_TAB_DOWNLOADED = "select_tab_downloaded";
    public static final String EVENT_SELECT_TAB_DOWNLOADING = "select_tab_downloading";
    public static final String EVENT_SELECT_TAB_FEEDS_LOAD_MORE = "select_tab_feeds_load_more";

    //--------------------------------------------------feed条目事件--------------------------------------------------
    public static final String EVENT_FEED_CLICK_SHARE    = "feed_footer_click_share";
    /**
     * These feed footer action values all start with feed_footer_click_, while the constant names
     * drop the footer part.
     */
    public static final String EVENT_FEED_CLICK_DOWNLOAD = "feed_footer_click_download";
    public static final String EVENT_FEED_CLICK_LIKE     = "feed_footer_click_like";
    public static final String EVENT_FEED_CLICK_THROW    = "feed_footer_click_throw";

    //--------------------------------------------------预览设置--------------------------------------------------
    /** 设置只使用gif预览计数*/
    public static final String EVENT_FEED_PREVIEW_ONLY_GIF_COUNT = "feed_preview_only_gif_count";


    //-----------------------------feed用户数据----------------------------------------------------------
    /** feed 页面 登录按钮*/
    public static final String EVETN_CLICK_LOGIN_ACTION = "feed_click_login_btn";
    /** feed 页面 注销按钮*/
    public static final String EVETN_CLICK_LOGOUT_ACTION = "feed_click_logout_btn";
    /** feed 页面 微美登录前的需要微博账号登录，*/
    public static final String EVETN_CLICK_WEIBO_LOGIN_CANCEL = "feed_click_weibo_login_cancel";
    /** feed 页面 订阅(添加)频道按钮  数量统计 | 停留时间统计(1.添加频道  2.进入订阅后)*/
    public static final String EVETN_FEED_CLICK_ADD_CHANNEL_BTN_COUNT = "feed_click_add_channel_btn_count";
    /** feed 页面 feed item中 点击channel名称*/
    public static final String EVETN_FEED_CLICK_FEED_ITEM_CHANNEL_NAME = "feed_click_feed_item_channel_name";
    /** feed 推荐频道页面 点击 频道列表中的订阅按钮  进入推荐频道详情 */
    public static final String EVETN_FEED_CLICK_RECOMMENDED_CHANNEL_BTN = "feed_click_recommended_channel_btn";
    
    /** feed 推荐频道页面 点击 频道列表中的取消订阅按钮  进入推荐频道详情 */
    public static final String EVETN_FEED_CLICK_RECOMMENDED_CHANNEL_BTN_CANCEL = "feed_click_recommended_channel_btn_cancle";
    
    /** feed 推荐详情页面 停留时长   数量 */
    public static final String EVETN_FEED_INTO_CHANNEL_DETAILE_PAGE = "feed_into_channel_detail_page";
    /** feed 视频播放时长/视频总时长  = xx  */
    public static final String EVETN_FEED_PLAYED_AND_VIEWED_RATIO = "feed_played_and_viewed_ratio";
    /** feed 播放器 自动播放下一集 */
    public static final String EVETN_FEED_PLAYER_AUTO_PLAYNEXT = "feed_player_auto_playnext";
    /** feed  点击  -全屏 按钮  */
    public static final String EVETN_FEED_PLAYER_FULL_SCREEN = "feed_player_full_screen";
    /** feed  点击  -还原 按钮  */
    public static final String EVETN_FEED_PLAYER_NORMAL_SIZE = "feed_player_normal_size";

    
    //--------------------------------------------------新增数据--------------------------------------------------

    /** 广场-频道 点击 */
    public static final String EVENT_CLICK_TAB_CHANNEL = "click_tab_channel";
    /** 广场 点击  */
    public static final String EVENT_CLICK_TAB_SQUARE = "click_tab_square";
    /** 本地 - 点击-进入本地tab页 */
    public static final String EVENT_CLICK_TAB_LOCAL = "click_tab_local";
    /** 广场-我的 - 点击-登录后我的tab的点击*/
    public static final String EVENT_CLICK_TAB_MINE = "click_tab_mine";
    /** 本地-删除本地播放列表 - 点击 */
    public static final String EVENT_DELETE_PLAYLIST = "delete_playlist";
    /** 本地-删除已经播放列表 - 点击 */
    public static final String EVENT_DELETE_PALYED_PLAYLIST = "delete_played_playlist";
    /** 本地-删除本地所有播放列表 - 点击 */
    public static final String EVENT_DELETEALL_PLAYLIST = "delete_all_playlist";
    /** 本地-删除本地下载列表 - 点击 */
    public static final String EVENT_DELETE_DOWNLOAD_LIST = "delete_download_list";
    /** 本地-删除本地所有下载列表 - 点击 */
    public static final String EVENT_DELETEALL_DOWNLOAD_LIST = "delete_all_download_list";
    /** 本地-点击播放按钮进入播放 - 点击  */
    public static final String EVENT_CLICK_PLAY = "click_paly";
    /** 本地-点击下载按钮进入下载列表 - 点击 */
    public static final String EVENT_CLICK_DOWNLOAD = "click_download";


    //--------------------------------------------------弹幕和评论-------------------------------------------- -----
    /**打开弹幕总数 */
    public static final String EVENT_OPEN_DANMA = "event_open_danma";
    /**关闭弹幕总数 */
    public static final String EVENT_CLOSE_DANMA = "event_close_danma";
    /**发送弹幕总数*/
    public static final String EVENT_SEND_DANMA = "event_send_danma";
    /**发送评论数 */
    public static final String EVENT_SEND_COMMENT = "event_send_comment";


    //--------------------------------------------------点击推送通知 -----------------------------------------------
    public static final String EVENT_STRAT_FROM_PUSH_NOTIFICATION = "from_push_notification";

    //--------------------------------------------------频道相关 -----------------------------------------------

    public static final String EVENT_TV_CHANNEL_DETAIL_PLAY_COUNT = "tv_channel_detail_play_count";
    /**
     * Channel detail counts come in pairs for each channel kind, a _play_count value and a
     * _download_count value with the same prefix, so adding a kind means adding both constants.
     */
    public static final String EVENT_TV_CHANNEL_DETAIL_DOWNLOAD_COUNT = "tv_channel_detail_download_count";
    public static final String EVENT_SHORTVIDEO_CHANNEL_DETAIL_PLAY_COUNT = "shortvideo__channel_detail_play_count";
    public static final String EVENT_SHORTVIDEO_CHANNEL_DETAIL_DOWNLOAD_COUNT = "shortvideo__channel_detail_download_count";
    public static final String EVENT_VARIETYSHOW_CHANNEL_DETAIL_PLAY_COUNT = "varietyshow__channel_detail_play_count";
    public static final String EVENT_VARIETYSHOW_CHANNEL_DETAIL_DOWNLOAD_COUNT = "varietyshow__channel_detail_download_count";
    public static final String EVENT_MOVIE_CHANNEL_DETAIL_PLAY_COUNT = "movie__channel_detail_play_count";
    public static final String EVENT_MOVIE_CHANNEL_DETAIL_DOWNLOAD_COUNT = "movie__channel_detail_download_count";

    //-------------------------------------------------下载相关--------------------------------------------------
    public static final String EVENT_DOWNLOAD_VIDEO_FEED = "download_video_feed";
    /**
     * General download events. The auto-download group at the top of the class has its own values
     * with an auto_ prefix, so the two are counted as separate keys.
     */
    public static final String EVENT_DOWNLOAD_ERROR = "donwload_error";
    public static final String EVENT_DOWNLOAD_VIDEO_COMPLATE = "donwload_video_complate";

    //---------------------------------------------------点击feed item相关----------------------------------------------
    public static final String EVENT_PLAY_VIDEO_FEED_WEIBO = "play_video_feed_weibo";
    /**
     * Two separate ids for playing a feed video; the caller chooses which one to send, not this
     * class.
     */
    public static final String EVENT_PLAY_VIDEO_FEED = "play_video_feed";

    //--------------------------------------------------专题相关--------------------------------------------------
    public static final String EVENT_TOPIC_INTO_CHANNEL_COUNT = "topic_into_channel_count";
    /**
     * Topic counts. topic_ and topics_ values are distinct keys, as are square_click_topics_count
     * and square_click_topic_count, so pick the constant rather than retyping a value.
     */
    public static final String EVENT_TOPIC_INTO_VIDEO_COUNT = "topic_into_video_count";
    public static final String EVENT_TOPICS_CLICK_TOPIC_COUNT = "topics_click_topic_count";
    public static final String EVENT_SQUARE_CLICK_TOPICS_COUNT = "square_click_topics_count";
    public static final String EVENT_SQUARE_CLICK_TOPIC_COUNT = "square_click_topic_count";

    /**
     * Sends a bare event: the id alone, with no attribute map.
     */
    public static void onEvent(Context mContext, String event) {

        // Logging happens before the context check, so every call is logged, including one that
        // then runs with the fallback context.
        Logger.d("StatisticsYoumentEvent", event);
        // A null context is replaced by the application-wide context, so callers without an
        // Activity at hand can pass null; a non-null context is used unchanged.
        if (mContext == null) {
            mContext = ApplicationManager.getInstance().getAppContext();
        }
        // MobclickAgent records one occurrence of the event id under the chosen context.
        MobclickAgent.onEvent(mContext, event);
    }

    /**
     * 带参数的事件统计，currentTime 不为 -1 时以 "__ct__" 附加到参数中
     */
    public static void onEvent(Context mContext, String event, HashMap<String, String> mapInfo, long currentTime) {


        // -1 means no timestamp. With currentTime 1500 the map gains __ct__ = "1500" before
        // sending, while -1 leaves the map as it is. The put writes into the caller's own map, so
        // a reused map keeps the entry and a later call with -1 still sends it.
        if(currentTime != -1){
            mapInfo.put("__ct__", String.valueOf(currentTime));
        }
        // Unlike the two-argument form, this one has no context fallback and does not log the
        // event; the context goes to MobclickAgent as given.
        MobclickAgent.onEvent(mContext, event, mapInfo);
    }


}
