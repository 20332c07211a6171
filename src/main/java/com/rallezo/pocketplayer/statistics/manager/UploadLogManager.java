/*
 * Thin entry points that pass event-log and search-history uploads to the shared
 * UploadLogHttpManager instance, returning its boolean result and letting its MessageException
 * propagate unchanged.
 */
package com.rallezo.pocketplayer.statistics.manager;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseManager;
import com.rallezo.pocketplayer.common.exception.MessageException;

public class UploadLogManager extends BaseManager{

	public boolean postEvent(Context context) throws MessageException {
		return UploadLogHttpManager.getInstance().uploadLog(context);
	}
	
	public boolean postSearchHistory(Context context) throws MessageException{
		return UploadLogHttpManager.getInstance().postSearchKeyWordHistory(context);
	}
}
