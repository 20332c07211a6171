/*
 * Reads battery broadcasts, turns the raw level into a percentage and stores it with a charging
 * flag in shared fields on the application object for other code to read. Each sticky or repeated
 * broadcast overwrites both values.
 */
package com.rallezo.pocketplayer.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.common.Logger;

public class BatteryMonitorReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			intent.getIntExtra("health", 0);
			intent.getIntExtra("icon-small", 0);
			// A missing level or scale reads as 0. With scale 0 the conversion is skipped and the
			// raw level is stored as is.
			int level = intent.getIntExtra("level", 0);
			intent.getIntExtra("plugged", 0);
			intent.getExtras().getBoolean("present");
			// Integer division truncates, so level 45 with scale 200 gives 4500 / 200 = 22.
			int scale = intent.getIntExtra("scale", 0);
			int status = intent.getIntExtra("status", 0);
			intent.getExtras().getString("technology");
			intent.getIntExtra("temperature", 0);
			intent.getIntExtra("voltage", 0);

			// convert the raw level to a percentage
			if (level >=0 && scale > 0) 
				level = (level * 100) / scale;
			Logger.d("BatteryMonitorReceiver", "status=" + status + "\t level=" + level);
			// The cast requires the manifest's application class to be HHApplication.
			HHApplication app = (HHApplication) context.getApplicationContext();
			
			app.batteryLevel = level;
			// UNKNOWN and unlisted statuses leave isCharging at its previous value.
			switch (status) {
			case BatteryManager.BATTERY_STATUS_UNKNOWN:
				break;
			case BatteryManager.BATTERY_STATUS_CHARGING:
				// Cancels notification id 100 once charging starts. A failure is only printed, so
				// the flag below is still set.
				try {
				NotificationManager mNotificationManager = 
				   (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				app.isCharging = true;
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				app.isCharging = false;
				break;
			// A full battery counts as charging, so isCharging stays true while plugged in at
			// 100%.
			case BatteryManager.BATTERY_STATUS_FULL:
				app.isCharging = true;
				break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				app.isCharging = false;
				break;
			default:
				break;
			}
		}
	}

}
