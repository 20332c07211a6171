/*
 * Holds a start and end time as "H:mm" strings and picks a random moment inside that window for
 * the auto-download alarm. getAutoTime parses both times, picks an hour offset within the hour
 * span, which may wrap past midnight, then picks the minute according to where that hour falls in
 * the window.
 */
package com.rallezo.pocketplayer.setting.data;

import com.rallezo.pocketplayer.utils.AutoDownloadAlarm;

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
    
    public AutoDownloadAlarm.AutoTime getAutoTime() {
        // Both strings must hold "hour:minute"; a missing colon or non-numeric part throws from
        // split indexing or parseInt.
        String[] startTimeArray = start.split(":");
        String[] endTimeArray = end.split(":");
        int startTimeHour = Integer.parseInt(startTimeArray[0]);
        int endTimeHour = Integer.parseInt(endTimeArray[0]);
        int startTimeMin = Integer.parseInt(startTimeArray[1]);
        int endTimeMin = Integer.parseInt(endTimeArray[1]);
        // Wraps across midnight: start 22, end 2 gives (2 - 22 + 24) % 24 = 4, so nextInt picks an
        // offset of 0..3 and the hour is 22, 23, 0 or 1.
        int abshour = (endTimeHour - startTimeHour + 24) % 24;
        int incrementalHour;
        if (abshour == 0) {
            incrementalHour = 0;
        } else {
            incrementalHour = new Random().nextInt(abshour);
        }
        
        AutoDownloadAlarm.AutoTime time = new AutoDownloadAlarm.AutoTime();
        time.hour = (startTimeHour + incrementalHour) % 24;
        // Same start and end hour: the minute is startMin plus an offset below the minute gap,
        // e.g. 10:05 to 10:20 gives 5..19.
        if (startTimeHour == endTimeHour) {
            int absMin = Math.abs(endTimeMin - startTimeMin);
            int incrementalMin;
            if (absMin == 0) {
                incrementalMin = 0;
            } else {
                incrementalMin = new Random().nextInt(Math.abs(endTimeMin - startTimeMin));
            }
            time.minute = startTimeMin + incrementalMin;
        } else if(startTimeHour == time.hour) {
            int incrementalMin = new Random().nextInt(Math.abs(60 - startTimeMin));
            time.minute = startTimeMin + incrementalMin;
        } else if(startTimeHour < time.hour && endTimeHour > time.hour) {
            int incrementalMin = new Random().nextInt(60);
            time.minute = incrementalMin;
        } else {
            int incrementalMin = new Random().nextInt(Math.abs(60 - endTimeMin));
            time.minute = endTimeMin + incrementalMin;
        }
        return time;
    }

}
