package com.garrimex.meitian.magnifierlib.utils;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Two-finger gesture geometry.
 */
public class MaMTMathUtil {

    /** Distance between pointers 0 and 1. */
    public static float spacing(MotionEvent event) {
        return distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /** Sets point to the middle of pointers 0 and 1. */
    public static void midPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    public static float distance(float x0, float y0, float x1, float y1) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
