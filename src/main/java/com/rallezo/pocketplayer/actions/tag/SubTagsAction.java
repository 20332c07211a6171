/*
 * Subscribes to or unsubscribes from one tag, chosen by the Boolean under the "isSub" params key;
 * the tag name comes from KEY_TAG and the listener is never called.
 */
package com.rallezo.pocketplayer.actions.tag;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.Map;

public class SubTagsAction extends BaseAction<IAction.IResultListener> {

    public static final String KEY_TAG = "tagName";

    @Override
    protected void onExecute(Context context, Map<String, Object> params, IAction.IResultListener resultListener) throws MessageException {
        // Only context is checked here; params itself must be non-null for the reads below.
        if (context == null) {
            throw new IllegalArgumentException("context is null, them nust has value!");
        }
        String tagName = (String) params.get(KEY_TAG);
        // Auto-unboxing means a missing "isSub" entry throws NullPointerException here, before
        // either server call.
        boolean isSub = (Boolean) params.get("isSub");
        if (isSub) {
            ServerApiManager.getInstance().subscribeTag(context, tagName);
        } else {
            ServerApiManager.getInstance().unSubscribeTag(context, tagName);
        }
    }

}
