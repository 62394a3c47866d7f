// Stands in for aplit's FormatUtility: date formatting and parsing with SimpleDateFormat, and a
// blank-text check.
package com.aplit.dev.utilities;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtility {

    /** The time in the local time zone, as the SimpleDateFormat pattern writes it. */
    public static String getFormattedDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The text read with the SimpleDateFormat pattern in the local time zone and the default
     * locale (the callers pass no locale); null when it doesn't parse.
     */
    public static Date getFormattedDate(Context context, Locale locale, String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** True when the text is not null and not only white space. */
    public static boolean isValidTrim(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
