/*
 * The setters fill in the fields and return the helper, so calls can be chained. execute() then
 * draws the thumb for the current progress and installs a listener that redraws it on every change
 * of progress, whether the user or the code causes it. Each draw makes a fresh bitmap of the set
 * size, scales the background into it, writes the text centred in white and sets the result as the
 * thumb. setSeekbar must be called before execute, because both steps use the seek bar.
 */
package com.lorsalin.takingtaxi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.widget.SeekBar;

/**
 * Gives a SeekBar a thumb that shows its value: a background picture with "prefix value suffix"
 * written on it, redrawn as the value changes. Set it up with the setters, then execute().
 */
public class SeekBarHelper {
    private SeekBar seekBar;
    private float textSize = 12f;
    private String prefix;
    private String suffix;
    /**
     * Zero means no background picture: the text is drawn on a transparent bitmap.
     */
    private int backgroundRes;
    private float width;
    private float height;

    public SeekBarHelper setSeekbar(SeekBar seekBar) {
        this.seekBar = seekBar;
        return this;
    }

    /** text size in sp */
    public SeekBarHelper setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    /** text written before and after the value; null writes nothing */
    public SeekBarHelper setTextFlavor(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
        return this;
    }

    /** the thumb's picture and its size in pixels */
    public SeekBarHelper setBackground(int resId, float width, float height) {
        this.backgroundRes = resId;
        this.width = width;
        this.height = height;
        return this;
    }

    public void execute() {
        // Draws once at the start, because the listener fires only when the progress changes.
        drawThumb(seekBar.getProgress());
        // Replaces any change listener that was already set on this seek bar.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                drawThumb(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    private void drawThumb(int progress) {
        // Rounds the size and keeps it at least one pixel, because createBitmap rejects a size of
        // zero; if setBackground was never called, the thumb is 1x1.
        int w = Math.max(1, Math.round(width));
        int h = Math.max(1, Math.round(height));
        Bitmap thumb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumb);
        if (backgroundRes != 0) {
            // The resource is decoded again on every redraw.
            Bitmap background = BitmapFactory.decodeResource(seekBar.getResources(), backgroundRes);
            // decodeResource returns null for a resource it cannot decode, and then only the text
            // is drawn.
            if (background != null) {
                canvas.drawBitmap(Bitmap.createScaledBitmap(background, w, h, true), 0, 0, null);
            }
        }
        String text = (prefix == null ? "" : prefix) + progress + (suffix == null ? "" : suffix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // Converts sp to pixels with scaledDensity, so the user's font scale counts: for example,
        // 12 sp at 2.0 gives 24 px.
        paint.setTextSize(textSize * seekBar.getResources().getDisplayMetrics().scaledDensity);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The ascent is negative and the descent positive, so subtracting their average centres
        // the glyphs vertically. For example, with an ascent of -22 and a descent of 6 the
        // baseline sits at h/2 + 8.
        canvas.drawText(text, w / 2f, h / 2f - (fm.ascent + fm.descent) / 2f, paint);
        seekBar.setThumb(new BitmapDrawable(seekBar.getResources(), thumb));
    }
}
