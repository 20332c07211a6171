package com.rallezo.pocketplayer.manages.video;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.manages.ServerApiManager;

/**
 * This class holds no state. Both methods hand off to ServerApiManager and let MessageException
 * propagate.
 */
public class ChannelFeedFooterManager {
    /**
     * 
     * @param mContext
     * @param resourceId
     * @param isLike 是否将资源加入到用户频道，true：加入，false：不加入
     * @param mCallback
     * @return true:操作成功，false:操作失败
     * @throws MessageException
     * @Description:post userLikeState to add/remove user resource from user channel
     */
    public boolean postLikeState(Context mContext, String resourceId, boolean isLike, IAction.IResultListener mCallback)
            throws MessageException {
        // The boolean result comes back unchanged, and mCallback is passed through untouched.
        return ServerApiManager.getInstance().postLikeState(mContext, resourceId, isLike, mCallback);
    }
    
    /**
     * post throw
     * @param mContext
     * @param resourceId
     * @param mCallback
     * @throws MessageException
     */
    public void postThrow(Context mContext, String resourceId,IAction.IResultListener mCallback) throws MessageException {
        // Nothing is returned or caught here.
        ServerApiManager.getInstance().postThrow(mContext, resourceId, mCallback);
    }
}
