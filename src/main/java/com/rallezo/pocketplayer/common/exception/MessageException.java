package com.rallezo.pocketplayer.common.exception;

import com.rallezo.pocketplayer.common.Logger;

/**
 * Carries an error code and a string resource ID for the user-facing text. No message is passed to
 * Exception, so getMessage() returns null and the text lives in mErrorMsg.
 */
public class MessageException extends Exception {

	private static final long serialVersionUID = 671885919652189971L;

	private String mErrorMsg; // 详细异常信息

	private int mResID = -1; // 异常对应的String ID

	private String mErrCode; // 错误代码

	private String mModule; // 异常发生在哪个模块

	private String mMethod; // 哪个方法发生了异常

	/**
	 * MessageException 构造器
	 * 
	 * @param errCode
	 *            错误代码
	 * @param resID
	 *            错误对应的提示
	 * @param errorMsg
	 *            错误信息直接的描述
	 */
	public MessageException(String errCode, int resID, String errorMsg) {
		this.mErrCode = errCode;
		this.mResID = resID;
		this.mErrorMsg = errorMsg;
		// Module and method default to empty strings, so their getters never return null for this
		// constructor.
		this.mMethod = "";
		this.mModule = "";
	}

	/**
	 * MessageException 构造器
	 * 
	 * @param errCode
	 *            错误代码
	 * @param resID
	 *            错误对应的提示
	 * @param errorMsg
	 *            错误信息直接的描述
	 * @param module
	 *            发生异常的模块
	 * @param method
	 *            发生异常的方法
	 */
	public MessageException(String errCode, int resID, String errorMsg,
			String module, String method) {
		this.mErrCode = errCode;
		this.mResID = resID;
		this.mMethod = method;
		this.mModule = module;
		this.mErrorMsg = errorMsg;
	}

	public String getErrCode() {
		return mErrCode;
	}

	public int getResID() {
		return mResID;
	}

	@Override
	public void printStackTrace() {

		// Logs mErrorMsg before the trace. HttpManager often passes "", so this log line may be
		// blank.
		Logger.e("MessageException", this.mErrorMsg);
		super.printStackTrace();
	};

	public void setResID(int resID) {
		this.mResID = resID;
	}

	public String getmModule() {
		return mModule;
	}

	public String getmMethod() {
		return mMethod;
	}

	public String getmErrorMsg() {
		return mErrorMsg;
	}

	public void setmErrorMsg(String mErrorMsg) {
		this.mErrorMsg = mErrorMsg;
	}
}
