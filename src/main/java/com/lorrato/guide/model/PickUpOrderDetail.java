/*
 * Holds one pickup or drop-off order as public fields on top of what it inherits from OrderBase,
 * keeping flags, prices and counts as strings. Lists and arrays such as services, car, bidder and
 * the image urls stay null unless set. Its only behaviour is in the two getters, which turn the
 * vehicle fields into display fragments.
 */
package com.lorrato.guide.model;

import android.text.TextUtils;

import java.util.List;

/**
 * 接机/送机订单详情
 */
public class PickUpOrderDetail extends OrderBase{
    public String id;
    public String ordid;
    public String urgent;
    public String title;
    public String price;//商品价格/线价
    public String roleprice;//导游可收到的订单金额
    public List<String> services;//服务商品
    public String flight_no;
    public String luggage;
    public String bid_price;//标价
    public String time;
    public String time_desc;
    public String bstatus;//接机订单的状态
    public List<String> person;//现役导游
    public String otype;//接机送机订单的类型 1接机 2送机
    public List<Car> car;
    public String biduid;//已报价的用户uid,“0”为未报过价
    public String needbid;//是否需要报价 1是 2不是
    public String comfort_level;// ": "豪华",  豪华型 / 舒适型
    public String car_model;//": "商务面包车", 车型
    public String seatnum; // ":"4座", 座位数
    public String[] pick_up_location_img_url;
    public String pick_up_location_desc;
    public String hotel_name;
    public String hotel_address;
    public String airport;//": "浦东机场T1",
    public List<Bidder> bidder;
    public List<String> cost_include;//费用包含
    public List<String> cost_uninclude;//费用不包含

    //用户是否是黑名单等标记字段
    public String subsidy;
    public String ifprice;
    public String isblack;
    public String islevel;
    public String isappointed;
    public String isgold;
    public String reward_score;
    public String iserzhuan;
    /**
     * Prefixes a hyphen only when a model is present; a null or empty car_model gives an empty
     * string, so no stray dash appears.
     */
    public String getCar_model() {
        return !TextUtils.isEmpty(car_model)?"-"+car_model:"";
    }

    /**
     * Mirror of getCar_model with the hyphen after the value; for example 豪华 becomes 豪华-, and null
     * or empty becomes an empty string.
     */
    public String getComfort_level() {
        return !TextUtils.isEmpty(comfort_level)?comfort_level+"-":"";
    }
}
