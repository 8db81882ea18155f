/*
 * Carries the device and app fields that each request sends. Every field is read once, when the
 * object is built, from MTMemCache, BuildConfig, Build and SharePMTManager. A request created
 * before a cached value changes therefore keeps the old value. Subclasses add their own fields on
 * top of these. WebViewMTActivity reads the getters to build a query string.
 */
package com.garrimex.meitian.net.request;

import android.os.Build;

import com.garrimex.meitian.BuildConfig;
import com.garrimex.meitian.manager.MTMemCache;
import com.garrimex.meitian.manager.SharePMTManager;

/**
 * Device fields every request carries; Gson serializes the fields as the JSON body.
 */
public class EquipmentMTRequest {
    private String sysname = MTMemCache.sysname;
    private String token = MTMemCache.token;
    private int vc = BuildConfig.VERSION_CODE;
    private String vn = BuildConfig.VERSION_NAME;
    private String os = MTMemCache.os;
    private String osversion = Build.VERSION.RELEASE;
    /**
     * getChannel returns BuildConfig.ACS_CHN without reading preferences.
     */
    private String channel = SharePMTManager.getInstance().getChannel();
    private String mobilebrand = Build.BRAND;
    private String mobilemodel = Build.MODEL;
    /**
     * optime is copied from MTMemCache at construction and is not the current time.
     */
    private long optime = MTMemCache.optime;
    /**
     * equipmentid is the OAID that SharePMTManager stores in MTMemCache, and may be empty if none
     * has been saved.
     */
    private String equipmentid = MTMemCache.equipmentid;

    public String getSysname() {
        return sysname;
    }

    public String getToken() {
        return token;
    }

    public int getVc() {
        return vc;
    }

    public String getVn() {
        return vn;
    }

    public String getOs() {
        return os;
    }

    public String getOsversion() {
        return osversion;
    }

    public String getChannel() {
        return channel;
    }

    public String getMobilebrand() {
        return mobilebrand;
    }

    public String getMobilemodel() {
        return mobilemodel;
    }

    public long getOptime() {
        return optime;
    }

    public String getEquipmentid() {
        return equipmentid;
    }
}
