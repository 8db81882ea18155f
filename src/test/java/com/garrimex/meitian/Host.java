package com.garrimex.meitian;

import android.app.Activity;

import com.garrimex.meitian.manager.MTMemCache;
import com.garrimex.meitian.manager.SharePMTManager;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server stand-in at the app's domain, a fresh device per test, and
 * waiting for work that xUtils' threads hand to the main looper.
 */
public final class Host {

    private Host() {
    }

    /** Starts the server stand-in where the app's setting points, and makes this a new device. */
    public static String newDeviceOnServer() {
        StubServer.start(URI.create(SharePMTManager.getInstance().getDomain()).getPort());
        MTMemCache.equipmentid = UUID.randomUUID().toString();
        return MTMemCache.equipmentid;
    }

    /** Clicks an xUtils-bound view: xUtils drops a click within 300 ms (real time) of the last. */
    public static void click(Activity activity, int id) throws InterruptedException {
        Thread.sleep(310);
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, failing after about 10 s of real time
     * (the sandbox's clocks stand still, so the tries are counted).
     */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }
}
