/*
 * Fetches and decodes search results. search posts the getImeiNum value as uuid plus the query,
 * takes the object under the "searchAll" key of the response, and passes it to parseSearchResult.
 * parseSearchResult walks that object's "list" array and turns each element into a FeedChannel or
 * a FeedVideo according to its searchItemType. Any JSONException along the way, including one for
 * a missing key, reaches callers as a MessageException that carries the raw response.
 */
package com.rallezo.pocketplayer.search.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.base.BaseManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.http.HttpRes;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.me.data.FeedVideo;
import com.rallezo.pocketplayer.search.data.SerchResultType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchManager extends BaseManager {

    private static final String TAG = "SearchManager";
    
    /**
     * post returns the response directly, so the request runs on the calling thread and this
     * method blocks until it completes.
     */
    public List<BaseData> search(Context context, String query) throws MessageException {

        Map<String, String> parmars = new HashMap<String, String>();
        parmars.put("uuid", ApplicationManager.getInstance().getImeiNum());
        parmars.put("query", query);

        String path = "v1_6/search/search.do";
        // "searchAll" is both the request's object name and the key under which the response holds
        // the results; the same path and object are also passed to MessageException on failure.
        String object = "searchAll";
        
        HttpRes res = this.getHttpManager().post(path, object, parmars, context);
        
        List<BaseData> result = null;

        try {
            // getJSONObject throws JSONException when the key is missing or is not an object,
            // which lands in the catch below.
            JSONObject resultJson = res.getJSONObject().getJSONObject(object);
            result = parseSearchResult(resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MessageException("RESPONSE_PARSER_ERROR",
                    R.string.response_get_url_error, res.toJSONString(), path,
                    object);
        }

        return result;
    }
    
    /**
     * Returns a new list whenever it doesn't throw: an empty one for an empty "list", otherwise
     * one entry per element that has a known type and parses. Elements that are JSON null, have an
     * unknown searchItemType or fail to parse are skipped, so the result can be shorter than the
     * array. For example, three elements typed channel, unknown and resource give two items, in
     * array order.
     */
    private List<BaseData> parseSearchResult(JSONObject jsonObject)  throws JSONException{
        
        JSONArray mJsonArray = jsonObject.getJSONArray("list");
        List<BaseData> result ;
        if(mJsonArray != null && mJsonArray.length() != 0){
            result = new ArrayList<BaseData>();
            for(int i = 0; i < mJsonArray.length(); i++){
                if(!mJsonArray.isNull(i)){
                    JSONObject json = mJsonArray.getJSONObject(i);
                    if(json != null){
                        /*添加空指针检查*/
                        String searchItemTypeStr = json.getString(SerchResultType.RESULT_TYPE_KEY);
                        SerchResultType resultType = SerchResultType.parseResultType(searchItemTypeStr);
                        if(resultType != null) {
                            // The element is serialised back to a string so that fastjson can map
                            // it onto the entity class.
                            String jsonStr = json.toString();
                            switch (resultType) {
                                case CHANNEL:
                                    FeedChannel channel = JSON.parseObject(jsonStr, FeedChannel.class);
                                    // A null from fastjson is only logged; the element is dropped
                                    // and the loop goes on to the next one.
                                    if(channel != null) {
                                        result.add(channel);
                                    } else {
                                        // TODO fast json parse error
                                        Logger.e(TAG, String.format("parse %1s \" %2s \" is not json string", 
                                                resultType.getValue(),jsonStr));  
                                    }
                                    
                                    break;
                                case RESOURCE:
                                    FeedVideo video = JSON.parseObject(json.toString(), FeedVideo.class);
                                    if(video != null) {
                                        result.add(video);
                                    } else {
                                        // TODO fast json parse error
                                        Logger.e(TAG, String.format("parse %1s \" %2s \" is not json string", 
                                                resultType.getValue(),jsonStr));  
                                    }
                                    
                                    break;
                                default:
                                    Logger.e(TAG, String.format("parse %1s \" %2s \" is not json string", 
                                            "serchResultType is unkown will skip this",jsonStr));
                                    break;
                            }
                        }               
                    } 
                }   
            }
            
        } else {
            result = new ArrayList<BaseData>(0);
        }
        
        return result;
    }
}
