/*
 * Answers two foreground questions by querying the system ActivityManager: whether this app's main
 * process has foreground importance, and whether the top task's top activity matches a given
 * class. Both methods read live system state on each call and keep nothing between calls.
 */
package com.rallezo.pocketplayer.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class ActivityUtil {

	/**
	 * 判断app是否处于前台状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAppOnForeground(Context context) {
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) context
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		String packageName = context.getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as not in the foreground.
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// Only the process whose name equals the package name counts, so another process of
			// the app being in the foreground does not make this true.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 判断当前activity是否处于前台
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean isTopActivity(Activity activity) {
		return isTopActivity(activity, activity.getClass());
	}

	/**
	 * 判断当前activity是否处于前台
	 * 
	 * @param context
	 * @param className
	 * @return
	 */
	public static boolean isTopActivity(Context context,
			Class<? extends Activity> className) {
		boolean result = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Activity.ACTIVITY_SERVICE);
		// Asks for just one task, the most recent, and reads its top activity.
		ActivityManager.RunningTaskInfo runingTask = am.getRunningTasks(1).get(0);
		ComponentName topActivity = runingTask.topActivity;
		// Matches by substring of the fully qualified class name, not by exact equality.
		if (topActivity.getClassName().contains(className.getName())) {
			result = true;
		}
		return result;
	}
}
