package com.zenvinix.devs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.widget.GridView;

import com.zenvinix.devs.support.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * The start: SplashActivity's countdown opens the device's home, and its SETTING item the
 * device's settings screen; on a tablet the settings' theme choice picks the home of the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage write access is granted before any start.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    @Config(qualifiers = App.PHONE)
    public void phoneOpensThePhoneHomeAndThePhoneSettings() {
        startsHomeThenSettings(MainMacroMobileActivity.class, SettingsMobileActivity.class);
    }

    @Test
    @Config(qualifiers = App.TV)
    public void tvOpensTheTvHomeAndTheTvSettings() {
        // The TV qualifier alone does not set the TV UI mode, so the mode is set as well.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        startsHomeThenSettings(MainMacroTilesTvActivity.class, SettingsTvActivity.class);
    }

    /** The tablet settings' items: the theme at 1, the TV settings' items after it one place on. */
    @Test
    @Config(qualifiers = App.TABLET)
    public void tabletOpensTheTilesHomeAndTheTabletSettingsWhoseThemePicksTheNextHome() {
        Activity settings = startsHomeThenSettings(MainMacroTilesActivity.class, SettingActivity.class);
        GridView grid = (GridView) settings.findViewById(R.id.setting_list);
        // 14 items: Wi-Fi first and the system settings last, at 13.
        assertEquals(14, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next().getAction());
        // The item's position is passed as both position and id.
        grid.performItemClick(null, 13, 13);
        assertEquals(Settings.ACTION_SETTINGS, next().getAction());

        grid.performItemClick(null, 1, 1);
        Dialog theme = ShadowDialog.getLatestDialog();
        // Ticking p2 chooses the theme that makes HomeActivity the next home.
        theme.findViewById(R.id.p2_checkbox).performClick();
        theme.findViewById(R.id.boot_dialogue_cancel_button).performClick();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Eight seconds of idling outlasts the splash countdown.
        run(8000);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    /** A first start runs the countdown into the home; a second start's SETTING opens the settings. */
    private Activity startsHomeThenSettings(Class<? extends Activity> home, Class<? extends Activity> settings) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Only a tablet shows a dialog here; on the other devices this is null.
        Dialog theme = ShadowDialog.getLatestDialog();
        if (theme != null) {
            // a tablet's first start asks for the theme; keep the one already ticked
            theme.findViewById(R.id.boot_dialogue_cancel_button).performClick();
        }
        run(8000);
        Intent opened = next();
        assertEquals(home.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(home, opened).setup();

        ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class).setup();
        // Drops the intents started so far, so next() returns the settings intent.
        shadowOf(app).clearNextStartedActivities();
        ((GridView) again.get().findViewById(R.id.setting_list)).performItemClick(null, 1, 1);
        Intent setting = next();
        assertEquals(settings.getName(), setting.getComponent().getClassName());
        // Paused as a started settings screen would leave it, before that screen is built.
        again.pause(); // the settings screen is in front
        return Robolectric.buildActivity(settings, setting).setup().get();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void run(long ms) {
        // Advances in 100 ms steps, so a task that posts another has it run at its own time.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }
}
