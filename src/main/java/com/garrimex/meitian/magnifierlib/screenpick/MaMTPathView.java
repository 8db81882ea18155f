/*
 * Draws a circular magnifier. A captured bitmap, scaled by factor, is clipped to a circle of
 * radius RADIUS minus MARGIN centred at (RADIUS, RADIUS), and a skin frame bitmap is then drawn
 * unclipped over a square that reaches RADIUS/3 past that area on every side. setBitmap supplies
 * the image and the touch point, and onDraw offsets the image differently when the touch lies
 * within RADIUS of the left or top edge.
 */
package com.garrimex.meitian.magnifierlib.screenpick;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garrimex.meitian.R;
import com.garrimex.meitian.application.MainMTApplication;
import com.garrimex.meitian.magnifierlib.utils.MaMTSharedPreUtils;
import com.garrimex.meitian.magnifierlib.utils.MaMTUiUtil;

public class MaMTPathView extends View {
    private final Path mPath = new Path();
    private Paint mPaint;
    private Bitmap bitmap;
    /**
     * Static, so every instance and MaMTControlBean share it; the static block sets it to 100 dp
     * in pixels.
     */
    public static int RADIUS;
    private int centerX;
    private int centerY;
    public static final int MARGIN = MaMTUiUtil.dp2px(MainMTApplication.getAppContext(), 5);
    private final Matrix matrix = new Matrix();
    /**
     * The scale is copied into matrix in common(), so changing it later does not affect views
     * already built.
     */
    public static float factor = 2f;
    private int touchX;
    private int touchY;

    //屏幕边框
    Rect srcRect;
    RectF destRectf;

    private Bitmap mBitmap;

    public MaMTPathView(Context context) {
        super(context);
        common(context);
    }

    public MaMTPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        common(context);
    }

    static {
        RADIUS = MaMTUiUtil.dp2px(MainMTApplication.getAppContext(), 100);
    }

    /**
     * The old bitmap goes to MaMTUiUtil.clearBmp before it is replaced; centerX and centerY are
     * always RADIUS/2, whatever x and y are.
     */
    public void setBitmap(Bitmap bmp, int x, int y) {
        MaMTUiUtil.clearBmp(bitmap);
        bitmap = bmp;
        centerX = RADIUS / 2;
        centerY = RADIUS / 2;
        touchX = x;
        touchY = y;

        invalidate();
    }


    private void common(Context context) {
        mPath.addCircle(RADIUS, RADIUS, RADIUS - MARGIN, Path.Direction.CW);
        matrix.setScale(factor, factor);
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setFilterBitmap(true);

        try {
            // The skin index selects the drawable named "screen_pick_bg" plus that index; an
            // exception, or an index with no such drawable, falls back to screen_pick_bg1.
            int skinIndex = MaMTSharedPreUtils.getPreferenceInteger("ma_skin_use_index", 1);
            int id = getResources().getIdentifier("screen_pick_bg" + skinIndex, "drawable", context.getPackageName());
            if (id == 0) {
                throw new Resources.NotFoundException("screen_pick_bg" + skinIndex);
            }
            mBitmap = BitmapFactory.decodeResource(getResources(), id);
        } catch (Exception e) {
            e.printStackTrace();
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.screen_pick_bg1);
        }

        srcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        destRectf = new RectF();
        // Example: RADIUS 300 gives a frame from -100 to 700 on both axes.
        float margin = RADIUS / 3.0F;
        destRectf.set(-margin, -margin, RADIUS * 2 + margin, RADIUS * 2 + margin);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawColor(Color.TRANSPARENT);
            canvas.save();
            // Because setBitmap sets centerX to RADIUS/2 with the same integer division, this
            // translation is zero.
            canvas.translate(centerX - RADIUS / 2, centerY - RADIUS / 2);
            canvas.clipPath(mPath);
            // Example with RADIUS 300 and factor 2: centerX 150 gives dx 0; near the left edge, a
            // bitmap 200 wide adds (300-200)*2, so dx is 200.
            if (touchX > RADIUS) {
                dx = RADIUS - centerX * factor;
            } else {
                dx = RADIUS - centerX * factor + (RADIUS - bitmap.getWidth()) * factor;
            }

            if (touchY > RADIUS) {
                dy = RADIUS - centerY * factor;
            } else {
                dy = RADIUS - centerY * factor + (RADIUS - bitmap.getHeight()) * factor;
            }


            canvas.translate(dx, dy);

            // The matrix doubles the bitmap, so bitmap pixel p lands at 2p plus the offset, inside
            // the circle.
            canvas.drawBitmap(bitmap, matrix, null);
            canvas.restore();

            // Drawn after restore, so the frame is not clipped to the circle.
            canvas.drawBitmap(mBitmap, srcRect, destRectf, mPaint);
        }
    }

    /**
     * Hold only the offsets from the latest onDraw.
     */
    float dx;
    float dy;
}
