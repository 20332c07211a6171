/*
 * Fetches recommended channels through ChannelManager.getRecommendedChannels and reports them. It
 * checks context and listener first, then calls onStart, then onFinish with the list exactly as
 * the manager returned it, which may be null. The params map is not read.
 */
package com.rallezo.pocketplayer.actions.chanage;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.manages.channel.ChannelManager;

import java.util.List;
import java.util.Map;

public class GetRecommendedChannelAction extends BaseAction<GetRecommendedChannelAction.IGetRecommendedChannelListener>
{

    @Override
    protected void onExecute(Context context,
            Map<String, Object> params,
            IGetRecommendedChannelListener resultListener) throws MessageException
    {
        
        // The check comes before onStart, so bad input throws without the listener hearing
        // anything.
        if(context == null || resultListener == null){
            throw new IllegalArgumentException(
                    "context or resultListener is null, them nust has value!");
        }
        resultListener.onStart();
        
        List<FeedChannel> channels = null;
        
        ChannelManager recommendedChannelManager = new ChannelManager();
        // The list is passed on as is; a null from the manager reaches onFinish as null.
        channels = recommendedChannelManager.getRecommendedChannels(context);
        
        resultListener.onFinish(channels);
    }
    
    public interface IGetRecommendedChannelListener extends IAction.IResultListener,IAction.IFailListener {
        
        public void onStart();
        public void onFinish(List<FeedChannel> channels);
    }
    

}
