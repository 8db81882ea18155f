// Stand-in for the unobtainable device-id SDK: the device id is the ANDROID_ID ("" if none).
package cn.shuzilm.core;

import android.content.Context;
import android.provider.Settings;

public class Main {
    /** Nothing to set up: getQueryID reads the id from the context it is handed. */
    public static void init(Context context, String key) {
    }

    /** Hands l the device id at once, on the calling thread. */
    public static void getQueryID(Context context, String channel, String message, int flag, Listener l) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        l.handler(id == null ? "" : id);
    }
}
