/*
 * Runs the app's one-time startup: logging, a reflective change to the hidden-API warning state,
 * device-ID SDK setup, xUtils setup and the shared-preferences store. After that, it
 * asynchronously fetches an OAID and a device query ID, caching each in SharePMTManager only when
 * none is stored yet. SharePMTManager must be initialized before getOAID and getShumengID, because
 * both read and write through it. getShumengID is also public, so other code can later fetch the
 * ID through a callback.
 */
package com.garrimex.meitian.manager;

import android.app.Application;
import android.content.Context;

import cn.shuzilm.core.Listener;
import cn.shuzilm.core.Main;

import com.android.common.utils.LogUtils;
import com.android.common.utils.StringUtils;
import com.garrimex.meitian.callback.CommonMTCallback;
import com.garrimex.meitian.utils.MTOAIDHelper;
import com.garrimex.meitian.utils.MTSensorUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.xutils.x;

public class InitMTManager {
    private static InitMTManager instance;

    public static InitMTManager getInstance() {
        if (instance == null) {
            synchronized (InitMTManager.class) {
                if (instance == null) {
                    instance = new InitMTManager();
                }
            }
        }
        return instance;
    }

    /**
     * Intended to be called once, with the Application; isDebug controls only LogUtils output
     * here.
     */
    public void init(Application application, boolean isDebug) {
        LogUtils.init(isDebug, "meitian");
        closeAndroidPDialog();
        initShumengSDK(application);
        x.Ext.init(application);
        x.Ext.setDebug(false);
        // Must run before getOAID and getShumengID, which read the cached IDs from this store.
        SharePMTManager.getInstance().init(application);
        getOAID(application);
        // A null callback means the result is only cached.
        getShumengID(application,null);
        MTSensorUtils.getInstance().init(application);
        if(SharePMTManager.getInstance().isNewDay()&&!StringUtils.isEmpty(SharePMTManager.getInstance().getUserId())){

        }
    }
    /**
     * 关闭hidden api调用警告框
     */
    public void closeAndroidPDialog() {
        try {
            // Each reflective block has its own try, so a class or member missing on the running
            // Android version skips only that block.
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver to get this
            // process's ActivityThread.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Marks the warning as already shown on this process's ActivityThread, which the
            // comment above says suppresses the dialog.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 初始化数盟sdk
     *
     * @param application
     */
    private void initShumengSDK(Application application) {
        try {
            // Throwable is caught so that even an Error from the SDK, such as a missing class,
            // does not abort init.
            Main.init(application, "YOUR_SHUMENG_APP_KEY");
        } catch (Throwable e) {

        }
    }
    /**
     * If no ID is cached, this queries the SDK asynchronously; the listener caches the ID and
     * forwards it. Otherwise the cached ID is passed to the callback at once. If the query throws,
     * the callback is never called.
     */
    public void getShumengID(Application application, CommonMTCallback myCallback){
        if (StringUtils.isEmpty(SharePMTManager.getInstance().getSMID())){
            try {
                // The stored channel is passed to the query, so SharePMTManager must already be
                // initialized.
                Main.getQueryID(application, SharePMTManager.getInstance().getChannel(), "", 1, new Listener() {
                    @Override
                    public void handler(String id) {
                        LogUtils.e(id);
                        SharePMTManager.getInstance().setSMID(id);
                        if (myCallback != null){
                            myCallback.onCallback(id);
                        }
                    }
                });
            }catch (Exception e){

            }
        }else {
            if (myCallback != null){
                myCallback.onCallback(SharePMTManager.getInstance().getSMID());
            }
        }
    }

    private void getOAID(Context context) {
        if (StringUtils.isEmpty(SharePMTManager.getInstance().getOAID())) {
            // The helper is created for its side effect. Its lambda stores whatever OAID it
            // reports, and nothing runs when an OAID is already cached.
            new MTOAIDHelper(context, oaid -> SharePMTManager.getInstance().setOAID(oaid));
        }
    }
    private void initBox() {
    }

}
