/*
 * Base of every Action, which ActionController instantiates by class and runs through onExecute.
 */
package com.rallezo.pocketplayer.common.base;

import android.content.Context;

import java.util.Map;

/**
 * 所有 Action 的基类, 由 ActionController 创建并执行
 */
public abstract class BaseAction<T extends IAction.IResultListener> {

	/**
	 * A thrown MessageException reaches the listener's failure path; any other exception is only
	 * logged.
	 */
	protected abstract void onExecute(Context context, Map<String, Object> params, T resultListener)
			throws Exception;
}
