package com.garrimex.meitian.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * No OAID provider is available, so the device's ANDROID_ID ("" if none) is handed on as the id.
 */
public class MTOAIDHelper {

    public interface Callback {
        void onOAID(String oaid);
    }

    public MTOAIDHelper(Context context, Callback callback) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        callback.onOAID(id == null ? "" : id);
    }
}
