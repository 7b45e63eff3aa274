package com.lorsalin.takingtaxi.utils;

import com.lorsalin.takingtaxi.MyApplication;

import java.io.File;

/**
 * Folders under the app's cache.
 */
public class CacheDirectoryManager {
    private static final CacheDirectoryManager INSTANCE = new CacheDirectoryManager();

    public static CacheDirectoryManager getInstance() {
        return INSTANCE;
    }

    public String getNormalLogPath() {
        return MyApplication.getInstance().getCacheDir() + File.separator + "log";
    }
}
