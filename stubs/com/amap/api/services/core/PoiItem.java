// Stand-in for the AMap search SDK (not available here): a found place (title, address, point).
package com.amap.api.services.core;

public class PoiItem {
    private final String poiId;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;

    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
    }

    public String getPoiId() {
        return poiId;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    /** The address. */
    public String getSnippet() {
        return snippet;
    }

    @Override
    public String toString() {
        return title;
    }
}
