package com.renbenix.Camera360Lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing with SimpleDateFormat patterns, in the default time zone.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * Formats epoch milliseconds, e.g. "yyyyMMdd" gives "20240131".
     */
    public static String getStringDate(long timeMillis, String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date(timeMillis));
    }

    /**
     * Parses text in the given pattern; null if it does not match.
     */
    public static Date getData(String date, String format) {
        try {
            return new SimpleDateFormat(format, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
