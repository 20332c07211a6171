/*
 * Client for the app's server API: each public method sends one request and turns the reply into a
 * string, JSON value, entity or status for its caller. A method fills a parameter map, passes a
 * path, an action name, the map and the Context to getHttpManager().post, and usually reads the
 * reply object nested under a key named after the action. When that lookup fails, the
 * JSONException is rewrapped as a MessageException tagged "RESPONSE_PARSER_ERROR" that carries a
 * user-facing string resource, the raw reply text, the path and the action. Beyond the shared
 * singleton, a few methods also read or write SettingsManager, ApplicationManager counters or the
 * local event table through DbHelper.
 */
package com.rallezo.pocketplayer.manages;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.chanage.ChannelDetailRelationAction;
import com.rallezo.pocketplayer.actions.chanage.ChannelFeedFooterAction;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.BaseRequestManager;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.http.HttpRes;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.entitys.Tag;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel.SubChannelStatus;
import com.rallezo.pocketplayer.entitys.log.EventData;
import com.rallezo.pocketplayer.entitys.tag.FirstTagsCategoryResult;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.ResourceDownloadInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 服务器接口管理类
 *
 */
public class ServerApiManager extends BaseRequestManager {

	/**
	 * Shared instance, created lazily by getInstance; the request methods keep no state of their
	 * own between calls and work from their arguments and the stores they read.
	 */
	private static ServerApiManager instance;
	/**
	 * Creates the instance on the first call and returns that same object on every later call
	 * while the field stays non-null.
	 */
	public static ServerApiManager getInstance() {
		if(instance == null) {
			instance = new ServerApiManager();
		}
		return instance;
	}

	/**
	 * tag
	 * 获取完整的分类列表
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public String getAllCateogries_V18(Context context, HashMap<String, String> params) throws MessageException{
		// The reply nests its payload under "getAllCateogries"; the "data" array inside it is
		// returned as JSON text for the caller to parse.
		String cmd = "/v1_8/category/category.do";
		String action = "getAllCateogries";
		// Exceptions thrown by post are not caught here, so they reach the caller unchanged; only
		// the parsing below is rewrapped.
		HttpRes res = getHttpManager().post(cmd, action, params, context);

		try {
            JSONObject jsonObject = res.getJSONObject().getJSONObject("getAllCateogries");
			return jsonObject.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing key or a value of the wrong type lands here; the raw reply text, path and
			// action go into the exception so the failed call can be traced.
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_catagory_list_error, res.toJSONString(), cmd, action);
		}
	}

	/**
	 * channel
	 * 获取广场分类频道
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public String getSquareCategoryChannels(Context context) throws MessageException{
		String cmd = "/v1_8/channel/channel.do";
		String action = "getSquareCategoryChannels";
		// The request needs no arguments, so an empty map is sent.
		HashMap<String, String> params = new HashMap<String, String>();
		HttpRes res = getHttpManager().post(cmd, action, params, context);

		try {
            JSONObject jsonObject = res.getJSONObject().getJSONObject(action);
			// getString returns the "categories" value as text even when it holds an array or
			// object, so the caller receives JSON to parse itself.
			return jsonObject.getString("categories");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_premiere_channels_list_error, res.toJSONString(), cmd, action);
		}
	}

	/**
	 * channel
	 * 填充订阅频道或取消订阅频道
	 * @param context
	 * @param channelId
	 * @param subStatus
	 * @param from 订阅来源
	 * @return
	 * @throws MessageException
	 */
	public SubChannelStatus getSubOrUnSubChannels(Context context, String channelId, SubChannelStatus subStatus, String from) throws MessageException{
		// A current status of SUBED makes this call unsubscribe; any other status, null included,
		// makes it subscribe.
		String action = "cancelChannel";
		// The result starts as the caller's status and is flipped only on a "success" code, so any
		// other code returns the status as it came in.
		SubChannelStatus nStatus = subStatus;

        //设置关注或取消关注的ACTION
		if(subStatus == SubChannelStatus.SUBED)
			action = "cancelChannel";
		else
			action = "subscribeChannel";
		Map<String, String> parmars = new HashMap<String, String>();
		parmars.put("channelId", channelId);

        // The optional "from" value is sent only when non-empty; null and "" both leave it out.
        if(!TextUtils.isEmpty(from))
            parmars.put("from",from);

		String cmd = "channel/channel.do";
		HttpRes httpRes = getHttpManager().post(cmd, action, parmars, context);
		// Success is judged by the reply code alone; for example SUBED in plus "success" gives
		// NOSUB out, while a different code neither throws nor changes the status.
		if("success".equals(httpRes.getCode())) {
			nStatus = subStatus == SubChannelStatus.SUBED ? SubChannelStatus.NOSUB : SubChannelStatus.SUBED;
		}
		return nStatus;
	}
	/**
	 * channel
	 * 填充订阅频道或取消订阅频道
	 * @param context
	 * @param channel
	 * @param from 订阅来源
	 * @return
	 * @throws MessageException
	 */
	public FeedChannel getSubOrUnSubChannels(Context context, FeedChannel channel,
			String from) throws MessageException{
		String action = "cancelChannel";
		// nChannel is the same reference as channel, so the object returned is the one passed in.
		FeedChannel nChannel = channel;

		//设置关注或取消关注的ACTION
		if(channel.getSubsribedStatusEnum() == SubChannelStatus.SUBED)
			action = "cancelChannel";
		else
			action = "subscribeChannel";
		Map<String, String> parmars = new HashMap<String, String>();
		// The numeric channel id is sent as decimal text.
		parmars.put("channelId", String.valueOf(channel.getChannelId()));

		if(!TextUtils.isEmpty(from))
			parmars.put("from",from);

		String cmd = "channel/channel.do";
		HttpRes httpRes = getHttpManager().post(cmd, action, parmars, context);
		if("success".equals(httpRes.getCode())) {
			// The new status is written into the passed channel as its int value, so every holder
			// of that reference sees the change; the direction is chosen the same way as in the
			// overload above.
			channel.setSubcribedStatus(channel.getSubsribedStatusEnum() == SubChannelStatus.SUBED ?
					SubChannelStatus.NOSUB.getValue(): SubChannelStatus.SUBED.getValue());
		}
		return nChannel;
	}

	/**
	 * channel
	 * 批量关注
	 * @param context
	 * @param subedChannelIds
	 * @throws MessageException
	 */
	public void subedChannels(Context context, HashSet<Long> subedChannelIds) throws MessageException{

		HashMap<String, String> params = new HashMap<String, String>();
        JSONArray jsonarray = new JSONArray();
        // Ids are collected into one JSON array, e.g. ids 3 and 7 become "[3,7]"; their order
        // follows the HashSet's iteration, not the order they were added.
        for(Long channelId : subedChannelIds) {
            jsonarray.put(channelId);
        }
		params.put("channelIdList", jsonarray.toString());

		// 一批关注的频道一次性发给服务器
		String cmd = "channel/channel.do";
		String action = "subscribeChannelList";

		// The reply is not read; only an exception from post tells the caller the batch failed.
		getHttpManager().post(cmd, action, params, context);

	}

	/**
	 * channel
	 *
	 * 获取我的频道更新数量
	 *
	 * @param context
	 * @return 更新数量
	 * @throws MessageException
	 */
	public int getMyChannelUpdateCount(Context context) throws MessageException{
		String action = "getNewResourceCount";
		String cmd = "resource/resource.do";
		Map<String, String> params = new HashMap<>();

		// No parameters are needed; the server works out which updates to count.
		HttpRes res = getHttpManager().post(cmd, action, params, context);
		try {
			// The count is the integer "count" inside the "getNewResourceCount" object; a missing
			// or non-numeric field ends in the parse error below.
			return res.getJSONObject().getJSONObject(action).getInt("count");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_channel_status_count_error, res.toJSONString(), cmd, action);
		}
	}

	/**
	 * channel
	 * 获取我的频道(我的关注)更新数量
	 *
	 * @param context
	 * @return 更新数量
	 * @throws MessageException
	 */
	public int getChannelUpdateNumber(Context context) throws MessageException{
		String cmd = "/v1_8/channel/channel.do";
		String action = "getChannelUpdateNumber";
		Map<String, String> params = new HashMap<String, String>();

		HttpRes res = getHttpManager().post(cmd, action, params, context);
		try {
            JSONObject jsonObject = res.getJSONObject().getJSONObject("getChannelUpdateNumber");
			// Reads the integer "number" from the v1_8 endpoint.
			return jsonObject.getInt("number");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_my_channel_update_count_error, res.toJSONString(), cmd, action);
		}
	}

	/**
	 * channel
	 * 获取我的关注列表
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public String getMyChannels(Context context) throws MessageException{
		String cmd = "/v1_8/channel/channel.do";
		String action = "getMyChannels";
		Map<String, String> params = new HashMap<String, String>();

		HttpRes res = getHttpManager().post(cmd, action, params, context);
		try {
			JSONObject jsonObject = res.getJSONObject().getJSONObject("getMyChannels");
			// The "list" value is returned as text for the caller to parse into channels.
			return jsonObject.getString("list");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_my_channel_list_error, res.toJSONString(), cmd, action);
		}
	}

	/**
	 * channel
	 * 获取首页精品频道
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public String getPremiereChannels(Context context) throws MessageException{
		String cmd = "/v1_8/channel/channel.do";
		String action = "getPremiereChannels";
		HttpRes res = getHttpManager().post(cmd, action, new HashMap<String, String>(), context);
		try {
            JSONObject jsonObject = res.getJSONObject().getJSONObject("getPremiereChannels");
			// Returns the "channels" value as text.
			return jsonObject.getString("channels");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_premiere_channels_list_error, res.toJSONString(), cmd, action);
		}
	}

	/**
	 * channel
	 * 获取更多分类频道
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public String getChannelsByCategory(Context context, String categoryId, int start, int limit) throws MessageException{
		String cmd = "/v1_8/channel/channel.do";
		String action = "getChannelsByCategory";
		HashMap<String, String> params = new HashMap<String, String>();
		// categoryId is a String, so String.valueOf resolves to the Object overload and a null id
		// is sent as the text "null" rather than left out.
		params.put("categoryId", String.valueOf(categoryId));
		// Paging values are sent as decimal text, e.g. start 20 and limit 10 become "20" and "10".
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));


		HttpRes res = getHttpManager().post(cmd, action, params, context);
		try {
            JSONObject jsonObject = res.getJSONObject().getJSONObject("getChannelsByCategory");
			return jsonObject.getString("channels");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_premiere_channels_list_error, res.toJSONString(), cmd, action);
		}
	}

    /**
     * channel
     * 获取频道详情
     * @param context
     * @return
     * @throws MessageException
     */
    public String getChannelDetail(Context context, String channelid, String from) throws MessageException{
        String cmd = "/v1_8/channel/channel.do";
        String action = "getChannelDetail";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channelId", channelid);
        if(!TextUtils.isEmpty(from))
            params.put("from", from);

        HttpRes res = getHttpManager().post(cmd, action, params, context);
        try {
			// Unlike the list calls, the whole detail object under the action key is returned as
			// JSON text.
			return res.getJSONObject().getJSONObject(action).toString();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_premiere_channels_list_error, res.toJSONString(), cmd, action);
		}
    }

	/**
	 * resource
	 * 获取我的关注，或者频道更新列表
	 * @param context
	 * @param params
	 * @return
	 * @throws MessageException
	 */
	public JSONObject getFeeds(Context context, Map<String, String> params) throws MessageException{
		String cmd = "/v2_1/resource/resource.do";
		String action = "getResource";
		// The caller builds the whole parameter map, so which feed comes back depends only on
		// those values.
		HttpRes res = getHttpManager().post(cmd, action, params, context);

		try {
			// Returns the live JSONObject under "getResource" so the caller can read the list and
			// paging fields itself.
			return res.getJSONObject().getJSONObject(action);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, res.toJSONString(), "/v1_9/resource/resource.do", action);
		}
	}

	/**
	 * resource
	 * 获取频道资源列表
	 * @param context
	 * @param params
	 * @return
	 * @throws MessageException
	 */

	public JSONObject getChannelResources(Context context, Map<String, String> params) throws MessageException{
		String cmd = "/v1_8/resource/resource.do";
		String action = "getChannelResource";
		HttpRes res = getHttpManager().post(cmd, action, params, context);

		try {
			// Returns the object under "getChannelResource" as is; the caller picks out the fields
			// it needs.
			return res.getJSONObject().getJSONObject(action);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, res.toJSONString(), "/v1_8/resource/resource.do", action);
		}
	}

	/**
	 * 获取视频的播放地址
	 *
	 *
	 * @param context
	 * @param downloadInfo
	 * @param autoState 为"1"时传递auto参数
	 * @return
	 * @throws MessageException
	 */

	public ResourceDownloadInfo getVideoUrl(Context context, ResourceDownloadInfo downloadInfo, String autoState) throws MessageException {

		Map<String, String> params = new HashMap<>(2);
		params.put("videoType", downloadInfo.videoType);
		params.put("videoId", downloadInfo.videoId);
		// The empty check keeps a null autoState away from equals; any value other than "1" leaves
		// the "auto" parameter out.
		if (!TextUtils.isEmpty(autoState) && autoState.equals("1")) {
			params.put("auto", autoState);
		}
		String action = "getVideoUrl";
		String cmd = "api/huohuaId2Url?nojump=1";
		HttpRes res = getHttpManager().post(cmd, action, params, context);
		try {
			JSONObject result = res.getJSONObject().getJSONObject(action);
			JSONArray jsonUrls = result.getJSONArray("list");
			List<String> urls = new ArrayList<>();
			// Copies every URL string in server order, so index 0 of urls is the first address the
			// server listed.
			for (int i=0; i < jsonUrls.length(); i++) {
				urls.add(jsonUrls.getString(i));
			}
			// ttl, like "list" and "headers", is required; if any of them is missing the
			// JSONException lands in the catch below.
			int ttl = result.getInt("ttl");
			JSONObject headersObj = result.getJSONObject("headers");
			// names() returns null for an object with no keys, which is why the loop is guarded;
			// an empty headers object yields an empty map.
			JSONArray keys = headersObj.names();
			HashMap<String, String> heaser = new HashMap<>();
			if (keys != null) {
				for (int i=0; i<keys.length(); i++) {
					String key = keys.getString(i);
					heaser.put(key, headersObj.getString(key));
				}
			}
			// These fields are written onto the caller's object before the emptiness check, so
			// even when the call then throws, downloadInfo already holds the new ttl, headers,
			// SERVER parser and the empty list.
			downloadInfo.ttl = ttl;
			downloadInfo.headers = heaser;
			downloadInfo.parser = ResourceDownloadInfo.PARSER.SERVER;
			downloadInfo.urls = urls;
			// urls is always a fresh list here, so only the empty case can trigger; that exception
			// is thrown inside the try and is rewrapped by the catch below into the generic parse
			// error.
			if (downloadInfo.urls == null || downloadInfo.urls.isEmpty()) {
				throw new MessageException("", -1, "video urls is null or []", cmd, action);
			}
			return downloadInfo;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("getVideoUrl", e.getMessage());
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, res.toJSONString(), cmd, action);
		}

	}


	/**
	 * resource
	 * 获取离线资源列表
	 * @return
	 * @throws MessageException
	 */

	public JSONObject getAutoDownloadResources(Context context) throws MessageException {

		// Sends the free capacity reported by MemoryStatus together with "auto" set to "1"; the
		// reply object under "getAutoResource" is returned unparsed.
		Map<String, String> params = new HashMap<>();
		params.put("diskCapacity", MemoryStatus.getMaxAvailableSdcardSizeM());
		params.put("auto", "1");
		params.put("diskCapacity", MemoryStatus.getMaxAvailableSdcardSizeM());
		String cmd = "/v1_9/resource/resource.do";
		String action = "getAutoResource";
		HttpRes res = getHttpManager().post(cmd, action, params, context);

		try {
			return res.getJSONObject().getJSONObject(action);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, res.toJSONString(), cmd, action);
		}
	}

	/**
	 * User
	 * 登录，暂时只支持Sina登录
	 * @param context
	 * @param params
	 * @return
	 * @throws MessageException
	 */

	public String login(Context context, Map<String, String> params) throws MessageException{
		String cmd = "user/user.do";
		String action = "sinaLogin";
		// The action name is fixed, so every call to login goes to that one login action whatever
		// params hold.
		HttpRes res = getHttpManager().post(cmd, action, params, context);
		try {
			// Only the nested "user" object is returned, as JSON text.
			return res.getJSONObject().getJSONObject(action).getJSONObject("user").toString();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, res.toJSONString(), cmd, action);
		}
	}

    /**
     * resource
     * 随机获取tag列表
     *
     * @param context
     * @return
     * @throws MessageException
     */
    public JSONArray getTagListRandom(Context context) throws MessageException {
        HashMap<String, String> params = new HashMap<String, String>(1);
        // The number of random tags asked for is fixed at 10.
        params.put("size", "10");
        String cmd = "/v1_8/resource/resource.do";
        String action = "getTagListRandom";
        HttpRes res = getHttpManager().post(cmd, action, params, context);
        try {
            return res.getJSONObject().getJSONObject(action).getJSONArray("list");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, res.toJSONString(), cmd, action);
        }
    }

	/**
	 * 获取一级分类列表
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public JSONArray getFirstCategories(Context context) throws MessageException{
		String cmd = "/v1_8/category/category.do";
		String action = "getFirstCategories";
		HttpRes res = getHttpManager().post(cmd, action, new HashMap<String, String>(), context);
		try {
			// Returns the "data" array under "getFirstCategories" as a JSONArray.
			return res.getJSONObject().getJSONObject(action).getJSONArray("data");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, res.toJSONString(), cmd, action);
		}
	}

	/**
	 * resource
	 * 订阅科目
	 * @param tagName
	 * @throws MessageException
	 */
	public void subscribeTag(Context context, String tagName) throws MessageException{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tagName", tagName);
		// The tag name travels with the uid from ApplicationManager; the reply is not read, so
		// only an exception signals failure.
		params.put("uuid", ApplicationManager.getInstance().getUid());
		getHttpManager().post("/v2_1/resource/resource.do", "subscribeTag", params, context);
	}

	/**
	 * resource
	 * 退订科目
	 * @param tagName
	 * @throws MessageException
	 */
	public void unSubscribeTag(Context context, String tagName) throws MessageException{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tagName", tagName);
		// Mirrors subscribeTag with the same two parameters; only the action name differs.
		params.put("uuid", ApplicationManager.getInstance().getUid());
		getHttpManager().post("/v2_1/resource/resource.do", "unSubscribeTag", params, context);
	}

	/**
	 * resource
	 * 资源浏览率上报
	 * @param context
	 * @throws MessageException
	 */
	public void uploadFeedPlayRation(Context context) throws MessageException{
		HashMap<String, String> params = new HashMap<String, String>();
		int playNum = ApplicationManager.getInstance().getFeedPlayedNum();
		params.put("playNum", String.valueOf(playNum));
		int viewNum = ApplicationManager.getInstance().getFeedViewedNum();
		params.put("viewNum", String.valueOf(viewNum));
		// The casts rely on the ApplicationManager getters returning a collection or array, which
		// fastjson's toJSON turns into its JSONArray; both lists are then sent as JSON text next
		// to the two counts.
		com.alibaba.fastjson.JSONArray playedJsonObject = (com.alibaba.fastjson.JSONArray) com.alibaba.fastjson.JSONObject.toJSON(ApplicationManager.getInstance().getmFeedPlayedNum());
		com.alibaba.fastjson.JSONArray viewedJsonObject = (com.alibaba.fastjson.JSONArray) com.alibaba.fastjson.JSONObject.toJSON(ApplicationManager.getInstance().getmFeedViewedNum());
		params.put("playlist", playedJsonObject.toJSONString());
		params.put("viewlist", viewedJsonObject.toJSONString());
		getHttpManager().post("/v1_9/resource/resource.do", "updateFeedPlayRation", params, context);
	}

    /**
     * 批量上传日志
     *
     * @param context
     * @throws MessageException
     */
    public void uploadLog(Context context) throws MessageException {
        Map<String, String> parmars = new HashMap<String, String>();
        DbHelper<EventData, Long> db = new DbHelper<EventData, Long>();
        // Loads every event still flagged as not uploaded.
        List<EventData> noUploads = db.queryForAll(EventData.class, "isUpload", false);
        // Nothing to send means no request at all.
        if(noUploads == null || noUploads.size() == 0)
            return;
        int size = noUploads.size();
        //一次上传100条
        int limit = 100;
        //总页数
        int totalPage = (size+limit-1)/limit;

        List<EventData> events;
        for(int i=0;i<totalPage;i++) {
            try {
                // The last page ends at size rather than at a full page, e.g. subList(200, 250)
                // for 250 events.
                events = (i == totalPage - 1) ? noUploads.subList(i * limit, size) : noUploads.subList(i * limit, i * limit + limit);

                String datas = JSON.toJSONString(events);
                // The same map is reused, so each page overwrites "datas" before it is posted.
                parmars.put("datas", datas);
                Logger.d("UploadLogHttpManager uploadLog :", datas);
                getHttpManager().post("system/system.do", "uploadLog", parmars, context);
                // Events are deleted only after their page posts without throwing; a page whose
                // post throws skips this line, stays stored for the next call, and the loop moves
                // on to the next page.
                db.remove(events);
            }catch (MessageException e) {

            }
        }
    }

	/**
	 * channel
	 * 推荐频道
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public JSONArray getRecommendedChannels(Context context) throws MessageException{
		String cmd = "/v1_8/channel/channel.do";
		String action = "getRecommendedChannels";
		HttpRes res = getHttpManager().post(cmd, action, new HashMap<String, String>(), context);
		try {
			// Returns the "list" array under "getRecommendedChannels".
			return res.getJSONObject().getJSONObject("getRecommendedChannels").getJSONArray("list");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, res.toJSONString(), cmd, action);
		}
	}

	/**
	 * resource
	 * 赞&&踩
	 * @param resourceId
	 * @param isLike  true：赞；false：踩
	 * @param resultIAaction
	 * @throws MessageException
	 */
	public boolean postLikeState(Context context, String resourceId, boolean isLike, IAction.IResultListener resultIAaction) throws MessageException{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("resourceId",resourceId);
		boolean state;
		// The action follows isLike: "likeResource" for true, "dislikeResource" for false.
		if(isLike) {
			getHttpManager().post("/v1_9/resource/resource.do", "likeResource", map, context);
			state = true;
		} else {
			getHttpManager().post("/v1_9/resource/resource.do", "dislikeResource", map, context);
			state = false;
		}

		// The state passed back mirrors isLike, not the reply; if post throws, the listener is
		// never called. A non-null listener must be a
		// ChannelFeedFooterAction.IFeedFooterResultListener or the cast fails.
		if(resultIAaction != null)
			((ChannelFeedFooterAction.IFeedFooterResultListener)resultIAaction).onGetResult(state);
		return state;
	}

	/**
	 * resource
	 * 抛弃资源
	 * @param mContext
	 * @param resourceId
	 * @param mCallback
	 */
	public void postThrow( Context mContext,  String resourceId,  IAction.IResultListener mCallback) throws MessageException{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("resourceId",resourceId);
		// Posts "discardResource" for the resource id; the reply is not read.
		getHttpManager().post("/v1_9/resource/resource.do", "discardResource", map, mContext);
	}

	/**
	 * topic
	 * 专题广场频道专题列表
	 */
	public String getSquareTopic(Context context, int skip, int limit) throws MessageException{
		HashMap<String, String> map = new HashMap<String, String>();
		// skip and limit are sent as decimal text built by string concatenation.
		map.put("skip",skip+"");
		map.put("limit",limit+"");
		HttpRes res = getHttpManager().post("/v1_9/topic/topic.do", "getTopics", map, context);
		try {
			// Returns the "list" array under "getTopics" as JSON text.
			JSONArray jsonObject = res.getJSONObject().getJSONObject("getTopics").getJSONArray("list");
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, res.toJSONString(), "/v1_9/topic/topic.do", "getTopics");
		}
	}

	/**
	 * topic
	 * 获取专题的频道
	 * @param resourceId
	 */
	public String getTopicChannels(Context context, String resourceId) throws MessageException{
		HashMap<String, String> map = new HashMap<String, String>();
		// The id argument is sent under "topicId"; the array read back is the "content" field.
		map.put("topicId",resourceId);
		HttpRes res = getHttpManager().post("/v1_9/topic/topic.do", "getTopicDetail", map, context);
		try {
			JSONArray jsonObject = res.getJSONObject().getJSONObject("getTopics").getJSONArray("content");
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, res.toJSONString(), "/v1_9/topic/topic.do", "getTopicDetail");
		}
	}
	
	/**
	 * resource
	 * 获取资源详情
	 * @param resourceId
	 */
	public JSONObject getResourceAndChannel(Context context, String resourceId) throws MessageException{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("resourceId",resourceId);
		HttpRes res = getHttpManager().post("/v2_1/resource/resource.do", "getResourceDetail", map, context);
		try {
			// Returns the detail object itself so the caller can pull out both the resource and
			// its channel.
			return res.getJSONObject().getJSONObject("getResourceDetail");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, res.toJSONString(), "/v2_1/resource/resource.do", "getResourceDetail");
		}
	}
	
	/**
	 * channel
	 * 获取频道相关频道
	 * @param channelId
	 */
	public String getChannelRelations(Context context, String channelId) throws MessageException{
		HashMap<String, String> map = new HashMap<String, String>();
		// The key comes from ChannelDetailRelationAction.CHANNEL_ID, so request and action share
		// one name.
		map.put(ChannelDetailRelationAction.CHANNEL_ID,channelId);
		HttpRes res = getHttpManager().post("/v1_8/channel/channel.do", "getChannelRelated", map, context);
		try {
			JSONArray jsonObject = res.getJSONObject().getJSONObject("getChannelRelated").getJSONArray("list");
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, res.toJSONString(), "/v1_8/channel/channel.do", "getChannelRelated");
		}
	}

	/**
	 * 获取热搜词列表
	 * @return
	 * @throws MessageException
	 */
	public List<Tag> gethotSearchText(Context context) throws MessageException{
		HashMap<String, String> map = new HashMap<String, String>();
		HttpRes res = getHttpManager().post("v1_8/search/search.do", "hotSearch", map, context);
		try {
			JSONArray jsonArray = res.getJSONObject().getJSONObject("hotSearch").getJSONArray("list");
			String array = jsonArray.toString();
			// Empty text returns a new empty list; an empty array "[]" goes through fastjson and
			// also gives an empty list. fastjson maps each element onto Tag by field name.
			return TextUtils.isEmpty(array) ? new ArrayList<Tag>() : JSON.parseArray(array, Tag.class);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, res.toJSONString(), "v1_6/search/search.do", "hotSearch");
		}
	}
	/**
	 * 获取一级标签分类
	 * @param sex
	 * @throws MessageException
     */
	public FirstTagsCategoryResult getFirstTags(Context context,String sex) throws MessageException{
		HashMap<String, String> map = new HashMap<String, String>();
		// The sex argument is sent under "gender".
		map.put("gender",sex);
		HttpRes res = getHttpManager().post("/v1_8/category/category.do", "getFirstTags", map, context);
		try {
			JSONObject jsonObject = res.getJSONObject().getJSONObject("getFirstTags");
			String result = jsonObject.toString();
			// fastjson fills FirstTagsCategoryResult from the whole object; an error thrown by
			// fastjson is not a JSONException, so it passes this catch and reaches the caller as
			// is.
			return JSON.parseObject(result, FirstTagsCategoryResult.class);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, res.toJSONString(), "/v1_8/category/category.do", "getFirstTags");
		}
	}

	/**
	 * channel
	 * 按tag关注频道
	 * @param tagList
	 * @throws MessageException
	 */
	public void subscribeChannelByTag(Context context,HashSet<String> tagList) throws MessageException{
		HashMap<String, String> map = new HashMap<String, String>();
		JSONArray jsonArray = new JSONArray();
		// A null set is treated as empty and sent as "[]".
		if(tagList != null) {
			for(String tag : tagList) {
				jsonArray.put(tag);
			}
		}
		map.put("tagList", jsonArray.toString());
		HttpRes res = null;
		try {
			res = getHttpManager().post("user/user.do", "subscribeChannelByTag", map, context);
		} catch (Exception e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR",R.string.common_network_error, res!=null?res.toJSONString():"","user/user.do","subscribeChannelByTag");
		}
	}

	/**
     * resource
	 * 获取弹幕信息，为空时返回null
	 */
	public String cacheDanmuInfoAndGetCachePath(Context context, FeedVideo video, String videoHash) throws MessageException{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("resourceId",video.getId());
		HttpRes res = null;
		try {
			res = getHttpManager().post("/v2_1/resource/resource.do", "getDanmu", map, context);
			String jsonStr = res.getJSONObject().getJSONObject("getResourceDetail").getString("danmu");
			// An empty or missing-text danmu value comes back as null, so callers must check for
			// null rather than "".
			return TextUtils.isEmpty(jsonStr) ? null : jsonStr;
		} catch (Exception e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, res!=null?res.toJSONString():"","/v2_1/resource/resource.do","getDanmu");
		}
	}

	/**
	 * 获取解析视频服务器列表，每天最多从服务器获取一次
	 */
	public String getParserVideoServerList(Context context) throws MessageException{
		HttpRes res = null;
		try {
			// The day of the last fetch and the cached server list are both read from the
			// "setting" store.
			long date = SettingsManager.getLong("setting", "getServerDate");
			String serverDate = SettingsManager.get("setting", "SEETING_PARSER_VIDEO_SERVERS");
			// Day of the year, 1 to 366, used as the cache key.
			long cuDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			// A stored 0, a different day or empty cached text forces a fetch; e.g. stored 45,
			// today 45 and non-empty text returns the cached list with no request.
			if (date == 0 || date != cuDate || TextUtils.isEmpty(serverDate)) {
                res = getHttpManager().post("api/getServer", "getServer", new HashMap<String, String>(), context);
                JSONObject josn = res.getJSONObject().getJSONObject("getServer");
                JSONObject data = josn.getJSONObject("data");
                // The sibling "default" string is merged into the data object, so the cached text
                // is one object holding both.
                data.put("default", josn.getString("default"));
                serverDate = data.toString();
                // The day is saved only together with non-empty text, so an empty result makes the
                // next call fetch again.
                if (!TextUtils.isEmpty(serverDate)) {
                    SettingsManager.save("setting", "getServerDate", cuDate);
                    SettingsManager.save("setting", "SEETING_PARSER_VIDEO_SERVERS", serverDate);
                }
            }
            return serverDate;
		} catch (Exception e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, res!=null?res.toJSONString():"","api/getServer","getServer");
		}
	}

	/**
	 * 获取应用包信息
	 * 
	 */
	public String getApkUrlByVideo(Context context) throws MessageException{
		HttpRes res = null;
		try {
			HashMap<String, String> parmars = new HashMap<>();
			// Ids of versions already downloaded, as stored text, sent to the server under
			// "apkIds".
			String downloadedIds = SettingsManager.get("setting", "DOWNLOAD_VERSION_IDS");
			//已下载的版本id
			parmars.put("apkIds", downloadedIds);
			res = getHttpManager().post("payment/payment.do", "getAppPackage", parmars, context);
			// Returns the "data" object under "getAppPackage" as JSON text.
			return res.getJSONObject().getJSONObject("getAppPackage").getJSONObject("data").toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error,res!=null?res.toJSONString():"","payment/payment.do","getAppPackage");
		}
	}

    /**
	 * resource
	 * 获取弹幕列表
	 */
	public String getDanmu(Context context, Map<String, String> params) throws MessageException{
		HttpRes res = null;
		try {
			// The caller supplies all parameters; the "list" array under "getDanmu2" is returned
			// as JSON text.
			res = getHttpManager().post("/v2_1/resource/resource.do", "getDanmu2", params, context);
			JSONArray array = res.getJSONObject().getJSONObject("getDanmu2").getJSONArray("list");
			return array.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error,res!=null?res.toJSONString():"","/v2_1/resource/resource.do","getDanmu2");
		}
	}

	/**
	 * resource
	 * 发表弹幕
	 */
	public void sendDanmu(Context context, Map<String, String> params) throws MessageException{
		// Posts the caller's parameters under "setDanmu2"; the reply is not read.
		getHttpManager().post("/v2_1/resource/resource.do", "setDanmu2", params, context);
	}

	/**
	 * resource
	 * 发表评论
	 */
	public void sendComment(Context context, Map<String, String> params) throws MessageException{
		// Same pattern for comments: post and ignore the reply, so only an exception signals
		// failure.
		getHttpManager().post("/v2_1/resource/resource.do", "sendComment", params, context);
	}

	/**
	 * resource
	 * 获取评论列表
	 */
	public String getComments(Context context, Map<String, String> params) throws MessageException{
		HttpRes res = getHttpManager().post("/v2_1/resource/resource.do", "getComments", params, context);
		try {
			// optJSONArray gives null when "list" is missing or not an array, and that null is
			// passed on instead of throwing.
			JSONArray array = res.getJSONObject().getJSONObject("getComments").optJSONArray("list");
			return array == null ? null : array.toString();
		} catch (JSONException e) {
			// Unlike most calls here, a parse failure is only printed and the method returns null,
			// so callers must treat null as "no comments".
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取个性化首页频道列表
	 */
	public String getInterest(Context context, Map<String, String> params) throws MessageException{
		Map<String, String> props;
		// A null map is swapped for an empty one so post always receives a map.
		if(params == null) {
			props = new HashMap<String, String>();
		} else {
			props = params;
		}
		HttpRes res = getHttpManager().post("tag/tag.do", "getInterest", props, context);
		try {
            JSONObject object = res.getJSONObject().getJSONObject("getInterest");
            return object.toString();
		} catch (JSONException e) {
			// A parse failure is printed and null is returned rather than thrown; callers need a
			// null check.
			e.printStackTrace();
		}
		return null;
	}

}
