package com.zenvinix.devs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.support.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The tablet hub's information, operator messages and days left. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {

    @After
    public void tearDown() {
        App.reset();
    }

    /**
     * Wi-Fi on the splash and the hub; the hub's backgrounds, its banners, ticker, contact and p2p
     * flag from the provider's info URL, the weather from public IP, lat/lon and weather, and the
     * clock; then Ethernet, and no network as NetworkChangeReceiver hears of it.
     */
    @Test
    public void hubShowsInfoWeatherClockAndTheNetwork() {
        // Wi-Fi is set before the start, so the splash already shows the Wi-Fi icon.
        network(ConnectivityManager.TYPE_WIFI);
        App.start(App.TABLET);
        assertEquals(R.drawable.wifi_net, icon(SplashActivity.connectionIcon));
        App.connect("2468", "viewer", "viewer-pass");
        // The weather arrives last, so the info is waited for through temp_max.
        assertTrue(App.until(() -> !App.text(R.id.temp_max).isEmpty(), 10000));
        assertEquals("16°", App.text(R.id.temp_max));
        assertEquals("13°", App.text(R.id.temp_min));
        assertEquals("Welcome to the stand-in portal.", App.text(R.id.scrollInfoTxt));
        assertEquals("help@example.org", App.text(R.id.email_con));
        assertEquals("555-0100", App.text(R.id.phone_con));
        assertEquals("yes", Constants.isP2pEnabled); // so LiveTvTest's Ijk player plays through P2pEngine
        // The message argument explains the failure: bg1.png should have replaced the tile's art.
        assertNotEquals("bg1.png took the place of the tile's art", R.drawable.playicon, icon((ImageView) App.view(R.id.bg_1)));
        assertNotEquals("banner image1", R.drawable.placeholderblue1, shadowOf(App.view(R.id.vp_img1).getBackground()).getCreatedFromResId());
        assertTrue(App.text(R.id.showtime).matches("\\d\\d:\\d\\d .+"));
        ((TextView) App.view(R.id.showtime)).setText("");
        App.run(20000); // the clock's next tick
        // The clock wrote its text again after it was emptied.
        assertTrue(App.text(R.id.showtime).matches("\\d\\d:\\d\\d .+"));
        assertEquals(R.drawable.wifi_net, icon(MainMacroTilesActivity.connectionIcon));

        network(ConnectivityManager.TYPE_ETHERNET);
        // The change comes through the system broadcast.
        App.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        App.run(100);
        assertEquals(R.drawable.ethernet_net, icon(MainMacroTilesActivity.connectionIcon));
        network(-1);
        // The receiver is called directly here.
        new NetworkChangeReceiver().onReceive(App.app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(R.drawable.nonetwork, icon(MainMacroTilesActivity.connectionIcon));
    }

    /** A message shows with a 10 s countdown before OK; OK acknowledges it, so the next check shows none. */
    @Test
    public void operatorMessageCountsDownAndIsAcknowledged() {
        App.start(App.TABLET);
        App.connect("2468", "viewer", "viewer-pass");
        assertTrue(App.until(() -> App.showing(R.id.info_message) != null, 5000));
        Dialog message = App.showing(R.id.info_message);
        assertEquals("Maintenance tonight from 02:00 to 03:00.", App.text(R.id.info_message));
        Button ok = (Button) message.findViewById(R.id.ok_button);
        // After 200 ms the countdown shows 10 and OK can't be pressed yet.
        App.run(200);
        assertEquals("Exit In (10)", ok.getText().toString());
        assertFalse(ok.isEnabled());
        // After 10 s the button reads OK and can be pressed.
        App.run(10000);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        assertFalse(message.isShowing());
        // 61 s covers the next message check; an acknowledged message is not shown again.
        App.run(61000);
        assertNull(App.showing(R.id.info_message));
    }

    /** Three days left: the count and the warning ticker. */
    @Test
    public void fewDaysLeftWarn() {
        App.start(App.TABLET);
        App.connect("2468", "ending", "ending-pass");
        assertTrue(App.until(() -> !App.text(R.id.expiry_days).isEmpty(), 5000));
        // the app counts whole 24-hour spans, so a clock change in the next days makes it 2
        assertTrue(App.text(R.id.expiry_days).matches("Days Left: [23]"));
        assertTrue(App.text(R.id.tvMssg).matches("Your subscripton is going to expire in [23] days."));
    }

    /** An account that never ends shows no count. */
    @Test
    public void unlimitedShowsNoCount() {
        App.start(App.TABLET);
        App.connect("2468", "unlimited", "unlimited-pass");
        // Waits 3 s, because an empty count leaves nothing to wait for.
        App.run(3000);
        assertEquals("unlimited", Constants.deviceExpiryDate);
        assertEquals("", App.text(R.id.expiry_days));
    }

    /** Connects only the given network type (-1: none). */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) App.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // All three types are set each time, so only the given one is connected.
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_MOBILE};
        for (int t : types) {
            boolean on = t == type;
            NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    t, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            shadowOf(cm).setNetworkInfo(t, info);
            if (on) {
                shadowOf(cm).setActiveNetworkInfo(info);
            }
        }
    }

    private static int icon(ImageView view) {
        // The resource id the shown drawable was made from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
