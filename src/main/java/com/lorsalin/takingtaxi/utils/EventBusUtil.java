package com.lorsalin.takingtaxi.utils;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts a Bundle tagged with "event_bus_code", which BaseActivity hands to onEventMainThread.
 */
public class EventBusUtil {
    public static void postEvent(int code, Bundle bundle) {
        bundle.putInt("event_bus_code", code);
        EventBus.getDefault().post(bundle);
    }
}
