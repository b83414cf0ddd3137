/*
 * Date helpers for request timestamps, parsing and formatting with Locale.CHINA patterns, and
 * counting calendar days between two dates in the device's time zone.
 */
package com.lorrato.guide.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataUtil {

    /**
     * The current time in seconds, as the servers take it in timeStamp.
     */
    public static String getTimeNowForParams() {
        // Integer division drops the milliseconds: 1700000000999 ms becomes "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static Date getDateBySting(String date, String pattern) throws ParseException {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
        // text not matching the pattern throws ParseException.
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
    }

    public static String getStringByDate(Date date) throws ParseException {
        return getStringByDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getStringByDate(Date date, String pattern) throws ParseException {
        return dateToString(date, pattern);
    }

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Whole calendar days from date1 to date2.
     */
    public static int differentDays(Date date1, Date date2) {
        long day = 24L * 60 * 60 * 1000;
        long offset = java.util.TimeZone.getDefault().getRawOffset();
        // Shifting by the zone's raw offset makes days break at local midnight, and floorDiv keeps
        // pre-1970 times right. At UTC+8, 23:00 and 01:00 the next morning give 1. The result is
        // negative when date2 is earlier, and daylight saving is ignored.
        return (int) (Math.floorDiv(date2.getTime() + offset, day) - Math.floorDiv(date1.getTime() + offset, day));
    }
}
