/*
 * Plain View base for drawing views that adds only the public isRateMode flag; MaMTDrawView sets
 * it during multi-finger gestures and clears it on the next single-finger press.
 */
package com.garrimex.meitian.magnifierlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 绘制控件基类
 */
public class MaMTBaseDrawView extends View {
    /**
     * 是否处于多指缩放模式
     */
    public boolean isRateMode = false;

    public MaMTBaseDrawView(Context context) {
        super(context);
    }

    public MaMTBaseDrawView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaMTBaseDrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MaMTBaseDrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
