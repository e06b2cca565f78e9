/*
 * Draws what ClockView shows after a launcher start into a PNG, using Robolectric's native
 * graphics mode so real drawing happens. A sticky battery broadcast is sent first, then the
 * activity is built from a launcher intent. Three simulated minutes follow, each ending with a
 * TIME_TICK broadcast, before the decor view is measured, laid out and drawn into a bitmap.
 */
package com.zenvifen.clockview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Not a test: starts ClockView as the launcher does, lets a few minutes pass and writes
 * what the screen shows to target/clockview.png. Run with: mvn test -Dtest=StartScreenshot
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenshot {

    @Test
    public void writeScreenshot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sticky, so a receiver registered later during setup still gets it at once: level 80 of
        // scale 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, ClockView.class);
        ClockView clockView = Robolectric.buildActivity(ClockView.class, launcher).setup().get();

        for (int minute = 0; minute < 3; minute++) {
            // idleFor moves the simulated clock forward one minute and runs whatever falls due.
            // TIME_TICK is sent by hand because the system would normally send it each minute;
            // idle() then delivers it to receivers.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            shadowOf(Looper.getMainLooper()).idle();
        }

        View decor = clockView.getWindow().getDecorView();
        int width = clockView.getResources().getDisplayMetrics().widthPixels;
        int height = clockView.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs force the window to the full display size; layout then places it at the
        // origin so draw covers the whole bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));

        // A buildDir system property moves the output; otherwise it goes to "target" under the
        // working directory, created if absent.
        String buildDir = System.getProperty("buildDir");
        File out = new File(buildDir != null ? buildDir : "target", "clockview.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Wrote " + out.getAbsolutePath());
    }
}
