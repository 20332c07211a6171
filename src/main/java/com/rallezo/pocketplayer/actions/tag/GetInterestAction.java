/*
 * Loads the user's interest data from the server and returns channels and tags as one mixed list.
 * onExecute requests the raw JSON with an empty parameter map and splits it into the "tags" and
 * "channels" arrays. It re-parses each array with fastjson into a typed list and reports the
 * combined list through IRespones.
 */
package com.rallezo.pocketplayer.actions.tag;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.entitys.Tag;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetInterestAction extends BaseAction<GetInterestAction.IRespones> {


    public static interface IRespones extends IAction.IResultListener {
        public void onResponse(List<BaseData> getRelevantChannels, IAction.ActionError actionError);
    }

    @Override
    protected void onExecute(Context context, Map<String, Object> params, IRespones respones) throws Exception {
        String result = ServerApiManager.getInstance().getInterest(context, new HashMap<String, String>());
        JSONObject object = new JSONObject(result);
        // org.json's getJSONArray throws JSONException when a key is absent or is not an array,
        // and that exception leaves onExecute before any callback runs.
        JSONArray tags = object.getJSONArray("tags");
        JSONArray channels = object.getJSONArray("channels");
        List<BaseData> datas = new ArrayList<BaseData>();
        if (channels != null && channels.length() > 0) {
            List<FeedChannel> channelsL = JSON.parseArray(channels.toString(), FeedChannel.class);
            if (channelsL != null && channelsL.size() > 0) {
                datas.addAll(channelsL);
            }
        }

        // Tags are added after channels, so the list holds every channel first; for example, 2
        // channels and 3 tags give five entries, with indices 0 and 1 being FeedChannel.
        if (tags != null && tags.length() > 0) {
            List<Tag> tagsL = JSON.parseArray(tags.toString(), Tag.class);

            if (tagsL != null && tagsL.size() > 0) {
                datas.addAll(tagsL);
            }
        }
        // With no listener the list is built and then dropped; the error argument passed here is
        // always null.
        if (respones != null) {
            respones.onResponse(datas, null);
        }
    }

}
