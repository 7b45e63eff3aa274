// Stand-in for the AMap location SDK (not available here): a device stand-in that reports the position set by the system properties taxi.lat / taxi.lon / taxi.city (default: Shenzhen Civic Center) on the main looper once started.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.StandInPlaces;

public class AMapLocationClient {
    /** Defaults: 深圳市民中心, Futian, Shenzhen (the app's searches use city code 0755). */
    public static final double DEFAULT_LAT = 22.5431;
    public static final double DEFAULT_LON = 114.0579;
    public static final String DEFAULT_CITY = "深圳市";
    /** A fix within this distance of a known place takes that place's name and address. */
    private static final double PLACE_RADIUS_METRES = 2000;

    private static volatile AMapLocation lastKnown;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            AMapLocation fix = currentFix();
            lastKnown = fix;
            if (option.isOnceLocation()) started = false;
            else handler.postDelayed(this, Math.max(1000, option.getInterval()));
            if (listener != null) listener.onLocationChanged(fix);
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    /** Reports a fix on the main looper; then again every interval unless the option says once. */
    public void startLocation() {
        handler.removeCallbacks(report);
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** The last fix any client reported in this process, or null. */
    public AMapLocation getLastKnownLocation() {
        return lastKnown;
    }

    /** The device position now, from the taxi.* system properties. */
    static AMapLocation currentFix() {
        double lat = doubleProperty("taxi.lat", DEFAULT_LAT);
        double lon = doubleProperty("taxi.lon", DEFAULT_LON);
        String city = System.getProperty("taxi.city", DEFAULT_CITY);

        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.setErrorCode(0);
        fix.setErrorInfo("success");
        fix.setLocationType(1);
        fix.setCountry("中国");
        fix.setCity(city);
        StandInPlaces.Place place = StandInPlaces.nearest(lat, lon, PLACE_RADIUS_METRES);
        if (place != null && place.city.equals(city)) {
            fix.setPoiName(place.name);
            fix.setAddress(place.province + place.city + place.address);
            fix.setProvince(place.province);
            fix.setDistrict(place.district);
            fix.setCityCode(place.cityCode);
            fix.setAdCode(place.adCode);
        } else {
            fix.setPoiName(city);
            fix.setAddress(city);
        }
        return fix;
    }

    private static double doubleProperty(String key, double fallback) {
        String value = System.getProperty(key);
        if (value == null || value.trim().isEmpty()) return fallback;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
