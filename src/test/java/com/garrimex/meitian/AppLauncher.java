/*
 * Launches the main screen once under Robolectric, outside the normal test run, and reports what
 * it shows. main runs the single test through JUnitCore with a text listener. The test starts the
 * stub server, builds the activity, drains the main looper, prints the texts that are shown and
 * renders the decor view to a PNG file.
 */
package com.garrimex.meitian;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrimex.meitian.activity.MainMTActivity;
import com.garrimex.meitian.manager.SharePMTManager;

import java.io.FileOutputStream;
import java.net.URI;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in its host, Robolectric (not part of the test run): starts the server stand-in,
 * lets Robolectric create MainMTApplication from the manifest and launch MainMTActivity, prints
 * the texts that the first screen shows and writes target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    public static void main(String[] args) {
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        // The exit status is 0 if the test passed and 1 otherwise, so scripts can check the
        // outcome.
        System.exit(core.run(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // The server must be listening before setup, because creating the activity can send
        // requests at once. The port is taken from the app's configured domain, so the two always
        // agree.
        StubServer.start(URI.create(SharePMTManager.getInstance().getDomain()).getPort());
        MainMTActivity activity = Robolectric.buildActivity(MainMTActivity.class).setup().get();
        // Runs work queued during setup, including callbacks posted back from network threads,
        // before the screen is read. Answers still in flight at that point are not waited for.
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The qualifiers give a 360×640 dp screen at xhdpi's 2× density, about 720×1280 pixels. A
        // zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/first-screen.png");
    }

    /**
     * Walks the tree depth first in child order and skips any view that is not shown, together
     * with its whole subtree. It prints every TextView with non-empty text; buttons are included
     * because they extend TextView.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
