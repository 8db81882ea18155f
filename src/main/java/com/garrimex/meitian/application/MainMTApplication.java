package com.garrimex.meitian.application;

import android.app.Application;
import android.content.Context;
import android.media.projection.MediaProjection;

import com.garrimex.meitian.BuildConfig;
import com.garrimex.meitian.manager.InitMTManager;

public class MainMTApplication extends Application {
    private static Context appContext;
    /** True while the screen loupe is meant to be shown. */
    public static boolean hasShowScreenMA;
    /** Screen capture granted in MaLoupeScreenMTActivity, used by the floating loupe. */
    public static MediaProjection mMediaProjection;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        InitMTManager.getInstance().init(this, BuildConfig.DEBUG);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** Screen width in px. */
    public static int getmSWidth() {
        return appContext.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in px. */
    public static int getmSHeight() {
        return appContext.getResources().getDisplayMetrics().heightPixels;
    }
}
