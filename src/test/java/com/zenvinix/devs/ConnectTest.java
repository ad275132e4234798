package com.zenvinix.devs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvinix.devs.support.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2: a new user's first start on a tablet sets up the provider and logs in to the portal. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @After
    public void tearDown() {
        App.reset();
    }

    @Test
    public void newUserSetsUpTheProviderLogsInAndSeesTheDaysLeft() {
        assertTrue(App.start(App.TABLET) instanceof MainMacroTilesActivity);
        App.connect("2468", "viewer", "viewer-pass");
        assertEquals("User Successfully Added.", App.toast());
        assertTrue(App.until(() -> App.text(R.id.expiry_days).matches("Days Left: \\d{4,}"), 5000));
    }
}
