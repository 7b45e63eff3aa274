package com.lorsalin.takingtaxi.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Bitmap colour helpers for shared pictures.
 */
public class BitmapUtils {
    /**
     * A copy of the bitmap whose transparent pixels are white, so that a view drawn without a
     * background does not show black once shared as a picture.
     */
    public static Bitmap changeColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if (Color.alpha(pixels[i]) == 0) {
                pixels[i] = Color.WHITE;
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
