/*
 * Runs an Action, either on a shared cached thread pool or on the caller's thread. A new instance
 * of the given class is created on each call, its onExecute runs, and any exception is caught
 * inside the task. A MessageException is passed with the listener to ExceptionHander; other
 * exceptions are only logged.
 */
package com.rallezo.pocketplayer.common.base;

import android.content.Context;

import com.rallezo.pocketplayer.ExceptionHander;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.exception.MessageException;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 执行 Action: 按类名创建 Action 实例并执行 onExecute. MessageException 交给 ExceptionHander
 * 通知监听者的 onFail; 其它异常只记录日志, 监听者不会收到回调.
 */
public class ActionController {

	private static final String TAG = "ActionController";

	/**
	 * A cached pool creates threads as tasks need them and reuses idle ones, so concurrent posts
	 * do not wait for each other.
	 */
	private static final ExecutorService mThreadPool = Executors.newCachedThreadPool();

	/**
	 * @param async true 时在后台线程执行, false 时在调用者线程执行
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void post(final Context context, final Class<? extends BaseAction> actionClass,
			final Map<String, ?> params, final IAction.IResultListener resultListener, boolean async) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					// newInstance needs a no-argument constructor the caller can reach. Without
					// one, the failure lands in the generic catch and is only logged.
					BaseAction action = actionClass.newInstance();
					action.onExecute(context, (Map<String, Object>) params, resultListener);
				} catch (MessageException me) {
					Logger.e(TAG, actionClass.getSimpleName() + " : " + me.getmErrorMsg());
					ExceptionHander.getInstance().handerException(me, resultListener);
				} catch (Exception e) {
					Logger.e(TAG, actionClass.getSimpleName(), e);
				}
			}
		};
		if (async) {
			mThreadPool.execute(task);
		} else {
			// The run is synchronous here, but exceptions are still caught inside the task, so the
			// caller never sees them.
			task.run();
		}
	}
}
