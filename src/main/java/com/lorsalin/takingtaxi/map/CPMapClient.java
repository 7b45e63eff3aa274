/*
 * Wraps the AMap location client so callers get each position through a two-method callback. The
 * constructor stores the application context and calls init, which creates the client and its
 * option once, selects high-accuracy mode and registers this object as the listener. Callers may
 * adjust reporting with setInterval, then call start with a callback, which receives each result
 * through onLocationChanged until stop is called.
 */
package com.lorsalin.takingtaxi.map;

import android.app.Application;
import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 自定义代理类，利用高德sdk实现地图定位
 */
public class CPMapClient implements AMapLocationListener {

    private Application app;

    private AMapLocationClient locClient;
    // 声明mLocationOption对象
    private AMapLocationClientOption mLocationOption;

    /**
     * Set by start; onLocationChanged calls it without a null check, so start must supply a
     * callback before any result arrives.
     */
    private OnRequestLocation onRequestLocation;

    public interface OnRequestLocation {
        void onLocationSuccess(AMapLocation aMapLocation);

        void onLocationFailure(String msg);
    }

    public CPMapClient(Context context) {
        if (app == null) {
            app = (Application) context.getApplicationContext();
        }
        init();
    }

    /**
     * 定位初始化
     */
    public void init() {
        //初始化定位
        if (locClient == null)
            locClient = new AMapLocationClient(app);
        //初始化定位参数
        if (mLocationOption == null)
            mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        locClient.setLocationOption(mLocationOption);
        locClient.setLocationListener(this);
    }

    public void start(OnRequestLocation onRequestLocation) {
        this.onRequestLocation = onRequestLocation;
        locClient.startLocation();
    }

    /**
     * 定位信息回调返回
     *
     * @param aMapLocation 定位结果
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Error code 0 means success. Any other code is reported as a failure, with the SDK's
            // error text cut at its first space: "abc def" becomes "abc", and a text with no space
            // is passed whole.
            if (aMapLocation.getErrorCode() == 0) {
                onRequestLocation.onLocationSuccess(aMapLocation);
            } else {
                String errMsg = aMapLocation.getErrorInfo();
                int spaceIndex = errMsg.indexOf(" ");
                if (spaceIndex >= 0) {
                    errMsg = errMsg.substring(0, spaceIndex);
                }
                onRequestLocation.onLocationFailure(errMsg);
            }
        }
    }

    /**
     * 设置上报间隔
     *
     * @param interval 上报间隔(毫秒)
     */
    public void setInterval(int interval) {
        // 设置定位间隔
        if (interval > 0) {
            mLocationOption.setOnceLocation(false);
            mLocationOption.setInterval(interval);
        } else {
            // 只定位一次
            mLocationOption.setOnceLocation(true);
            mLocationOption.setOnceLocationLatest(true);
        }
        // Re-applies the changed option, whether it now asks for repeated reports every interval
        // milliseconds (interval > 0, e.g. 2000 for one every two seconds) or for a single latest
        // fix (interval 0 or less).
        locClient.setLocationOption(mLocationOption);
    }

    /**
     * 停止上报
     */
    public void stop() {
        if (locClient != null) {
            locClient.stopLocation();
        }
    }
}
