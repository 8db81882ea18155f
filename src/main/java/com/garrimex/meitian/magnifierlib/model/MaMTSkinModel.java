/*
 * Serializable record of a name, a resource name and two flags, each with a getter and setter. The
 * string getters turn a null field into an empty string, so a model built with null names still
 * reads as "".
 */
package com.garrimex.meitian.magnifierlib.model;

import java.io.Serializable;

public class MaMTSkinModel implements Serializable {
    private String skinName;
    private String skResName;
    /**
     * The sole constructor assigns all four fields, so these initial values never survive
     * construction.
     */
    private boolean needAdLock = true;
    private boolean hasUse = false;

    public MaMTSkinModel(String skinName, String skResName, boolean needAdLock, boolean hasUse) {
        this.skinName = skinName;
        this.skResName = skResName;
        this.needAdLock = needAdLock;
        this.hasUse = hasUse;
    }

    public String getSkinName() {
        return skinName == null ? "" : skinName;
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    public String getSkResName() {
        return skResName == null ? "" : skResName;
    }

    public void setSkResName(String skResName) {
        this.skResName = skResName;
    }

    public boolean isNeedAdLock() {
        return needAdLock;
    }

    public void setNeedAdLock(boolean needAdLock) {
        this.needAdLock = needAdLock;
    }

    public boolean isHasUse() {
        return hasUse;
    }

    public void setHasUse(boolean hasUse) {
        this.hasUse = hasUse;
    }
}
