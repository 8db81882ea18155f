package com.garrimex.meitian.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrimex.meitian.BuildConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App settings and ids kept in the "meitian_sp" preferences. init must run before any other call.
 */
public class SharePMTManager {
    /** The server the app talks to unless the "domain" setting says otherwise. */
    public static final String DEFAULT_DOMAIN = "http://127.0.0.1:8686";
    private static SharePMTManager instance;
    private SharedPreferences sp;

    public static SharePMTManager getInstance() {
        if (instance == null) {
            synchronized (SharePMTManager.class) {
                if (instance == null) {
                    instance = new SharePMTManager();
                }
            }
        }
        return instance;
    }

    /** Opens the preferences and puts the stored OAID in MTMemCache as the device id. */
    public void init(Context context) {
        sp = context.getSharedPreferences("meitian_sp", Context.MODE_PRIVATE);
        MTMemCache.oaid = getOAID();
        MTMemCache.equipmentid = MTMemCache.oaid;
    }

    public String getDomain() {
        return sp.getString("domain", DEFAULT_DOMAIN);
    }

    public String getUserId() {
        return sp.getString("userId", "");
    }

    /** True on the first call of a calendar day; stores today's date. */
    public boolean isNewDay() {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        boolean changed = !today.equals(sp.getString("day", ""));
        sp.edit().putString("day", today).apply();
        return changed;
    }

    public String getSMID() {
        return sp.getString("smid", "");
    }

    public void setSMID(String smid) {
        sp.edit().putString("smid", smid).apply();
    }

    public String getOAID() {
        return sp.getString("oaid", "");
    }

    /** Stores the OAID and makes it the device id the requests send. */
    public void setOAID(String oaid) {
        sp.edit().putString("oaid", oaid).apply();
        MTMemCache.oaid = oaid;
        MTMemCache.equipmentid = oaid;
    }

    public String getChannel() {
        return BuildConfig.ACS_CHN;
    }
}
