/*
 * Plain holder that pairs a place string with a time string.
 */
package com.lorrato.guide.model;

public class LocationAddressTime {
    public String place;
    public String time;
}
