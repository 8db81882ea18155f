/*
 * Drives the screen loupe from its start button through the overlay permission, the capture
 * consent and the floating service. It then checks the crop and colour that MaMTGBData takes from
 * the captured frame. Pixels follow the pattern from rgb, so any pixel tells which screen point it
 * came from. Static state in MaMTFloatService, MaMTGBData, MainMTApplication and MaMTPathView is
 * shared by both tests, so stoppedLoupe resets it first. Frames reach the loupe only through the
 * ImageReader that show draws into, followed by idling the main looper.
 */
package com.garrimex.meitian.magnifier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.display.DisplayManager;
import android.media.ImageReader;
import android.os.Binder;
import android.os.Bundle;
import android.provider.Settings;
import android.view.*;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrimex.meitian.R;
import com.garrimex.meitian.activity.MaLoupeScreenMTActivity;
import com.garrimex.meitian.application.MainMTApplication;
import com.garrimex.meitian.magnifierlib.screenpick.*;
import com.garrimex.meitian.magnifierlib.utils.MaMTUiUtil;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen loupe, started from the magnifier list, and its crop of the captured screen.
 * Only a hardware canvas draws into an ImageReader here, and in BGRA order, so the test's
 * screens keep red and blue equal.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLoupeTest {

    private MaLoupeScreenMTActivity activity;
    /**
     * The service's window manager shadow, set in the first test and read by overlays.
     */
    private ShadowWindowManagerImpl windows;

    @Before
    public void stoppedLoupe() {
        // Statics survive between tests, and the first test changes the radius and factor, so each
        // test starts from a stopped loupe with a 100 dp radius and factor 2.
        MaMTFloatService.isStart = false;
        MaMTGBData.reader = null;
        MainMTApplication.mMediaProjection = null;
        MaMTPathView.RADIUS = MaMTUiUtil.dp2px(RuntimeEnvironment.getApplication(), 100);
        MaMTPathView.factor = 2f;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void show(ImageReader reader, Bitmap screen) {
        // Drawing on a locked hardware canvas and posting it queues one frame on the reader.
        Canvas canvas = reader.getSurface().lockHardwareCanvas();
        canvas.drawBitmap(screen, 0, 0, null);
        reader.getSurface().unlockCanvasAndPost(canvas);
    }

    /** Pixel (x, y) of the test's screens: rgb(y, x, y), each modulo 256. */
    private static int rgb(int x, int y) {
        // y goes into red and blue and x into green; for example, rgb(10, 20) is 0xFF140A14.
        return 0xFF000000 | (y & 0xFF) << 16 | (x & 0xFF) << 8 | (y & 0xFF);
    }

    /**
     * Draws the loupe into a square of its own diameter and returns the middle pixel, where the
     * lens centre falls.
     */
    private static int centre(MaMTPathView loupe) {
        Bitmap shown = Bitmap.createBitmap(2 * MaMTPathView.RADIUS, 2 * MaMTPathView.RADIUS, Bitmap.Config.ARGB_8888);
        loupe.draw(new Canvas(shown));
        return shown.getPixel(MaMTPathView.RADIUS, MaMTPathView.RADIUS);
    }

    /** The loupe overlays on the screen. */
    private List<View> overlays() {
        // Only windows holding the screen_zoom view count, so any other window the manager holds
        // is ignored.
        return windows.getViews().stream().filter(v -> v.findViewById(R.id.screen_zoom) != null).collect(Collectors.toList());
    }

    /** The overlay's lens shows at its centre the screen's pixel under that centre. */
    private static void assertShowsWhatIsUnderItsCentre(View overlay) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // The window's x and y are its top-left corner. The lens centre on screen lies RADIUS
        // further in each direction, and its y is also shifted down by the status bar height.
        int y = params.y + MaMTPathView.RADIUS + MaMTUiUtil.getStatusBarHeight(overlay.getContext());
        assertEquals(rgb(params.x + MaMTPathView.RADIUS, y), centre(overlay.findViewById(R.id.screen_zoom)));
    }

    private static void drag(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void asksForOverlayAndCaptureThenFloatsADraggableLoupeUntilClosed() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<MaLoupeScreenMTActivity> controller = MagnifierToolsTest.openTool(1, MaLoupeScreenMTActivity.class);
        activity = controller.get();
        // With overlays refused, the button toasts and opens the overlay permission settings for
        // this app's package.
        ShadowSettings.setCanDrawOverlays(false);
        activity.findViewById(R.id.open).performClick();
        assertEquals(activity.getString(R.string.xuanfu_jiepin), ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " package:com.garrimex.meitian", settings.getAction() + " " + settings.getData());

        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.open).performClick();
        // With overlays allowed, the button asks for capture consent from a system UI activity
        // started for a result.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.systemui", consent.getComponent().getPackageName());
        // A rotation while the consent dialog is open recreates the screen, which then gets the answer.
        controller.recreate();
        activity = controller.get();
        // The system's answer carries the projection's binder; no system stands behind this one.
        Bundle answer = new Bundle();
        answer.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, new Intent().putExtras(answer));
        // The result creates the projection and flips the button to its close label.
        assertNotNull(MainMTApplication.mMediaProjection);
        assertEquals(activity.getString(R.string.close_btn_str), text(R.id.open));

        // The screen asks for the float service. The test builds it from that same intent and
        // delivers the first start command.
        ServiceController<MaMTFloatService> service = Robolectric.buildService(MaMTFloatService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(MaMTFloatService.isStart);
        windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE));
        View overlay = overlays().get(0);
        // Starting the service adds a second display, the capture mirror, whose reader is as wide
        // as the screen.
        Display mirror = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays()[1];
        assertEquals("ScreenCapture " + app.getResources().getDisplayMetrics().widthPixels, mirror.getName() + " " + MaMTGBData.reader.getWidth());

        // Before and after a drag, the loupe samples the screen under its lens centre.
        Bitmap screen = Bitmap.createBitmap(MaMTGBData.reader.getWidth(), MaMTGBData.reader.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < screen.getWidth(); i++) {
            for (int j = 0; j < screen.getHeight(); j++) {
                screen.setPixel(i, j, rgb(i, j));
            }
        }
        show(MaMTGBData.reader, screen);
        // Half a second of idle time lets whatever the service posted run, so the lens shows the
        // new frame.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertShowsWhatIsUnderItsCentre(overlay);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        int x = params.x;
        int y = params.y;
        drag(overlay, MotionEvent.ACTION_DOWN, 100, 100);
        drag(overlay, MotionEvent.ACTION_MOVE, 130, 140);
        params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // Pressing at (100, 100) and moving to (130, 140) moves the window by the same 30 and 40
        // pixels.
        assertEquals((x + 30) + "," + (y + 40), params.x + "," + params.y);
        assertShowsWhatIsUnderItsCentre(overlay);

        // Size: radius progress + 50 dp, label the diameter; rate: progress / 10 + 0.5.
        SeekBar size = activity.findViewById(R.id.set_seekbar_size);
        SeekBar rate = activity.findViewById(R.id.set_seekbar_rate);
        // The starting values match stoppedLoupe: 50 + 50 = 100 dp radius, and 15 / 10 + 0.5 =
        // 2.0.
        assertEquals(50 + "," + 15, size.getProgress() + "," + rate.getProgress());
        size.setProgress(30);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        // Progress 30 gives a 30 + 50 = 80 dp radius and a label of twice that. Progress 25 below
        // gives 25 / 10 + 0.5 = 3.0.
        assertEquals(MaMTUiUtil.dp2px(activity, 80), MaMTPathView.RADIUS);
        assertEquals("" + 2 * MaMTPathView.RADIUS, text(R.id.seek_zoom_size));
        rate.setProgress(25);
        shadowOf(rate).getOnSeekBarChangeListener().onStopTrackingTouch(rate);
        assertEquals("3.0,3.0", MaMTPathView.factor + "," + text(R.id.seek_zoom_rate));
        // Each of the two changes restarted the service, so a fresh frame is drawn into the
        // current reader after each start command.
        for (int i = 0; i < 2; i++) {
            assertEquals(MaMTFloatService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
            service.startCommand(0, 2 + i);
            show(MaMTGBData.reader, screen);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // However often it restarts, the service keeps one overlay.
        assertEquals(1, overlays().size());
        // Each restart's mirror replaces the last one, which is released.
        assertEquals(2, ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays().length);
        assertNotSame(overlay, overlays().get(0));
        assertShowsWhatIsUnderItsCentre(overlays().get(0));

        activity.findViewById(R.id.open).performClick();
        // Tapping the button again stops the service and restores the open label. Only destroying
        // the service clears isStart and removes the overlay.
        assertEquals(MaMTFloatService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(activity.getString(R.string.open_btn_str), text(R.id.open));
        service.destroy();
        assertFalse(MaMTFloatService.isStart);
        assertEquals(0, overlays().size());
    }

    @Test
    public void theLoupeGetsTheScreenAroundThePointCutAtTheEdgesWithThePointAtItsCentre() {
        int[] pixels = new int[200 * 150];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = rgb(i % 200, i / 200);
        }
        // A 200 by 150 frame whose pixel at (x, y) is rgb(x, y), with a 40-pixel loupe radius.
        MaMTGBData.reader = ImageReader.newInstance(200, 150, 1, 1);
        show(MaMTGBData.reader, Bitmap.createBitmap(pixels, 200, 150, Bitmap.Config.ARGB_8888));
        MaMTPathView.RADIUS = 40;
        MaMTPathView loupe = new MaMTPathView(RuntimeEnvironment.getApplication());
        MaMTGBData.refresh(loupe);
        // {x, y, crop's left, top, width, height}
        for (int[] c : new int[][]{{100, 75, 80, 55, 40, 40}, {5, 8, 0, 0, 25, 28}, {190, 140, 170, 120, 30, 30}}) {
            String at = Arrays.toString(c);
            assertEquals(at, pixels[c[1] * 200 + c[0]], MaMTGBData.getColor(loupe, loupe, c[0], c[1]));
            Bitmap crop = ReflectionHelpers.getField(loupe, "bitmap");
            assertEquals(at, c[4] + "x" + c[5], crop.getWidth() + "x" + crop.getHeight());
            assertEquals(at, pixels[c[3] * 200 + c[2]], crop.getPixel(0, 0));
            // Even a cut crop is drawn so that the requested point sits at the loupe's centre.
            assertEquals(at, pixels[c[1] * 200 + c[0]], centre(loupe));
        }
        // Past the right edge the loupe keeps what it had; the colour is the edge's.
        Bitmap crop = ReflectionHelpers.getField(loupe, "bitmap");
        assertEquals(pixels[75 * 200 + 199], MaMTGBData.getColor(loupe, loupe, 230, 75));
        // The same bitmap object remains, so no new crop was made for the point past the edge.
        assertSame(crop, ReflectionHelpers.getField(loupe, "bitmap"));
    }
}
