package com.mellavo.pao.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.pao.data.model.Event;

import org.json.JSONException;

/**
 * Every preference of the app, all in the default SharedPreferences file: the cached content, the
 * last-update marks, the check-in days, the first-bookmark tip and the feature flags.
 */
public class PreferencesWrapper {
    private static final String KEY_CONTENT_PROPERTIES = "content_properties";
    private static final String KEY_CONTENT_TABS = "content_tabs";
    /**
     * Followed by "<startOfDay>-<endOfDay>".
     */
    private static final String KEY_CONTENT_AGENDA = "content_agenda_";
    private static final String KEY_LAST_UPDATE_TABS = "last_update_tabs";
    private static final String KEY_LAST_UPDATE_AGENDA = "last_update_agenda";
    /**
     * Followed by the day, "yyyy-MM-dd".
     */
    private static final String KEY_REGISTERED = "registered_";
    private static final String KEY_FIRST_TIP = "first_tip";

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The event's code from the cached event; "" while none is cached.
     */
    public static String getEventCode(Context context) {
        Event event = getEvent(context);
        return event != null ? event.eventCode : "";
    }

    /**
     * The cached event, or null while none is cached.
     */
    public static Event getEvent(Context context) {
        String contentProperties = getContentProperties(context);
        try {
            if (JSONObjectWrapper.isValid(contentProperties)) {
                return new Event(new JSONObjectWrapper(contentProperties));
            }
        } catch (JSONException e) {
            PrintException.print(context, e);
        }
        return null;
    }

    /**
     * The cached event (the properties node) as JSON, or null.
     */
    public static String getContentProperties(Context context) {
        return getDefaultSharedPreferences(context).getString(KEY_CONTENT_PROPERTIES, null);
    }

    public static void setContentProperties(Context context, String json) {
        getDefaultSharedPreferences(context).edit().putString(KEY_CONTENT_PROPERTIES, json).apply();
    }

    /**
     * The cached tabs as a JSON array, or null.
     */
    public static String getContentTabs(Context context) {
        return getDefaultSharedPreferences(context).getString(KEY_CONTENT_TABS, null);
    }

    public static void setContentTabs(Context context, String json) {
        getDefaultSharedPreferences(context).edit().putString(KEY_CONTENT_TABS, json).apply();
    }

    /**
     * The cached agenda of one day as a JSON array, or null when that day has none.
     */
    public static String getContentAgenda(Context context, long startOfDay, long endOfDay) {
        return getDefaultSharedPreferences(context)
                .getString(KEY_CONTENT_AGENDA + startOfDay + "-" + endOfDay, null);
    }

    /**
     * Written at once; true if it was stored.
     */
    public static boolean setContentAgenda(Context context, long startOfDay, long endOfDay, String json) {
        return getDefaultSharedPreferences(context).edit()
                .putString(KEY_CONTENT_AGENDA + startOfDay + "-" + endOfDay, json).commit();
    }

    /**
     * True when updateTimestamp differs from the one stored, which it then replaces.
     */
    public static boolean compareLastUpdateTabs(Context context, long updateTimestamp) {
        return compareLastUpdate(context, KEY_LAST_UPDATE_TABS, updateTimestamp);
    }

    /**
     * As compareLastUpdateTabs. One timestamp serves every day.
     */
    public static boolean compareLastUpdateAgenda(Context context, long updateTimestamp) {
        return compareLastUpdate(context, KEY_LAST_UPDATE_AGENDA, updateTimestamp);
    }

    private static boolean compareLastUpdate(Context context, String key, long updateTimestamp) {
        SharedPreferences preferences = getDefaultSharedPreferences(context);
        if (preferences.contains(key) && preferences.getLong(key, 0) == updateTimestamp) {
            return false;
        }
        preferences.edit().putLong(key, updateTimestamp).apply();
        return true;
    }

    /**
     * Whether the user checked in on the day dateKey ("yyyy-MM-dd").
     */
    public static boolean isRegistered(Context context, String dateKey) {
        return getDefaultSharedPreferences(context).getBoolean(KEY_REGISTERED + dateKey, false);
    }

    public static void setRegistered(Context context, String dateKey) {
        getDefaultSharedPreferences(context).edit().putBoolean(KEY_REGISTERED + dateKey, true).apply();
    }

    /**
     * Bookmarks follow the My Schedule flag, as DayScheduleFragment reads it: on unless false.
     */
    public static boolean isBookmarkAllowed(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(NavigationUtils.TAG_PROFILE_MYSCHED, true);
    }

    /**
     * True once the first-bookmark tip has been shown.
     */
    public static boolean getFirstTip(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(KEY_FIRST_TIP, false);
    }

    public static void setFirstTip(Context context) {
        getDefaultSharedPreferences(context).edit().putBoolean(KEY_FIRST_TIP, true).apply();
    }

    /**
     * An info entry's sort key; -1 when not set.
     */
    public static long getInfoBilling(Context context, String key) {
        return getDefaultSharedPreferences(context).getLong(key, -1);
    }

    public static void setInfoBilling(Context context, String key, long billing) {
        getDefaultSharedPreferences(context).edit().putLong(key, billing).apply();
    }

    /**
     * Whether an info entry is shown; shown when not set.
     */
    public static boolean getInfoStatus(Context context, String key) {
        return getDefaultSharedPreferences(context).getBoolean(key, true);
    }

    /**
     * Also stores a profile tab's flag, under its enable_profile_ key.
     */
    public static void setInfoStatus(Context context, String key, boolean status) {
        getDefaultSharedPreferences(context).edit().putBoolean(key, status).apply();
    }

    /**
     * An info entry's title; fallback when not set.
     */
    public static String getInfoLabel(Context context, String key, String fallback) {
        return getDefaultSharedPreferences(context).getString(key, fallback);
    }

    public static void setInfoLabel(Context context, String key, String title) {
        getDefaultSharedPreferences(context).edit().putString(key, title).apply();
    }
}
