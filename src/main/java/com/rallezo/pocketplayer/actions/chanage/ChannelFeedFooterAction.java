/*
 * Handles two footer actions on a video, chosen by the "mark" entry in params: "like" posts the
 * video's current liked state, and "throw" posts a throw. Both go through ChannelFeedFooterManager
 * with the caller's listener. onExecute stores the context, listener and params in fields that the
 * two handlers then read, so each execution overwrites the previous one's state. Any other mark
 * does nothing.
 */
package com.rallezo.pocketplayer.actions.chanage;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.manages.video.ChannelFeedFooterManager;

import java.util.HashMap;
import java.util.Map;

public class ChannelFeedFooterAction extends BaseAction<IAction.IResultListener> {

	/**
	 * Parameter map of the current execution; the handlers read "videoDatas" from it.
	 */
	private Map<String, Object> mDatas;

	private FeedVideo mVideoDatas;

	private IAction.IResultListener mCallback;

	private Context mContext;

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			IAction.IResultListener resultListener) throws MessageException {

		mContext = context;
		// The same listener is passed to the manager, which reports the request result through it.
		mCallback = resultListener;
		mDatas = params;

		mVideoDatas = (FeedVideo) mDatas.get("videoDatas");

		// equals is called on the stored value, so params must contain "mark"; a missing entry
		// throws NullPointerException.
		if (mDatas.get("mark").equals("like")) {
			handleLikeEvent();
		} else if(mDatas.get("mark").equals("throw")){
			handleThrowEvent(resultListener);
		}

	}

	/**
	 * 扔鸡蛋
	 * 
	 * @param resultListener
	 * @throws MessageException
	 */
	private void handleThrowEvent(IAction.IResultListener resultListener) throws MessageException {
		// The entry under "videoDatas" must be a FeedVideo; its id identifies the resource on the
		// server.
		String resourceId = ((FeedVideo) mDatas.get("videoDatas")).getId();
		Map<String, String> headerParams = new HashMap<String, String>();
		
		ChannelFeedFooterManager feedFooterManager = new ChannelFeedFooterManager();
		feedFooterManager.postThrow(mContext, resourceId, mCallback);

		// This is reached once postThrow returns, and it always reports true; a non-null listener
		// that is not an IFeedFooterResultListener makes the cast throw ClassCastException.
		if (resultListener != null) {
			((IFeedFooterResultListener) resultListener).onGetResult(true);
		}
	}
	
	/**
	 * 点赞状态
	 * 
	 * @throws MessageException
	 */
	private void handleLikeEvent() throws MessageException {

		String resourceId = ((FeedVideo) mDatas.get("videoDatas")).getId();
		// The video's current liked flag is sent as is, together with its id.
		boolean isLiked = ((FeedVideo) mDatas.get("videoDatas")).isLiked();
		Map<String, String> headerParams = new HashMap<String, String>();
		ChannelFeedFooterManager feedFooterManager = new ChannelFeedFooterManager();
		feedFooterManager.postLikeState(mContext, resourceId, isLiked,
				mCallback);
	}

	/**
	 * Listener type that the throw path needs for its onGetResult call; failures come through
	 * onFail.
	 */
	public interface IFeedFooterResultListener extends IAction.IResultListener,
	IAction.IFailListener {

		public void onGetResult(boolean result);
		@Override
		public void onFail(int failCode, String exceptionMessage,
				String message, String rawData, String requestUrl);

	}
}
