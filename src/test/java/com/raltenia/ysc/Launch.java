/*
 * Renders MainActivity's first screen against the stub. The backend and ApiClient.base are set up
 * before the activity exists. The window, and any dialog still showing, are drawn onto one 480x800
 * bitmap, and their visible texts are collected in that same order.
 */
package com.raltenia.ysc;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bralelix.client.MainActivity;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ui.ApiClient;
import stub.Backend;

/**
 * The README's start command (not part of the test suite): starts the stub backend from stubs/,
 * launches MainActivity under Robolectric against it, and leaves target/screen.png and
 * target/screen.txt, the first screen's picture and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        // The port comes from the stub.port system property, or 8080 if unset; the URL below uses
        // backend.port() instead.
        Backend backend = new Backend(Integer.getInteger("stub.port", 8080)).start();
        backend.addUser("admin@example.com", "admin1234", "管理员", "admin");
        // Set before buildActivity so that requests made during setup already reach the stub.
        ApiClient.base = "http://127.0.0.1:" + backend.port() + "/appapi";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog is part of the captured screen, so drawing waits until one exists.
        AppTest.waitFor(() -> AppTest.latestDialog() != null);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(activity.getWindow().getDecorView(), canvas, 480);
        List<String> texts = AppTest.texts(activity.getWindow().getDecorView());
        Dialog dialog = AppTest.latestDialog();
        if (dialog != null && dialog.isShowing()) {
            View decor = dialog.getWindow().getDecorView();
            // Places the 400-wide dialog 40 px in from each edge of the 480-wide window (40 + 400
            // + 40 = 480) and 200 px down.
            canvas.translate(40, 200);
            draw(decor, canvas, 400);
            texts.addAll(AppTest.texts(decor));
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(Paths.get("target/screen.txt"), texts);
        System.out.println(String.join("\n", texts));
        backend.stop();
    }

    /**
     * Width is measured exactly. Height is exactly 800 only for the 480 window; anything narrower
     * gets at most 800, so a dialog keeps its content height.
     */
    static void draw(View view, Canvas canvas, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, width == 480 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
    }
}
