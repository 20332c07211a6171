package com.umeng.socialize.controller;

import android.content.Intent;

/**
 * Stand-in for Umeng social's single-sign-on handler: it receives the result of the platform's
 * sign-in activity. No such activity exists here, so a result changes nothing.
 */
public abstract class UMSsoHandler {

	/**
	 * The request code of the platform's sign-in activity.
	 */
	public abstract int getRequestCode();

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
