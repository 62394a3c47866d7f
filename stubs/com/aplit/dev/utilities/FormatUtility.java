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
     * The text read with the SimpleDateFormat pattern in the local time zone (with the given
     * locale, or the default one when it is null); null when the text is null or doesn't parse.
     */
    public static Date getFormattedDate(Context context, Locale locale, String text, String pattern) {
        if (text == null) return null;
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale != null ? locale : Locale.getDefault());
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** True when the text is not null and not only white space. */
    public static boolean isValidTrim(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
