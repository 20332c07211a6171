/*
 * Uploads stored logs when the action runs: onExecute creates an UploadLogManager and, with the
 * given context, posts events first and then the search history.
 */
package com.rallezo.pocketplayer.statistics.action;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.statistics.manager.UploadLogManager;

import java.util.Map;

public class UploadLogAction extends BaseAction<IAction.IResultListener>{

	@Override
	protected void onExecute(Context context, Map<String, Object> params,
			IAction.IResultListener resultListener) throws Exception {
		UploadLogManager manager = new UploadLogManager();
		// If this call throws, the exception leaves onExecute and the search history below is not
		// posted on that run.
		manager.postEvent(context);
		manager.postSearchHistory(context);
	}
}
