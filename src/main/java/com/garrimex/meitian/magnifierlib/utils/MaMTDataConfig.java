/*
 * Holds the preference key for the selected skin index, which MaMTDrawView reads.
 */
package com.garrimex.meitian.magnifierlib.utils;

public class MaMTDataConfig {
    //当前使用皮肤的index
    public static final String MA_SKIN_CURRENT_USE_INDEX_SP = "ma_skin_use_index";

}
