package com.lorsalin.takingtaxi.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorsalin.takingtaxi.R;

/**
 * Loads a user's avatar (HeadImageUrl.getUrl) into an ImageView. Avatars can be replaced at any
 * time, so they are not kept in Glide's disk cache.
 */
public class GlideUtils {
    /** Avatar with the default head as placeholder and fallback. */
    public static void loadSmallPic(Context context, int userId, ImageView imageView) {
        Glide.with(context).load(HeadImageUrl.getUrl(userId))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.mipmap.new_defaut_head_bg)
                .error(R.mipmap.new_defaut_head_bg)
                .into(imageView);
    }

    /** Avatar with the main screen's head as placeholder and fallback. */
    public static void loadSmallMainPic(Context context, int userId, ImageView imageView) {
        Glide.with(context).load(HeadImageUrl.getUrl(userId))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.mipmap.main_head_bg)
                .error(R.mipmap.main_head_bg)
                .into(imageView);
    }

    /** Avatar without placeholder, the default head when it cannot be loaded. */
    public static void loadSmallPic2(Context context, int userId, ImageView imageView) {
        Glide.with(context).load(HeadImageUrl.getUrl(userId))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.mipmap.new_defaut_head_bg)
                .into(imageView);
    }

    /** Round avatar with a white ring over the given placeholder, which also stands in on error. */
    public static void loadTranSmallPic(Context context, int userId, int placeholder, ImageView imageView) {
        Glide.with(context).load(HeadImageUrl.getUrl(userId))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(placeholder)
                .error(placeholder)
                .transform(new GlideCircleTransform(context, 2, Color.WHITE))
                .into(imageView);
    }
}
