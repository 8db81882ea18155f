package com.garrimex.meitian.net.request;

/**
 * Profit claim for reading or watching; scene says which ("short_video", "article").
 */
public class ActicleProfitMTRequest extends EquipmentMTRequest {
    private String scene;

    public void setScene(String scene) {
        this.scene = scene;
    }
}
