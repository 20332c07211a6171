/*
 * Turns feed responses into model objects. getFeeds_V18 maps the v1.8 "list" array straight onto
 * FeedVideo items through fastjson. getFeeds walks the v1.6 "list" entry by entry and picks a
 * model class from each entry's "feedType". Both use FeedHttpRequestManager for the request and
 * the "getResource" unwrapping. JSON structure errors from org.json reach the caller as
 * JSONException.
 */
package com.rallezo.pocketplayer.me.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.base.BaseManager;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.me.data.FeedCatagory;
import com.rallezo.pocketplayer.me.data.FeedChannel;
import com.rallezo.pocketplayer.me.data.FeedType;
import com.rallezo.pocketplayer.me.data.FeedVideo;
import com.rallezo.pocketplayer.me.data.FeedWeibo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedManager extends BaseManager {
    private static final String TAG = "FeedManager";
    public FeedManager() {
        super();
    }

    /**
     * Returns an empty list when no result object comes back; if "list" is absent, getJSONArray
     * throws instead.
     */
    public List<FeedVideo> getFeeds_V18(Context context, Map<String, String> params) throws MessageException, JSONException{
        JSONObject resultJson = FeedHttpRequestManager.getInstance().getFeeds18(context, params);
        List<FeedVideo> feeds = new ArrayList<FeedVideo>();
        if (resultJson != null) {
           JSONArray mJsonArray  = resultJson.getJSONArray("list");
           String resultStr = mJsonArray.toString();
           // An empty array serialises as "[]", which fastjson parses to an empty list, so callers
           // get a list either way.
           if (!TextUtils.isEmpty(resultStr)) {
               feeds = JSON.parseArray(resultStr, FeedVideo.class);
           }
        }
        return feeds;
    }
    
    /**
     * Keeps the server's order and skips null entries and entries whose type is not recognised. A
     * non-object entry or one without "feedType" throws JSONException and aborts the whole call.
     */
    public List<BaseData> getFeeds(Context context, Map<String, String> params) throws MessageException, JSONException{
        JSONObject resultJson = FeedHttpRequestManager.getInstance().getFeeds(context, params);
        JSONArray mJsonArray  = resultJson.getJSONArray("list");
        List<BaseData> feeds = null;
        
        // With no entries, a zero-capacity list is returned instead of null.
        if(mJsonArray == null || mJsonArray.length() == 0){
            feeds = new ArrayList<BaseData>(0);
        }else{
            feeds = new ArrayList<BaseData>(); 
           
            for(int i = 0;i < mJsonArray.length(); i++){
                if(mJsonArray.isNull(i)) 
                    continue;
                JSONObject json = mJsonArray.getJSONObject(i);
                if(json == null)
                    continue;
                String feedTypeStr = json.getString("feedType");
                // A type string that does not resolve to a FeedType gives null here, and the entry
                // is skipped silently.
                FeedType feedType = FeedType.parseFeedType(feedTypeStr);
                if(feedType == null)
                    continue;
                String jsonStr = json.toString();
                switch(feedType){
                    case MOVIE_CATEOGRY:
                        FeedCatagory catagory = JSON.parseObject(json.toString(), FeedCatagory.class);
                        if(catagory != null){
                            feeds.add(catagory);
                        }else{
                            Logger.e(TAG, String.format("parse %1s \" %2s \" is not json string", feedType.getValue(),jsonStr));
                        }
                        break;
                    case WEIBO_RESOURCE:
                        FeedWeibo weiboFeed= JSON.parseObject(json.toString(), FeedWeibo.class);
                        if(weiboFeed != null){
                            feeds.add(weiboFeed);
                        }else{
                            Logger.e(TAG, String.format("parse %1s \" %2s \" is not json string", feedType.getValue(),jsonStr));
                        }
                        break;
                    // Both channel kinds share the FeedChannel model. The recommend flag is true
                    // for RECOMMENDED_SYSTEM and false for SUBSCRIPED_CHANNEL, and the enum is
                    // stored so later code can still tell them apart.
                    case RECOMMENDED_SYSTEM:
                    case SUBSCRIPED_CHANNEL:
                        FeedChannel channel = JSON.parseObject(jsonStr, FeedChannel.class);
                        if(channel != null){
                            channel.setRecommend(feedType == FeedType.SUBSCRIPED_CHANNEL ? false : true);
                            channel.setFeedTypeEnum(feedType);
                            feeds.add(channel);
                        }else{
                            Logger.e(TAG, String.format("parse %1s \" %2s \" is not json string", feedType.getValue(),jsonStr));
                        }
                        break;  
                    // Any other FeedType value is logged and left out of the result.
                    default:
                        Logger.e(TAG, String.format("parse %1s \" %2s \" is not json string", "feedType is unkown will skip this",jsonStr));
                        break;
                        
                }
            }
        }
        return feeds;
    }
}
