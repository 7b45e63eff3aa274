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

    /** The folder is made on first ask, so it exists whenever the cache does. */
    public String getNormalLogPath() {
        File dir = new File(MyApplication.getInstance().getCacheDir(), "log");
        dir.mkdirs();
        return dir.getPath();
    }
}
