/*
 * Supplies the concrete magnifier overlay. It inflates ma_control_layout, centres it on the
 * screen, starts the screen mirror and adds the window; 500 ms later it calls set() once, which
 * clamps the position and samples the colour. After each move, doOnMove asks MaMTGBData.getColor
 * for the colour at the centre, passing screen_zoom as well, and stores the result in color.
 */
package com.garrimex.meitian.magnifierlib.screenpick;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garrimex.meitian.R;

public class MaMTControlBean extends MaMTBaseBean implements View.OnClickListener {
    ControlCallback callback;
    int color;

    public MaMTControlBean(Context context, LayoutInflater inflater, WindowManager manager, ControlCallback callback) {
        // The statics may still be zero when the first instance is built; initView computes x and
        // y again once super has measured the screen.
        super(context, inflater, manager, screenW / 2, screenH / 2);
        this.callback = callback;
        initView();
        initParams(false);

        touchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                set();
            }
        }, 500);
    }

    private void initView() {
        RelativeLayout control_content = (RelativeLayout) inflater.inflate(R.layout.ma_control_layout, null);
        viewSize = 2 * MaMTPathView.RADIUS;
        // Example: screenW 1080 and RADIUS 300 give viewSize 600 and x 240.
        x = screenW / 2 - viewSize / 2;
        y = screenH / 2 - viewSize / 2;

        screen_board = control_content.findViewById(R.id.screen_board);
        screen_zoom = (MaMTPathView)control_content.findViewById(R.id.screen_zoom);
        // Example: RADIUS 300 makes the zoom view 700 pixels square.
        screen_zoom.getLayoutParams().width = (int)(MaMTPathView.RADIUS*7.0F/3.0F);
        screen_zoom.getLayoutParams().height = (int)(MaMTPathView.RADIUS*7.0/3.0);

        touchView = control_content;
        moveView = control_content;
        setUpVirtualDisplay();
        MaMTGBData.refresh(moveView);
    }

    @Override
    public void doOnMove(float centerX, float centerY) {
        color = MaMTGBData.getColor(moveView, screen_zoom, (int) centerX, (int) centerY);
    }

    @Override
    public void doOnTouch() {

    }

    public void clearView() {
        removeView();
    }

    public void removeView() {
        if (manager != null && moveView != null) {
            if (!haveRemove) {
                manager.removeView(moveView);
                haveRemove = true;
            }
        }
    }

    public void onClick(View v) {
        v.getId();
    }


    /**
     * Unlike removeView, this skips the haveRemove flag, so calling it after removeView removes
     * the view a second time.
     */
    public void dismiss() {
        if (manager != null && moveView != null) {
            manager.removeView(moveView);
        }
    }

    public interface ControlCallback {
        void stopSelfService();
    }

}
