/*
 * Uploads two kinds of local usage data through the inherited HTTP manager: event records read
 * from the database, and the saved search-keyword history. Each method packs its data as JSON into
 * a single "datas" form parameter and posts it to "system/system.do" under its own method name.
 * The local copy is deleted only after the post returns, so if the post throws, the removal is
 * skipped. Both methods return false when there is nothing to send and true after a post.
 */
package com.rallezo.pocketplayer.statistics.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.BaseRequestManager;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.entitys.log.EventData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadLogHttpManager  extends BaseRequestManager{

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static UploadLogHttpManager instance = null;

	public static UploadLogHttpManager getInstance() {
		if (instance == null) {
			instance = new UploadLogHttpManager();
		}
		return instance;
	}

	public boolean uploadLog(Context context) throws MessageException {
		boolean result=false;
		Map<String, String> parmars = new HashMap<String, String>();
		DbHelper<EventData, Long> db = new DbHelper<EventData, Long>();
		// Selects only event rows whose isUpload column is false.
		List<EventData> noUploads = db.queryForAll(EventData.class, "isUpload", false);
		if (noUploads == null || noUploads.size() == 0) {
		} else {
			// fastjson serializes the whole list as one JSON array, so every pending event goes in
			// a single request.
			String datas = JSON.toJSONString(noUploads);
			parmars.put("datas", datas);
			Logger.d("UploadLogHttpManager uploadLog :", datas);
			getHttpManager().post("system/system.do", "uploadLog", parmars,context);
			// Sent rows are deleted, not flagged as uploaded; this line is reached only if the
			// post did not throw.
			db.remove(noUploads);
			result=true;
		}
		return result;
	}
	
	
	public boolean postSearchKeyWordHistory(Context context) throws MessageException {
		boolean result=false;
		Map<String, String> parmars = new HashMap<String, String>();
		String keys = SettingsManager.get("search_history", "search_keys");
		try{
			if (TextUtils.isEmpty(keys)) {
				return result;
			} else{
				// Several keywords are stored joined by this separator. Each one becomes an object
				// with the device IMEI as uuid, so "a" and "b" give a two-element array.
				if(keys.contains("___HUOHUA___")){
					String[] keyArray = keys.split("___HUOHUA___");
					if (keyArray.length > 0) {
						JSONArray jsonKeyArray = new JSONArray();
						for(String key : keyArray){
							JSONObject obj = new JSONObject();
							obj.put("uuid", ApplicationManager.getInstance().getImeiNum());
							obj.put("keyword", key);
							jsonKeyArray.put(obj);
						}
						keys=jsonKeyArray.toString();
					}
				} else {
					// A single keyword is sent as a lone JSON object, not as a one-element array.
					JSONObject obj =new JSONObject();
					obj.put("uuid", ApplicationManager.getInstance().getImeiNum());
					obj.put("keyword", keys);
					keys=obj.toString();
				}
			} 
		} catch(JSONException e){
			e.printStackTrace();
		} finally{
			// Runs even on the early return and on JSONException; only an empty history is cleared
			// here, anything else is cleared after the post succeeds.
			if (TextUtils.isEmpty(keys)) {
				SettingsManager.remove("search_history", "search_keys");
			}
		}
		
		parmars.put("datas", keys);
		Logger.d("UploadLogHttpManager postSearchKeyWordHistory:",keys);
		getHttpManager().post("system/system.do", "searchKeyword", parmars,context);
		// The history is cleared only after the post returns.
		SettingsManager.remove("search_history", "search_keys");
		result=true;
		
		return result;
	}
	
	
	
}
