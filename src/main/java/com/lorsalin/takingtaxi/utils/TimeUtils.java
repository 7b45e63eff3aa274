/*
 * Formats times for logs and chat lists in the device's time zone. getNewChatTime shortens a
 * timestamp according to how far it lies from today.
 */
package com.lorsalin.takingtaxi.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting for logs and chat lists.
 */
public class TimeUtils {
    public static final SimpleDateFormat FORMAT_DATE_MINUTE = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public static String getCurrentTimeInString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static String getTime(long timeInMillis, SimpleDateFormat format) {
        return format.format(new Date(timeInMillis));
    }

    /** Today: "HH:mm"; yesterday: "昨天 HH:mm"; this year: "MM-dd HH:mm"; else the full date. */
    public static String getNewChatTime(long timeInMillis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeInMillis);
        Date date = new Date(timeInMillis);
        // A different calendar year always gives the full date, so 31 December seen on 1 January
        // shows as a full date rather than "昨天".
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return FORMAT_DATE_MINUTE.format(date);
        }
        // The difference counts days within one year: day 45 now and day 44 then gives 1. A future
        // time gives a negative number and falls through to "MM-dd HH:mm".
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        } else if (days == 1) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
    }
}
