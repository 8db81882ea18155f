/*
 * Carries no data; FragmentMTMine's sticky subscriber calls sign() when one arrives.
 */
package com.garrimex.meitian.event;

/**
 * 签到事件
 */
public class SignMTEvent {
    public SignMTEvent() {
    }
}
