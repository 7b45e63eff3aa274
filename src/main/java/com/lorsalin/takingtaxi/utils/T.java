/*
 * Shows toasts built on the application context, which is read once when the class loads. The
 * text, resource and duration methods share one static Toast: the first call creates it, and later
 * calls swap its text and duration and show it again. A new message therefore replaces the current
 * one instead of queuing, and hideToast cancels that shared toast. showMine and show(String)
 * inflate dialog_toast into a new Toast on every call, short and long respectively; those toasts
 * are not stored in the field, so hideToast does not reach them.
 */
package com.lorsalin.takingtaxi.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalin.takingtaxi.MyApplication;
import com.lorsalin.takingtaxi.R;

public class T {
    private static Toast toast;
    /**
     * Read once at class load; a context set up later is not picked up.
     */
    private static Context c = MyApplication.Companion.getInstance();

    public static void showShort(CharSequence text) {
        // The shared toast is reused; every call sets both its text and its duration.
        if (toast == null) {
            toast = Toast.makeText(c, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();

    }

    public static void showShort(int resId) {
        if (toast == null) {
            toast = Toast.makeText(c, resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();

    }

    public static void showLong(CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(c, text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();

    }

    public static void showLong(int resId) {
        if (toast == null) {
            toast = Toast.makeText(c, resId, Toast.LENGTH_LONG);
        } else {
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();

    }

    public static void show(CharSequence text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(c, text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();

    }

    public static void show(int resId, int duration) {
        if (toast == null) {
            toast = Toast.makeText(c, resId, duration);
        } else {
            toast.setText(resId);
            toast.setDuration(duration);
        }
        toast.show();

    }

    /**
     * The reference is kept after cancel, so the next show call reuses the cancelled Toast object.
     */
    public static void hideToast() {
        if (toast != null) {
            toast.cancel();
        }
    }
    /**
     * 自定义气泡显示
     *
     */
    public static void showMine(String text){
        // This local toast shadows the static field, so hideToast cannot cancel it.
        Toast toast = new Toast(c);
        View inflate = View.inflate(c, R.layout.dialog_toast, null);
        TextView tv_content = (TextView)inflate. findViewById(R.id. tv_content);
        tv_content.setText(text);
        toast.setDuration(Toast. LENGTH_SHORT);
        toast.setView(inflate);
        toast.show();
    }
    /**
     * 自定义气泡显示
     *
     */
    public static void show(String text){
        // Takes a String, so it is chosen over show(CharSequence, int) only by its single
        // argument; it builds a fresh custom toast like showMine, but with a long duration.
        Toast toast = new Toast(c);
        View inflate = View.inflate(c, R.layout.dialog_toast, null);
        TextView tv_content = (TextView)inflate. findViewById(R.id. tv_content);
        tv_content.setText(text);
        toast.setDuration(Toast. LENGTH_LONG);
        toast.setView(inflate);
        toast.show();
    }

}
