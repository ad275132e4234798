/*
 * Network helpers: a connectivity check, a device MAC address lookup and a shortcut to the system
 * Wi-Fi picker. getMacAddresses returns the address stored under "uniquemacidis" in the
 * "Preferences" file when there is one. Otherwise it reads the addresses from the interfaces and
 * stores the first one found, so later calls keep returning that same value. The static preference
 * fields are reassigned on each call that uses them.
 */
package com.zenvinix.devs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class NetworkUtility {

    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;
    static String sharedPrefrenceName = "uniquemacidis";
    static boolean firstTimeFlag = false;

    /**
     * Returns true when Wi-Fi, Ethernet or mobile data is connected, and treats a missing Ethernet
     * or mobile entry as disconnected. A missing Wi-Fi entry throws inside the try, so the result
     * is then false.
     */
    public static boolean isNetworkConnected(Context context) {

        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo ethInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

            return !(!wifi.isConnected() && (ethInfo == null || !ethInfo.isConnected()) && (mobile == null || !mobile.isConnected()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * The stored value wins and comes back as a one-element array. On API 23 and later the array
     * holds up to two addresses, eth0 first and then wlan0. The older route returns only the first
     * address it collects.
     */
    public static String[] getMacAddresses(Context context) {
        Vector<String> vec = new Vector<>();

        try {
            sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            String macadd = sharedPreferences.getString(sharedPrefrenceName, "no");

            if (!macadd.equals("no")) {
                String[] ss = new String[1];
                ss[0] = macadd;
                Log.d("MacAddr", "Mac: share "+ss[0]);
                return ss;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Newer API levels read eth0 and wlan0 directly through getMacAddr.
            if (Build.VERSION.SDK_INT > 22) {
                String eth0macString = getMacAddr("eth0");
                if (!eth0macString.isEmpty()) vec.add(eth0macString);

                String wlanmacString = getMacAddr("wlan0");
                if (!wlanmacString.isEmpty()) vec.add(wlanmacString);

                String[] macAddrresses = new String[vec.size()];
                vec.toArray(macAddrresses);

                // Only the first address is stored. With no address found, get(0) throws, the
                // catch logs it, and the method goes on to the older route below.
                if (vec.get(0).isEmpty() || vec.get(0) == null || vec.get(0).equals("")) {
                } else {
                    sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                    editor.putString(sharedPrefrenceName, vec.get(0));
                    editor.commit();
                }

                return macAddrresses;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Formats eth0's hardware address the same way as getMacAddr, but skips an
                // interface that reports none instead of returning.
                if (intf.getName().equalsIgnoreCase("eth0")) {
                    byte[] mac = intf.getHardwareAddress();
                    if (mac == null) continue;
                    StringBuilder buf = new StringBuilder();
                    for (int idx = 0; idx < mac.length; idx++)
                        buf.append(String.format("%02X:", mac[idx]));
                    if (buf.length() > 0)
                        buf.delete(buf.length()-1, buf.length());
                    vec.add(buf.toString().toUpperCase());

                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo ethInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);


        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                // The address reported by WifiManager comes after any eth0 address, so eth0 wins
                // when both exist.
                vec.add(wifiManager.getConnectionInfo().getMacAddress().toUpperCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Stores the first collected address so that later calls return it from the
            // preferences.
            if (vec.get(0).isEmpty() || vec.get(0) == null || vec.get(0).equals("")){

            }else {
                sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                editor = sharedPreferences.edit();
                editor.putString(sharedPrefrenceName, vec.get(0));
                editor.commit();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] ss = new String[1];
        ss[0] = vec.get(0);
        Log.d("MacAddr", "Mac Down: "+ss[0]);

        return ss;
    }

    /**
     * Returns the named interface's hardware address as uppercase hex pairs joined by colons, so
     * bytes 0x0A and 0x1B give "0A:1B". Returns an empty string when the interface is absent, has
     * no hardware address, or the lookup throws.
     */
    public static String getMacAddr(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equalsIgnoreCase(interfaceName)) {
                    byte[] mac = intf.getHardwareAddress();

                    if (mac == null) return "";

                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                    if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                    return buf.toString().toUpperCase();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void openWifiManager(Activity activity) {
        Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
        // Request code 2 lets the calling activity spot the picker's result in onActivityResult.
        activity.startActivityForResult(intent, 2);
    }

}
