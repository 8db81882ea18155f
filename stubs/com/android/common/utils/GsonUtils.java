// Stand-in for the unobtainable common SDK: one shared Gson instance.
package com.android.common.utils;

import com.google.gson.Gson;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson get() {
        return GSON;
    }
}
