/*
 * Encodes a text as a QR code of about 400 by 400 pixels with ZXing and copies it into an ARGB
 * bitmap, painting set modules black and the rest white.
 */
package com.lorsalin.takingtaxi.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a QR code of a text.
 */
public class QRCode {
    private static final int SIZE = 400;

    public static Bitmap createQRCode(String content) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Sets a quiet zone one module wide, so the code itself fills more of the 400 pixels.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        } catch (WriterException e) {
            // A text that cannot be encoded, such as one too long for any QR version, surfaces as
            // an unchecked exception.
            throw new IllegalArgumentException("cannot encode " + content, e);
        }
        // Reads the size from the matrix rather than from SIZE, because the writer may return a
        // matrix larger than the size requested.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Stores pixels row by row at index y * width + x, which matches the stride of
                // width passed to setPixels below.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
