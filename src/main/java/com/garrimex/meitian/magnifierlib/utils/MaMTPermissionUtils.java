/*
 * Tells whether the app holds a given Android permission, returning true only when the check gives
 * PERMISSION_GRANTED, without requesting it.
 */
package com.garrimex.meitian.magnifierlib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 权限工具类
 */
public class MaMTPermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
