/*
 * Subscribes the user to channels matching a set of tag names by passing the set from params
 * straight to ServerApiManager. The value under TAG_LIST_KEY must be a HashSet of Strings or the
 * cast throws ClassCastException, and the listener is never called.
 */
package com.rallezo.pocketplayer.actions.tag;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.HashSet;
import java.util.Map;

public class SubChannelByTagsAciont extends BaseAction<IAction.IResultListener> {
    public static final String TAG = "SubChannelByTagsAciont";

    public static final String TAG_LIST_KEY = "tagList";

    @Override
    protected void onExecute(Context context, Map<String, Object> params, IAction.IResultListener resultListener) throws MessageException {
        HashSet<String> tags = (HashSet<String>) params.get(TAG_LIST_KEY);
        ServerApiManager.getInstance().subscribeChannelByTag(context,tags);
    }
}
