// Stand-in for the unobtainable common SDK: string checks.
package com.android.common.utils;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
