/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * day and minute differences.
 */
package com.kcode.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTimeUtils {

    /**
     * Calendar days from date to time: 0 the same day, 1 the day before. date is a time in
     * milliseconds or a text in the given format; an unreadable date gives -1.
     */
    public static long dayDiff(long time, Object date, String format) {
        long other;
        if (date instanceof Number) {
            other = ((Number) date).longValue();
        } else {
            try {
                other = new SimpleDateFormat(format, Locale.US).parse(String.valueOf(date)).getTime();
            } catch (ParseException e) {
                return -1;
            }
        }
        // rounded, as a day across a clock change has 23 or 25 hours
        return Math.round((startOfDay(time) - startOfDay(other)) / 86400000d);
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Whole minutes from start to end. */
    public static long genMinite(long start, long end) {
        return (end - start) / 60000L;
    }
}
