/*
 * Base for fragments, giving them a Handler and a single background thread that is shut down in
 * onDestroy. It also forwards progress-dialog calls to the host activity when that activity is a
 * BasePage, and has keyboard helpers.
 */
package com.rallezo.pocketplayer.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Tab 等 Fragment 的基类: 主线程 Handler, 后台线程池, 宿主页面的加载进度框, 软键盘
 */
public class BaseFragment extends Fragment {

	/**
	 * Bound to the looper of the thread that constructs the fragment.
	 */
	protected Handler mHandler = new Handler();

	/**
	 * One thread, so tasks run one at a time in submission order. After onDestroy calls shutdown,
	 * new submissions are rejected.
	 */
	protected ExecutorService mThreadPools = Executors.newSingleThreadExecutor();

	/**
	 * 友盟页面统计名称
	 */
	public String getStatisticsYoumentPageName() {
		return getClass().getSimpleName();
	}

	/**
	 * 显示宿主页面的加载进度框
	 */
	public void showCustomProgressDialog(Activity activity) {
		// A host that is not a BasePage, or is null, gets no dialog.
		if (activity instanceof BasePage) {
			((BasePage) activity).showCustomProgressDialog(activity);
		}
	}

	public void hiddenCustomProgressDialog(Activity activity) {
		if (activity instanceof BasePage) {
			((BasePage) activity).hiddenCustomProgressDialog(activity);
		}
	}

	public void hideSoft(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void toggleSoft(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only the view's context is used. The keyboard is toggled whether or not this view has
		// focus.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onDestroy() {
		// Shut down before super.onDestroy. Queued tasks still finish, but no new ones are
		// accepted.
		mThreadPools.shutdown();
		super.onDestroy();
	}
}
