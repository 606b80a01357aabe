// Stand-in for the device: runs the app under Robolectric from its launcher, against the server replacement.
package host;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device: the host's part only. It starts the server replacement, points the app at
 * it, and runs the app under Robolectric from the manifest's launcher, as a user's first run: the
 * splash, the language picker, English tapped, then MainActivity. A screenshot of each screen goes to
 * target/screens. Run: mvn -B -q test-compile exec:exec@start (see README).
 */
public class AppHost {

    private static ApiServer server;

    /**
     * Starts the server replacement once per class loader and sets the app's settings to it. Each
     * Robolectric sandbox (one per SDK and graphics mode...) loads its own copy of these classes, so
     * a sandbox gets its own server, whose in-memory state its tests can read.
     */
    public static synchronized void startServer() {
        if (server != null) return;
        server = ApiServer.start(0);
        System.setProperty("cymedor.base_url", server.baseUrl());
        System.setProperty("cymedor.places_url", server.placesUrl());
    }

    public static void main(String[] args) {
        startServer();
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Idles the main looper for the given time, letting background threads post their results. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen reached: " + name);
    }

    /** Starts the activity that the given one asked for last, or returns null. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) return null;
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void launch() throws Exception {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
            screenshot(splash, "1_splash");
            idle(3500);
            screenshot(splash, "2_language_picker");
            View english = splash.findViewById(splash.getResources().getIdentifier("tv_english", "id", splash.getPackageName()));
            english.performClick();
            idle(1500);
            Activity main = next(splash);
            if (main == null) throw new AssertionError("MainActivity was not started");
            idle(2000);
            screenshot(main, "3_" + main.getClass().getSimpleName());
        }
    }
}
