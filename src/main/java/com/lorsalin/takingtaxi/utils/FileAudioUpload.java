package com.lorsalin.takingtaxi.utils;

import java.io.File;

/**
 * Uploads a voice recording to the backend, in the same form as FileImageUpload: the field
 * "userId" and the file part "file". Blocking; call it off the main thread.
 */
public class FileAudioUpload {
    /**
     * @return the server's reply body ("1" means stored), or "" when the upload failed
     */
    public static String uploadFile(File file, String url) {
        return FileImageUpload.post(file, url);
    }
}
