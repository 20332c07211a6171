/*
 * Loads a video's comments. onExecute copies every param into a string map and sends it to
 * ServerApiManager.getComments. It parses the returned JSON text as an array of Comment and passes
 * it to the listener's onResponse, which gets either a list or an ActionError.
 */
package com.rallezo.pocketplayer.actions.comment;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.entitys.video.Comment;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetCommentsAction extends BaseAction<GetCommentsAction.IRespones> {

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			IRespones resultListener) throws Exception {
		Set<Map.Entry<String, Object>> entrys = params.entrySet();
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : entrys) {
			// Each param value must be a String or null; any other type throws ClassCastException
			// here.
			map.put(entry.getKey(), (String) entry.getValue());
		}
		String result = ServerApiManager.getInstance().getComments(context, map);
		// Null or empty reply text is reported as an error with a null list instead of being
		// parsed.
		if (TextUtils.isEmpty(result)) {
			if (resultListener != null) {
				resultListener.onResponse(null, new IAction.ActionError("评论返回错误"));
			}
		} else {
			List<Comment> comments = JSON.parseArray(result, Comment.class);
			if (resultListener != null) {
				resultListener.onResponse(comments, null);
			}
		}
	}

	public interface IRespones extends IAction.IResultListener {
		public void onResponse(List<Comment> comments, IAction.ActionError error);
	}
}
