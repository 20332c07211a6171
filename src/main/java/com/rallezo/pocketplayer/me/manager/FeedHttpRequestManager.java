/*
 * Fetches feed data by posting to a versioned resource endpoint through the base class's HTTP
 * manager and unwrapping the "getResource" object from the JSON response. One lazily created
 * shared instance serves both endpoint versions. A response that cannot be unwrapped becomes a
 * MessageException that carries the raw response text, the endpoint path and the method name.
 */
package com.rallezo.pocketplayer.me.manager;

import android.content.Context;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BaseRequestManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.http.HttpRes;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedHttpRequestManager extends BaseRequestManager{
    private static final String TAG = "FeedHttpRequestManager";
    
    private static FeedHttpRequestManager mFeedRequestManger;
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FeedHttpRequestManager getInstance(){
        if(mFeedRequestManger == null){
            mFeedRequestManger = new FeedHttpRequestManager();
        }
        return mFeedRequestManger;
    }
    public JSONObject getFeeds(Context context,Map<String, String> params ) throws MessageException{
        JSONObject jsonobj = null;
        // The post names the remote method "getResource", and the reply is expected to hold an
        // object under that same key.
        HttpRes res = getHttpManager().post("/v1_6/resource/resource.do","getResource", params, context);
        try {
            // If the key is missing or is not an object, the JSONException is turned into a
            // MessageException with the common network error string, so callers only handle one
            // exception type.
            jsonobj =res.getJSONObject().getJSONObject("getResource");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MessageException("RESPONSE_PARSER_ERROR",R.string.common_network_error,
                    res.toJSONString(), "/v1_6/resource/resource.do","getResource");
        } 
        return jsonobj;
    }
    public JSONObject getFeeds18(Context context,Map<String, String> params ) throws MessageException{
        JSONObject jsonobj = null;
        // Same flow as getFeeds, but against the v1_8 path, and that path is also the one reported
        // in the error.
        HttpRes res = getHttpManager().post("/v1_8/resource/resource.do","getResource", params, context);
        try {
            jsonobj =res.getJSONObject().getJSONObject("getResource");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MessageException("RESPONSE_PARSER_ERROR",R.string.common_network_error,
                    res.toJSONString(), "/v1_8/resource/resource.do","getResource");
        } 
        return jsonobj;
    }
}
