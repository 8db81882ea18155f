package com.garrimex.meitian.event;

/**
 * Asks MainMTActivity to switch tab: "lookArt" or "lookVideo".
 */
public class ActMTEvent {
    private String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
