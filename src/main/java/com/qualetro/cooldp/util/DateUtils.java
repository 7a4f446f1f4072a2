/*
 * Date helpers in the device's default time zone: day arithmetic, today's bounds, the night check
 * and fixed-locale formatting.
 */
package com.qualetro.cooldp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static Date now() {
        return new Date();
    }

    /**
     * The Date must not be null.
     */
    public static Date addDays(Date date, int days) {
        return new Date(addDays(date.getTime(), days));
    }

    /**
     * Calendar days, so a day across a daylight-saving change keeps the time of day.
     */
    public static long addDays(long millis, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    /**
     * Local midnight of today.
     */
    public static Date getToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static boolean isToday(long millis) {
        long today = getToday().getTime();
        // A half-open range, from today's midnight up to but not including the next one.
        return millis >= today && millis < addDays(today, 1);
    }

    /**
     * Night runs from 19:00 to 6:00.
     */
    public static boolean isNight() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 5 and 19 count as night; hours 6 and 18 do not.
        return hour >= 19 || hour < 6;
    }

    public static String formatDate(Date date, String pattern) {
        // Locale.US keeps digits and month names the same whatever the device language. A new
        // formatter is made per call, so no SimpleDateFormat is shared between threads.
        return date == null ? null : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            // Unparseable text gives null, the same as null input, so callers can't tell the two
            // apart.
            return null;
        }
    }
}
