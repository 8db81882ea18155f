/*
 * Drives the picture loupe activity under Robolectric with native graphics, checking the default
 * picture's size, dragging the loupe, the size and rate seek bars, pictures taken with the camera
 * or picked from the gallery, permission answers, unreadable pictures, and pinch zoom on the draw
 * view and on the scale plugin alone. Shared helpers build multi-pointer touch events, write blank
 * PNGs, and reach the draw view as the first child of the picture layout. A test must assign the
 * activity field before it calls any helper that reads it.
 */
package com.garrimex.meitian.magnifierlib.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.garrimex.meitian.R;
import com.garrimex.meitian.activity.MaLoupePictureMTActivity;
import com.garrimex.meitian.magnifierlib.plugin.MaMTScalePlugin;
import com.garrimex.meitian.magnifierlib.utils.MaMTUiUtil;

import java.io.*;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.garrimex.meitian.magnifier.MagnifierToolsTest.answerPermission;
import static com.garrimex.meitian.magnifier.MagnifierToolsTest.openTool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picture loupe; the loupe's point mapping and the pinch zoom's limits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureLoupeTest {

    /**
     * Second finger going down: ACTION_POINTER_DOWN (5) with pointer index 1 shifted into the
     * index bits (1 << 8), giving 261, so the event names pointer 1 as the new one.
     */
    private static final int POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    /**
     * Set by each test that opens the activity; drawView, text and answer read it, so they only
     * work after that.
     */
    private MaLoupePictureMTActivity activity;

    /**
     * Runs before every test; without it, FileProvider Uris would resolve against roots built from
     * an earlier test's directories.
     */
    @Before
    public void forgetFileRootsOfOtherTests() {
        // FileProvider keeps its roots statically, and each test has another files directory.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Builds one pointer per x,y pair with ids 0, 1, …; integer division drops an odd trailing
     * value. For example, (POINTER_DOWN, 100, 300, 200, 300) gives two fingers 100 apart.
     */
    static MotionEvent touch(int action, float... xy) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
        }
        // Both times are 0, there is no meta or button state, precision is 1, and device, edge
        // flags, source and flags are 0.
        return MotionEvent.obtain(0, 0, action, ids.length, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Writes a w x h PNG, as a camera or gallery app would. */
    static void picture(OutputStream out, int w, int h) throws Exception {
        // The bitmap is blank; only the encoded width and height matter to the assertions. PNG
        // ignores the quality argument.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closed here so that every byte is written before the activity decodes the file.
        out.close();
    }

    private MaMTDrawView drawView() {
        return (MaMTDrawView) ((ViewGroup) activity.findViewById(R.id.picture_layout)).getChildAt(0);
    }

    private void assertShown(int w, int h) {
        // Compared as one "WxH" string, so a failure shows both dimensions.
        assertEquals(w + "x" + h, drawView().getBitmap().getWidth() + "x" + drawView().getBitmap().getHeight());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void answer(Intent request, Intent data) {
        // Delivers RESULT_OK to the activity as the answer to the given started intent, as if the
        // started app had returned.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    @Test
    public void defaultPictureLoupeDragZoomBarsCameraGalleryAndBack() throws Exception {
        // Granted before opening, so the camera and gallery buttons start their intents without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = openTool(2, MaLoupePictureMTActivity.class).get();
        MaMTDrawView view = drawView();
        assertShown(600, 800);
        // For this uniform-scale matrix, mapRadius(1) is the scale, in screen pixels per picture
        // pixel.
        float rate = view.matrix.mapRadius(1f);
        float x = view.tempx;
        float y = view.tempy;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 140));
        // A 30,40 screen drag should move the loupe's picture point by 30/rate and 40/rate. At
        // rate 2, that is 15 and 20.
        assertEquals(x + 30 / rate, view.tempx, 0.01f);
        assertEquals(y + 40 / rate, view.tempy, 0.01f);

        // Size: radius progress + 40 dp, label the diameter; rate: progress / 10 + 0.5.
        SeekBar size = activity.findViewById(R.id.set_seekbar_size);
        SeekBar zoom = activity.findViewById(R.id.set_seekbar_rate);
        // Progress 40 gives a radius of 80 dp, and progress 20 gives a rate of 2.5.
        assertEquals("40,20", size.getProgress() + "," + zoom.getProgress());
        // 60 + 40 = 100 dp.
        size.setProgress(60);
        assertEquals(MaMTUiUtil.dp2px(activity, 100), view.RADIUS1);
        assertEquals("" + 2 * view.RADIUS1, text(R.id.seek_zoom_size));
        // 15 / 10 + 0.5 = 2.0, and the view's factor and the label must agree.
        zoom.setProgress(15);
        assertEquals("2.0,2.0", view.factor + "," + text(R.id.seek_zoom_rate));

        activity.findViewById(R.id.top_right_img).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write into a content Uri of the app's own FileProvider.
        assertEquals("content://com.garrimex.meitian.mafileprovider/images/default.jpg", output.toString());
        // Stands in for the camera app by writing a 40x30 PNG through the content resolver to that
        // Uri.
        picture(activity.getContentResolver().openOutputStream(output), 40, 30);
        // The camera answers with no data, since the picture is already at the output Uri.
        answer(capture, null);
        assertShown(40, 30);

        activity.findViewById(R.id.top_right_img1).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(activity.getCacheDir(), "picked.png");
        picture(new FileOutputStream(picked), 20, 10);
        // The gallery answers with a file Uri to a 20x10 PNG.
        answer(pick, new Intent().setData(Uri.fromFile(picked)));
        assertShown(20, 10);

        activity.findViewById(R.id.top_return).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionAnswersContentUrisAndUndecodablePictures() throws Exception {
        // Denied, so each button click first asks, and the test answers each request in turn.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Built directly rather than through openTool.
        activity = Robolectric.buildActivity(MaLoupePictureMTActivity.class).setup().get();
        View camera = activity.findViewById(R.id.top_right_img);
        View gallery = activity.findViewById(R.id.top_right_img1);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        camera.performClick();
        answerPermission(activity, false, Manifest.permission.CAMERA);
        assertEquals(activity.getString(R.string.create_camera_failed1), ShadowToast.getTextOfLatestToast());
        camera.performClick();
        answerPermission(activity, true, Manifest.permission.CAMERA);
        // Once the camera is granted, the capture intent is started.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
        gallery.performClick();
        // The gallery asks for both write and read storage.
        answerPermission(activity, false, storage);
        assertEquals("需要读写手机sd卡才能继续操作", ShadowToast.getTextOfLatestToast());
        gallery.performClick();
        // Once granted, the gallery intent is started; the test takes it when answering below.
        answerPermission(activity, true, storage);

        // A content Uri without a _data column (here the app's own FileProvider) is copied.
        File shared = new File(activity.getFilesDir(), "images/shared.png");
        // FileOutputStream needs the images folder, which a fresh files directory lacks.
        shared.getParentFile().mkdirs();
        picture(new FileOutputStream(shared), 20, 10);
        answer(shadowOf(activity).getNextStartedActivityForResult().intent,
                new Intent().setData(FileProvider.getUriForFile(activity, "com.garrimex.meitian.mafileprovider", shared)));
        // The copied picture is shown at its own size.
        assertShown(20, 10);

        gallery.performClick();
        File bad = new File(activity.getCacheDir(), "bad.jpg");
        // try-with-resources closes the stream before the activity reads the file.
        try (OutputStream out = new FileOutputStream(bad)) {
            out.write("not a picture".getBytes());
        }
        answer(shadowOf(activity).getNextStartedActivityForResult().intent, new Intent().setData(Uri.fromFile(bad)));
        assertEquals(activity.getString(R.string.get_pic_failed), ShadowToast.getTextOfLatestToast());
        // After the failure toast, the previous 20x10 picture stays shown.
        assertShown(20, 10);
    }

    @Test
    public void theLoupeFitsThePictureAndStaysUnderItsScreenPointWhenZoomed() {
        // A 1000x2000 picture in a 1080x1920 area.
        MaMTDrawView view = new MaMTDrawView(RuntimeEnvironment.getApplication(), null, 1080, 1920, Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888));
        float[] corners = {0, 0, 1000, 2000};
        view.matrix.mapPoints(corners);
        // The fit scale is min(1080/1000, 1920/2000) = 0.96, so the picture is 960 wide and
        // centred: (1080 - 960) / 2 = 60, giving 60 to 1020 across and the full 1920 height.
        assertEquals("[60.0, 0.0, 1020.0, 1920.0]", Arrays.toString(corners));
        // The loupe centre's screen position before the pinch.
        float[] screen = {view.tempx, view.tempy};
        view.matrix.mapPoints(screen);
        view.dispatchTouchEvent(touch(POINTER_DOWN, 100, 300, 200, 300));
        // The fingers go from 100 to 200 apart, doubling the scale: 0.96 * 2 = 1.92.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 300, 300, 300));
        assertEquals(1.92f, view.matrix.mapRadius(1f), 0.001f);
        float[] after = {view.tempx, view.tempy};
        view.matrix.mapPoints(after);
        // The zoom must keep the loupe centre at the same screen point, within 0.01 px.
        assertEquals(screen[0], after[0], 0.01f);
        assertEquals(screen[1], after[1], 0.01f);
    }

    @Test
    public void pinchZoomStopsAtItsLimitsAndIgnoresJitter() {
        MaMTBaseDrawView view = new MaMTBaseDrawView(RuntimeEnvironment.getApplication());
        Matrix matrix = new Matrix();
        // The plugin works on this bare matrix and the given view, with no activity.
        MaMTScalePlugin plugin = new MaMTScalePlugin(view, matrix);
        // {scale before, finger spacing after (from 100), scale after}
        float[][] cases = {{0.09f, 50, 0.09f}, {0.09f, 200, 0.18f}, {800, 200, 800}, {800, 50, 400}, {1, 103, 1}, {1, 105, 1.05f}};
        for (float[] c : cases) {
            // Each case resets the matrix, so no case depends on the one before.
            matrix.setScale(c[0], c[0]);
            // Each case starts with the fingers 100 apart, so c[1] / 100 is the pinch ratio.
            plugin.scaleMode(touch(POINTER_DOWN, 100, 100, 200, 100));
            plugin.scaleMode(touch(MotionEvent.ACTION_MOVE, 100, 100, 100 + c[1], 100));
            // The failure message names the case. Halving 0.09 and doubling 800 are refused, while
            // the opposite directions apply. A 1.03 ratio is ignored as jitter, but 1.05 is
            // applied.
            assertEquals(Arrays.toString(c), c[2], matrix.mapRadius(1f), 0.0001f);
        }
        // After these pinches, the plugin is expected to have put the view it was built with into
        // rate mode.
        assertTrue(view.isRateMode);
    }
}
