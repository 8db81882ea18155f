package com.garrimex.meitian.magnifierlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

import java.util.List;

/**
 * Sizes, bitmaps, paths and permissions for the magnifier screens.
 */
public class MaMTUiUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Recycles bmp unless it is null or already recycled. */
    public static void clearBmp(Bitmap bmp) {
        if (isBitmapNotNull(bmp)) {
            bmp.recycle();
        }
    }

    /** True for a bitmap that exists and is not recycled. */
    public static boolean isBitmapNotNull(Bitmap bmp) {
        return bmp != null && !bmp.isRecycled();
    }

    public static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public static boolean isStringNull(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isListNull(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** The external storage directory, or the app's files directory when none is mounted. */
    public static String getSdPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return context.getFilesDir().getPath();
    }

    /** Status bar height in px, 0 if the system defines none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** True if permission is granted; otherwise requests it with request code 0 and returns false. */
    public static boolean initPermission(Activity activity, String permission) {
        if (MaMTPermissionUtils.hasPermission(activity, permission)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
        return false;
    }

    /** True when every result is granted; false for none. */
    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
