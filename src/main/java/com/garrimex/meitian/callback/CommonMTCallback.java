/*
 * A one-method callback that hands a single String result back to its caller.
 */
package com.garrimex.meitian.callback;

public interface CommonMTCallback {
    void onCallback(String result);
}
