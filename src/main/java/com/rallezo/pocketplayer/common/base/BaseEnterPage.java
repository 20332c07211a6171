/*
 * Entry page base that only adds a constant marking launches from an outside share; otherwise it
 * behaves as BasePage.
 */
package com.rallezo.pocketplayer.common.base;

import android.os.Bundle;

public class BaseEnterPage extends BasePage {
	// 用于外部分享进入程序
	public static final String FROM_OUTSIDE_SHARE = "share";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
