/*
 * Wraps three POST calls made through the base class's HTTP manager. Each call unwraps the
 * response member named like the method key it sent. Any JSONException becomes a MessageException
 * carrying the raw response, the endpoint and the method. getVideoUrl fills in the
 * ResourceDownloadInfo it is given and returns that same object.
 */
package com.rallezo.pocketplayer.download.manager;

import android.content.Context;
import android.text.TextUtils;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseRequestManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.http.HttpRes;
import com.rallezo.pocketplayer.entitys.video.ResourceDownloadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源请求数据管理
 */
public class ResourceHttpRequestManager extends BaseRequestManager{

	private static final String TAG = "ResourceHttpRequestManager";
	
    public JSONObject getResources(Context context,Map<String, String> p) throws MessageException {
    	HttpRes res = getHttpManager().post("resource/resource.do", "getAutoResource", p, context);
		
		try {
        	// A missing or non-object "getAutoResource" member throws JSONException, which the
        	// catch turns into a MessageException.
        	return res.getJSONObject().getJSONObject("getAutoResource"); 
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR",
					R.string.common_network_error, res.toJSONString(),
					"resource/resource.do", "getAutoResource");
		}
	}
    
    public JSONObject getChannelResources(Context context,Map<String, String> p) throws MessageException {
    	HttpRes res = getHttpManager().post("resource/resource.do", "getChannelResource", p, context);
		
		try {
        	return res.getJSONObject().getJSONObject("getChannelResource"); 
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR",
					R.string.common_network_error, res.toJSONString(),
					"resource/resource.do", "getChannelResource");
		}
	}
	
	public ResourceDownloadInfo getVideoUrl(Context context, ResourceDownloadInfo info,String isAuto) throws MessageException {
		
		Map<String, String> p = new HashMap<String, String>(2);
		p.put("videoType", info.videoType);
		p.put("videoId", info.videoId);
		// "auto" is sent only when isAuto is exactly "1"; null, "" or "0" leave it out.
		if(!TextUtils.isEmpty(isAuto) &&  isAuto.equals("1") )
			p.put("auto", isAuto);
        HttpRes res = getHttpManager().post("api/huohuaId2Url", "getVideoUrl", p, context);
		
		try {
        	JSONObject result = res.getJSONObject().getJSONObject("getVideoUrl");
        	JSONArray jsonUrls = result.getJSONArray("list");
        	List<String> urls = new ArrayList<String>();
        	// Copies the JSON array element by element into a plain list of strings.
        	for(int i=0;i<jsonUrls.length();i++){
        		urls.add(jsonUrls.getString(i));
        	}
        	info.urls = urls;
        	
        	// urls is never null after the assignment above, so this catches an empty "list". It
        	// throws code -1, which passes straight through the JSONException catch.
        	if(info.urls == null || info.urls.isEmpty()){
        		throw new MessageException("",-1,"video urls is null or []","api/huohuaId2Url", "getVideoUrl"); 
        	}

        	String userAgent = result.getString("ua");
        	// Cuts the 11-character "User-Agent:" prefix by length without checking for it:
        	// "User-Agent:Foo/1.0" gives "Foo/1.0". A value shorter than 11 characters throws
        	// StringIndexOutOfBoundsException.
        	userAgent = userAgent.substring(("User-Agent:".length()));
        	info.userAgent = userAgent;
        	
        	info.size = result.getLong("size");
        	return info; 
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR",
					R.string.common_network_error, res.toJSONString(),
					"api/huohuaId2Url", "getVideoUrl");
		}
	}
	
	

}
