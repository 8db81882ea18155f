/*
 * Carries one int, the place given at construction, which its getter returns and its setter can
 * replace.
 */
package com.garrimex.meitian.event;

/**
 * 权限申请返回
 */
public class PermissionMTEvent {
    private int eventPlace;
    public PermissionMTEvent(int place) {
        this.eventPlace = place;
    }

    public int getEventPlace() {
        return eventPlace;
    }

    public void setEventPlace(int eventPlace) {
        this.eventPlace = eventPlace;
    }
}
