/*
 * Carries no data; posting an instance is itself the signal.
 */
package com.garrimex.meitian.event;

/**
 * 刷新成就列表
 */
public class RefreshAchievementListMTEvent {
    public RefreshAchievementListMTEvent() {
    }
}
