/*
 * Immutable latitude/longitude pair in degrees, returned by GPSConverterUtils.gcj_To_Gps84 and set
 * once in the constructor.
 */
package com.lorrato.guide.newadd;

/**
 * 一个经纬度坐标点
 */
public class GPS {

    private final double lat;
    private final double lon;

    public GPS(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
