/*
 * Runs the app end to end against a local server. It starts the server on the requested port,
 * points the app's settings at it, builds the login screen, types credentials from system
 * properties and taps login. It then drives the main looper until another screen is started or 15
 * seconds pass, builds that screen from its intent, and saves a screenshot of each screen reached.
 */
package com.solririx.msy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.solririx.msy.Aty.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the stand-in server (port from -Dstub.port, default 8080), opens the app's
 * launcher screen under Robolectric, logs in as the demo user and prints the screens it reached,
 * writing a screenshot of each to target/screens/. Not a test: run it with
 * mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        StubServer server = new StubServer();
        server.start(Integer.parseInt(System.getProperty("stub.port", "8080")));
        AppTestBase.pointAt(server);
        // setup() runs create, start and resume, so the layout exists before its fields are looked
        // up.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        show(login, "login");
        ((EditText) login.findViewById(R.id.username)).setText(System.getProperty("user", "admin"));
        ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("password", "123456"));
        login.findViewById(R.id.login).performClick();
        long end = System.currentTimeMillis() + 15000;
        // HTTP replies land on the main looper, so it is idled on each pass; the short sleep
        // leaves time for the reply to arrive.
        while (shadowOf(login).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (shadowOf(login).peekNextStartedActivity() == null) {
            System.out.println("still on the login screen");
        } else {
            // The class name comes from the peeked intent, then getNextStartedActivity consumes
            // that same intent so the screen gets its extras.
            Activity main = Robolectric.buildActivity(
                    Class.forName(shadowOf(login).peekNextStartedActivity().getComponent().getClassName()).asSubclass(Activity.class),
                    shadowOf(login).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            show(main, "main");
        }
        server.stop();
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed 720×1280, matching the bitmap it is
        // drawn into, so every screenshot has the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen reached: " + activity.getClass().getSimpleName() + " (screenshot " + file.getPath() + ")");
    }
}
