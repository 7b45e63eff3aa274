package com.lorsalin.takingtaxi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picture before it is uploaded: scaled down to a longest side and saved as JPEG in the
 * app's cache. Each method returns the path of the new file, or null when the picture cannot be
 * read or written.
 */
public class CusLoanUtils {
    /** longest side of a chat picture */
    private static final int MAX_SIDE = 1280;
    /** longest side of an avatar */
    private static final int HEAD_SIDE = 480;

    public static String compression(Context context, String path) {
        return compress(context, path, MAX_SIDE, 80);
    }

    public static String compressionHead(Context context, String path) {
        return compress(context, path, HEAD_SIDE, 90);
    }

    private static String compress(Context context, String path, int maxSide, int quality) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > maxSide) {
            float scale = (float) maxSide / longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File dir = new File(context.getCacheDir(), "compress");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File out = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return out.getAbsolutePath();
    }
}
