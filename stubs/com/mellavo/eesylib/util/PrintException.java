// Stands in for eesylib's PrintException: logs a caught exception with its stack trace.
package com.mellavo.eesylib.util;

import android.util.Log;

public class PrintException {

    /** The tag is a String or any object (its simple class name is the tag), as for DebugLog. */
    public static void print(Object tag, Throwable throwable) {
        Log.e(DebugLog.tag(tag), String.valueOf(throwable), throwable);
    }
}
