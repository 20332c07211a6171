/*
 * Runs a keyword search against the server and splits the mixed result list into channels and
 * videos. search posts the device id, query and paging values, takes the searchAll object out of
 * the response and hands it to parseSearchResult. That method reads the hit count, the optional
 * tag cloud and the item list. Each item's searchItemType decides whether fastjson maps it to a
 * FeedChannel or a FeedVideo; other types are logged and skipped.
 */
package com.rallezo.pocketplayer.manages.search;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.BaseManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.http.HttpRes;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.search.SearchResult;
import com.rallezo.pocketplayer.entitys.search.SerchResultType;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchManager extends BaseManager {

	private static final String TAG="SearchManager";
	public SearchResult  search(Context context,String keyWord,int start,int limit)throws MessageException{
		Map<String, String> parmars = new HashMap<String, String>();
		parmars.put("uuid", ApplicationManager.getInstance().getImeiNum());
		parmars.put("query", keyWord);
		parmars.put("start", String.valueOf(start));
		parmars.put("limit", String.valueOf(limit));
		// The second argument names the server method, and the response nests its payload under a
		// key of the same name, which the next lines read.
		HttpRes res = getHttpManager().post("v1_6/search/search.do", "searchAll",parmars,context);
		try{
			JSONObject resultJson = res.getJSONObject().getJSONObject("searchAll");
			return parseSearchResult(resultJson);
		}catch (JSONException e) {
			e.printStackTrace();
			// A malformed response becomes a MessageException that carries the raw response text,
			// the endpoint and the method name, so callers handle parse failures like any other
			// MessageException.
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.response_get_url_error,res.toJSONString(),"v1_6/search/search.do","searchAll");
		}
	}
	
	private SearchResult parseSearchResult(JSONObject jsonObject)throws JSONException{
	
		JSONArray mJsonArray= jsonObject.getJSONArray("list");
		int numFound = jsonObject.getInt("numFound");
		SearchResult searchResult = null;
		// tagCloudsStr stays empty when the key is absent, which leaves tagClouds null; the cloud
		// is parsed only when the field is present and non-empty.
		String tagCloudsStr="";
		/**
		 * "tagCloud":json的属性方法
		 */
		List<String> tagClouds=null;
		boolean hasTagCloud = jsonObject.has("tagCloud");
		if(hasTagCloud){
			 tagCloudsStr = jsonObject.getString("tagCloud");
		}
		if(!TextUtils.isEmpty(tagCloudsStr)){
		    tagClouds =com.alibaba.fastjson.JSONArray.parseArray(tagCloudsStr, String.class);
		}
		// The result is built first with null channel and video lists, so an empty item list can
		// return early with only the count and tag cloud set.
		searchResult = new SearchResult(null,null, numFound,tagClouds);
		if(mJsonArray==null||mJsonArray.length()==0){
			return searchResult;
		}
		List<FeedChannel> channels = new ArrayList<FeedChannel>();
		List<FeedVideo> videos=new ArrayList<FeedVideo>();
		
		for(int i = 0; i < mJsonArray.length(); i++) {
			// Null entries in the list are skipped so one bad entry doesn't stop the whole parse.
			if(mJsonArray.isNull(i)){
				continue;
			}
			JSONObject json = mJsonArray.getJSONObject(i);
			if(json==null){
				continue;
			}
			String resultTypeStr= json.getString("searchItemType");
			SerchResultType resultType = SerchResultType.parseResultType(resultTypeStr);
			if(resultTypeStr==null){
				continue;
			}
			// Each item is serialized back to text so fastjson can map it onto the entity class
			// its type selects.
			String jsonStr = json.toString();
			switch (resultType) {
			/**
			 * 频道
			 */
			case CHANNEL:
				FeedChannel mChannel=null;
				mChannel = JSON.parseObject(jsonStr, FeedChannel.class);
				if(mChannel!=null){
					channels.add(mChannel);
				}else{
					// A null parse result is logged with the item text and dropped, and the loop
					// goes on.
					Logger.e(TAG, String.format("parse %1s \" %2s \" is not json string",resultType.getValue(),jsonStr));
				}
				break;
			/**
			 * 视频
			 */
			case RESOURCE:
				FeedVideo video= JSON.parseObject(json.toString(), FeedVideo.class);
				if(video!=null){
					videos.add(video);
				}else{
					Logger.e(TAG, String.format("parse %1s \" %2s \" is not json string",resultType.getValue(),jsonStr));
				}
				break;
			default:
				Logger.e(TAG, String.format("parse %1s \" %2s \" is not json string","serchResultType is unkown will skip this",jsonStr));
			}
			
		}
		searchResult.setChannles(channels);
		searchResult.setVideos(videos);
		return searchResult;	
	}
	
}
