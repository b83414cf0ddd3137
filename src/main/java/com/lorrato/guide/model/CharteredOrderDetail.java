/*
 * Fields of a chartered order's detail on top of OrderBase: the pick-up place, the route, the
 * service standards, the cars and the bids, with the same dash-adding getters as the carpooling
 * detail.
 */
package com.lorrato.guide.model;

import android.text.TextUtils;

import java.util.List;

/**
 * 包车订单详情
 */
public class CharteredOrderDetail extends OrderBase {
    public String id;
    public String ordid;
    public String urgent;
    public String title;
    public String otype;
    public String address;//接送地点
    public String price;
    public String roleprice;
    public String bid_price;
    public String time;
    public String bstatus;
    public String biduid;
    public String needbid;
    public String luggage;
    public List<String> person;
    public List<String> travel_route;//行程
    public List<String> services;//服务标准
    public List<Car> car;
    public List<Bidder> bidder;
    public String comfort_level;
    public String car_model;
    public String seatnum;

    public String subsidy;
    public String ifprice;
    public String isblack;
    public String islevel;
    public String isgold;
    public String reward_score;
    public String iserzhuan;

    /**
     * Returns "-" plus the model, or "" for a null or empty model, so no dash appears on its own.
     */
    public String getCar_model() {
        return !TextUtils.isEmpty(car_model) ? "-" + car_model : "";
    }

    /**
     * Returns the level with a trailing dash, such as "A-", or "" when there is none.
     */
    public String getComfort_level() {
        return !TextUtils.isEmpty(comfort_level) ? comfort_level + "-" : "";
    }
}
