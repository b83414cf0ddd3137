package com.lorrato.guide.model;

/**
 * Who an own order is appointed to: the driver and the car.
 */
public class AppointBidInfo {
    public String bid_name;
    public String bid_uid;
    public String car_name;
    public String car_id;
}
