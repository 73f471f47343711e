/*
 * Answers whether the device has a connection at all, over Wi-Fi, or over mobile data, using the
 * ConnectivityManager fetched once in the constructor.
 */
package com.dordara.shoporder.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private final ConnectivityManager manager;

    public NetworkUtils(Context context) {
        // If this lookup gives null, every check returns false.
        this.manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 是否联网
     */
    public boolean isNetworkConnected() {
        boolean res = false;
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // Counts as connected only when the network info exists, reports isConnected and is in
            // state CONNECTED; no active network yields false.
            if (networkInfo != null && networkInfo.isConnected()
                    && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                res = true;
            }
        }
        return res;
    }

    /**
     * 是否连接到Wi-Fi
     */
    public boolean isWifiConnected() {
        boolean res = false;
        if (manager != null) {
            // Looks up the Wi-Fi network by type, whether or not it is the active network.
            NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.isConnected()
                    && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                res = true;
            }
        }
        return res;
    }

    /**
     * 是否连接到移动网络
     */
    public boolean isMobileConnected() {
        boolean res = false;
        if (manager != null) {
            // Same test as the Wi-Fi check, applied to the mobile network type.
            NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.isConnected()
                    && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                res = true;
            }
        }
        return res;
    }
}
