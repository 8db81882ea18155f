/*
 * Runs a started, non-bindable service that owns at most one MaMTControlBean overlay. onCreate
 * gets the window manager and an inflater, each start command replaces the overlay with a new one,
 * and onDestroy removes it. The static isStart is true from onCreate until onDestroy. The bean
 * gets the service as its callback so it can stop it.
 */
package com.garrimex.meitian.magnifierlib.screenpick;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.WindowManager;

public class MaMTFloatService extends Service implements MaMTControlBean.ControlCallback {
    private LayoutInflater inflater;
    private WindowManager manager;
    private MaMTControlBean optBean;
    public static final String LIST_KEY = "list_key";
    public static final String FILENAME_KEY = "filename_key";
    public static boolean isStart = false;

    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isStart = true;
        manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        inflater = LayoutInflater.from(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without this, a repeated start would leave the old overlay on screen next to the new
        // one.
        if (optBean != null) {
            optBean.clearView();
        }
        optBean = new MaMTControlBean(this, inflater, manager, this);
        return super.onStartCommand(intent, flags, startId);
    }


    public void onDestroy() {
        super.onDestroy();
        if (optBean != null) {
            optBean.clearView();
        }
        isStart = false;
    }

    @Override
    public void stopSelfService() {
        stopSelf();
    }

}
