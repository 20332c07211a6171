/*
 * Singleton that posts to "system/system.do" with an action name and an empty parameter map
 * through the base class's HTTP manager, then reads the JSON object stored under that action name
 * in the response. checkVersion binds that object to UpdateData with fastjson. getTimeConfigs
 * reads its "list" array and binds each element to TimeConfig. A JSONException while reading is
 * printed and rethrown as MessageException, carrying a per-call string resource, the raw response,
 * the endpoint and the action.
 */
package com.rallezo.pocketplayer.setting.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseRequestManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.http.HttpRes;
import com.rallezo.pocketplayer.setting.data.TimeConfig;
import com.rallezo.pocketplayer.setting.data.UpdateData;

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
     * Created on the first call and reused by every later call.
     */
    public static SettingHttpManager getInstance() {
        if (instance == null) {
            instance = new SettingHttpManager();
        }
        return instance;
    }

    public UpdateData checkVersion(Context context) throws MessageException {
        // No parameters are sent; the action name alone selects the server operation.
        Map<String, String> parmars = new HashMap<String, String>();
        HttpRes res = getHttpManager().post("system/system.do",
                "checkVersion", parmars, context);

        try {
            // Expects a response shaped like {"checkVersion": {...}}; the inner object is
            // re-serialized so fastjson can bind it to UpdateData.
            String reuslt = res.getJSONObject().getJSONObject("checkVersion").toString();
            UpdateData data = JSON.parseObject(reuslt, UpdateData.class);
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MessageException("RESPONSE_PARSER_ERROR",
                    R.string.response_get_url_error,
                    res.toJSONString(), "system/system.do",
                    "checkVersion");
        }

    }
    
    /**
     * 开机自启启动APP的时间
     * 
     * @throws MessageException
     */
    public List<TimeConfig> getTimeConfigs(Context context) throws MessageException {
        Map<String, String> parmars = new HashMap<String, String>();
        HttpRes res = getHttpManager().post("system/system.do",
                "getTimerConfig", parmars, context);

        try {
            List<TimeConfig> configs = new ArrayList<TimeConfig>();
            // Expects {"getTimerConfig": {"list": [...]}}; an empty array yields an empty list,
            // while a missing key throws JSONException.
            JSONArray results = res.getJSONObject().getJSONObject("getTimerConfig").getJSONArray("list"); 
            for (int i = 0; i < results.length(); i++) {
                JSONObject json = results.getJSONObject(i);
                // Each element goes from an org.json object to text to a fastjson-built
                // TimeConfig, filling start and end through its setters.
                TimeConfig config = JSON.parseObject(json.toString(), TimeConfig.class);
                configs.add(config);
            }
            return configs;
        } catch (JSONException e) {
            e.printStackTrace();
            // Uses a different error string resource from checkVersion, so the user sees which
            // request failed.
            throw new MessageException("RESPONSE_PARSER_ERROR",
                    R.string.response_get_timeconfig_error,
                    res.toJSONString(), "system/system.do",
                    "getTimerConfig");
        }
    }
}
