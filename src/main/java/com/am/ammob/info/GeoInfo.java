/*
 * Holds a latitude and longitude pair; SystemRequest fills it, and BService appends both values to
 * its request.
 */
package com.am.ammob.info;

public class GeoInfo {

    private double latitude;
    private double longitude;

    public GeoInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
