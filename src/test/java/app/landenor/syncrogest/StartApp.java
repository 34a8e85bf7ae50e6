package app.landenor.syncrogest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import app.landenor.syncrogest.utils.SharedPreferences.AppConfigPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app (README: "Start the app"), not a test: it launches the
 * manifest's launcher intent, runs the main looper, starts each activity the app asks for and saves
 * a screenshot of each screen under target/screenshots. -Dbackend.url=host:port points the app's
 * own backend-address setting at the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String backend = System.getProperty("backend.url");
        if (backend != null && !backend.isEmpty()) {
            new AppConfigPreferences(app).setBackendUrlCustom(backend);
            Application.reloadUrlBackend();
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Intent next = launcher;
        int screen = 0;
        long quietSince = System.currentTimeMillis();
        long limit = Long.getLong("start.seconds", 30) * 1000;
        while (System.currentTimeMillis() - quietSince < limit) {
            if (next != null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
                if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
                    // another app's screen (a permission prompt, a viewer, the phone...)
                    System.out.println("not an app screen, left to the system: " + next);
                    next = shadowOf(app).getNextStartedActivity();
                    continue;
                }
                Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                screenshot(activity, String.format("%02d-%s", ++screen, type.getSimpleName()));
                quietSince = System.currentTimeMillis();
            }
            // real time for the network threads, simulated time for the app's delays
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen " + name + " -> " + out);
    }
}
