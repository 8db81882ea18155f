// Stand-in for the unobtainable common SDK: logs messages at error level when debug is on.
package com.android.common.utils;

import android.util.Log;

public class LogUtils {
    private static boolean debug;
    private static String tag = "LogUtils";

    public static void init(boolean isDebug, String logTag) {
        debug = isDebug;
        tag = logTag;
    }

    public static void e(Object msg) {
        if (debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
