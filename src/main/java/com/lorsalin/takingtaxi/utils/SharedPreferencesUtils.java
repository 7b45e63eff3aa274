/*
 * Stores one value per key in the file "share_data". The runtime type of the value picks the typed
 * put when writing, and the type of the default picks the typed get when reading. Writer and
 * reader must agree on the type: for example, a key written as an Integer and read with a Long
 * default makes SharedPreferences throw ClassCastException.
 */
package com.lorsalin.takingtaxi.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed values in the "share_data" preferences: the type of the value (or default) picks the
 * accessor.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Every other type falls through to text; a Double is stored as its string, and null
            // is stored as "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes in the background, and later reads in this process see the value at once.
        editor.apply();
    }

    public static Object getParam(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A String or null default ends here; a default of any other type, such as a Double, fails
        // with ClassCastException at the cast.
        return sp.getString(key, (String) defaultValue);
    }

    public static void clear(Context context, String key) {
        // Removes the key whatever type it was stored with.
        prefs(context).edit().remove(key).apply();
    }
}
