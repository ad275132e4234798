package com.zenvinix.devs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.zenvinix.devs.Config.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone's and the TV's home: each tile opens that device's screen, once the portal is connected. */
@RunWith(RobolectricTestRunner.class)
public class HomesTest {

    Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Constants.checkServerAddedOrNot = false;
    }

    @Test
    public void tilesOpenTheirDevicesScreensOnceConnected() {
        Activity phone = Robolectric.buildActivity(MainMacroMobileActivity.class).setup().get();
        Activity tv = Robolectric.buildActivity(MainMacroTilesTvActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        phone.findViewById(R.id.layout_1).performClick();
        tv.findViewById(R.id.layout_tv).performClick();
        assertNull("not connected yet", shadowOf(app).getNextStartedActivity());

        Constants.checkServerAddedOrNot = true;
        assertEquals(IjkMobileTvSectionActivity.class.getName(), tap(phone, R.id.layout_tv));
        app.getSharedPreferences("TvPreferences", 0).edit().putString("livetvplayeris", "liveexoplayer").commit();
        assertEquals(ExoMobilePlayerActivity.class.getName(), tap(phone, R.id.layout_tv));
        assertEquals(MacroMovieMobileActivity.class.getName(), tap(phone, R.id.layout_1));
        assertEquals(MacroTvSeriesMobileActivity.class.getName(), tap(phone, R.id.layout_2));
        assertEquals(AppsMobileActivity.class.getName(), tap(phone, R.id.layout_4));
        assertEquals(SettingsMobileActivity.class.getName(), tap(phone, R.id.layout_5));
        assertEquals(ExoGridAndTvPlayerActivity.class.getName(), tap(tv, R.id.layout_tv));
        assertEquals(MacroTvMoviesActivity.class.getName(), tap(tv, R.id.layout_1));
        assertEquals(MacroTvTvSeriesActivity.class.getName(), tap(tv, R.id.layout_2));
        assertEquals(SettingsTvActivity.class.getName(), tap(tv, R.id.layout_5));
    }

    private String tap(Activity home, int tile) {
        home.findViewById(tile).performClick();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }
}
