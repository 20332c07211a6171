/*
 * Formats and parses dates and durations for display. formatDate and formatStringDate build a new
 * SimpleDateFormat in the default locale on each call. The 14-digit server pattern yyyyMMddHHmmss
 * is used by the server-format helpers and by getMMddHHmm. Three methods describe the gap between
 * two instants: getIntervalString by calendar fields, getInterval by fixed millisecond units, and
 * getIntervalByDay by calendar days counted from now. getTime turns a count of seconds into an
 * hh:mm:ss string.
 */
package com.rallezo.pocketplayer.common.util;

import android.text.TextUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间辅助类
 * <p>
 */
public class DateUtil {
    private static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";

    public static final String DEFAULT_SERVER_DATETIME_PATTERN = "yyyyMMddHHmmss";

    public static final String EMPTY = "";

    /**
     * A single shared formatter with the server pattern, used only by parseUnixtime; the other
     * helpers create their own formatter.
     */
    public static final SimpleDateFormat unixDateFormat = new SimpleDateFormat(
            DEFAULT_SERVER_DATETIME_PATTERN);

    public static Date parseUnixtime(String str) throws ParseException {
        return unixDateFormat.parse(str);
    }

    private static final String DEFAULT_DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final long millisPerMin = 60 * 1000;
    private static final long millisPerHour = 60 * millisPerMin;
    private static final long millisPerDay = 24 * millisPerHour;
    /**
     * Fixed approximations that getInterval uses: every month counts as 30 days and every year as
     * 365 days.
     */
    private static final long millisPerMonth = 30 * millisPerDay;
    private static final long millisPerYear = 365 * millisPerDay;

    /**
     * date To String
     *
     * @param date
     * @param pattern
     * @return
     */
    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * String to Date
     *
     * @param date
     * @param pattern
     * @return
     * @throws ParseException
     */
    public static Date formatStringDate(String date, String pattern)
            throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.parse(date);
    }

    /**
     * date To String
     *
     * @param date
     * @return
     */
    public static String formatDate(Date date) {
        return formatDate(date, DEFAULT_DATE_PATTERN);
    }

    /**
     * 取得日期字符串 yyyy-MM-dd
     *
     * @return 日期字符串 yyyy-MM-dd
     */
    public static String getDate() {
        return formatDate(new Date(), DEFAULT_DATE_PATTERN);
    }

    public static String getDataServerFormat(long data) {
        return formatDate(new Date(data), DEFAULT_SERVER_DATETIME_PATTERN);
    }

    public static Date parseServerDateStr(String strDate) throws ParseException {

        return formatStringDate(strDate, DEFAULT_SERVER_DATETIME_PATTERN);

    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. Fields are joined without zero padding, so month
     * 3, day 5, hour 9, minute 7 gives "3-5 9:7".
     */
    public static String getMMddHHmm(String strDateTimeL) throws ParseException {
        String ret = "";
        Date date = parseServerDateStr(strDateTimeL);
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        String mon = "" + (ca.get(Calendar.MONTH) + 1);
        String day = "" + ca.get(Calendar.DAY_OF_MONTH);
        String hour = "" + ca.get(Calendar.HOUR_OF_DAY);
        String min = "" + ca.get(Calendar.MINUTE);
        ret = mon + "-" + day + " " + hour + ":" + min;
        return ret;
    }

    /**
     * 获取14个字符的字符串
     *
     * @return
     */
    public static String sCurTime14lenString() {

        SimpleDateFormat myTimeFormat = new SimpleDateFormat(
                DEFAULT_SERVER_DATETIME_PATTERN);
        return myTimeFormat.format(new Date());

    }

    /**
     * 取得日期时间字符串 yyyy-MM-dd HH:mm:ss
     *
     * @return 日期时间字符串 yyyy-MM-dd HH:mm:ss
     */
    public static String getDateTime() {
        return formatDate(new Date(), DEFAULT_DATETIME_PATTERN);
    }

    /**
     * date To string
     *
     * @param date
     * @return
     */
    public static String formatDateTime(Date date) {
        return formatDate(date, DEFAULT_DATETIME_PATTERN);
    }

    /**
     * Builds a years/months/days/hours label from calendar fields, and each part is appended only
     * when it is positive. If no part is positive, the result is an empty string.
     */
    public static String getIntervalString(long after, long before) {

        StringBuffer ret = new StringBuffer();
        Calendar afterTime = Calendar.getInstance();
        afterTime.setTimeInMillis(after);
        Calendar beforeTime = Calendar.getInstance();
        beforeTime.setTimeInMillis(before);

        int day = 0, loop_mon = 0;
        int month = 0, loop_year = 0;

        int year = 0;

        float micSecDay = 0;
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);

        // Hours come from the millisecond gap modulo one day. For example, a gap of one day and 90
        // minutes leaves 5,400,000 ms, which gives 1.5 hours; nf keeps at most one decimal.
        micSecDay = (float) ((afterTime.getTimeInMillis() - beforeTime
                .getTimeInMillis()) % millisPerDay);
        micSecDay = micSecDay / millisPerHour;

        day = afterTime.get(Calendar.DAY_OF_MONTH)
                - beforeTime.get(Calendar.DAY_OF_MONTH);

        // A negative day difference borrows a month. Passing afterTime's zero-based MONTH as a
        // one-based month selects the month before afterTime, and January maps to 12. For example,
        // the 30th of January to the 2nd of March in a non-leap year gives 2 - 30 = -28, plus
        // February's 28 = 0 days, with one month borrowed.
        if (day < 0) {
            day += getDaysOfMonth(afterTime.get(Calendar.YEAR),
                    afterTime.get(Calendar.MONTH) == 0 ? 12 : afterTime.get(Calendar.MONTH));
            loop_mon = -1;
        }
        month = afterTime.get(Calendar.MONTH) + loop_mon
                - beforeTime.get(Calendar.MONTH);

        // A negative month difference borrows a year in the same way, adding 12 months.
        if (month < 0) {
            month += 12;
            loop_year = -1;
        }
        year = afterTime.get(Calendar.YEAR) + loop_year
                - beforeTime.get(Calendar.YEAR);

        if (year > 0)
            ret.append(year).append("年");
        if (month > 0)
            ret.append(month).append("月");
        if (day > 0)
            ret.append(day).append("日");
        if (micSecDay > 0)
            ret.append(nf.format(micSecDay)).append("小时");

        return ret.toString();
    }

    /**
     * Each unit is the whole millisecond gap divided independently, and the result is the largest
     * unit whose magnitude is at least 1. For example, 90 minutes gives {"1", "小时"}, and 45 days
     * gives month = 45 / 30 = 1, so {"1", "月"}. A negative gap yields negative counts with the
     * same choice of unit.
     */
    public static String[] getInterval(long after, long before) {
        Calendar afterTime = Calendar.getInstance();
        afterTime.setTimeInMillis(after);
        Calendar beforeTime = Calendar.getInstance();
        beforeTime.setTimeInMillis(before);
        int year = (int) ((afterTime.getTimeInMillis() - beforeTime
                .getTimeInMillis()) / millisPerYear);
        int month = (int) ((afterTime.getTimeInMillis() - beforeTime
                .getTimeInMillis()) / millisPerMonth);
        int day = (int) ((afterTime.getTimeInMillis() - beforeTime
                .getTimeInMillis()) / millisPerDay);
        int hour = (int) ((afterTime.getTimeInMillis() - beforeTime
                .getTimeInMillis()) / millisPerHour);
        int min = (int) ((afterTime.getTimeInMillis() - beforeTime
                .getTimeInMillis()) / millisPerMin);

        if (year < 1 && year > -1) {
            if (month < 1 && month > -1) {
                if (day < 1 && day > -1) {
                    if (hour < 1 && hour > -1) {
                        return new String[]{String.valueOf(min), "分钟"};
                    } else {
                        return new String[]{String.valueOf(hour), "小时"};
                    }
                } else {
                    return new String[]{String.valueOf(day), "天"};
                }
            } else {
                return new String[]{String.valueOf(month), "月"};
            }
        } else {
            return new String[]{String.valueOf(year), "年"};
        }
    }

    /*
   * 获取间隔天数
   */
    public static String getIntervalByDay(long before) {
        long after = System.currentTimeMillis();
        String ret = "今天";
        Calendar afterTime = Calendar.getInstance();
        Calendar beforeTime = Calendar.getInstance();
        beforeTime.setTimeInMillis(before);
        int year = (afterTime.get(Calendar.YEAR) - beforeTime.get(Calendar.YEAR));
        // Across a year boundary, it first checks whether before is the day adjacent to today, so
        // the 31st of December seen on the 1st of January still reads "昨天". Otherwise it reports
        // the year difference, for example 2 → "2年前".
        if (0 != year) {
            Calendar adjacent = (Calendar) afterTime.clone();
            adjacent.add(Calendar.DAY_OF_YEAR, year > 0 ? -1 : 1);
            if (adjacent.get(Calendar.YEAR) == beforeTime.get(Calendar.YEAR)
                    && adjacent.get(Calendar.DAY_OF_YEAR) == beforeTime.get(Calendar.DAY_OF_YEAR)) {
                return year > 0 ? "昨天" : "明天";
            }
            ret = formatStringAddBeforeOrAfter(year, "%d年%s");
            return ret;
        }
        int day = (afterTime.get(Calendar.DAY_OF_YEAR) - beforeTime.get(Calendar.DAY_OF_YEAR));
        if (day <= 1 && day >= -1) {
            if (day == 1) {
                ret = "昨天";
            } else if (day == -1) {
                ret = "明天";
            }
        } else {
            ret = formatStringAddBeforeOrAfter(day, "%d天%s");
        }
        return ret;
    }

    /**
     * Zero or a positive count takes "前", and a negative count takes "后". If formatting throws, an
     * empty string is returned.
     */
    private static String formatStringAddBeforeOrAfter(int mathday, String formatStr) {
        String ret = "";
        try {
            ret = String.format(Locale.CHINA, formatStr, mathday, mathday >= 0 ? "前" : "后");
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Takes a one-based month and applies the Gregorian leap rule, so February has 29 days in 2000
     * and 28 in 1900. A month outside 1 to 12 returns 0.
     */
    private static int getDaysOfMonth(int year, int month) {
        int day = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                day = 30;
                break;
            case 2:
                if ((year % 400 == 0) || ((year % 4 == 0) && (year % 100 != 0))) {
                    day = 29;
                    break;
                } else {
                    day = 28;
                    break;
                }
            default:
                break;
        }
        return day;
    }

    public static String getDate(long inputmillisecond,
                                 SimpleDateFormat dateArg) {
        return "";
    }

    // 时间格式化为 00:00:00 时：分：秒
    public static String getTime(Long duration) {
        int intDuration = 0;
        try {
            intDuration = (int) (duration * 1000);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (intDuration <= 0) {
            return "";
        }
        int hours = intDuration / (1000 * 60 * 60);
        int mins = (intDuration - hours * (1000 * 60 * 60)) / (1000 * 60);
        int sec = (intDuration - hours * (1000 * 60 * 60) - mins * (1000 * 60)) / 1000;

        String strHours = hours >= 10 ? String.format("%d", hours)
                : String.format("0%d", hours);
        String strMins = mins >= 10 ? String.format("%d", mins) : String
                .format("0%d", mins);
        String strSec = sec >= 10 ? String.format("%d", sec) : String.format(
                "0%d", sec);
        return String.format("%s:%s:%s", strHours, strMins, strSec);
    }

    /**
     * An empty string becomes "0" and so yields "". Any decimal part is dropped, so "90.7" gives
     * 90 → "00:01:30". A string without a dot that is not all digits, such as "-5", leaves 0. A
     * dotted string whose integer part is not numeric makes Long.parseLong throw.
     */
    public static String getTime(String time) {
        if (TextUtils.isEmpty(time)) {
            time = "0";
        }
        Long ltime = 0L;

        if (time.contains(".")) {
            String[] ssss = time.split("\\.");
            if (ssss.length > 0) {
                ltime = Long.parseLong(ssss[0]);
            }
        } else if (TextUtils.isDigitsOnly(time)) {
            ltime = Long.parseLong(time);
        }

        return getTime(ltime);
    }
}
