// Stand-in for the AMap map SDK (not available here): makes camera changes (zoom, move, fit a box).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 3f, MAX_ZOOM = 20f;

    private CameraUpdateFactory() {
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition from, int w, int h) {
                return new CameraPosition(from.target, clampZoom(zoom), from.tilt, from.bearing);
            }
        });
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition from, int w, int h) {
                return new CameraPosition(from.target, clampZoom(from.zoom + amount), from.tilt, from.bearing);
            }
        });
    }

    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition from, int w, int h) {
                return new CameraPosition(target, from.zoom, from.tilt, from.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition from, int w, int h) {
                return new CameraPosition(target, clampZoom(zoom), from.tilt, from.bearing);
            }
        });
    }

    /**
     * Centres the box and picks the largest zoom (Web Mercator, 256-pixel tiles) at which it fits
     * inside the view less the padding; a view not laid out yet keeps the zoom.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition from, int w, int h) {
                double north = mercatorY(bounds.northeast.latitude), south = mercatorY(bounds.southwest.latitude);
                LatLng centre = new LatLng(inverseMercatorY((north + south) / 2),
                        (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
                int availW = w - 2 * padding, availH = h - 2 * padding;
                if (availW <= 0 || availH <= 0) {
                    return new CameraPosition(centre, from.zoom, from.tilt, from.bearing);
                }
                double fracX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
                double fracY = (north - south) / (2 * Math.PI);
                double zoomX = fracX <= 0 ? MAX_ZOOM : log2(availW / (256.0 * fracX));
                double zoomY = fracY <= 0 ? MAX_ZOOM : log2(availH / (256.0 * fracY));
                return new CameraPosition(centre, clampZoom((float) Math.min(zoomX, zoomY)), from.tilt, from.bearing);
            }
        });
    }

    private static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + s) / (1 - s));
    }

    private static double inverseMercatorY(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(y)));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
