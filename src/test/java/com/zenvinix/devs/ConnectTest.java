package com.zenvinix.devs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.support.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new user's first start on a tablet sets up the provider and logs in to the portal. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @After
    public void tearDown() {
        App.reset();
    }

    @Test
    public void newUserSetsUpTheProviderLogsInAndSeesTheDaysLeft() {
        // A first start with no saved provider opens the tiles hub.
        assertTrue(App.start(App.TABLET) instanceof MainMacroTilesActivity);
        App.connect("2468", "viewer", "viewer-pass");
        assertEquals("User Successfully Added.", App.toast());
        // Polls for up to 5000 while the login completes; at least four digits are expected for
        // this account.
        assertTrue(App.until(() -> App.text(R.id.expiry_days).matches("Days Left: \\d{4,}"), 5000));
    }

    /**
     * An ID not in the provider list keeps the setup open; a wrong password keeps the login open;
     * an ended account is let in, but the portal answers no account info, so no days show.
     */
    @Test
    public void unknownProviderWrongPasswordAndEndedAccount() {
        App.start(App.TABLET);
        // setup and login return whether their screen let the user through.
        assertFalse(App.setup("1357"));
        assertEquals("Provider ID Not Found.", App.toast());
        assertTrue(App.setup("2468"));

        assertFalse(App.login("viewer", "wrong-pass"));
        assertEquals("Authentication Failed.", App.toast());
        assertTrue(App.login("lapsed", "lapsed-pass"));
        // Lets the portal exchange finish before reading the status.
        App.run(3000);
        // Status 1 even for the ended account, but the expiry field stays empty.
        assertEquals(1, Constants.stalkerProtocolStatus);
        assertEquals("", App.text(R.id.expiry_days));
    }
}
