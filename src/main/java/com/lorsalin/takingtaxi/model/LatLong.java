/*
 * Mutable latitude and longitude pair held as doubles, both starting at zero.
 */
package com.lorsalin.takingtaxi.model;

public class LatLong {
    public double lat;
    public double lng;

    public LatLong() {
    }
}
