package com.lorsalin.takingtaxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * A chat picture: the bubble drawable frames it, and the picture is loaded from its URL.
 */
public class BubbleImageView extends ImageView {

    public BubbleImageView(Context context) {
        this(context, null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows loadingResId until the picture at url arrives, inside the bubble bgResId.
     */
    public void load(String url, int bgResId, int loadingResId) {
        setBackgroundResource(bgResId);
        Glide.with(getContext()).load(url).placeholder(loadingResId).into(this);
    }
}
