/*
 * Stores and reads one boolean preference, apply_permission, through MaMTSharedPreUtils; it reads
 * false until set.
 */
package com.garrimex.meitian.magnifierlib.utils;

public class MaMTStringUtils {

    //sp中获取用户是否申请了权限
    private static final String APPLY_PERMISSION = "apply_permission";

    public static void setApplyPermission(boolean canUserCamera) {
        MaMTSharedPreUtils.setPreferenceBoolean(APPLY_PERMISSION, canUserCamera);
    }

    public static boolean hasApplyPermission() {
        return MaMTSharedPreUtils.getPreferenceBoolean(APPLY_PERMISSION, false);
    }
}
