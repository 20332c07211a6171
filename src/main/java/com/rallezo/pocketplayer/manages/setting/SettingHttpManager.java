/*
 * Sends the system requests for the version check and the timer configuration through the
 * inherited HTTP manager and turns the JSON replies into entities. Both requests post an empty
 * parameter map to the same endpoint, read the payload under a key equal to the method name and
 * map it with fastjson. A JSONException becomes a MessageException that carries the raw response.
 * getInstance creates one shared instance on first use.
 */
package com.rallezo.pocketplayer.manages.setting;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseRequestManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.http.HttpRes;
import com.rallezo.pocketplayer.entitys.setting.TimeConfig;
import com.rallezo.pocketplayer.entitys.setting.UpdateData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingHttpManager extends BaseRequestManager {

	private static SettingHttpManager instance;
	/**
	 * The instance is created on the first call; later calls return that same object.
	 */
	public static SettingHttpManager getInstance(){
		if(instance==null)
			instance = new SettingHttpManager();
		return instance;
	}
	
	public UpdateData  checkVersion(Context context)throws MessageException{
		Map<String, String> parmars = new HashMap<String, String>();
		HttpRes res = getHttpManager().post("system/system.do", "checkVersion",parmars,context);
		try{
			String reuslt = res.getJSONObject().getJSONObject("checkVersion").toString();
			return JSON.parseObject(reuslt, UpdateData.class);
		}catch (JSONException e) {
			e.printStackTrace();
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.response_get_url_error,res.toJSONString(),"system/system.do","checkVersion");
		}
	}
	
	
	public List<TimeConfig>  getTimeConfigs(Context context)throws MessageException{
		Map<String, String> parmars = new HashMap<String, String>();
		HttpRes res = getHttpManager().post("system/system.do", "getTimerConfig",parmars,context);
		try{
			List<TimeConfig> configs = new ArrayList<TimeConfig>();
			JSONArray results = res.getJSONObject().getJSONObject("getTimerConfig").getJSONArray("list");
			
			// Entries are mapped one by one in server order; an empty list gives an empty result,
			// not null.
			for(int i=0;i<results.length();i++){
				JSONObject json = results.getJSONObject(i);
				TimeConfig config=JSON.parseObject(json.toString(), TimeConfig.class);
				configs.add(config);
			}
			return configs;
		}catch (JSONException e) {
			e.printStackTrace();
			// Uses its own timer-config error string, not the version check's.
			throw new MessageException("RESPONSE_PARSER_ERROR", R.string.response_get_timeconfig_error,res.toJSONString(),"system/system.do","getTimerConfig");
		}
	}
	
}
