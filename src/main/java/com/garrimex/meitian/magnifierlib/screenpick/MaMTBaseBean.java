/*
 * Drags a floating overlay window around the screen and keeps one shared VirtualDisplay that
 * mirrors the screen into the ImageReader held in MaMTGBData. The constructor records the start
 * position, the status bar height and the default display, and stores the screen size in the
 * static screenW and screenH. A subclass sets moveView, touchView and viewSize and then calls
 * initParams, which registers the drag listener and adds the window. Each drag step clamps the
 * position, recomputes the centre and passes it to the doOnMove hook, while a tap with no movement
 * calls doOnTouch. Each touch-down, and each call to set(), measures the display again and
 * rebuilds the mirror if the size has changed.
 */
package com.garrimex.meitian.magnifierlib.screenpick;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.garrimex.meitian.application.MainMTApplication;
import com.garrimex.meitian.magnifierlib.utils.MaMTUiUtil;

public class MaMTBaseBean {
    /**
     * Static, so every instance shares the last measured size; it is also the right-hand limit for
     * x.
     */
    public static int screenW;
    public static int screenH;
    /**
     * Top-left of the overlay window; kept as float so fractional drag deltas add up, then
     * truncated into params.x and params.y.
     */
    float x, y;
    /**
     * Raw position of ACTION_DOWN, compared exactly at ACTION_UP to tell a tap from a drag.
     */
    float downX, downY;
    Display display;
    View moveView;
    View touchView;
    View screen_board;
    /**
     * Screen point under the middle of the overlay, passed to doOnMove; drag and set() add
     * statusHeight to centerY, but initParams does not.
     */
    float centerX;
    float centerY;

    WindowManager manager;
    LayoutInflater inflater;
    WindowManager.LayoutParams params;

    Context context;
    int statusHeight;
    float viewSize;
    MaMTPathView screen_zoom;

    /**
     * Guards removeView so that a second call does not ask the WindowManager to remove a view that
     * is already gone.
     */
    boolean haveRemove = false;
    /** The mirror of the screen that feeds MaMTGBData.reader; one for all instances. */
    private static VirtualDisplay virtualDisplay;
    /**
     * Registered before each capture. The projection keeps one entry per callback, so restarts
     * add none.
     */
    private static final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {};

    /**
     * Calls getScreenWidthHeight(false), so building an instance measures the screen but never
     * rebuilds the mirror.
     */
    public MaMTBaseBean(Context context, LayoutInflater inflater, final WindowManager manager, int locationX, int locationY) {
        this.context = context;
        this.inflater = inflater;
        this.manager = manager;

        x = locationX;
        y = locationY;
        statusHeight = MaMTUiUtil.getStatusBarHeight(context);
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        getScreenWidthHeight(false);
    }

    /**
     * With change true the mirror is rebuilt only when the size differs, for example when rotation
     * turns 1080x2340 into 2340x1080; with change false only the statics are refreshed.
     */
    public void getScreenWidthHeight(boolean change) {

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int realW = dm.widthPixels;
        int realH = dm.heightPixels;

        // The comparison must come before the statics are overwritten below; otherwise a change in
        // size could never be detected.
        if (change && (realW != screenW || realH != screenH)) {
            setUpVirtualDisplay();
        }

        screenW = realW;
        screenH = realH;
    }

    /**
     * moveView and viewSize must already be set; calling this twice adds the same view twice. With
     * currentFcus false the window is not focusable, so key input stays with the app underneath.
     */
    public void initParams(boolean currentFcus) {
        params = new WindowManager.LayoutParams();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = (int) x;
        params.y = (int) y;
        centerX = this.x + viewSize / 2;
        centerY = this.y + viewSize / 2;

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        if (!currentFcus) {
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        params.format = PixelFormat.TRANSLUCENT;
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on; TYPE_PHONE serves older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        regTouch(touchView, moveView);
        manager.addView(moveView, params);
    }

    /**
     * Does nothing when either view is null; the listener returns true, so it consumes every event
     * that reaches touchView.
     */
    public void regTouch(final View touchview, final View moveview) {
        if (touchview == null || moveview == null) {
            return;
        }
        touchview.setOnTouchListener(new View.OnTouchListener() {
            // Raw position of the last event handled; each step applies only the delta since then.
            float lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        downX = lastX;
                        downY = lastY;
                        MaMTGBData.refresh(moveview);
                        getScreenWidthHeight(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: lastX 500 and a raw x of 530 move x by +30.
                        float dx = event.getRawX() - lastX;
                        float dy = event.getRawY() - lastY;
                        x += dx;
                        y += dy;

                        // x may go RADIUS pixels past the left edge and at most to screenW on the
                        // right; y has only a lower limit of -RADIUS minus the status bar height,
                        // and no upper one.
                        if (x < -MaMTPathView.RADIUS) {
                            x = -MaMTPathView.RADIUS;
                        } else if (x > screenW) {
                            x = screenW;
                        }

                        if (y < -MaMTPathView.RADIUS - MaMTUiUtil.getStatusBarHeight(MainMTApplication.getAppContext())) {
                            y = -MaMTPathView.RADIUS - MaMTUiUtil.getStatusBarHeight(MainMTApplication.getAppContext());
                        }

                        centerX = x + viewSize / 2;
                        // Example: y 300, viewSize 200 and statusHeight 60 give centerY 460.
                        centerY = y + viewSize / 2 + statusHeight;

                        params.x = (int) x;
                        params.y = (int) y;
                        manager.updateViewLayout(moveview, params);

                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        doOnMove(centerX, centerY);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Only an exact return to the down point counts as a tap, so a one-pixel
                        // slip is treated as a drag.
                        if (event.getRawX() == downX && event.getRawY() == downY) {
                            doOnTouch();
                        } else {
                            // On lift the final delta goes through the same clamp, centre and
                            // doOnMove steps as a move.
                            float dx1 = event.getRawX() - lastX;
                            float dy1 = event.getRawY() - lastY;
                            x += dx1;
                            y += dy1;

                            if (x < -MaMTPathView.RADIUS) {
                                x = -MaMTPathView.RADIUS;
                            } else if (x > screenW) {
                                x = screenW;
                            }

                            if (y < -MaMTPathView.RADIUS - MaMTUiUtil.getStatusBarHeight(MainMTApplication.getAppContext())) {
                                y = -MaMTPathView.RADIUS - MaMTUiUtil.getStatusBarHeight(MainMTApplication.getAppContext());
                            }

                            centerX = x + viewSize / 2;
                            centerY = y + viewSize / 2 + statusHeight;

                            params.x = (int) x;
                            params.y = (int) y;
                            manager.updateViewLayout(moveview, params);

                            lastX = event.getRawX();
                            lastY = event.getRawY();
                            doOnMove(centerX, centerY);
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * No-op hooks for subclasses: doOnTouch on a tap, doOnMove with the new centre after each
     * move.
     */
    public void doOnTouch() {

    }

    public void doOnMove(float centerX, float centerY) {

    }

    /**
     * Repeats the drag's clamp and centre steps without a touch, after measuring the screen again;
     * params must come from an earlier initParams call.
     */
    public void set() {
        MaMTGBData.refresh(moveView);
        getScreenWidthHeight(true);

        if (x < -MaMTPathView.RADIUS) {
            x = -MaMTPathView.RADIUS;
        } else if (x > screenW) {
            x = screenW;
        }

        if (y < -MaMTPathView.RADIUS - MaMTUiUtil.getStatusBarHeight(MainMTApplication.getAppContext())) {
            y = -MaMTPathView.RADIUS - MaMTUiUtil.getStatusBarHeight(MainMTApplication.getAppContext());
        }

        centerX = x + viewSize / 2;
        centerY = y + viewSize / 2 + statusHeight;

        params.x = (int) x;
        params.y = (int) y;
        manager.updateViewLayout(moveView, params);
        doOnMove(centerX, centerY);
    }

    public void removeView() {
        if (manager != null && moveView != null) {
            if (!haveRemove) {
                manager.removeView(moveView);
                haveRemove = true;
            }
        }
    }

    /**
     * Does nothing without a MediaProjection. Real metrics include the system bars, so the mirror
     * covers the whole screen. The new reader holds at most one image and replaces the one in
     * MaMTGBData; the previous mirror is released and its reader closed.
     */
    public void setUpVirtualDisplay() {
        if (MainMTApplication.mMediaProjection != null) {
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            if (MaMTGBData.reader != null) {
                MaMTGBData.reader.close();
            }
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            // Format 1 is PixelFormat.RGBA_8888; the size matches the real metrics used for the
            // mirror.
            ImageReader reader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, 1, 1);
            // The host demands a registered callback before capture; a device does so only for
            // apps that target 34 or higher.
            MainMTApplication.mMediaProjection.registerCallback(projectionCallback, null);
            virtualDisplay = MainMTApplication.mMediaProjection.createVirtualDisplay("ScreenCapture",
                    metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    reader.getSurface(), null, null);
            // The reader is published only after the mirror that writes into it exists.
            MaMTGBData.reader = reader;
        }
    }

}
