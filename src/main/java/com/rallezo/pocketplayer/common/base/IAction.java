/*
 * Callback types for Actions: a marker for all result listeners, a failure callback and an error
 * message holder.
 */
package com.rallezo.pocketplayer.common.base;

/**
 * Action 回调接口
 */
public interface IAction {

	/**
	 * 所有 Action 结果监听的标记接口
	 */
	public interface IResultListener {
	}

	/**
	 * 请求失败(MessageException)时的回调, 由 ExceptionHander 调用
	 */
	public interface IFailListener {
		/**
		 * ExceptionHander calls this when an action throws a MessageException.
		 */
		public void onFail(int msgStringId, String errCode, String errMsg, String module, String method);
	}

	/**
	 * 返回给监听者的错误说明
	 */
	public class ActionError {
		private String message;

		public ActionError(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}
}
