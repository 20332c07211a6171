/*
 * Builds and posts the channel and category requests, then reduces each response to the part
 * callers need: the text of one JSON array or object, an int count, or an updated subscription
 * status. Every request goes through getHttpManager().post with a path, an operation name and a
 * parameter map. The parsing methods expect the response JSON to hold an object keyed by that same
 * operation name, and read a field such as list, data, channels, categories or count from it. A
 * JSONException during that lookup is printed and rethrown as a MessageException tagged
 * RESPONSE_PARSER_ERROR, carrying a string resource, the raw response, the path and the operation.
 * One shared instance is created lazily by getInstance.
 */
package com.rallezo.pocketplayer.subscription.manager;

import android.content.Context;
import android.text.TextUtils;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseRequestManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.http.HttpRes;
import com.rallezo.pocketplayer.subscription.data.CategoryChannel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionHttpManager extends BaseRequestManager {

	/**
	 * Shared instance, created by the first getInstance call and never reset by this class.
	 */
	private static SubscriptionHttpManager instance;
	/**
	 * @return the instance
	 */
	public static SubscriptionHttpManager getInstance() {
		// The first caller creates the instance; later calls reuse the same one.
		if(instance == null) {
			instance = new SubscriptionHttpManager();
		}
		return instance;
	}

	/**
	 * 获取分类列表
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public String getCategorys(Context context) throws MessageException {
		String url = "channel/channel.do";
		String operation = "getCategory";
		// No parameters are sent; the operation name getCategory selects the server action within
		// channel/channel.do.
		HttpRes httpRes = getHttpManager().post(url, operation, null, context);
		try {
			// The payload is nested under a key equal to the operation name, for example
			// {getCategory: {list: [...]}}. A missing key or list throws JSONException, which is
			// turned into a MessageException below.
			JSONObject jsonobject = httpRes.getJSONObject().getJSONObject(operation);
			JSONArray list = jsonobject.getJSONArray("list");
			// The array is re-serialised as JSON text so the manager layer can decode it with its
			// own element class.
			return list.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_catagory_list_error, httpRes.toJSONString(), url, operation);
		}
	}
	
	public String getAllCateogries(Context context)throws MessageException{
		String url = "category/category.do";
		String operation = "getAllCateogries";
		HttpRes httpRes = getHttpManager().post(url, operation, null, context);
		try {
			JSONObject jsonobject = httpRes.getJSONObject().getJSONObject(operation);
			// This endpoint keeps its array under data rather than list.
			JSONArray list = jsonobject.getJSONArray("data");
			return list.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_catagory_list_error, httpRes.toJSONString(), url, operation);
		}
	}
	
	public String getAllCateogries_V18(Context context, HashMap<String, String> param)throws MessageException{
		// The v1_8 path selects the newer endpoint; the caller's param map is posted as given and
		// the same data array is read.
		String url = "/v1_8/category/category.do";
		String operation = "getAllCateogries";
		HttpRes httpRes = getHttpManager().post(url, operation, param, context);
		try {
			JSONObject jsonobject = httpRes.getJSONObject().getJSONObject(operation);
			JSONArray list = jsonobject.getJSONArray("data");
			return list.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_catagory_list_error, httpRes.toJSONString(), url, operation);
		}
	}
	
	
	/**
	 * 按operation获取频道列表，operation为null时返回null
	 * @param context
	 * @param operation
	 * @param categoryId
	 * @return
	 * @throws MessageException
	 */
	public String getChannels(Context context, String operation, String categoryId) throws MessageException {
		String listString = null;
		// With a null operation no request is made and null is returned, which the manager layer
		// turns into an empty list.
		if (operation != null) {
			String url = "channel/channel.do";
			// Capacity 1 fits the single optional categoryId. An empty or null categoryId leaves
			// the map empty, but it is still posted.
			Map<String, String> params = new HashMap<String, String>(1);
			if (!TextUtils.isEmpty(categoryId)) {
				params.put("categoryId", categoryId);
			}
			HttpRes httpRes = getHttpManager().post(url, operation, params, context);
			try {
				JSONObject jsonobject = httpRes.getJSONObject().getJSONObject(operation);
				JSONArray list = jsonobject.getJSONArray("list");
				listString = list.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_catagory_channel_list_error, httpRes.toJSONString(), url, operation);
			}
		}
		return listString;
	}

	/**
	 * 订阅或取消订阅频道，成功时切换频道的订阅状态
	 * @param context
	 * @param categoryChannel
	 * @return
	 * @throws MessageException
	 */
	public CategoryChannel getSubOrUnSubChannels(Context context, CategoryChannel categoryChannel) throws MessageException {
		
		String operation = null;
		// A status equal to SUBED (1) selects cancelChannel; any other value, including NOSUB (0),
		// selects subscribeChannel.
		if(categoryChannel.getSubsribeStatus() == CategoryChannel.SUBED) {
			operation = "cancelChannel";
		} else {
			operation = "subscribeChannel";
		}
		Map<String, String> parmars = new HashMap<String, String>();
		String url = "channel/channel.do";
		parmars.put("channelId", String.valueOf(categoryChannel.getChannelId()));
		HttpRes httpRes = getHttpManager().post(url, operation, parmars, context);
		// Only a response code of exactly success flips the status: 1 becomes NOSUB and anything
		// else becomes 1. On any other code the object is returned unchanged and no exception is
		// raised here.
		if("success".equals(httpRes.getCode())) {
			categoryChannel.setSubsribeStatus(categoryChannel.getSubsribeStatus() == CategoryChannel.SUBED ? CategoryChannel.NOSUB : 1);
		}
		return categoryChannel;
	}
	
	public int getSubOrUnSubChannels(Context context, String channelId, int subStatus) throws MessageException {
		String operation = null;
		// Starts as the incoming status so that a non-success response returns it unchanged; for
		// example, subStatus 1 returns 0 when the code is success and 1 when it is any other code.
		int mSubStatus = subStatus;
		if(subStatus == CategoryChannel.SUBED) {
			operation = "cancelChannel";
		} else {
			operation = "subscribeChannel";
		}
		Map<String, String> parmars = new HashMap<String, String>();
		String url = "channel/channel.do";
		parmars.put("channelId", channelId);
		HttpRes httpRes = getHttpManager().post(url, operation, parmars, context);
		if("success".equals(httpRes.getCode())) {
			mSubStatus = subStatus == CategoryChannel.SUBED ? CategoryChannel.NOSUB : 1;
		}
		return mSubStatus;
	}

	/**
	 * 获取关注的频道新视频的个数
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public int getNewResouceCount(Context context) throws MessageException {
		String method = "resource/resource.do";
		String operation = "getNewResourceCount";
		Map<String, String> map = new HashMap<String, String>();
		// An empty parameter map is posted; the result is read as an int from
		// getNewResourceCount.count.
		HttpRes httpRes = getHttpManager().post(method, operation, map, context);
		try {
			JSONObject jsonobject = httpRes.getJSONObject().getJSONObject(operation);
			return jsonobject.getInt("count");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_channel_status_count_error, httpRes.toJSONString(), method, operation);
		}
	}
	
	/**
	 * 获取新的频道的个数
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public int getNewChannelStatus(Context context) throws MessageException {
		String method = "channel/channel.do";
		String operation = "getNewChannelsStatus";
		Map<String, String> map = new HashMap<String, String>();
		HttpRes httpRes = getHttpManager().post(method, operation, map, context);
		try {
			// This count lives in channelCount, not in count as with the other count calls.
			JSONObject jsonobject = httpRes.getJSONObject().getJSONObject(operation);
			return jsonobject.getInt("channelCount");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_channel_status_count_error, httpRes.toJSONString(), method, "getChannelsStatus");
		}
	}
	
	/**
	 * 获取推荐的频道
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public String getRecommendedChannels_V18(Context context)throws MessageException{
		// Same operation as getRecommendedChannels below; only the v1_8 path differs, and the
		// manager decodes this result into FeedChannel instead of CategoryChannel.
		String method = "/v1_8/channel/channel.do";
		String operation = "getRecommendedChannels";
		Map<String, String> map = new HashMap<String, String>();
		HttpRes httpRes = getHttpManager().post(method, operation, map, context);
		try {
			JSONObject jsonobject = httpRes.getJSONObject().getJSONObject(operation);
			// getString yields the list value as text, and the caller parses the array itself.
			return jsonobject.getString("list");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_channel_recommended_count_error, httpRes.toJSONString(), method, operation);
		}
	}
	
	/**
	 * 获取推荐的频道
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public String getRecommendedChannels(Context context) throws MessageException {
		String method = "channel/channel.do";
		String operation = "getRecommendedChannels";
		Map<String, String> map = new HashMap<String, String>();
		HttpRes httpRes = getHttpManager().post(method, operation, map, context);
		try {
			JSONObject jsonobject = httpRes.getJSONObject().getJSONObject(operation);
			return jsonobject.getString("list");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_channel_recommended_count_error, httpRes.toJSONString(), method, operation);
		}
	}

	/**
	 * 订阅这么多频道用的接口
	 * @param context
	 * @param subedIds
	 * @throws MessageException
	 */
	public void getSubedChannels(Context context, HashSet<String> subedIds) throws MessageException {
		String operation = "subscribeChannelList";
        HashMap<String, String> params = new HashMap<String, String>();  
        JSONArray jsonarray = new JSONArray();
        // Each id string is parsed to an int so the array holds numbers; for example, {"12","7"}
        // becomes [12,7] in whatever order the HashSet iterates. A non-numeric id throws
        // NumberFormatException before anything is posted.
        for(String subedId : subedIds) {
        	jsonarray.put(Integer.parseInt(subedId));
        }
        // The whole array travels as one form parameter holding its JSON text.
        params.put("channelIdList", jsonarray.toString());
        String method = "channel/channel.do";
		// The response is not read, so the caller learns nothing about the outcome beyond any
		// exception the post call raises.
		getHttpManager().post(method, operation, params, context);
	}
	
	/**
	 * 获取我的频道列表
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public String getMyChannels(Context context) throws MessageException {
		String method = "channel/channel.do";
		String operation = "getMyChannels";
		Map<String, String> map = new HashMap<String, String>();
		HttpRes httpRes = getHttpManager().post(method, operation, map, context);
		try {
			JSONObject jsonobject = httpRes.getJSONObject().getJSONObject(operation);
			return jsonobject.getString("list");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_my_channel_list_error, httpRes.toJSONString(), method, operation);
		}
	}
	
	/**
	 * 上映频道列表
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public String getPremiereChannels(Context context) throws MessageException {
		String method = "channel/channel.do";
		String operation = "getPremiereChannels";
		Map<String, String> map = new HashMap<String, String>();
		HttpRes httpRes = getHttpManager().post(method, operation, map, context);
		try {
			JSONObject jsonobject = httpRes.getJSONObject().getJSONObject(operation);
			// Premiere channels sit under channels, not list.
			return jsonobject.getString("channels");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_premiere_channels_list_error, httpRes.toJSONString(), method, operation);
		}
	}
	
	/**
	 * 获取广场频道的接口
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public String getSquareCategoryChannels(Context context) throws MessageException {
		String method = "channel/channel.do";
		String operation = "getSquareCategoryChannels";
		Map<String, String> map = new HashMap<String, String>();
		HttpRes httpRes = getHttpManager().post(method, operation, map, context);
		try {
			JSONObject jsonobject = httpRes.getJSONObject().getJSONObject(operation);
			// Square categories are read from the categories field.
			return jsonobject.getString("categories");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_premiere_channels_list_error, httpRes.toJSONString(), method, operation);
		}
	}
	
	/**
	 * 根据分类获得频道的接口
	 * @param context
	 * @param categoryId
	 * @return
	 * @throws MessageException
	 */
	public String getChannelsByCategory(Context context, String categoryId) throws MessageException {
		String method = "channel/channel.do";
		String operation = "getChannelsByCategory";
		Map<String, String> map = new HashMap<String, String>();
		// categoryId is put even when null or empty; unlike getChannels, no emptiness check is
		// made here.
		map.put("categoryId", categoryId);
		HttpRes httpRes = getHttpManager().post(method, operation, map, context);
		try {
			JSONObject jsonobject = httpRes.getJSONObject().getJSONObject(operation);
			return jsonobject.getString("channels");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_premiere_channels_list_error, httpRes.toJSONString(), method, operation);
		}
	}
	
	public String getChannelsByCategory(Context context, String categoryId, int start, int limit) throws MessageException {
		// Paged variant on the v1_8 path. start and limit are sent as decimal strings; for
		// example, start 20 and limit 10 become "20" and "10".
		String method = "/v1_8/channel/channel.do";
		String operation = "getChannelsByCategory";
		Map<String, String> map = new HashMap<String, String>();
		map.put("categoryId", categoryId);
		map.put("start", String.valueOf(start));
		map.put("limit", String.valueOf(limit));
		HttpRes httpRes = getHttpManager().post(method, operation, map, context);
		try {
			JSONObject jsonobject = httpRes.getJSONObject().getJSONObject(operation);
			return jsonobject.getString("channels");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_premiere_channels_list_error, httpRes.toJSONString(), method, operation);
		}
	}
	
	/**
	 * 获取，我的订阅频道个数
	 * @param context
	 * @return
	 * @throws MessageException
	 */
	public int getMyChannelsCount(Context context) throws MessageException {
		String method = "channel/channel.do";
		String operation = "getMyChannelsCount";
		Map<String, String> map = new HashMap<String, String>();
		HttpRes httpRes = getHttpManager().post(method, operation, map, context);
		try {
			JSONObject jsonobject = httpRes.getJSONObject().getJSONObject(operation);
			// The subscribed-channel count is read from the count field as an int.
			return jsonobject.getInt("count");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_premiere_channels_list_error, httpRes.toJSONString(), method, operation);
		}
	}
	
	
	
	public String getChannelDetail(Context context, String id, String from)throws MessageException{
		String method = "channel/channel.do";
		String operation = "getChannelDetail";
		HashMap<String, String> params = new HashMap<String, String>();  
        params.put("channelId", id);
        // from is optional and is sent only when it is non-empty.
        if(!TextUtils.isEmpty(from)){
        	params.put("from", from);
        }
		HttpRes httpRes = getHttpManager().post(method, operation, params, context);
		try {
			JSONObject jsonobject = httpRes.getJSONObject().getJSONObject(operation);
			// The whole operation object is returned as text, not a single field, because the
			// manager decodes it into one ChannelDetail.
			return jsonobject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.get_premiere_channels_list_error, httpRes.toJSONString(), method, operation);
		}
	}

}
