/*
 * Schedules a daily repeating alarm that starts the app's download service with an "auto" extra.
 * It also saves the chosen time of day in settings as milliseconds since midnight, and reads it
 * back as an hour and minute. Cancelling rebuilds the same intent for request codes 0 through 9
 * only.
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

public class AutoDownloadAlarm {

	public static void setAutoStartTime(Context context,int minute,int hour,int requestCode){
		AlarmManager mgr;
		mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.rallezo.pocketplayer.downloadservice");
		intent.setPackage(context.getPackageName());
		intent.putExtra("auto", true);
		// With FLAG_UPDATE_CURRENT and the same request code, the existing pending intent is
		// reused, so the alarm set below replaces any earlier alarm for that code.
		PendingIntent pi = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// A time of day that has already passed (or is now) moves the alarm to tomorrow, and the
		// lenient Calendar rolls past month end.
		if(calendar.get(Calendar.HOUR_OF_DAY)>hour
				|| (calendar.get(Calendar.HOUR_OF_DAY)==hour && calendar.get(Calendar.MINUTE)>=minute)){
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1);
		}else{
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
		}
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Logger.d("AutoDownloadAlarm", calendar.getTime().toLocaleString());
		
		// RTC fires by wall-clock time without waking the device, then repeats every 24 hours.
		mgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
		// stored as milliseconds since midnight
		long time = hour * 60 * 60 * 1000 + minute * 60 * 1000;
		SettingsManager.save("setting", "notify_time", time);
	}
	
	public static void addAutoStartTime(Context context,AutoTime time){
		AlarmManager mgr;
		mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
	
	public static AutoTime getAutoTime(){
	    long time = SettingsManager.getLong("setting", "notify_time");
	    AutoTime autoTime = new AutoTime();
	    // A stored 0, which includes a saved time of 00:00, keeps the random default from
	    // AutoTime.
	    if(time!=0){
	    	// 27,000,000 gives hour 7, and the remaining 1,800,000 gives minute 30.
	    	autoTime.hour = (int)time/(60*60*1000);
	    	autoTime.minute = (int) (time-autoTime.hour*60*60*1000)/(1000*60);
	    }
	    return autoTime;
	}
	
	public void getTimeConfig(){
		
	}
	
	public static void cancelAll(Context context){
		AlarmManager mgr;
		mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.rallezo.pocketplayer.downloadservice");
		intent.setPackage(context.getPackageName());
		intent.putExtra("auto", true);
		// Only request codes 0–9 are matched.
		for(int i=0;i<10;i++){
			PendingIntent pi = PendingIntent.getService(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mgr.cancel(pi);
		}
	}
	
	public static class AutoTime{
		/**
		 * Field initializers run in order, so hour is 0–2 and minute is 0–59.
		 */
		private int i = new Random().nextInt(3);
		public int hour = i;
		public int minute = new Random().nextInt(60);
		
	}
}
