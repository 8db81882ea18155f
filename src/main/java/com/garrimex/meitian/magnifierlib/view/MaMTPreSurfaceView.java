/*
 * Shows a live camera preview on this SurfaceView using the android.hardware.Camera API. The
 * camera opens when the surface is created and is released when the surface is destroyed.
 * CameraOpen calls findSupportSize, which uses find to pick a preview size, stores it in
 * previewWidth/previewHeight and applies it before the preview starts. The public methods switch
 * between front and back camera, cycle the size mode, toggle the torch, read and set zoom, and
 * toggle a picture/preview state with ka. Every camera call depends on mCamera, which is null
 * whenever no camera is held, and PreCallback lets the host refresh its seekbar after each open.
 */
package com.garrimex.meitian.magnifierlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.garrimex.meitian.R;
import com.garrimex.meitian.application.MainMTApplication;
import com.garrimex.meitian.magnifierlib.utils.MaMTUiUtil;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class MaMTPreSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private int cameraId = 0;//代表前后摄像头的id
    /**
     * Values cycle 0, 1, 2 in switchCameraType. Modes 1 and 2 both take the square-size path in
     * find.
     */
    private int cameraType = 0; //0按屏幕比例选取预览尺寸，其它取宽高相等的预览尺寸
    private Context context;
    /**
     * Set only by CameraOpen. It is set back to null by closeCamera and by CameraOpen's failure
     * path, so null means no camera is held.
     */
    private Camera mCamera;
    /**
     * Set by ka() after a picture is taken. Cleared whenever the camera opens with a live preview.
     */
    boolean haveKa=false;
    /**
     * Only the (Context, PreCallback) constructor sets this. Views inflated through the
     * AttributeSet constructors leave it null, and every use checks for null.
     */
    private PreCallback preCallback;

    public MaMTPreSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        common(context);
    }

    public MaMTPreSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        common(context);
    }

    public MaMTPreSurfaceView(Context context, PreCallback preCallback) {
        super(context);
        this.preCallback = preCallback;
        common(context);
    }

    /**
     * 切换视频分辨率
     * @return
     */
    public int switchCameraType() {
        // Wraps after the last mode, for example 2 becomes 3 and then resets to 0.
        cameraType++;
        if(cameraType == 3)
            cameraType = 0;
        // With no camera open, the type is kept for the next CameraOpen.
        if (mCamera == null)
            return cameraType;
        // The preview size is changed only while preview is stopped, so stop, apply the new size,
        // then restart. A size the camera refuses is only logged, and the preview goes on.
        mCamera.stopPreview();
        try {
            findSupportSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCamera.startPreview();
        // Focus runs once on the restarted preview, and its result is only logged.
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                Log.i("xcf", "---------onAutoFocus--------success:" + success);
            }
        });
        return cameraType;
    }

    /**
     * 初始化相关属性
     *
     * @param context
     */
    private void common(Context context) {
        this.context = context;
        // The holder is kept so CameraOpen can attach the preview to it. Registering this view as
        // its callback ties opening and closing to the surface's lifecycle.
        holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is opened here rather than in the constructor because setPreviewDisplay needs
        // a created surface. refreshSeekbar runs even when opening failed, so the host should read
        // getMaxZoom, which returns 0 when no camera is held.
        CameraOpen();
        if (preCallback != null)
            preCallback.refreshSeekbar();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the camera whenever the surface goes away. The next surfaceCreated reopens it
        // with the same cameraId and cameraType.
        closeCamera();
    }

    /**
     * 切换前后摄像头
     */
    public void change() {
        // Toggles between 0 and 1, and any other value becomes 1. The held camera is released
        // before the other one is opened.
        if (cameraId == 1) {
            cameraId = 0;
        } else {
            cameraId = 1;
        }
        closeCamera();
        CameraOpen();
    }
    /**
     * Two-state toggle. With a live preview it calls takePicture with no callbacks, sets haveKa
     * and returns true. If takePicture throws, the camera is reopened and false is returned. A
     * second call reopens the camera and returns false. With no camera it returns the flag
     * unchanged.
     */
    public boolean ka(){
        if (mCamera!=null){
            if (!haveKa){
                try {
                    mCamera.takePicture(null, null,
                            null);
                    haveKa=true;
                }catch (Exception e){
                    e.printStackTrace();
                    closeCamera();
                    CameraOpen();
                }

            }else {
                closeCamera();
                CameraOpen();
                haveKa=false;
            }
        }
        return haveKa;
    }
    /**
     * If the torch is on, this turns it off and returns false. Otherwise it requests torch mode
     * and returns true. The result reflects the requested mode, and it is false when no camera is
     * held.
     */
    public boolean optFlashLight() {
        boolean isFlashOn = false;
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            String flashMode = parameters.getFlashMode();
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                isFlashOn = true;
            }
            try {
                mCamera.setParameters(parameters);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return isFlashOn;
    }

    /**
     * 打开摄像头
     */
    public void CameraOpen() {
        // Every (re)open starts in live-preview state, so the next ka call takes a picture.
        haveKa = false;
        try {
            // Opening can throw if the camera is busy or missing. The outer catch then releases
            // any partial camera and shows the failure toast.
            mCamera = Camera.open(cameraId);
            // Rotates the preview by 90 degrees for portrait display. This is also why
            // getSimpleRateSize compares the preview width/height ratio with the screen
            // height/width ratio.
            mCamera.setDisplayOrientation(90);//角度
            Camera.Parameters parameters = null;
            try {
                parameters = mCamera.getParameters();
            } catch (Exception e) {
                Toast.makeText(context, R.string.create_camera_failed6, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            if (parameters == null)
                return;

            // The size must be set before startPreview. If setParameters throws here, the outer
            // catch releases the camera.
            findSupportSize();

            mCamera.setPreviewDisplay(holder);
            // Re-applies the last setPreviewCallback choice, because the newly opened camera has
            // no frame callback yet.
            setPreviewCallback(toSet);

            mCamera.startPreview();
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                }
            });
        } catch (Exception e) {
            // After any failure mCamera is null, so later calls to zoom, torch or ka do nothing.
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            Toast.makeText(context, R.string.create_camera_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts at 1280x720 and is overwritten by getSimpleRateSize or getSimpleSize. The value
     * persists across reopen, so when the supported list is empty, the last chosen size is applied
     * again.
     */
    private int previewHeight = 720;
    private int previewWidth = 1280;

    /**
     * 寻找camera支持的最接近的分辨率，并设置
     */
    public void findSupportSize() {
        // The caller must hold an open camera; CameraOpen and switchCameraType both catch what
        // this throws.
        Camera.Parameters parameters = mCamera.getParameters();

        if (parameters == null)
            return;

        find(parameters);

        parameters.setPreviewSize(previewWidth, previewHeight);

        mCamera.setParameters(parameters);
    }

    private void find(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // With a null or empty size list neither helper runs, which also ensures both helpers can
        // rely on sizes.get(0) existing.
        if (MaMTUiUtil.isListNull(sizes))
            return;

        if (cameraType == 0) {
            getSimpleRateSize(parameters);
        } else {
            //找到宽高相等的size
            getSimpleSize(parameters);
        }
    }

    /**
     * Target ratio is screen height/width. The first listed size seeds the choice whatever its
     * width. Later sizes count only if wider than 500 and strictly closer to the target, so ties
     * keep the earlier size. Example: screen 1080x1920 gives 1.778; for [640x480, 1280x720,
     * 1920x1080], 640x480 (1.333) seeds, 1280x720 (1.778) wins, and 1920x1080 only ties, so
     * 1280x720 is chosen.
     */
    private void getSimpleRateSize(Camera.Parameters parameters) {
        float rate = MainMTApplication.getmSHeight() * 1.0f / MainMTApplication.getmSWidth();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        float tempRate = 100f;
        int tempW = 1280, tempH = 720;
        for (int i = 0; i < sizes.size(); i++) {
            if (i == 0) {
                tempRate = sizes.get(i).width * 1.0f / sizes.get(i).height;
                tempW = sizes.get(i).width;
                tempH = sizes.get(i).height;
            } else {
                float curRate = sizes.get(i).width * 1.0f / sizes.get(i).height;
                if (sizes.get(i).width > 500) {
                    if (Math.abs(curRate - rate) < Math.abs(tempRate - rate)) {
                        tempRate = curRate;
                        tempW = sizes.get(i).width;
                        tempH = sizes.get(i).height;
                    }
                }
            }
        }
        Log.i("xcf", "------------->rate:" + rate + ",tempRate:" + tempRate + ",tempW:" + tempW + ",tempH:" + tempH);
        previewWidth = tempW;
        previewHeight = tempH;

    }

    /**
     * Takes the first size whose width equals its height. If there is none, it takes the last
     * listed size. For example, [1920x1080, 720x720, 480x480] gives 720x720.
     */
    private void getSimpleSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        int i = 0;
        for (; i < sizes.size(); i++) {
            if (sizes.get(i).width == sizes.get(i).height) {
                previewWidth = sizes.get(i).width;
                previewHeight = sizes.get(i).height;
                break;
            }
        }
        // i reaches sizes.size() only when the loop ended without a break, meaning no square size
        // exists.
        if (i == sizes.size()) {
            previewWidth = sizes.get(sizes.size() - 1).width;
            previewHeight = sizes.get(sizes.size() - 1).height;
        }
    }

    public SurfaceHolder holder = null;
    /**
     * Remembers the requested state even while no camera is held, so CameraOpen can apply it on
     * the next open.
     */
    boolean toSet = true;

    /**
     * true installs a frame callback on the held camera and false removes it. The choice is stored
     * first, so it survives closing and reopening.
     */
    public void setPreviewCallback(boolean isSet) {
        toSet = isSet;
        if (mCamera == null)
            return;

        if (isSet) {
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                }
            });
        } else {
            mCamera.setPreviewCallback(null);
        }
    }

    /**
     * 将byte数组转换为Bitmap
     *
     * @param data
     */
    private void tranBitmap(byte[] data) {
        Camera.Parameters parameters = null;
        try {
            parameters = mCamera.getParameters();
        } catch (Exception e) {
            Toast.makeText(context, R.string.create_camera_failed5, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        if (parameters == null)
            return;

        int width = parameters.getPreviewSize().width;
        int height = parameters.getPreviewSize().height;
        YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        yuv.compressToJpeg(new Rect(0, 0, width, height), 100, out);
        byte[] rawImage = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage,
                0, rawImage.length, options);

        bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);

        if (preCallback != null)
            preCallback.refreshView();
    }

    /**
     * Does nothing when no camera is held. The preview callback is detached before stopping so no
     * frame arrives for a released camera, and nulling mCamera marks the view as closed.
     */
    private void closeCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 获取摄像头的最大缩放比例
     *
     * @return
     */
    public int getMaxZoom() {
        // Returns 0 both when no camera is held and when parameters cannot be read, which callers
        // cannot tell apart from a camera without zoom levels.
        if (mCamera == null) {
            return 0;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            return parameters.getMaxZoom();
        } catch (Exception e) {
            Toast.makeText(context, R.string.create_camera_failed5, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * 获取当前摄像头的缩放比例
     *
     * @return
     */
    public int getZoom() {
        // Same 0 fallback as getMaxZoom when the camera is missing or its parameters fail.
        if (mCamera == null) {
            return 0;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            return parameters.getZoom();
        } catch (Exception e) {
            Toast.makeText(context, R.string.create_camera_failed5, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * 设置当前摄像头的缩放比例
     *
     * @param zoom 要设置的缩放值
     * @return 1代表摄像头未打开，0代表成功，2代表不支持缩放，3代表设置失败
     */
    public int setZoom(int zoom) {
        // A maximum zoom of 0 is treated as unsupported (2). The value is not clamped here, so one
        // the camera rejects shows up as an exception from setParameters and returns 3.
        if (mCamera == null) {
            return 1;
        }
        Camera.Parameters parameters = null;
        try {
            parameters = mCamera.getParameters();
        } catch (Exception e) {
            Toast.makeText(context, R.string.create_camera_failed5, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        if (parameters == null || !parameters.isZoomSupported()) {
            return 2;
        }
        try {
            int maxZoom = parameters.getMaxZoom();
            if (maxZoom == 0) {
                return 2;
            }
            parameters.setZoom(zoom);
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            return 3;
        }
        return 0;
    }

    /**
     * The host receives these calls on whatever thread drives the surface and preview callbacks.
     */
    public interface PreCallback {
        /*
        * 预览帧处理完成后的回调接口
        */
        void refreshView();

        //摄像头打开后刷新一下seekbar
        void refreshSeekbar();
    }
}
