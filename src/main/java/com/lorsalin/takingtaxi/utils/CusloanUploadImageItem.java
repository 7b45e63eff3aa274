package com.lorsalin.takingtaxi.utils;

/**
 * A picture waiting for upload: the local file it is read from.
 */
public class CusloanUploadImageItem {
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
