/*
 * Starts ApiServer on the fixed port 8080, opens LoginActivity, taps Skip, and builds MainActivity
 * from the intent that Skip started. It then waits for the home layout to become visible. For each
 * screen, show first writes the visible texts and then draws the whole window into a PNG, which
 * works because NATIVE graphics mode renders for real.
 */
package com.synevan.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synevan.baldiclass.LoginActivity;
import com.synevan.baldiclass.MainActivity;
import com.synevan.baldiclass.R;
import com.synevan.testing.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import apiserver.ApiServer;

/**
 * The app's start on this machine: the API server stand-in on port 8080 (the app's default
 * address), the launcher screen in Robolectric, Skip, then the main screen with Home. Each screen's
 * texts go to target/start/screens.txt and its picture to target/start/NAME.png.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {
    /**
     * This path is relative to the working directory the test runs in.
     */
    private final File out = new File("target/start");
    private PrintWriter texts;

    @Test
    public void start() throws Exception {
        // Unlike ServerTest, this sets no AppState URLs, so the app keeps its own base address. If
        // something already holds port 8080, start throws a BindException.
        ApiServer server = ApiServer.start(8080);
        out.mkdirs();
        texts = new PrintWriter(new File(out, "screens.txt"), "UTF-8");
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            show("login", login);
            login.findViewById(R.id.button_skip).performClick();
            // visible() attaches the window, so the visibility checks below reflect a real layout.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().visible().get();
            ServerTest.waitFor(() -> main.findViewById(R.id.ll_main_home) != null
                    && main.findViewById(R.id.ll_main_home).getVisibility() == View.VISIBLE);
            // A further three seconds of looper time lets posts that were delayed after the home
            // layout appeared run before the picture is taken.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            show("home", main);
        } finally {
            texts.close();
            server.stop();
        }
    }

    private void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        texts.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        // The texts are collected before the measure and layout below, so they reflect the layout
        // the activity itself produced.
        collect(root);
        // The window is drawn at an exact size of 1080×2340 pixels, whatever the dp qualifiers
        // set, and the bitmap below matches that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            // PNG is lossless, so Android ignores the quality argument of 100 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("start: " + name + " -> target/start/" + name + ".png");
    }

    /**
     * Walks the views depth first. A view that is INVISIBLE or GONE is skipped together with its
     * whole subtree. Buttons and edit fields are TextViews too, so their text is printed, but
     * empty texts are not.
     */
    private void collect(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
