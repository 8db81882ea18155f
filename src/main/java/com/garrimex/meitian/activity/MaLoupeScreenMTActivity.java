/*
 * Lets the user tune and toggle a floating screen magnifier. Two seek bars write the shared static
 * MaMTPathView.RADIUS and MaMTPathView.factor directly. When MaMTFloatService is already running,
 * the end of each drag sends it another start request. The open button first requires the overlay
 * permission, then either asks for screen-capture consent or stops the running service. Granted
 * consent becomes a MediaProjection stored on MainMTApplication before the service starts, and the
 * permission label is refreshed on every resume.
 */
package com.garrimex.meitian.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrimex.meitian.R;
import com.garrimex.meitian.application.MainMTApplication;
import com.garrimex.meitian.base.BaseMTActivity;
import com.garrimex.meitian.magnifierlib.screenpick.MaMTFloatService;
import com.garrimex.meitian.magnifierlib.screenpick.MaMTPathView;
import com.garrimex.meitian.magnifierlib.utils.MaMTAccessibilityUtil;
import com.garrimex.meitian.magnifierlib.utils.MaMTUiUtil;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.ma_screen_layout)
public class MaLoupeScreenMTActivity extends BaseMTActivity implements View.OnClickListener {
    private MediaProjectionManager mMediaProjectionManager;

    SeekBar sizeSeekbar;
    SeekBar rateSeekbar;
    TextView seek_zoom_size;
    TextView seek_zoom_rate;
    TextView open;
    TextView xuanfu_open;
    private FrameLayout layoutAd;
    /**
     * One-decimal pattern shared by the initial rate label and the rate bar's listener, so a
     * factor of 2 shows as 2.0.
     */
    DecimalFormat format;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         initView();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open:
                // Without the overlay permission the user is sent to grant it and the click ends
                // here; onResume later refreshes the permission label, and a new click retries.
                if (!MaMTAccessibilityUtil.checkOverlaysPermission(MaLoupeScreenMTActivity.this)) {
                    Toast.makeText(this, R.string.xuanfu_jiepin, Toast.LENGTH_SHORT).show();
                    MaMTAccessibilityUtil.applyOverlays(this);
                    return;
                }
                if (!MaMTFloatService.isStart) {
                    // Set before consent is known; the service itself is started only from
                    // onActivityResult, once request code 1 returns RESULT_OK.
                    MainMTApplication.hasShowScreenMA=true;
                    // The capture intent comes from this manager. onActivityResult fetches it again,
                    // as an activity recreated while the dialog is open has none.
                    mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    startActivityForResult(
                            mMediaProjectionManager.createScreenCaptureIntent(),
                            1);

                } else {
                    // Already running, so this click turns the magnifier off and resets the button
                    // label.
                    MainMTApplication.hasShowScreenMA=false;
                    stopService(new Intent(MaLoupeScreenMTActivity.this, MaMTFloatService.class));
                    open.setText(R.string.open_btn_str);
                }
                break;

            default:
                break;
        }
    }

    public void initView() {
        format = new DecimalFormat("0.0");
        ((ImageView) findViewById(R.id.top_return)).setVisibility(View.VISIBLE);

        sizeSeekbar = (SeekBar) findViewById(R.id.set_seekbar_size);
        // Progress is the radius in dp minus 50, the inverse of the listener below; a 100 dp
        // radius starts the bar at 50.
        sizeSeekbar.setProgress(MaMTUiUtil.px2dp(MainMTApplication.getAppContext(), MaMTPathView.RADIUS) - 50);
        seek_zoom_size = (TextView) findViewById(R.id.seek_zoom_size);
        // The label shows the diameter in pixels, twice the radius.
        seek_zoom_size.setText(MaMTPathView.RADIUS * 2 + "");

        rateSeekbar = (SeekBar) findViewById(R.id.set_seekbar_rate);
        // Progress counts tenths above 0.5, rounded: a factor of 2.0 gives (2.0 - 0.5) * 10 = 15.
        rateSeekbar.setProgress(Math.round((MaMTPathView.factor - 0.5f) * 10));
        seek_zoom_rate = (TextView) findViewById(R.id.seek_zoom_rate);
        seek_zoom_rate.setText(format.format(MaMTPathView.factor));
        layoutAd = (FrameLayout)findViewById(R.id.layout_ad);

        sizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 maps to a 50 dp radius and each step adds 1 dp, converted to pixels
                // for the path view.
                MaMTPathView.RADIUS = MaMTUiUtil.dp2px(MainMTApplication.getAppContext(), progress + 50);
                seek_zoom_size.setText("" + MaMTPathView.RADIUS * 2);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only while the magnifier runs, and only once per drag rather than on every
                // progress step, the service receives another start request after the radius has
                // changed.
                if (MaMTFloatService.isStart) {
                    startService(new Intent(MaLoupeScreenMTActivity.this, MaMTFloatService.class));
                }
            }
        });

        rateSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 15 gives 0.5 + 15 / 10 = 2.0; multiplying by 1.0f keeps the division
                // from truncating to an integer.
                MaMTPathView.factor = 0.5f + progress * 1.0f / 10;
                seek_zoom_rate.setText(format.format(MaMTPathView.factor));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (MaMTFloatService.isStart) {
                    startService(new Intent(MaLoupeScreenMTActivity.this, MaMTFloatService.class));
                }
            }
        });
        xuanfu_open = (TextView) findViewById(R.id.xuanfu_open);
        open = (TextView) findViewById(R.id.open);
        // Reflects whether the service was already running when the screen was built, for example
        // on reopening it.
        open.setText(MaMTFloatService.isStart ? R.string.close_btn_str : R.string.open_btn_str);
        open.setOnClickListener(this);
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        setXuanfuOpen();
    }

    private void setXuanfuOpen() {
        // Runs 100 ms after each resume, so returning from the overlay settings screen shows the
        // permission's current state.
        xuanfu_open.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isopen = MaMTAccessibilityUtil.checkOverlaysPermission(MaLoupeScreenMTActivity.this);
                if (isopen) {
                    xuanfu_open.setText(R.string.open_str);
                    xuanfu_open.setTextColor(getResources().getColor(R.color.color_0aa1ed));
                } else {
                    xuanfu_open.setText(R.string.close_str);
                    xuanfu_open.setTextColor(getResources().getColor(R.color.color_777));
                }

            }
        }, 100);
    }

    /**
     * Reached only after capture consent succeeded, so the projection is already stored on
     * MainMTApplication when the service starts.
     */
    private void startLoupe() {
        MainMTApplication.hasShowScreenMA=true;
        startService(new Intent(MaLoupeScreenMTActivity.this, MaMTFloatService.class));
        open.setText(R.string.close_btn_str);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A denied or cancelled consent dialog changes nothing here and leaves the button on its
        // open label.
        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
            mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            MainMTApplication.mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
            startLoupe();
        }
    }




    @Override
    public void onDestroy(){
        super.onDestroy();
        // The ad container is bound in initView and may still be null if creation failed early;
        // its children are cleared as the activity goes away.
        if (layoutAd!=null){
            layoutAd.removeAllViews();
        }
    }
}
