/*
 * Application base that registers the app context with ApplicationManager at startup and then runs
 * the subclass init hook; the static getters read that context back from the manager.
 */
package com.rallezo.pocketplayer.common.base;

import android.app.Application;
import android.content.Context;

import com.rallezo.pocketplayer.common.manager.ApplicationManager;

public abstract class BaseApplication extends Application {

	private static final String TAG = "BaseApplication";


	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before init() so that subclass setup can already call getContext().
		ApplicationManager.getInstance().init(getApplicationContext());
		init();
	}

	// 获取全局Context入口
	public static Context getContext() {
		return ApplicationManager.getInstance().getAppContext();
	}

	public static BaseApplication getInstance() {
		return (BaseApplication) getContext();
	}

	protected abstract void init();

}
