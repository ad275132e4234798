/*
 * Turns the connectivity status string from NetworkUtil into a network icon update on
 * HomeActivity: "wifi" and "eth" pass through, and any other status becomes "none".
 */
package com.zenvinix.devs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        String status = NetworkUtil.getConnectivityStatusString(context);
        if (status.equalsIgnoreCase("wifi")) {

            HomeActivity.changeNetworkImage("wifi");

        } else if (status.equalsIgnoreCase("eth")) {
            HomeActivity.changeNetworkImage("eth");
        } else {
            HomeActivity.changeNetworkImage("none");
        }
    }
}
