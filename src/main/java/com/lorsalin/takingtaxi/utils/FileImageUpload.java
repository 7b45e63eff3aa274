package com.lorsalin.takingtaxi.utils;

import com.lorsalin.takingtaxi.MyApplication;
import com.showame.setting.utils.SharedPreferencesHelper;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Uploads a picture to the backend as multipart/form-data: the logged-in user's id as the field
 * "userId" and the file as the part "file". Blocking; call it off the main thread.
 */
public class FileImageUpload {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * @return the server's reply body ("1" means stored), or "" when the upload failed
     */
    public static String uploadFile(File file, String url) {
        return post(file, url);
    }

    static String post(File file, String url) {
        int userId = SharedPreferencesHelper.Companion.getInt(MyApplication.getInstance(), "userId", 0);
        String type = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", String.valueOf(userId))
                .addFormDataPart("file", file.getName(), RequestBody.create(mediaType, file))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            if (!response.isSuccessful() || responseBody == null) {
                Logger.INSTANCE.e("upload " + file.getName() + " failed: HTTP " + response.code());
                return "";
            }
            return responseBody.string();
        } catch (IOException | IllegalArgumentException e) {
            Logger.INSTANCE.e("upload " + file.getName() + " failed: " + e);
            return "";
        }
    }
}
