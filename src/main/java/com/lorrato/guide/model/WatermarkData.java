/*
 * Public string fields for address, time, name and coordinates, unvalidated.
 */
package com.lorrato.guide.model;

/**
 * 水印用的数据
 */
public class WatermarkData {

    public String address;
    public String time;
    public String name;
    public String longitude;
    public String latitude;

}
