// Stands in for eesylib's TimeUtils: day bounds and day steps in the local time zone, the ongoing
// check, DateUtils.formatDateRange, and reading time stamps into milliseconds.
package com.mellavo.eesylib.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** ISO 8601 with "Z" made +0000 (see timestampToMillis), then the sheet's local time. */
    private static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "M/d/yyyy H:mm:ss"};

    /** Midnight at the start of the day of the time, local time zone. */
    public static long getStartOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The last millisecond of the day of the time, local time zone. */
    public static long getEndOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getStartOfDay(millis));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /** The same time of day n days after the start (n = 0 is the start itself). */
    public static long getNthDayInMillis(long start, int n) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        calendar.add(Calendar.DAY_OF_MONTH, n);
        return calendar.getTimeInMillis();
    }

    /**
     * True when now is within start..end, both included. An end of -1 (none) is taken as the end of
     * the start's day, as the models do when they read a session without an end.
     */
    public static boolean isSessionOnGoing(long start, long end) {
        if (start < 0) return false;
        if (end == -1) end = getEndOfDay(start);
        long now = System.currentTimeMillis();
        return start <= now && now <= end;
    }

    /** DateUtils.formatDateRange with the given DateUtils flags. */
    public static String formatDate(Context context, long start, long end, int flags) {
        return DateUtils.formatDateRange(context, start, end, flags);
    }

    /**
     * Milliseconds from a digit string, ISO 8601 in UTC ("2019-12-05T17:00:00.000Z", with or without
     * milliseconds) or the sheet's "M/d/yyyy H:mm:ss" (local time); 0 for null or text it can't read.
     */
    public static long timestampToMillis(String timestamp) {
        if (timestamp == null) return 0;
        // A digit string is already milliseconds.
        if (timestamp.matches("[0-9]+")) return Long.parseLong(timestamp);
        String text = timestamp.replaceFirst("Z$", "+0000");
        for (String pattern : PATTERNS) {
            Date date = parse(text, pattern);
            if (date != null) return date.getTime();
        }
        return 0;
    }

    /** The date when the whole text matches the pattern, else null. */
    private static Date parse(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        return position.getIndex() == text.length() ? date : null;
    }
}
