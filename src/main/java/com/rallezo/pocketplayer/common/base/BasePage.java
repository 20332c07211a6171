/*
 * Base activity for all pages: a Handler, Toast helpers, a lazily created load-progress dialog
 * that can be driven from any thread, and keyboard hiding. onStop tells HHApplication when the app
 * has left the foreground.
 */
package com.rallezo.pocketplayer.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.utils.ActivityUtil;
import com.rallezo.pocketplayer.utils.LoadProgressDialogUtil;
import com.rallezo.pocketplayer.utils.lpd.LoadProgressDialog;

/**
 * 所有页面的基类: 主线程 Handler, Toast, 加载进度框, 软键盘;
 * 应用切到后台时通知 HHApplication.onSwitchToBackground
 */
public class BasePage extends FragmentActivity {

	/**
	 * Static and not final, so a subclass assigning it changes the value for every page.
	 */
	protected static String TAG = "BasePage";

	protected Handler mHandler = new Handler();

	private LoadProgressDialog mProgressDialog;

	/**
	 * 友盟页面统计名称
	 */
	public String getStatisticsYoumentPageName() {
		return getClass().getSimpleName();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, but the application is told only when ActivityUtil reports the app
		// no longer in the foreground, not on moves between its own pages.
		if (!ActivityUtil.isAppOnForeground(this)) {
			((HHApplication) getApplication()).onSwitchToBackground();
		}
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示加载进度框, 可在任意线程调用
	 */
	public void showCustomProgressDialog(final Activity activity) {
		// runOnUiThread runs the code at once when already on the UI thread; otherwise it posts
		// the code there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Created on the first show for the activity passed then. Later calls reuse it,
				// whatever activity they pass.
				if (mProgressDialog == null) {
					mProgressDialog = LoadProgressDialogUtil.createLoadProgressDialog(activity);
				}
				mProgressDialog.start();
			}
		});
	}

	/**
	 * 隐藏加载进度框, 可在任意线程调用
	 */
	public void hiddenCustomProgressDialog(Activity activity) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hiding before any show does nothing.
				if (mProgressDialog != null) {
					mProgressDialog.stop();
				}
			}
		});
	}

	public void hideSoft(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
