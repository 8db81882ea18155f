/*
 * Turns the device torch on and off from a switch. Below Android M it uses the legacy Camera with
 * torch flash mode and a running preview. From M it uses CameraManager torch mode on camera id
 * "0", once the CAMERA runtime permission is granted. An int argument of 0 or 1 selects the path
 * in switchTorch, openTorch and closeTorch. The switch listener, the permission result and
 * onDestroy all consult isOpen to decide whether the torch is lit.
 */
package com.garrimex.meitian.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.garrimex.meitian.R;
import com.garrimex.meitian.base.BaseMTActivity;
import com.kyleduo.switchbutton.SwitchButton;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.ma_flashlight_layout)
public class MaFlashLightMTActivity extends BaseMTActivity {
    private SwitchButton sb_ios;
    /**
     * This is true while the torch is lit. switchTorch uses it to choose between opening and
     * closing, and onDestroy and the permission-denied branch read it. screenLight also flips it.
     */
    private boolean isOpen = false;
    private CameraManager cameraManager;
    private TextView top_title;
    private TextView tv_status;
    private Camera camera;
    /**
     * onRequestPermissionsResult matches this value to pick out the answer to the camera
     * permission request.
     */
    private static final int CAMERA_REQUEST_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen turns a lit torch off, which also releases the legacy camera.
        if (isOpen) {
            // The path is chosen by API level, as in the switch listener, so the torch is closed
            // through the same API that lit it.
            closeTorch(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M ? 0 : 1);
        }
    }

    public void initView() {
        top_title = (TextView) findViewById(R.id.top_title);
        tv_status = (TextView) findViewById(R.id.tv_status);
        top_title.setText(R.string.flashlight);

        sb_ios = (SwitchButton) findViewById(R.id.sb_ios);

        if (sb_ios != null) {
            sb_ios.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // On a device without a flash unit the change is ignored, and isOpen and the
                    // label keep their values.
                    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                        //当前手机没有闪光灯
                    } else {
                        // Below Android M there are no runtime permissions and no torch-mode API,
                        // so the legacy Camera path (0) is used directly.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                            switchTorch(0);
                        } else {
                            // From Android M the torch is switched only once CAMERA is granted.
                            // Otherwise the request is sent, and switchTorch(1) runs later in
                            // onRequestPermissionsResult.
                            if (ContextCompat.checkSelfPermission(MaFlashLightMTActivity.this, Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {
                                //请求权限
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);

                            } else {

                                switchTorch(1);

                            }

                        }
                    }
                }
            });
        }


    }

    /**
     * Toggles the window between full brightness (1) and -1, which hands brightness back to the
     * system setting. It shares isOpen with the torch.
     */
    private void screenLight() {
        Window mWindow = getWindow();
        WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
        if (!isOpen) {
            mLayoutParams.screenBrightness = 1f;
            isOpen = true;
        } else {
            mLayoutParams.screenBrightness = -1F;
            isOpen = false;
        }
        mWindow.setAttributes(mLayoutParams);
    }


    /**
     * The version argument chooses the API as in openTorch. The label text and background change
     * only after the torch has actually opened or been closed.
     */
    private void switchTorch(int version) {
        if (!isOpen) {
            // A torch that fails to light leaves the label, isOpen and the switch off.
            if (!openTorch(version)) {
                sb_ios.setCheckedNoEvent(false);
                return;
            }
            tv_status.setText("开");
            tv_status.setBackgroundResource(R.drawable.bg_flashlight_no_mt);

            isOpen = true;
        } else {
            closeTorch(version);
            tv_status.setText("关");
            tv_status.setBackgroundResource(R.drawable.bg_flashlight_off_mt);
            isOpen = false;
        }
    }

    /**
     * 关闭手电筒
     *
     * @param version 0 使用 Camera，1 使用 CameraManager
     */
    private void closeTorch(int version) {
        // Each case returns early when its handle is null, which means the torch was never opened
        // through that API.
        switch (version) {
            case 0:
                if (camera == null) {
                    return;
                }
                camera.stopPreview();
                camera.release();
                break;
            case 1:
                if (cameraManager == null) {
                    return;
                }
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    try {
                        // Camera id "0" is fixed, matching openTorch. Errors are only logged, and
                        // the method returns normally.
                        cameraManager.setTorchMode("0", false);// 关闭手电筒
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * 打开手电筒
     *
     * @param version 0 使用 Camera，1 使用 CameraManager
     */
    private boolean openTorch(int version) {
        switch (version) {
            case 0:
                // Legacy torch: the default camera is opened, torch flash mode is set and the
                // preview is started, which keeps the light on until closeTorch stops it.
                camera = Camera.open();
                Camera.Parameters mParam = camera.getParameters();
                mParam.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(mParam);
                camera.startPreview();
                break;
            case 1:
                // The manager is kept in a field so closeTorch can reach it. Only a setTorchMode
                // failure is reported as false.
                cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    try {
                        cameraManager.setTorchMode("0", true);// 打开手电筒
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }

                }
                break;
        }
        // Reached on the legacy path and after a successful torch-mode call, so switchTorch then
        // marks the torch as on.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (CAMERA_REQUEST_CODE == requestCode) {
            // An empty grantResults array, as when the request is cancelled, is handled like a
            // denial.
            if (grantResults.length > 0 &&  grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Version 1 is used because the permission is requested only on Android M and
                // later.
                switchTorch(1);
            }else {
                // The switch goes back to the torch's state, so it never shows on while unlit.
                sb_ios.setCheckedNoEvent(isOpen);
                Toast.makeText(this, "权限拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
