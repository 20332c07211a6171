/*
 * Uploads the stored log and then the feed play ratio to the server, and reports nothing back to
 * the listener.
 */
package com.rallezo.pocketplayer.actions.log;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.Map;

public class UploadLogAction extends
		BaseAction<IAction.IResultListener> {

	@Override
	protected void onExecute(Context context,
			Map<String, Object> param, IAction.IResultListener listener)
			throws MessageException {

		ServerApiManager apiManager = ServerApiManager.getInstance();
		// A MessageException from uploadLog skips uploadFeedPlayRation. It is only printed, so
		// onExecute still returns normally.
		try {
			apiManager.uploadLog(context);
			apiManager.uploadFeedPlayRation(context);
		} catch (MessageException msgEx) {
			msgEx.printStackTrace();
		}
	}

}
