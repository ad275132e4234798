package com.zenvinix.devs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * A plain Application keeps the app's own startup out of this test of one utility.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkUtilTest {

    /**
     * Detailed state and state are set to agree; subtype 0, marked available.
     */
    static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void connectionIsNamedWifiFirstThenEthernetThenMobile() {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi and Ethernet both connected, Wi-Fi is named.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, true));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, info(ConnectivityManager.TYPE_ETHERNET, true));
        assertEquals("wifi", NetworkUtil.getConnectivityStatusString(ctx));

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, false));
        assertEquals("eth", NetworkUtil.getConnectivityStatusString(ctx));

        // Ethernet is removed outright, so only mobile is left to report.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals("mobile", NetworkUtil.getConnectivityStatusString(ctx));

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, false));
        // With no connected network the result is "none".
        assertEquals("none", NetworkUtil.getConnectivityStatusString(ctx));
    }
}
