package com.lorsalin.takingtaxi.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last position the network provider knows, or null.
 */
public class LocationUtils {
    public static Location getNetWorkLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
