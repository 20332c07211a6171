/*
 * Holds a daily window as start and end strings in hour:minute form and picks a random time inside
 * it, returned as an AutoActionAlarm.AutoTime.
 */
package com.rallezo.pocketplayer.entitys.setting;

import com.rallezo.pocketplayer.utils.AutoActionAlarm;

import java.util.Random;

public class TimeConfig {

	private String start;

	private String end;

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public AutoActionAlarm.AutoTime getAutoTime() {
		String[] tempStartTimes = start.split(":");
		String[] tempEndTimes = end.split(":");
		int startTimeHour = Integer.parseInt(tempStartTimes[0]);
		int endTimeHour = Integer.parseInt(tempEndTimes[0]);
		int startTimeMin = Integer.parseInt(tempStartTimes[1]);
		int endTimeMin = Integer.parseInt(tempEndTimes[1]);
		// The hour span wraps past midnight: 22:30 to 02:15 gives (2 - 22 + 24) % 24 = 4, so the
		// hour is 22, 23, 0 or 1. Equal start and end hours give a span of 0, which keeps the
		// start hour.
		int abshour = (endTimeHour - startTimeHour + 24) % 24;
		int incrementalHour =abshour == 0 ? 0 : new Random()
				.nextInt(abshour);
		AutoActionAlarm.AutoTime time = new AutoActionAlarm.AutoTime();
		time.hour = (startTimeHour + incrementalHour) % 24;
		// Same hour: 10:10 to 10:40 gives minutes 10 to 39, using the absolute difference of the
		// two minutes.
		if (startTimeHour == endTimeHour) {
			int incrementalMin = Math.abs(endTimeMin - startTimeMin)==0?0:new Random()
					.nextInt(Math.abs(endTimeMin - startTimeMin));
			time.minute = startTimeMin + incrementalMin;
		} else if (startTimeHour != endTimeHour) {
			if (startTimeHour == time.hour) {
				int incrementalMin = new Random().nextInt(Math
						.abs(60 - startTimeMin));
				time.minute = startTimeMin + incrementalMin;
			} else if(startTimeHour < time.hour
					&& endTimeHour > time.hour){
				int incrementalMin = new Random().nextInt(60);
				time.minute = incrementalMin;
			}else {
				int incrementalMin = new Random().nextInt(Math
						.abs(60 - endTimeMin));
				time.minute = endTimeMin + incrementalMin;
			}
		}
		return time;
	}
	
	
}
