package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zenvinix.devs.support.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the host device, not part of the app: Robolectric is the device. With the
 * stand-in server (stubs/server) up, it sets up a TV, tablet or phone (-Ddevice=tv|tablet|phone), starts
 * the app's launcher activity, lets the main looper run for a minute of device time, and starts
 * each activity that the app starts. For each screen it prints the class and saves a screenshot
 * of its window (and of each dialog open on it) under target/screens/. No user: it clicks nothing.
 * Run: mvn -B test -Dtest=Launcher -Ddevice=tablet -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    static final long RUN_MS = 60000, STEP_MS = 50;
    static final File SCREENS = new File("target/screens");
    int shots;

    @Test
    public void run() throws Exception {
        // the test support (src/test/java/.../support/StandIn, a Surefire run listener) has started it
        System.out.println("stand-in server: " + System.getProperty("zenvinix.server"));
        String device = System.getProperty("device", "tablet");
        Application app = RuntimeEnvironment.getApplication();
        if (device.equals("tv")) {
            RuntimeEnvironment.setQualifiers(App.TV);
            shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        } else {
            RuntimeEnvironment.setQualifiers(device.equals("tablet") ? App.TABLET : App.PHONE);
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SCREENS.mkdirs();

        Activity screen = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (long t = 0; t < RUN_MS; t += STEP_MS) {
            // Each step moves device time 50 ms but lets as little as 5 ms of real time pass, so
            // background replies land later in device time than on a device.
            Thread.sleep(5); // lets background threads (AsyncTask, Volley, players) post their replies
            shadowOf(Looper.getMainLooper()).idleFor(STEP_MS, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                continue;
            }
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                // A device would open it; here it is only printed, and the current screen stays.
                System.out.println("outside the app: " + next);
                continue;
            }
            save(screen);
            screen = start(next);
        }
        save(screen);
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("screen: " + type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void save(Activity screen) throws Exception {
        String name = screen.getClass().getSimpleName();
        draw(screen.getWindow().getDecorView(), name);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                draw(dialog.getWindow().getDecorView(), name + "-dialog");
            }
        }
    }

    private void draw(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}
