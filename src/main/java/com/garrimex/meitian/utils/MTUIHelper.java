/*
 * Gathers toast and navigation calls behind a lazily created singleton. Toasts go through the
 * application context, so they can be shown from code that holds no activity. Each navigation
 * method starts its screen from the activity it is given. The web-view call packs its arguments
 * into a Bundle stored under "webViewBundle".
 */
package com.garrimex.meitian.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.garrimex.meitian.activity.AchievementSHMTActivity;
import com.garrimex.meitian.activity.WebViewMTActivity;
import com.garrimex.meitian.application.MainMTApplication;

/**
 * Toasts and screen navigation.
 */
public class MTUIHelper {
    private static MTUIHelper instance;

    public static MTUIHelper getInstance() {
        if (instance == null) {
            synchronized (MTUIHelper.class) {
                if (instance == null) {
                    instance = new MTUIHelper();
                }
            }
        }
        return instance;
    }

    public void showShortToast(String msg) {
        Toast.makeText(MainMTApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void toMedalActivity(Activity activity) {
        activity.startActivity(new Intent(activity, AchievementSHMTActivity.class));
    }

    /**
     * Opens the web-view screen on url; scene names where the link came from.
     */
    public void toBaiduWebViewActivity(Activity activity, String url, String scene) {
        Bundle bundle = new Bundle();
        // "loadUrl" and "scene" are the keys the receiving screen must look up inside the
        // "webViewBundle" extra; renaming them on one side only loses the values.
        bundle.putString("loadUrl", url);
        bundle.putString("scene", scene);
        Intent intent = new Intent(activity, WebViewMTActivity.class);
        intent.putExtra("webViewBundle", bundle);
        activity.startActivity(intent);
    }

    /** The system's settings page of this app. */
    public void toSettingActivity(Activity activity) {
        // The package: URI picks this app's own details page, for example
        // package:com.garrimex.meitian, which is what the Mine test expects.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
