/*
 * Reads and writes string values in the preferences file named "default", which it reaches through
 * the application instance.
 */
package com.lorsalin.takingtaxi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorsalin.takingtaxi.MyApplication;

/**
 * String values in the app's default preferences file.
 */
public class SPUtils {
    public static SPUtils instance = new SPUtils();

    public SharedPreferenceUtils getDefaultSharedPreferenceUtils() {
        // Builds a new wrapper on each call, but every wrapper points at the same file.
        return new SharedPreferenceUtils(MyApplication.getInstance().getSharedPreferences("default", Context.MODE_PRIVATE));
    }

    public static class SharedPreferenceUtils {
        private final SharedPreferences sp;

        SharedPreferenceUtils(SharedPreferences sp) {
            this.sp = sp;
        }

        public String read(String key, String defValue) {
            return sp.getString(key, defValue);
        }

        public void save(String key, String value) {
            // apply writes to disk in the background; a read made right after this call already
            // sees the new value in memory.
            sp.edit().putString(key, value).apply();
        }
    }
}
