/*
 * Wraps one private SharedPreferences file named ma_sp, opened through the application context on
 * every call, with typed string, int and boolean getters and setters plus a clear.
 */
package com.garrimex.meitian.magnifierlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrimex.meitian.application.MainMTApplication;

/**
 * sharedpreference
 */
public class MaMTSharedPreUtils {

    private final static String fileName = "ma_sp";

    /**
     * Needs MainMTApplication's context to be available; MODE_PRIVATE keeps the file to this app.
     */
    private static SharedPreferences getSharedPreferences() {
        return MainMTApplication.getAppContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    // 清空preference
    public static void clearPreference() {
        // apply writes to disk in the background, but the in-memory values change at once, so a
        // following get already sees the change.
        getSharedPreferences().edit().clear().apply();
    }

    public static void setPreferenceString(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }

    /**
     * defVal is returned when the key is absent; a key stored with another type throws
     * ClassCastException.
     */
    public static String getPreferenceString(String key, String defVal) {
        return getSharedPreferences().getString(key, defVal);
    }

    public static void setPreferenceInteger(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    public static int getPreferenceInteger(String key, int defVal) {
        return getSharedPreferences().getInt(key, defVal);
    }

    public static void setPreferenceBoolean(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public static boolean getPreferenceBoolean(String key, boolean defVal) {
        return getSharedPreferences().getBoolean(key, defVal);
    }
}
