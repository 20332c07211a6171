/*
 * Posts a comment: onExecute forwards the content, videoId and videoType params to
 * ServerApiManager.sendComment and then calls the listener's success.
 */
package com.rallezo.pocketplayer.actions.comment;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.HashMap;
import java.util.Map;

public class SendCommentAction extends BaseAction<IAction.IResultListener> {

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			IAction.IResultListener resultListener) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("content", (String) params.get("content"));
		map.put("videoId", (String) params.get("videoId"));
		map.put("videoType", (String) params.get("videoType"));
		ServerApiManager.getInstance().sendComment(context, map);
		// success runs only if sendComment returned without throwing. A listener, when given, must
		// implement ResultListener or this cast fails.
		if (resultListener != null) {
			((ResultListener) resultListener).success();
		}
	}

	public interface ResultListener extends IAction.IResultListener, IAction.IFailListener {

		abstract void success();
	}
}
