/*
 * Shows a picture in a MaMTDrawView and lets two seek bars change the radius and zoom factor that
 * the draw view uses. The view starts with a bundled default image. A new picture comes from the
 * camera, which writes into tempFile, or from a GET_CONTENT picker, whose returned Uri is
 * converted to a file path. Both routes end in setImgToCanvas, which decodes the file and hands
 * the bitmap to the draw view. Permission results come back under request code 0, which resumes
 * the camera route, and 111, which resumes the picker route.
 */
package com.garrimex.meitian.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.garrimex.meitian.R;
import com.garrimex.meitian.application.MainMTApplication;
import com.garrimex.meitian.base.BaseMTActivity;
import com.garrimex.meitian.magnifierlib.utils.MaMTFileProvider;
import com.garrimex.meitian.magnifierlib.utils.MaMTPermissionUtils;
import com.garrimex.meitian.magnifierlib.utils.MaMTUiUtil;
import com.garrimex.meitian.magnifierlib.utils.MaMTUriPathConvert;
import com.garrimex.meitian.magnifierlib.view.MaMTDrawView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.view.annotation.ContentView;

/**
 * The xUtils ContentView annotation supplies the layout, so onCreate only has to call initView;
 * the activity also acts as the draw view's PicCallback.
 */
@ContentView(R.layout.ma_picture_layout)
public class MaLoupePictureMTActivity extends BaseMTActivity implements View.OnClickListener, MaMTDrawView.PicCallback {

    //调用系统相机
    private static final int PHOTO_REQUEST_TAKEPHOTO = 11;
    //从相册中选择
    private static final int PHOTO_SELECT_PIC = 14;

    RelativeLayout picture_layout;
    ImageView camera;
    ImageView gallery;
    MaMTDrawView drawView;
    SeekBar sizeSeekbar;
    SeekBar rateSeekbar;
    TextView seek_zoom_size;
    /**
     * Pattern "0.0" shows the zoom factor with one decimal, so 2.0 is shown as "2.0" and 1.25 is
     * rounded to one digit.
     */
    DecimalFormat format;
    TextView seek_zoom_rate;
    /**
     * The decoded default resource. The draw view gets a mutable copy of it, so this original is
     * released on its own in onDestroy.
     */
    Bitmap mBitmap;
    /**
     * Draw area size: the full screen width by the screen height minus 44 dp, both set in
     * initDrawView.
     */
    int picLayoutWidth;
    int picLayoutHeight;
    /**
     * Camera output target, set in startCapture and read back in onActivityResult; while it is
     * null, a camera result is ignored.
     */
    private File tempFile;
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
        // Hands the default bitmap to MaMTUiUtil for release, then has the draw view clear its own
        // state; drawView is checked for null first.
        MaMTUiUtil.clearBmp(mBitmap);
        if (drawView != null) {
            drawView.clear();
        }
    }

    /**
     * Takes a View so that its signature matches a click handler.
     */
    public void back(View v){
        finish();
    }

    public void initView() {
        // Must exist before initSeekView, which formats the initial factor with it.
        format = new DecimalFormat("0.0");

        ImageView top_return = (ImageView) findViewById(R.id.top_return);
        top_return.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.top_title);
        title.setText(R.string.picture_loupe);

        picture_layout = (RelativeLayout) findViewById(R.id.picture_layout);
        camera = (ImageView) findViewById(R.id.camera);
        gallery = (ImageView) findViewById(R.id.gallery);
        camera.setOnClickListener(this);
        gallery.setOnClickListener(this);


        // Both header icons share onClick: top_right_img starts the camera route and
        // top_right_img1 starts the gallery route.
        ImageView top_right_img = (ImageView) findViewById(R.id.top_right_img);
        top_right_img.setVisibility(View.VISIBLE);
        top_right_img.setImageResource(R.drawable.icon_camera);
        top_right_img.setOnClickListener(this);
        ImageView top_right_img1 = (ImageView) findViewById(R.id.top_right_img1);
        top_right_img1.setVisibility(View.VISIBLE);
        top_right_img1.setImageResource(R.drawable.icon_gallery);
        top_right_img1.setOnClickListener(this);
        // The order matters: initSeekView reads RADIUS1 and factor from the drawView that
        // initDrawView creates.
        initDrawView();
        initSeekView();
    }

    private void initDrawView() {
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pick_default);
        picLayoutWidth = MainMTApplication.getmSWidth();
        // For example, a 1920 px tall screen at density 3 gives 1920 - 132 = 1788 px.
        picLayoutHeight = MainMTApplication.getmSHeight() - MaMTUiUtil.dp2px(this, 44);
        // If the resource fails to decode, the draw view is still built, with a null bitmap.
        if (MaMTUiUtil.isBitmapNotNull(mBitmap)) {
            // A mutable ARGB_8888 copy, so whatever the draw view does to its bitmap leaves
            // mBitmap untouched.
            drawView = new MaMTDrawView(this, this, picLayoutWidth, picLayoutHeight, mBitmap.copy(Bitmap.Config.ARGB_8888, true));
        } else {
            drawView = new MaMTDrawView(this, this, picLayoutWidth, picLayoutHeight, (Bitmap) null);
        }
        // Clearing first keeps exactly one draw view in the layout.
        picture_layout.removeAllViews();
        picture_layout.addView(drawView);
    }

    private void initSeekView() {
        //1 调整放大镜半径
        sizeSeekbar = (SeekBar) findViewById(R.id.set_seekbar_size);
        // The bar stores the radius in dp minus 40; a 60 dp radius gives progress 20. The label
        // shows the diameter in px (RADIUS1 * 2).
        sizeSeekbar.setProgress(MaMTUiUtil.px2dp(MainMTApplication.getAppContext(), drawView.RADIUS1) - 40);
        seek_zoom_size = (TextView) findViewById(R.id.seek_zoom_size);
        seek_zoom_size.setText("" + (drawView.RADIUS1 * 2));
        //2 调整初始放大比例
        rateSeekbar = (SeekBar) findViewById(R.id.set_seekbar_rate);
        // Progress is (factor - 0.5) * 10, truncated by the cast, so a factor of 2.0 gives 15.
        rateSeekbar.setProgress((int)((drawView.factor - 0.5) * 10));
        seek_zoom_rate = (TextView)findViewById(R.id.seek_zoom_rate);
        seek_zoom_rate.setText(format.format(drawView.factor));
        sizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the initial mapping: progress 20 becomes 60 dp, then px. The smallest
                // radius is 40 dp.
                drawView.RADIUS1 = MaMTUiUtil.dp2px(MainMTApplication.getAppContext(), progress + 40);
                seek_zoom_size.setText("" + (drawView.RADIUS1 * 2));
                drawView.invalidate(); // 刷新View
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        rateSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 15 gives 1.5 + 0.5 = 2.0; progress 0 gives the floor of 0.5.
                drawView.factor = progress * 1.0f / 10 + 0.5f;
                seek_zoom_rate.setText(format.format(drawView.factor));
                drawView.invalidate(); // 刷新View
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initPermission() {
        // Below API 23, permissions are granted at install, so capture starts at once. Otherwise
        // it starts only if MaMTUiUtil.initPermission returns true.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startCapture();
        } else {
            if(MaMTUiUtil.initPermission(this, Manifest.permission.CAMERA)) {
                startCapture();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 belongs to the camera route. Code 111 comes from the storage request in onClick
        // and, once granted, opens the same picker intent that onClick builds.
        if(requestCode == 0){
            if(!MaMTUiUtil.hasAllPermissionsGranted(grantResults)){
                Toast.makeText(this, R.string.create_camera_failed1, Toast.LENGTH_SHORT).show();
            }else{
                startCapture();
            }
        } else if(requestCode == 111) {
            // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE in the order
            // onClick requests them.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent innerIntent = new Intent();
                Uri uri = MaMTFileProvider.getUriForFile(this, MainMTApplication.getAppContext().getPackageName() + ".mafileprovider", new File(getFilesDir(), "images" + "/" + "default" + ".jpg"));
                innerIntent.setDataAndType(uri, "image/*");
                innerIntent.setAction("android.intent.action.GET_CONTENT");
                innerIntent.putExtra("crop", true);
                innerIntent.putExtra("return-data", true);
                startActivityForResult(innerIntent, PHOTO_SELECT_PIC);
            } else {
                Toast.makeText(this, "需要读写手机sd卡才能继续操作", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void startCapture() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            tempFile = new File(getPhotoFilePath());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);// 启动相机程序
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(getFilesDir(), "images");
            // The images folder has to exist before the camera app writes into it; default.jpg is
            // overwritten on every capture.
            file.mkdirs();
            tempFile = new File(file, "default" + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, MainMTApplication.getAppContext().getPackageName() + ".mafileprovider", tempFile));
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
        }
    }

    /**
     * Builds "<sd path>/xz/camera/IMG_" plus a yyyyMMdd_HHmmss timestamp plus ".jpg". Two captures
     * in the same second get the same name.
     */
    private String getPhotoFilePath() {
        Date date = new Date(System.currentTimeMillis());

        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String path = MaMTUiUtil.getSdPath(MaLoupePictureMTActivity.this) + "/xz/camera/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        StringBuffer fileName = new StringBuffer(path);
        fileName.append(format.format(date)).append(".jpg");
        return fileName.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are dropped, so the current picture stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO:
                    // 从相机返回的数据
                    if (tempFile != null) {
                        setImgToCanvas(tempFile.getAbsolutePath());
                    }
                    break;
                case PHOTO_SELECT_PIC:
                    if (data != null) {
                        try {
                            Log.d("TAG", "获取相册uri = " + data.getData());
                            // Uri-to-path conversion can fail. Any exception is printed and
                            // swallowed, and an empty path is skipped, which leaves the current
                            // picture in place.
                            String filePath = MaMTUriPathConvert.getPath(this, data.getData());
                            if(!MaMTUiUtil.isStringNull(filePath)) {
                                setImgToCanvas(filePath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                default:
                    break;

            }
        }
    }

    private void setImgToCanvas(String path) {
        Log.d("TAG", "获取相册地址: " + path);
        // decodeFile returns null for a missing or non-image file, which leads to the toast
        // instead.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if(MaMTUiUtil.isBitmapNotNull(bitmap)) {
            drawView.setImgToCanvas(bitmap);
        } else {
            Toast.makeText(MaLoupePictureMTActivity.this, R.string.get_pic_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_right_img: {
                initPermission();
                break;
            }
            case R.id.top_right_img1: {
                // On API 23 and up the picker opens only if WRITE_EXTERNAL_STORAGE is held.
                // Otherwise read and write are both requested under code 111, and the picker opens
                // from onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (MaMTPermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Intent innerIntent = new Intent();
                        Uri uri = MaMTFileProvider.getUriForFile(this, MainMTApplication.getAppContext().getPackageName() + ".mafileprovider", new File(getFilesDir(), "images" + "/" + "default" + ".jpg"));
                        innerIntent.setDataAndType(uri, "image/*");
                        innerIntent.setAction("android.intent.action.GET_CONTENT");
                        innerIntent.putExtra("crop", true);
                        innerIntent.putExtra("return-data", true);
                        startActivityForResult(innerIntent, PHOTO_SELECT_PIC);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 111);
                    }
                } else {
                    Intent innerIntent = new Intent();
                    // Below API 23, storage permission is granted at install, so the picker opens
                    // straight away.
                    Uri uri = MaMTFileProvider.getUriForFile(this, MainMTApplication.getAppContext().getPackageName() + ".mafileprovider", new File(getFilesDir(), "images" + "/" + "default" + ".jpg"));
                    innerIntent.setDataAndType(uri, "image/*");
                    innerIntent.setAction("android.intent.action.GET_CONTENT");
                    innerIntent.putExtra("crop", true);
                    innerIntent.putExtra("return-data", true);
                    startActivityForResult(innerIntent, PHOTO_SELECT_PIC);
                }
                break;
            }
            default:
                break;
        }
    }

    private void setGuide() {

    }


    @Override
    public void refreshView(int type) {

    }

}
