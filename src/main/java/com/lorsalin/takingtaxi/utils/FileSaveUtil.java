package com.lorsalin.takingtaxi.utils;

import java.io.File;

/**
 * Checks on saved files.
 */
public class FileSaveUtil {
    /** True when the file is there and holds something. */
    public static boolean isFileExists(File file) {
        return file.isFile() && file.length() > 0;
    }
}
