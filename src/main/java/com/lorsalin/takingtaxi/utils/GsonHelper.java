package com.lorsalin.takingtaxi.utils;

import com.google.gson.Gson;

/**
 * One shared Gson for the socket messages.
 */
public class GsonHelper {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
