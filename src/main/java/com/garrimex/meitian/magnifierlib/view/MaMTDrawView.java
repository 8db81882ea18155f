/*
 * Shows a bitmap fitted and centered in the view and draws a circular magnifier over it, enlarging
 * the bitmap 2.5 times around one point under a skin frame. matrix maps bitmap coordinates to the
 * screen. tempx/tempy hold the lens point in bitmap space and originalX/originalY hold the same
 * point on screen. tranPoint and reverseTranPoint convert between them using tran and rate from
 * setTranRate. One finger drags the lens by its movement; more fingers go to MaMTScalePlugin,
 * which shares matrix.
 */
package com.garrimex.meitian.magnifierlib.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.garrimex.meitian.R;
import com.garrimex.meitian.application.MainMTApplication;
import com.garrimex.meitian.magnifierlib.plugin.MaMTPickColorPlugin;
import com.garrimex.meitian.magnifierlib.plugin.MaMTScalePlugin;
import com.garrimex.meitian.magnifierlib.utils.MaMTDataConfig;
import com.garrimex.meitian.magnifierlib.utils.MaMTSharedPreUtils;
import com.garrimex.meitian.magnifierlib.utils.MaMTUiUtil;

public class MaMTDrawView extends MaMTBaseDrawView implements
        MaMTPickColorPlugin.PickColorCallback {

    /* 自定义画笔 */
    public Paint mPaint;
    /**
     * onDraw divides this by rate so the stroke stays 2dp on screen at any zoom.
     */
    private static final float paintWidth = MaMTUiUtil.dp2px(MainMTApplication.getAppContext(), 2);/* 画笔宽度 */
    private float moveX;
    private float moveY;
    public Bitmap mDrawBitmap;// 画布
    public Bitmap originalBitmap;// 原画布图片；
    public Canvas mDrawCanvas;
    /**
     * Screen size until getBWH replaces it with the canvas bitmap's size in the constructor.
     */
    public int bh = MainMTApplication.getmSHeight();// 原图片高度
    public int bw = MainMTApplication.getmSWidth();// 原图片宽度
    public int mHeight;
    public int mWidth;
    public float factor = 2.5f;
    /**
     * Lens radius in screen pixels, 80dp.
     */
    public int RADIUS1;
    boolean isShowLoupe = true;

    private final Path mPath = new Path();

    public Matrix matrix = new Matrix();// 图片形变
    private final Matrix matrix1 = new Matrix(); // 放大镜使用矩阵
    /**
     * Scale of matrix, taken by setTranRate as the mapped length of a unit radius.
     */
    float rate = 1;// 变换比率

    float scale = 1;
    /**
     * -1 means there is no lens point, and onDraw then skips the lens.
     */
    float tempx = -1, tempy = -1;// 图片矫正坐标
    /**
     * Screen position of bitmap origin (0,0) under matrix, refreshed by setTranRate.
     */
    private float[] tran = new float[]{0, 0};

    private float startX;
    private float startY;

    //背景
    Rect srcRect;
    RectF destRectf;
    private Bitmap mBitmap;

    /**
     * A width or height not above zero falls back to screen size. A drawBitmap that MaMTUiUtil
     * treats as missing is replaced by a new bitmap of the view size. common must run after
     * mDrawBitmap is set, since it sizes the fit from it and binds mDrawCanvas to it.
     */
    public MaMTDrawView(Context context, PicCallback callback, int mWidth, int mHeight, Bitmap drawBitmap) {
        super(context);

        picCallback = callback;
        RADIUS1 = MaMTUiUtil.dp2px(context, 80);
        if (mWidth > 0 && mHeight > 0) {
            this.mWidth = mWidth;
            this.mHeight = mHeight;
        } else {
            this.mWidth = MainMTApplication.getmSWidth();
            this.mHeight = MainMTApplication.getmSWidth();
        }

        if (MaMTUiUtil.isBitmapNotNull(drawBitmap)) {
            mDrawBitmap = drawBitmap;
        } else {
            mDrawBitmap = MaMTUiUtil.createBitmap(this.mWidth, this.mHeight);
        }

        common(context);
        // Created after common, so the plugin receives matrix already holding the fit.
        initPlugin();
        matrix1.setScale(factor, factor);

        try {
            // Skin drawable is "screen_pick_bg" + index. bg1 is used if the lookup throws or finds
            // no such drawable.
            int index = MaMTSharedPreUtils.getPreferenceInteger(MaMTDataConfig.MA_SKIN_CURRENT_USE_INDEX_SP, 1);
            int idRes = getResources().getIdentifier("screen_pick_bg" + index, "drawable", getContext
                    ().getPackageName());
            // getIdentifier reports an unknown name as 0.
            if (idRes == 0) {
                throw new Resources.NotFoundException("screen_pick_bg" + index);
            }
            this.mBitmap = BitmapFactory.decodeResource(getResources(), idRes);
        } catch (Exception e) {
            e.printStackTrace();
            this.mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.screen_pick_bg1);
        }

        srcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        destRectf = new RectF();
        destRectf.set(0, 0, 2 * RADIUS1, 2 * RADIUS1);
    }

    public boolean isShowLoupe() {
        return isShowLoupe;
    }

    /**
     * Redraws at once so the lens appears or disappears.
     */
    public void setShowLoupe(boolean showLoupe) {
        isShowLoupe = showLoupe;
        invalidate();
    }

    private MaMTScalePlugin scalePlugin;

    private void initPlugin() {
        scalePlugin = new MaMTScalePlugin(this, matrix);
    }

    /**
     * Fits the bitmap inside the view, keeping its aspect ratio, and centers it. Example: a
     * 1000x2000 bitmap in a 1080x1920 view gives wh2 0.5, below wh1 0.5625, so the height fills:
     * dh 1920, dw 960, scale 0.96, offset (60, 0). setTranRate then reads tran (60, 0) and rate
     * 0.96.
     */
    private void initScaleTran() {
        float wh2 = bw * 1.f / bh;
        float wh1 = (mWidth * 1.f) / (mHeight);
        matrix.reset();
        float dw;
        float dh;
        if (wh2 > wh1) {
            dw = mWidth;
            dh = dw * bh / bw;
            scale = dw / bw;
        } else {
            dh = mHeight;
            dw = dh * bw / bh;
            scale = dh / bh;
        }
        matrix.postScale(scale, scale);
        matrix.postTranslate((mWidth - dw) / 2, (mHeight - dh) / 2);
        float[] values = new float[2];
        matrix.mapPoints(values);
        setTranRate();
    }

    private void common(Context context) {
        getBWH();
        initScaleTran();
        mPaint = createPaint();
        mDrawCanvas = new Canvas();
        mDrawCanvas.setBitmap(mDrawBitmap);
        // The lens starts at half the screen width and height taken as bitmap coordinates, and
        // reverseTranPoint finds its screen position.
        tempx = MainMTApplication.getmSWidth() / 2;
        tempy = MainMTApplication.getmSHeight() / 2;
        reverseTranPoint(tempx, tempy);
    }

    private void getBWH() {
        if (mDrawBitmap != null) {
            bw = mDrawBitmap.getWidth();
            bh = mDrawBitmap.getHeight();
        } else {
            bw = MainMTApplication.getmSWidth();
            bh = MainMTApplication.getmSHeight();
        }
    }

    private Paint createPaint() {
        Paint paint = initPaint();
        return paint;
    }

    private Paint initPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);// 设置是否使用抗锯齿功能，会消耗较大资源，绘制图形速度会变慢。
        paint.setDither(true);
        paint.setFilterBitmap(true);
        return paint;
    }

    /**
     * Screen position of the lens point; touch_move shifts it and tranPoint derives tempx/tempy
     * from it.
     */
    float originalX, originalY;

    public Bitmap getBitmap() {
        return mDrawBitmap;
    }

    /**
     * 替换画布图片并重新计算缩放
     */
    public void setImgToCanvas(Bitmap bitmap) {
        // The old bitmap is released before the swap. The magnifier point is kept, and its screen
        // position follows the new scale.
        MaMTUiUtil.clearBmp(mDrawBitmap);
        mDrawBitmap = bitmap;
        getBWH();
        initScaleTran();
        reverseTranPoint(tempx, tempy);
        invalidate();
    }

    public interface PicCallback {
        void refreshView(int color);
    }

    private PicCallback picCallback;


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The gray shows in the bars left by the fit; after setMatrix all drawing below is in
        // bitmap coordinates.
        canvas.drawColor(0xffaaaaaa);
        canvas.setMatrix(matrix);
        if (MaMTUiUtil.isBitmapNotNull(mDrawBitmap)) {
            canvas.drawBitmap(mDrawBitmap, 0, 0, mPaint);
        }

        if (isShowLoupe && tempx != -1 && tempy != -1) {

            canvas.save();
            // Dividing by rate keeps the lens RADIUS1 pixels on screen at any zoom; the frame
            // half-size opul is 1.4 times that.
            float width = RADIUS1 / rate;
            float opul = width + width / 2.5f;
            mPath.reset();
            mPath.addCircle(width, width, width, Path.Direction.CW);
            canvas.translate(tempx - width, tempy - width);//左上点坐标
            canvas.clipPath(mPath);
            // The two translations add up to tempx*(1-factor), and matrix1 scales by factor, so
            // bitmap point tempx lands on the lens center. Example: tempx 100 and factor 2.5 give
            // an offset of -150, and 100*2.5-150 = 100.
            canvas.translate(width - tempx * factor, width - tempy * factor);
            matrix1.setScale(factor, factor);
            canvas.drawBitmap(mDrawBitmap, matrix1, null);
            canvas.restore();

            //画放大镜
            canvas.save();
            mPaint.setStrokeWidth(paintWidth / rate);
            destRectf.set(tempx - opul, tempy - opul, tempx + opul, tempy + opul);
            canvas.drawBitmap(mBitmap, srcRect, destRectf, mPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // With more fingers, after the plugin handles the event, tran and rate are reread from
        // matrix and the lens point is recomputed from its unchanged screen position, so the lens
        // stays put on screen while the image under it changes.
        int pointerCount = event.getPointerCount();
        if (pointerCount == 1) {
            drawMode(event, event.getX(), event.getY());
        } else {
            // 双指缩放
            isRateMode = true;
            scalePlugin.scaleMode(event);
            setTranRate();
            tranPoint(originalX, originalY);
        }

        return true;
    }

    // 画图控制
    private boolean drawMode(MotionEvent event, float x, float y) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isRateMode)
                    isRateMode = false;
                touch_start(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored after a pinch until the next ACTION_DOWN, so a finger left on
                // screen does not drag the lens.
                if (isRateMode)
                    break;
                touch_move(x, y);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Screen to bitmap: (x - tran) / rate. With tran (60, 0) and rate 0.96, screen x 540 gives
     * bitmap x 500. A zero rate falls back to the offset alone, avoiding a division by zero.
     */
    private void tranPoint(float x, float y) {
        if (rate != 0) {
            tempx = (x - tran[0]) / rate;
            tempy = (y - tran[1]) / rate;
        } else {
            tempx = x - tran[0];
            tempy = y - tran[1];
        }
    }

    /**
     * Bitmap to screen, the inverse of tranPoint; it reads the tempx and tempy fields and does not
     * use its parameters.
     */
    private void reverseTranPoint(float x, float y) {
        if (rate != 0) {
            originalX = tempx * rate + tran[0];
            originalY = tempy * rate + tran[1];
        } else {
            originalX = tempx + tran[0];
            originalY = tempy + tran[1];
        }
    }

    private void setTranRate() {
        tran = new float[]{0, 0};
        matrix.mapPoints(tran);
        // For a uniform scale, mapRadius(1) equals the scale factor.
        rate = matrix.mapRadius(1f);
    }

    /**
     * 手指按下实行
     */
    public void touch_start(float x, float y) {
        // Refreshes tran and rate so later moves convert with the current matrix.
        setTranRate();
        startX = x;
        startY = y;
        invalidate();
    }

    /**
     * 手指移动
     */
    public void touch_move(float x, float y) {
        // The lens moves by the finger's change, not to the finger: a press at 100 and a move to
        // 130 add 30 to originalX.
        moveX = x - startX;
        moveY = y - startY;
        originalX = originalX + moveX;
        originalY = originalY + moveY;
        tranPoint(originalX, originalY);

        startX = x;
        startY = y;
        invalidate();
    }

    public void clear() {
        //清除内存前调用
        MaMTUiUtil.clearBmp(mDrawBitmap);
        MaMTUiUtil.clearBmp(mBitmap);
    }

    @Override
    public void pickColor(int paintColor) {
        // picCallback comes from the constructor and may be null, in which case the color is
        // dropped.
        if (picCallback != null) {
            picCallback.refreshView(paintColor);
        }
    }
}
