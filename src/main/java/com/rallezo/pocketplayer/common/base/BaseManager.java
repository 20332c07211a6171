/*
 * Base of the managers, handing them the shared HttpManager instance.
 */
package com.rallezo.pocketplayer.common.base;

import com.rallezo.pocketplayer.common.http.HttpManager;

/**
 * 业务 Manager 的基类
 */
public class BaseManager {

	protected HttpManager getHttpManager() {
		return HttpManager.getInstance();
	}
}
