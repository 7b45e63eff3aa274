/*
 * Two checks of the active network taken from ConnectivityManager. One asks whether the network is
 * connected and the other whether it is available. Both answer false when there is no context or
 * no active network.
 */
package com.lorsalin.takingtaxi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public class NetWorkHelper {
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Availability only says that a connection is possible, so this can be true while
        // isNetworkConnected is still false.
        return info != null && info.isAvailable();
    }
}
