/*
 * One bid on an order: its id, price and time, and the car offered.
 */
package com.lorrato.guide.model;

/**
 * 订单的一条出价
 */
public class Bidder {
    public String id;//出价编号
    public String price;
    public String atime;//出价时间
    public String car_models;
    public String car_type;
    public String car_seatnum;
}
