/*
 * Exposes the AMap MapView under this type through the three standard view constructors, each
 * delegating to the superclass so the view can be inflated from layout XML or created in code.
 */
package com.lorsalin.takingtaxi.map;

import android.content.Context;
import android.util.AttributeSet;

import com.amap.api.maps.MapView;

/**
 * 自定义MapView，用于高德地图显示
 */
public class CPMapView extends MapView {
    public CPMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;
    }

    public CPMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) return;
    }

    public CPMapView(Context context) {
        super(context);
        if (isInEditMode()) return;
    }
}
