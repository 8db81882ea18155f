/*
 * Exercises the magnifier tools under Robolectric with native graphics, so decoded drawables and
 * bitmaps hold real pixels for the skin and colour checks to compare. tapTool and openTool start
 * the main screen, tap a row of its tool list and build the screen that the tap started;
 * ScreenLoupeTest reuses openTool. Camera permission is set through permit before a screen asks
 * for it. A pending request is answered through answerPermission, which both changes the granted
 * state and delivers the result. The activity field holds the screen that the text, resId and tap
 * helpers read.
 */
package com.garrimex.meitian.magnifier;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrimex.meitian.R;
import com.garrimex.meitian.activity.*;
import com.garrimex.meitian.adapter.MaMarketMTAdapter;
import com.garrimex.meitian.magnifierlib.model.MaMTSkinModel;
import com.garrimex.meitian.magnifierlib.plugin.MaMTPickColorPlugin;
import com.garrimex.meitian.magnifierlib.screenpick.MaMTPathView;
import com.garrimex.meitian.magnifierlib.utils.*;
import com.garrimex.meitian.magnifierlib.view.MaMTDrawView;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import static android.content.pm.PackageManager.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The magnifier list, the live loupe, the flashlight, the skins and the colour popup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagnifierToolsTest {

    /**
     * The screen under test; each test assigns it before using text, resId or tap.
     */
    private Activity activity;

    /** Starts the app (the magnifier tab shows at launch) and taps tool {@code position}. */
    static MainMTActivity tapTool(int position) {
        // The default bus is one object for the whole run, so sticky events left by an earlier
        // test are dropped before a new main screen is built.
        EventBus.getDefault().removeAllStickyEvents();
        MainMTActivity main = Robolectric.buildActivity(MainMTActivity.class).setup().get();
        ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(position).performClick();
        // Idling runs anything the tap posted to the main looper before the caller looks for a
        // started intent.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** Builds the screen that the tap started, from the started intent. */
    public static <T extends Activity> ActivityController<T> openTool(int position, Class<T> type) {
        // The intent is first checked to target the expected class, then used unchanged, so the
        // new screen sees the extras the list put in it.
        Intent intent = shadowOf(tapTool(position)).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Changes the app's granted state directly, so a permission check the screen makes afterwards
     * sees it; no request is involved.
     */
    static void permit(boolean granted, String... permissions) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        }
    }

    /** Answers the pending permission request as the system does, through the request's result. */
    public static void answerPermission(Activity activity, boolean granted, String... permissions) {
        // A permission request shows up as a started activity with the request action. Its names
        // must match the ones the test answers, in order.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertArrayEquals(permissions, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        int[] results = new int[permissions.length];
        Arrays.fill(results, granted ? PERMISSION_GRANTED : PERMISSION_DENIED);
        // The granted state is set before the result arrives, so a check made while handling the
        // result agrees with the answer.
        permit(granted, permissions);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int resId(int id) {
        View view = activity.findViewById(id);
        // An ImageView is judged by its drawable and any other view by its background; the value
        // is the resource id that drawable was created from.
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void listsFourToolsAndEachTapOpensItsScreen() {
        permit(true, Manifest.permission.CAMERA);
        activity = tapTool(0);
        RecyclerView tools = activity.findViewById(R.id.recyclerView);
        int[][] items = {{R.string.loupe1, R.string.loupe1_des, R.drawable.loupe1}, {R.string.loupe2, R.string.loupe2_des, R.drawable.loupe2}, {R.string.loupe4, R.string.loupe4_des, R.drawable.loupe4}, {R.string.loupe5, R.string.loupe5_des, R.drawable.loupe5}};
        Class<?>[] screens = {MaLoupeRealTimeMTActivity.class, MaLoupeScreenMTActivity.class, MaLoupePictureMTActivity.class, MaFlashLightMTActivity.class};
        // Rows map in order to the real-time, screen, picture and flashlight loupes, with the
        // loupe1, loupe2, loupe4 and loupe5 texts and pictures.
        assertEquals(4, tools.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            View item = tools.getChildAt(i);
            // Row 0 was already tapped by tapTool, and with the camera granted its screen started
            // at once, so only the later rows are tapped here.
            if (i > 0) {
                item.performClick();
            }
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals(activity.getString(items[i][0]) + activity.getString(items[i][1]), ((TextView) item.findViewById(R.id.loupe_item_title)).getText() + "" + ((TextView) item.findViewById(R.id.loupe_item_des)).getText());
            assertEquals(items[i][2], shadowOf(item.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void realWithoutTheCameraAsksForItAndADenialToasts() {
        permit(false, Manifest.permission.CAMERA);
        activity = tapTool(0);
        // A denied request shows the toast and starts no screen. Tapping the row again asks once
        // more, and granting it then starts the real-time loupe.
        answerPermission(activity, false, Manifest.permission.CAMERA);
        assertEquals("需要打开相机权限才能实时放大", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        answerPermission(activity, true, Manifest.permission.CAMERA);
        assertEquals(MaLoupeRealTimeMTActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The preview's surface comes up, as the system tells the holder's callbacks. */
    private Camera createSurface() {
        MaLoupeRealTimeMTActivity live = (MaLoupeRealTimeMTActivity) activity;
        // The fake holder never creates a surface by itself, so every registered callback is told
        // directly; that is what makes the preview open its camera.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(live.preView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return ReflectionHelpers.getField(live.preView, "mCamera");
    }

    private void zoomTo(int progress) {
        SeekBar zoom = activity.findViewById(R.id.set_seekbar_loupe);
        // The listener is called as if the user moved the bar, with fromUser true.
        shadowOf(zoom).getOnSeekBarChangeListener().onProgressChanged(zoom, progress, true);
    }

    @Test
    public void liveLoupePreviewZoomBrightnessTorchCameraModeAndFreeze() {
        permit(true, Manifest.permission.CAMERA);
        activity = openTool(0, MaLoupeRealTimeMTActivity.class).get();
        Camera camera = createSurface();
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(((MaLoupeRealTimeMTActivity) activity).preView.getHolder(), shadowOf(camera).getPreviewDisplay());

        Camera.Parameters parameters = camera.getParameters();
        // Zoom support and a maximum of 60 are set on the shadow camera first. Progress 500 then
        // gives zoom 30, which the label also shows.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "60");
        camera.setParameters(parameters);
        zoomTo(500);
        assertEquals(30, camera.getParameters().getZoom());
        assertEquals("30", text(R.id.seek_zoom_loupe));
        ((SeekBar) activity.findViewById(R.id.set_seekbar_light)).setProgress(50);
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("50", text(R.id.seek_zoom_light));

        tap(R.id.realtime_flashlight);
        // Flash mode and icon are joined so one assertion checks both. Each tap toggles between
        // torch with the lit icon and off with the dim one.
        assertEquals("torch" + R.drawable.flashlight_light, camera.getParameters().getFlashMode() + resId(R.id.realtime_flashlight));
        tap(R.id.realtime_flashlight);
        assertEquals("off" + R.drawable.flashlight_dim, camera.getParameters().getFlashMode() + resId(R.id.realtime_flashlight));

        tap(R.id.camera_switch);
        // Each switch opens the other camera: first id 1, then id 0 again.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        tap(R.id.camera_switch);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        View layout = activity.findViewById(R.id.preview_layout);
        int square = MaMTUiUtil.dp2px(activity, 300);
        // Each tap moves to the next view mode. The modes are a 300 dp square with the shade
        // hidden, the same square with the shade shown, then -1 (match parent) in both directions
        // with the shade hidden.
        for (int[] mode : new int[][]{{square, square, View.INVISIBLE}, {square, square, View.VISIBLE}, {-1, -1, View.INVISIBLE}}) {
            tap(R.id.realtime_switch);
            assertEquals(Arrays.toString(mode), Arrays.toString(new int[]{layout.getLayoutParams().width, layout.getLayoutParams().height, activity.findViewById(R.id.preview_shader).getVisibility()}));
        }

        // The camera is read again because switching cameras replaced the one captured earlier.
        camera = ReflectionHelpers.getField(((MaLoupeRealTimeMTActivity) activity).preView, "mCamera");
        // The first tap marks the button as selected. The second tap releases the camera that was
        // open and restores the plain icon.
        tap(R.id.loupe_ka);
        assertEquals(R.drawable.loupe_ka_select, resId(R.id.loupe_ka));
        tap(R.id.loupe_ka);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(R.drawable.loupe_ka, resId(R.id.loupe_ka));
    }

    @Test
    public void liveLoupeWithoutTheCameraToastsAndItsZoomBarToastsWhatFails() {
        permit(false, Manifest.permission.CAMERA);
        // Built directly with the camera denied, so the screen's own permission request stays
        // pending while the controls are tried.
        activity = Robolectric.buildActivity(MaLoupeRealTimeMTActivity.class).setup().get();
        for (int id : new int[]{R.id.realtime_flashlight, R.id.camera_switch, R.id.realtime_switch, R.id.loupe_ka}) {
            // Clearing toasts first makes the next assertion about this tap's toast only.
            ShadowToast.reset();
            tap(id);
            assertEquals(activity.getString(R.string.camera_switch_failed), ShadowToast.getTextOfLatestToast());
        }
        answerPermission(activity, false, Manifest.permission.CAMERA);
        assertEquals(activity.getString(R.string.create_camera_failed), ShadowToast.getTextOfLatestToast());
        // After a refusal no preview is created at all.
        assertNull(((MaLoupeRealTimeMTActivity) activity).preView);

        permit(false, Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(MaLoupeRealTimeMTActivity.class).setup().get();
        answerPermission(activity, true, Manifest.permission.CAMERA);
        zoomTo(500); // no camera open yet
        assertEquals(activity.getString(R.string.create_camera_failed2), ShadowToast.getTextOfLatestToast());
        tap(R.id.realtime_switch); // the square size waits for the camera
        assertEquals(MaMTUiUtil.dp2px(activity, 300), activity.findViewById(R.id.preview_layout).getLayoutParams().width);
        // Only once the surface exists is a camera open. Its default parameters report no zoom, so
        // the bar toasts again and the label stays 0.
        createSurface();
        zoomTo(500); // this camera has no zoom
        assertEquals(activity.getString(R.string.create_camera_failed3), ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(R.id.seek_zoom_loupe));
    }

    private ShadowCameraManager torch() {
        // The flash feature is declared present and camera 0 is registered, so the torch mode of
        // that id can be set and read back.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(FEATURE_CAMERA_FLASH, true);
        ShadowCameraManager torch = shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE));
        torch.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        return torch;
    }

    @Test
    public void flashlightAsksForTheCameraThenItsSwitchTurnsTheTorchOnAndOff() {
        permit(false, Manifest.permission.CAMERA);
        activity = openTool(3, MaFlashLightMTActivity.class).get();
        ShadowCameraManager torch = torch();
        assertEquals(activity.getString(R.string.flashlight), text(R.id.top_title));
        tap(R.id.sb_ios);
        // The switch tap asks for the camera. After a denial the toast shows, the status label
        // keeps its off text and the switch stays unchecked.
        answerPermission(activity, false, Manifest.permission.CAMERA);
        assertEquals("权限拒绝", ShadowToast.getTextOfLatestToast());
        assertEquals("关", text(R.id.tv_status));
        SwitchButton on = activity.findViewById(R.id.sb_ios);
        assertFalse(on.isChecked());
        tap(R.id.sb_ios);
        answerPermission(activity, true, Manifest.permission.CAMERA);
        // Once the camera is granted, the torch of camera 0 turns on and the switch is checked.
        // The status text and its background change together, and a further tap turns the torch
        // off with the other background.
        assertTrue(torch.getTorchMode("0") && on.isChecked());
        assertEquals("开" + R.drawable.bg_flashlight_no_mt, text(R.id.tv_status) + resId(R.id.tv_status));
        tap(R.id.sb_ios);
        assertFalse(torch.getTorchMode("0"));
        assertEquals("关" + R.drawable.bg_flashlight_off_mt, text(R.id.tv_status) + resId(R.id.tv_status));

        // Without a flash the switch does nothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(FEATURE_CAMERA_FLASH, false);
        tap(R.id.sb_ios);
        assertFalse(torch.getTorchMode("0"));
        assertEquals("关", text(R.id.tv_status));
    }

    private int frame(Object loupe) {
        // Returns one pixel near the top middle of the loupe's frame bitmap, which is compared
        // with the same pixel of the skin drawable.
        return ReflectionHelpers.<Bitmap>getField(loupe, "mBitmap").getPixel(150, 5);
    }

    @Test
    public void skinsShowWithTheInUseLabelAndTheChosenSkinFramesBothLoupes() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the first model has its last flag set, and only its row shows the in-use label.
        MaMarketMTAdapter adapter = new MaMarketMTAdapter(activity, Arrays.asList(
                new MaMTSkinModel("1", "screen_pick_bg1", false, true), new MaMTSkinModel("2", "screen_pick_bg2", false, false)));
        List<Integer> tapped = new ArrayList<>();
        adapter.setItemCallback((view, position) -> tapped.add(position));
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new LinearLayoutManager(activity));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        // Idling lets the list lay out its rows before they are read.
        shadowOf(getMainLooper()).idle();
        int[] skins = {R.drawable.screen_pick_bg1, R.drawable.screen_pick_bg2};
        for (int i = 0; i < 2; i++) {
            View item = grid.getChildAt(i);
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, item.findViewById(R.id.market_using).getVisibility());
            assertEquals(skins[i], shadowOf(((ImageView) item.findViewById(R.id.market_item_iv)).getDrawable()).getCreatedFromResId());
        }
        grid.getChildAt(1).findViewById(R.id.market_skin_layout).performClick();
        assertEquals(Arrays.asList(1), tapped);

        // Index 3 has no skin, so both loupes fall back to the first.
        for (int index = 1; index <= 3; index++) {
            MaMTSharedPreUtils.setPreferenceInteger(MaMTDataConfig.MA_SKIN_CURRENT_USE_INDEX_SP, index);
            // Index 2 selects the second skin, while indexes 1 and 3 both give the first. Each
            // loupe is built after the index is stored, so both views must show the expected ring.
            int ring = BitmapFactory.decodeResource(activity.getResources(), skins[index == 2 ? 1 : 0]).getPixel(150, 5);
            assertEquals(ring, frame(new MaMTDrawView(activity, null, 300, 300, null)));
            assertEquals(ring, frame(new MaMTPathView(activity)));
        }
    }

    @Test
    public void colourPopupShowsThePixelOnDownAndMoveAndGoesOnUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A 50 by 40 picture with two known pixels: (10, 20) and (49, 1) in the last column.
        Bitmap picture = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        picture.setPixel(10, 20, 0xFF112233);
        picture.setPixel(49, 1, 0xFF445566);
        MaMTDrawView view = new MaMTDrawView(activity, null, 300, 300, picture);
        activity.setContentView(view);
        List<Integer> picked = new ArrayList<>();
        MaMTPickColorPlugin plugin = new MaMTPickColorPlugin(activity, picked::add, view, 300, 300);
        // Starting the pick shows a popup whose content view is tinted with the picked colour.
        plugin.startPickColor();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Down at picture point (10, 20) tints the popup with that pixel's colour using SRC_ATOP.
        plugin.getColorMode(picture, 100, 120, 10, 20, 0 /* DOWN */);
        assertEquals(new PorterDuffColorFilter(0xFF112233, PorterDuff.Mode.SRC_ATOP), ((ImageView) popup.getContentView()).getColorFilter());
        // The move's point (80, -5) lies outside the 50 by 40 picture. The expected colour is that
        // of (49, 1), the point it is held to.
        plugin.getColorMode(picture, 150, 160, 80, -5, 2 /* MOVE, outside: held at the edge */);
        assertEquals(new PorterDuffColorFilter(0xFF445566, PorterDuff.Mode.SRC_ATOP), ((ImageView) popup.getContentView()).getColorFilter());
        assertTrue(popup.isShowing());
        // Up hides the popup. By then the callback has received the down colour and then the move
        // colour, in that order.
        plugin.getColorMode(picture, 150, 160, 10, 20, 1 /* UP */);
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList(0xFF112233, 0xFF445566), picked);
    }
}
