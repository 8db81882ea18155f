/*
 * Holds task endpoint paths and builds the server base address from the saved "domain" setting, so
 * callers join getHOST() with a path.
 */
package com.garrimex.meitian.net;

import com.garrimex.meitian.manager.SharePMTManager;

public class MTAppURL {
    public static final String TASK_INFO = "/task/info";
    public static final String TASK_REWARD = "/task/reward";

    /** The server address, from the "domain" setting. */
    public static String getHOST() {
        return SharePMTManager.getInstance().getDomain();
    }
}
