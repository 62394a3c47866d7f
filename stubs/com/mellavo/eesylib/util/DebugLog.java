// Stands in for eesylib's DebugLog: android.util.Log with a tag that is a String or any object
// (its simple class name is the tag).
package com.mellavo.eesylib.util;

import android.util.Log;

public class DebugLog {

    public static void w(Object tag, String message) {
        Log.w(tag(tag), message);
    }

    public static void i(Object tag, String message) {
        Log.i(tag(tag), message);
    }

    public static void e(Object tag, String message) {
        Log.e(tag(tag), message);
    }

    static String tag(Object tag) {
        return tag instanceof String ? (String) tag : tag != null ? tag.getClass().getSimpleName() : "null";
    }
}
