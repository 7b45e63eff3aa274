/*
 * Sends Runnables to the main thread through one lazily created Handler bound to the main Looper.
 * The post methods run the Runnable at once when the caller is already on the main thread and
 * queue it otherwise, while the delayed methods always queue. A token attached to a queued
 * callback lets remove cancel it later.
 */
package com.lorsalin.takingtaxi.view.indicator;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 统一使用MainLooper创建Handler，处理UI线程的消息，避免申明多个Handler
 */
public class UiHandler {

    private static Handler sHandler;

    private UiHandler() {
    }

    public static void post(Runnable r) {
        prepare();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sHandler.post(r);
        }
    }

    public static void post(Runnable r, Object token) {
        prepare();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            // Posting at the current uptime queues the Runnable like plain post but tags it with
            // the token; a Runnable that ran inline above was never queued, so remove cannot
            // cancel it.
            sHandler.postAtTime(r, token, SystemClock.uptimeMillis());
        }
    }

    public static void postDelayed(Runnable r, long delayMs) {
        prepare();
        sHandler.postAtTime(r, SystemClock.uptimeMillis() + delayMs);
    }

    public static void postDelayed(Runnable r, Object token, long delayMs) {
        prepare();
        Message msg = Message.obtain(sHandler, r);
        msg.obj = token;
        sHandler.postAtTime(r, token, SystemClock.uptimeMillis() + delayMs);
    }

    public static void remove(Object token) {
        prepare();
        sHandler.removeCallbacksAndMessages(token);
    }

    /**
     * Synchronized so that threads racing on first use create only one Handler.
     */
    private static synchronized void prepare() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
    }

}
