package com.zenvinix.devs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Names the connection in use, with the checks of NetworkUtility.isNetworkConnected: "wifi",
 * "eth", "mobile" for mobile data (connected, but with no icon of its own), else "none".
 */
public class NetworkUtil {

    public static String getConnectivityStatusString(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo gives null for a type the device lacks, hence the null checks below.
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo ethInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // The order sets the preference when several types report connected: wifi wins over
            // ethernet, and ethernet over mobile.
            if (wifi != null && wifi.isConnected())
                return "wifi";
            if (ethInfo != null && ethInfo.isConnected())
                return "eth";
            if (mobile != null && mobile.isConnected())
                return "mobile";
        } catch (Exception e) {
            // Any failure, such as a SecurityException without network-state permission, reads as
            // "none".
            e.printStackTrace();
        }
        return "none";
    }
}
