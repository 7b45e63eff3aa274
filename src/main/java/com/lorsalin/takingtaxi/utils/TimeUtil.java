/*
 * Formats and parses dates with the China locale in the device's default time zone, for bill
 * times, chat lines and departure times.
 */
package com.lorsalin.takingtaxi.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date strings for bills, chat lines and departure times.
 */
public class TimeUtil {
    private static String format(String pattern, Date date) {
        // A new formatter is made for each call, because SimpleDateFormat keeps state while it
        // works and so cannot be shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public static String getDateTime(long timeInMillis) {
        return format("yyyy-MM-dd HH:mm:ss", new Date(timeInMillis));
    }

    /** "HH:mm" */
    public static String getLineTime(long timeInMillis) {
        return format("HH:mm", new Date(timeInMillis));
    }

    public static String getTodayDate() {
        return format("yyyy-MM-dd", new Date());
    }

    public static String getYesterdayDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar carries the change across month and year ends, so 1 March gives the last day of
        // February.
        calendar.add(Calendar.DATE, -1);
        return format("yyyy-MM-dd", calendar.getTime());
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** "yyyy-MM-dd HH:mm" to "M月d日 HH:mm"; other text is returned as it is. */
    public static String getStartTime(String startTime) {
        try {
            // Parsing reads from the start of the text and ignores anything after the minutes;
            // text that does not fit the pattern comes back unchanged.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(startTime);
            return format("M月d日 HH:mm", date);
        } catch (ParseException e) {
            return startTime;
        }
    }

    /** A day picker item such as "12月6日 星期三" to "12-06". */
    public static String getStartTime1(String day) {
        // "12月6日 星期三" matches with groups 12 and 6, so the result is "12-06", with no year; text
        // with no match is returned unchanged.
        Matcher m = Pattern.compile("(\\d+)月(\\d+)日").matcher(day);
        if (!m.find()) {
            return day;
        }
        return String.format(Locale.CHINA, "%02d-%02d", Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
    }
}
