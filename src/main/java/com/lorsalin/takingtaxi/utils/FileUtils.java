package com.lorsalin.takingtaxi.utils;

import java.io.File;

/**
 * File checks.
 */
public class FileUtils {
    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }
}
