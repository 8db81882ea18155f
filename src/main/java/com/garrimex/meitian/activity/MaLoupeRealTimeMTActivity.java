/*
 * Shows a live camera preview in a MaMTPreSurfaceView, created only once camera permission is
 * available. Seek bars set the camera zoom and the window brightness, and clicks toggle the
 * flashlight, switch cameras, change the preview layout mode and toggle the loupe_ka option. The
 * preview exists only after permission, so each handler that uses preView checks it for null
 * first, and most show a toast if it is missing.
 */
package com.garrimex.meitian.activity;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrimex.meitian.R;
import com.garrimex.meitian.base.BaseMTActivity;
import com.garrimex.meitian.magnifierlib.utils.MaMTUiUtil;
import com.garrimex.meitian.magnifierlib.view.MaMTPreSurfaceView;

import org.xutils.view.annotation.ContentView;

/**
 * The layout comes from the xUtils ContentView annotation; the activity is also the preview's
 * PreCallback.
 */
@ContentView(R.layout.ma_loupe_realtime_layout)
public class MaLoupeRealTimeMTActivity extends BaseMTActivity implements View.OnClickListener, MaMTPreSurfaceView.PreCallback {

    public static int sensitivity = 1000;
    public MaMTPreSurfaceView preView;
    private LinearLayout preview_layout;
    private ImageView preview_shader;
    private ImageView realtime_flashlight;
    private ImageView loupe_ka;
    private SeekBar set_seekbar_loupe;
    private SeekBar set_seekbar_light;
    public TextView seek_zoom_loupe;
    public TextView seek_zoom_light;
    private ImageView realtime_back;
    /**
     * The window and its LayoutParams are cached once, so the brightness listener can change lp
     * and push it back with setAttributes.
     */
    Window window;
    WindowManager.LayoutParams lp;
    /**
     * The preview's zoom, recorded right after it is created.
     */
    private int zoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    @Override
    public void refreshView() {}

    public void initView() {
        window = getWindow();
        lp = window.getAttributes();
        realtime_back = (ImageView)findViewById(R.id.realtime_back);
        realtime_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        preview_layout = (LinearLayout) findViewById(R.id.preview_layout);
        preview_shader = (ImageView) findViewById(R.id.preview_shader);

        realtime_flashlight = (ImageView) findViewById(R.id.realtime_flashlight);

        loupe_ka = (ImageView) findViewById(R.id.loupe_ka);

        set_seekbar_light = (SeekBar) findViewById(R.id.set_seekbar_light);
        set_seekbar_loupe = (SeekBar) findViewById(R.id.set_seekbar_loupe);
        seek_zoom_light = (TextView) findViewById(R.id.seek_zoom_light);
        seek_zoom_loupe = (TextView) findViewById(R.id.seek_zoom_loupe);
        set_seekbar_loupe.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int result;
                // Only user drags are applied, and only while a preview exists.
                if (preView != null && fromUser) {
                    // Progress is scaled to the camera's maximum zoom over a 0–1000 range; with
                    // progress 500 and a maximum of 60 this gives 30. The integer division
                    // truncates.
                    int realValue = progress * preView.getMaxZoom() / 1000;
                    result = preView.setZoom(realValue);
                    // 0 means the zoom was applied and the label is updated. 1 and any other value
                    // show two different failure toasts and leave the label alone.
                    if(result == 0) {
                        seek_zoom_loupe.setText("" + realValue);
                    } else if(result == 1) {
                        Toast.makeText(MaLoupeRealTimeMTActivity.this, R.string.create_camera_failed2, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MaLoupeRealTimeMTActivity.this, R.string.create_camera_failed3, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Set before the listener is attached, so it only positions the bar; the window brightness
        // stays unchanged until the user moves it.
        set_seekbar_light.setProgress(20);
        set_seekbar_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps linearly to screenBrightness: 50 gives 0.5 and 0 gives 0.0.
                lp.screenBrightness = progress * 1.0f / 100;
                window.setAttributes(lp);
                seek_zoom_light.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Runs last, so preview_layout is already found when initPreView adds the preview to it.
        initPermission();
    }

    private void initPermission() {
        // Below API 23 the preview is built at once. Otherwise it waits for
        // MaMTUiUtil.initPermission to return true or for a later grant.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initPreView();
        } else {
            if(MaMTUiUtil.initPermission(this, Manifest.permission.CAMERA)) {
                initPreView();
            }
        }
    }

    private void initPreView() {
        // Preview callbacks are enabled before the view is attached, and any earlier child is
        // removed so only one preview remains.
        preView = new MaMTPreSurfaceView(this, this);
        preView.setPreviewCallback(true);
        preview_layout.removeAllViews();
        preview_layout.addView(preView);
        zoom = preView.getZoom();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant under any request code other than 0 also reaches the failure toast.
        if(requestCode == 0 && MaMTUiUtil.hasAllPermissionsGranted(grantResults)){
            initPreView();
        }else{
            Toast.makeText(this, R.string.create_camera_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.realtime_flashlight: {
                if(preView == null) {
                    Toast.makeText(MaLoupeRealTimeMTActivity.this, R.string.camera_switch_failed, Toast.LENGTH_SHORT).show();
                    return ;
                }
                // The icon follows the flashlight state returned by optFlashLight.
                boolean flashLight = preView.optFlashLight();
                if(flashLight) {
                    realtime_flashlight.setImageResource(R.drawable.flashlight_light);
                } else {
                    realtime_flashlight.setImageResource(R.drawable.flashlight_dim);
                }
                break;
            }
            case R.id.camera_switch: {
                if(preView != null) {
                    preView.change();
                } else {
                    Toast.makeText(MaLoupeRealTimeMTActivity.this, R.string.camera_switch_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.realtime_switch: {
                if(preView == null) {
                    Toast.makeText(MaLoupeRealTimeMTActivity.this, R.string.camera_switch_failed, Toast.LENGTH_SHORT).show();
                    return ;
                }
                // 0 fills the layout with the preview. 1 shows it in a 300 dp square. 2 also uses
                // a 300 dp square but shows the shader overlay and does not detach the preview.
                int result = preView.switchCameraType();
                if(result == 0) {
                    // The preview is removed and added again so that its new size takes effect.
                    preview_layout.removeAllViews();
                    preview_layout.getLayoutParams().width = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
                    preview_layout.getLayoutParams().height = android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
                    preview_layout.addView(preView);
                    preview_shader.setVisibility(View.INVISIBLE);
                } else if(result == 1) {
                    preview_layout.removeAllViews();
                    int width = MaMTUiUtil.dp2px(this, 300);
                    int height = MaMTUiUtil.dp2px(this, 300);
                    preview_layout.getLayoutParams().width = width;
                    preview_layout.getLayoutParams().height = height;
                    preview_layout.addView(preView);
                    preview_shader.setVisibility(View.INVISIBLE);
                } else if(result == 2) {
                    int width = MaMTUiUtil.dp2px(this, 300);
                    int height = MaMTUiUtil.dp2px(this, 300);
                    preview_layout.getLayoutParams().width = width;
                    preview_layout.getLayoutParams().height = height;
                    preview_shader.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.loupe_ka: {
                if(preView == null) {
                    Toast.makeText(MaLoupeRealTimeMTActivity.this, R.string.camera_switch_failed, Toast.LENGTH_SHORT).show();
                    return ;
                }
                // The icon follows the boolean returned by ka.
                boolean ka = preView.ka();
                if(ka) {
                    loupe_ka.setImageResource(R.drawable.loupe_ka_select);
                } else {
                    loupe_ka.setImageResource(R.drawable.loupe_ka);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void refreshSeekbar() {

    }

}
