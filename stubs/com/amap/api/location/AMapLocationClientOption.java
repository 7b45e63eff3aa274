// Stand-in for the AMap location SDK (not available here): how a location client reports (once or every interval).
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    /**
     * Only stored: in this stub, mode, address, Wi-Fi scan, timeout and cache settings change no
     * fix, while the location client reads just the once flag and the interval; the SDK acts on
     * them when locating.
     */
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private long interval = 2000;
    private boolean needAddress = true;
    private boolean wifiScan = true;
    private long httpTimeOut = 30000;
    private boolean locationCacheEnable = true;

    public AMapLocationClientOption() {
    }

    public AMapLocationMode getLocationMode() { return locationMode; }
    public void setLocationMode(AMapLocationMode mode) { this.locationMode = mode; }

    public boolean isOnceLocation() { return onceLocation; }
    public void setOnceLocation(boolean once) { this.onceLocation = once; }

    public boolean isOnceLocationLatest() { return onceLocationLatest; }
    public void setOnceLocationLatest(boolean latest) { this.onceLocationLatest = latest; }

    /** Milliseconds between fixes when not once. */
    public long getInterval() { return interval; }
    public void setInterval(long interval) { this.interval = interval; }

    public boolean isNeedAddress() { return needAddress; }
    public void setNeedAddress(boolean needAddress) { this.needAddress = needAddress; }

    public boolean isWifiScan() { return wifiScan; }
    public void setWifiScan(boolean wifiScan) { this.wifiScan = wifiScan; }

    public long getHttpTimeOut() { return httpTimeOut; }
    public void setHttpTimeOut(long timeout) { this.httpTimeOut = timeout; }

    public boolean isLocationCacheEnable() { return locationCacheEnable; }
    public void setLocationCacheEnable(boolean enable) { this.locationCacheEnable = enable; }
}
