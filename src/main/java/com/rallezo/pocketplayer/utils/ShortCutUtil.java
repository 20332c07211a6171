/*
 * Asks the home screen to add an icon that opens WelcomePage. The outer broadcast carries the app
 * name, the launcher icon resource and an inner launch intent, and it is sent through the given
 * context, so the result depends on what the launcher does with it.
 */
package com.rallezo.pocketplayer.utils;

import android.content.Context;
import android.content.Intent;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.pages.user.WelcomePage;

/**
 * 桌面快捷方式
 */
public class ShortCutUtil {

	public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * 请求桌面创建启动本应用的快捷方式; 已存在时桌面不再重复创建
	 */
	public static void addShortcut(Context context) {
		Intent launch = new Intent(context, WelcomePage.class);
		// ACTION_MAIN with CATEGORY_LAUNCHER makes the icon start the app the same way the
		// app-list entry does.
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		context.sendBroadcast(shortcut);
	}
}
