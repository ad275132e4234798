package com.zenvinix.devs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;

import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.support.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

/** The hub's Apps tile and key, and its speed-test tile. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    @After
    public void tearDown() {
        // App keeps the running app and its screens between tests, so it is reset after each one.
        App.reset();
    }

    /** Apps lists the launchable apps and opens one; MENU offers to uninstall the focused one. */
    @Test
    public void appsListOpensAndUninstalls() {
        // Installed with a launcher activity so it counts as launchable and is listed.
        install("org.example.radio", "Radio");
        // as on a device, every app has an icon
        shadowOf(App.app().getPackageManager()).setApplicationIcon(App.app().getPackageName(), new ColorDrawable(Color.BLUE));
        // The app's own entry comes first in the list, then installed apps.
        App.start(App.TABLET);
        App.click(R.id.layout_4);
        assertTrue(App.screen() instanceof AppInstallListNewActivity);
        assertEquals(Arrays.asList("Zenvinix", "Radio"), App.items(R.id.apps_grid_id, R.id.app_name));

        // Index 1 is Radio. App.outside() returns the intent sent out of the app.
        App.clickItem(R.id.apps_grid_id, 1);
        Intent open = App.outside();
        assertEquals("org.example.radio", open.getComponent().getPackageName());
        assertEquals(Intent.ACTION_MAIN, open.getAction());

        // MENU acts on the selected item, so it must be selected first; the confirm button then
        // sends the uninstall.
        App.select(R.id.apps_grid_id, 1);
        App.key(KeyEvent.KEYCODE_MENU);
        App.click(R.id.exit_ok_button);
        Intent uninstall = App.outside();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:org.example.radio", uninstall.getData().toString());

        // Closing the list returns to the hub, and App.run(100) lets that finish before the Apps
        // key is sent there.
        App.screen().finish();
        App.run(100);
        App.key(Constants.appsButton);
        assertTrue(App.screen() instanceof AppInstallListNewActivity);
    }

    /** The speed-test tile says so while its app is missing, and opens it once installed. */
    @Test
    public void speedTestTileOpensItsAppOnceInstalled() {
        App.start(App.TABLET);
        App.click(R.id.layout_3);
        // Before the speed-test app is installed the tile only shows this toast.
        assertEquals("Not Found...", App.toast());
        install("com.netflix.Speedtest", "Speed Test");
        App.click(R.id.layout_3);
        assertEquals("com.netflix.Speedtest", App.outside().getComponent().getPackageName());
    }

    /** Installs an app with an icon and one launcher activity. */
    private static void install(String pkg, String label) {
        // The app needs a label for the list, an icon as on a device, and a MAIN/LAUNCHER activity
        // to be found as launchable.
        ShadowPackageManager pm = shadowOf(App.app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        pm.setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            pm.addIntentFilterForActivity(main, launcher);
        } catch (Exception e) {
            // Turns the checked exception into a test failure.
            throw new AssertionError(e);
        }
    }
}
