package com.garrimex.meitian.magnifierlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Overlay (draw over other apps) permission, needed by the floating screen loupe.
 */
public class MaMTAccessibilityUtil {

    public static boolean checkOverlaysPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Opens the system page where the user grants this app the overlay permission. */
    public static void applyOverlays(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
