package com.garrimex.meitian.magnifierlib.screenpick;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;
import android.view.View;

import com.garrimex.meitian.magnifierlib.utils.MaMTUiUtil;

/**
 * The latest captured screen frame and the loupe's crop of it.
 */
public class MaMTGBData {
    /** Receives the mirrored screen; set by MaMTBaseBean.setUpVirtualDisplay. */
    public static ImageReader reader;
    /** The frame, possibly with row padding on the right; frameWidth x frameHeight is the screen. */
    private static Bitmap frame;
    private static int frameWidth;
    private static int frameHeight;

    /** Keeps the newest captured frame, if a new one is there. */
    public static void refresh(View view) {
        if (reader == null) {
            return;
        }
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        Image.Plane plane = image.getPlanes()[0];
        // RGBA_8888 rows may be padded, so the bitmap is as wide as a whole row.
        Bitmap bmp = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), image.getHeight(), Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(plane.getBuffer());
        MaMTUiUtil.clearBmp(frame);
        frame = bmp;
        frameWidth = image.getWidth();
        frameHeight = image.getHeight();
        image.close();
    }

    /**
     * Hands pathView the RADIUS x RADIUS crop with (cx, cy) at its (RADIUS/2, RADIUS/2), cut at the
     * screen's edges, and returns the colour at (cx, cy) (0 without a frame).
     */
    public static int getColor(View view, MaMTPathView pathView, int cx, int cy) {
        if (frame == null) {
            return 0;
        }
        int left = cx - MaMTPathView.RADIUS / 2;
        int top = cy - MaMTPathView.RADIUS / 2;
        int right = Math.min(left + MaMTPathView.RADIUS, frameWidth);
        int bottom = Math.min(top + MaMTPathView.RADIUS, frameHeight);
        left = Math.max(left, 0);
        top = Math.max(top, 0);
        // Nothing to show when the loupe is past the right or bottom edge.
        if (right > left && bottom > top) {
            pathView.setBitmap(Bitmap.createBitmap(frame, left, top, right - left, bottom - top), cx, cy);
        }
        return frame.getPixel(Math.max(0, Math.min(cx, frameWidth - 1)), Math.max(0, Math.min(cy, frameHeight - 1)));
    }
}
