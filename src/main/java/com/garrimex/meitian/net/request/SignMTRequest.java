package com.garrimex.meitian.net.request;

/**
 * Daily sign-in; data is the encrypted sign text.
 */
public class SignMTRequest extends EquipmentMTRequest {
    private String data;

    public void setData(String data) {
        this.data = data;
    }
}
