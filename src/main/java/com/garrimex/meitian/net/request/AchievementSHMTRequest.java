package com.garrimex.meitian.net.request;

/**
 * Medal list request; with medalname set it asks to exchange that medal.
 */
public class AchievementSHMTRequest extends EquipmentMTRequest {
    private String medalname;

    public void setMedalname(String medalname) {
        this.medalname = medalname;
    }
}
