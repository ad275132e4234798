package com.zenvinix.devs;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.zenvinix.devs.support.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone's and the TV's home wait for the portal: before it connects, their tiles open nothing. */
@RunWith(RobolectricTestRunner.class)
public class HomesTest {

    Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        App.reset();
    }

    @Test
    public void tilesOpenNothingBeforeTheConnection() {
        Activity phone = Robolectric.buildActivity(MainMacroMobileActivity.class).setup().get();
        Activity tv = Robolectric.buildActivity(MainMacroTilesTvActivity.class).setup().get();
        // Drops the activities started during setup, so only the clicks below count.
        shadowOf(app).clearNextStartedActivities();
        // layout_1 is the phone's tile and layout_tv is the TV's; both are clicked before the
        // single check.
        phone.findViewById(R.id.layout_1).performClick();
        tv.findViewById(R.id.layout_tv).performClick();
        assertNull("not connected yet", shadowOf(app).getNextStartedActivity());
    }
}
