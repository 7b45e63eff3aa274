// Stand-in for the AMap map SDK (not available here): an icon image for markers.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** A mutable bitmap. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
