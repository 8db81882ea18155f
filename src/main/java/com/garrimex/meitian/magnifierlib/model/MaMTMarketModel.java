/*
 * Serializable holder of a name, a resource name and two flags, each read and written through a
 * getter and setter. Both string getters return an empty string in place of null, so callers never
 * get null from them.
 */
package com.garrimex.meitian.magnifierlib.model;

import java.io.Serializable;

public  class MaMTMarketModel implements Serializable {
    private String skinName;
    private String skResName;
    /**
     * These defaults are always overwritten, because the only constructor assigns every field.
     */
    private boolean needAdLock = true;
    private boolean hasUse = false;

    public MaMTMarketModel(String skinName, String skResName, boolean needAdLock, boolean hasUse) {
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
