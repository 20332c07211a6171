/*
 * Schedules the app's repeating alarms: a daily one that starts the download service flagged as
 * automatic, and a weekly broadcast for a timed notification. setAutoStartTime also saves the
 * chosen time of day as milliseconds under setting/notify_time, which getAutoTime decodes back
 * into hours and minutes. cancelAll revokes the daily download alarms by rebuilding matching
 * PendingIntents.
 */
package com.rallezo.pocketplayer.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.manager.SettingsManager;

import java.util.Calendar;
import java.util.Random;

public class AutoActionAlarm {

	private static final String TAG = "AutoActionAlarm";

	public static void setAutoStartTime(Context context, int minute,
			int hourOfDay, int requestCode) {
		AlarmManager mgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent downloadServiceIntent = new Intent(
				"com.rallezo.pocketplayer.downloadservice");
		downloadServiceIntent.putExtra("auto", true);
		downloadServiceIntent.setPackage(context.getPackageName());
		// With FLAG_UPDATE_CURRENT and an equal intent, calling again with the same requestCode
		// replaces the earlier alarm rather than adding one; cancelAll relies on this same action,
		// extra and package.
		PendingIntent pendingIntent = PendingIntent.getService(context,
				requestCode, downloadServiceIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// A time of day that has already passed (or is now) moves the first run to tomorrow.
		if (calendar.get(Calendar.HOUR_OF_DAY) > hourOfDay
				|| (calendar.get(Calendar.HOUR_OF_DAY) == hourOfDay
						&& calendar.get(Calendar.MINUTE) >= minute)) {
			// Calendar is lenient by default, so adding one to the last day of a month rolls into
			// the next month.
			calendar.set(Calendar.DAY_OF_MONTH,
					calendar.get(Calendar.DAY_OF_MONTH) + 1);
		} else {
			calendar.set(Calendar.DAY_OF_MONTH,
					calendar.get(Calendar.DAY_OF_MONTH));
		}
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Logger.d(TAG, calendar.getTime().toLocaleString());
		// RTC alarms do not wake a sleeping device; this one fires daily from the first computed
		// time.
		mgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
		// Milliseconds since midnight, e.g. 8:30 gives 8*3600000 + 30*60000 = 30600000; even 23:59
		// still fits in an int.
		long time = hourOfDay * 60 * 60 * 1000 + minute * 60 * 1000;
		SettingsManager.save("setting", "notify_time", time);
	}

	public static void setAutoCycleNotifyTimer(Context context) {
		AlarmManager mgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent autoNititycationTimerIntent = new Intent(
				"com.rallezo.pocketplayer.intent.show_notifytion_by_timer");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				autoNititycationTimerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar calendar = Calendar.getInstance();
		// First fires seven days from today at 10:00, then every seven days.
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.get(Calendar.DAY_OF_MONTH) + 7);
		calendar.set(Calendar.HOUR_OF_DAY, 10);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		mgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY * 7, pendingIntent);
	}

	/**
	 * 获取定制时间
	 * 
	 * @return
	 */
	public static AutoTime getAutoTime() {
		long time = SettingsManager.getLong("setting", "notify_time");
		AutoTime autoTime = new AutoTime();
		// Zero means nothing was saved, and a saved 00:00 also reads as zero, so both keep the
		// random default. Decoding 30600000 gives hour 8 and minute (30600000 - 28800000) / 60000
		// = 30.
		if (time != 0) {
			autoTime.hour = (int) time / 3600000;
			autoTime.minute = (int) (time - autoTime.hour * 60 * 60 * 1000) / 60000;
		}
		return autoTime;
	}

	public static class AutoTime {
		/**
		 * Defaults are random: hour 0 to 2 and minute 0 to 59, drawn fresh for each new AutoTime.
		 */
		private int initialHour = new Random().nextInt(3);
		public int hour = initialHour;
		public int minute = new Random().nextInt(60);
	}

	public static void cancelAll(Context context) {
		AlarmManager mgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent downloadServiceIntent = new Intent(
				"com.rallezo.pocketplayer.downloadservice");
		downloadServiceIntent.putExtra("auto", true);
		downloadServiceIntent.setPackage(context.getPackageName());
		// Rebuilds the same intent for request codes 0 through 9 and cancels each matching alarm.
		for (int i = 0; i < 10; i++) {
			PendingIntent pendingIntent = PendingIntent.getService(context, i,
					downloadServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mgr.cancel(pendingIntent);
		}

	}
}
