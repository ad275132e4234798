package com.zenvinix.devs.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayerDBTest {

    @Test
    public void resumePositionIsStoredUpdatedAndRemovedPerTitle() {
        PlayerDB db = new PlayerDB(RuntimeEnvironment.getApplication());
        // The title holds an apostrophe, so storing and looking it up must cope with quotes.
        db.addChannel("Tom's Film", "125000");
        db.addChannel("Other", "90000");
        assertTrue(db.checkExist().contains("Tom's Film"));
        assertEquals("125000", db.getChannelTime("Tom's Film"));

        db.updateChannel("Tom's Film", "250000");
        // A new PlayerDB sees the update, so the position is stored, not held in the object.
        assertEquals("250000", new PlayerDB(RuntimeEnvironment.getApplication()).getChannelTime("Tom's Film"));
        assertEquals("90000", db.getChannelTime("Other"));

        db.removeChannel("Tom's Film");
        assertFalse(db.checkExist().contains("Tom's Film"));
        // Once the row is removed, getChannelTime falls back to "60000" instead of the old value.
        assertEquals("60000", db.getChannelTime("Tom's Film"));
    }
}
