/*
 * Base of tabbed pages: toggles the window's full-screen flag to hide or show the status bar.
 */
package com.rallezo.pocketplayer.common.base;

import android.view.WindowManager;

/**
 * 带 Tab 的页面的基类, 可切换全屏(隐藏状态栏)
 */
public class BaseTabsPage extends BasePage {

	public void showStatusBar() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void hideStatusBar() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
