/*
 * Fetches the detail entries of one square topic: onExecute reads the topic id from the params,
 * asks a new ChannelManager for that topic's channels, and reports to the listener with onStart
 * before the fetch and onFinished after it. Of the declared keys, only TOPIC_ID is read here. A
 * listener, when given, must implement ISquareTopicDetailResultListener.
 */
package com.rallezo.pocketplayer.actions.chanage;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.entitys.category.FeedTopicDetail;
import com.rallezo.pocketplayer.manages.channel.ChannelManager;

import java.util.List;
import java.util.Map;

public class SquareTopicDetailChannelAction extends BaseAction<IAction.IResultListener> {
    public static final String TOPIC_ID = "topicId";
    public static final String START_KEY = "skip";
    public static final String LIMIT_KEY = "limit";

    public static final int DEFAULT_START = 0;
    public static final int DEFAULT_LIMIT = 10;

    public interface ISquareTopicDetailResultListener extends IAction.IResultListener, IAction.IFailListener {
        public void onStart();
        public void onFinished(List<FeedTopicDetail> items);
    }

    @Override
    protected void onExecute(Context context, Map<String, Object> params, IAction.IResultListener resultListener) throws Exception {
        // The base listener type is cast to the sub-interface, so a listener of any other type
        // fails here with a ClassCastException before the fetch starts.
        if (resultListener != null) {
            ((ISquareTopicDetailResultListener) resultListener).onStart();
        }

        String topicId = (String) params.get(TOPIC_ID);

        ChannelManager channelManager = new ChannelManager();

        List<FeedTopicDetail> results = channelManager.getTopicChannels(context, topicId);

        if (resultListener != null) {
            ((ISquareTopicDetailResultListener) resultListener).onFinished(results);
        }
    }

}
