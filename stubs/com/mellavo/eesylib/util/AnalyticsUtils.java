// Stands in for eesylib's AnalyticsUtils: an analytics stand-in that only logs the event.
package com.mellavo.eesylib.util;

public class AnalyticsUtils {

    public static void sendEvent(String event, String param, String value) {
        DebugLog.i("AnalyticsUtils", "sendEvent " + event + " " + param + "=" + value);
    }
}
