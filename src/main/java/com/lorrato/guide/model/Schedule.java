package com.lorrato.guide.model;

import java.io.Serializable;

/**
 * 导游日常和订单信息右侧的Model Card
 * 包括日常，送机，接机，打包
 */
public class Schedule implements Serializable{
//    "date": "2015-02-24",
    public String date;//每条线路/扩展订单/打包的日期
//    "line_type": "1",
    public int lineType;//周线路类型 1不忙碌/2忙碌 扩展行程的订单 10接机 20送机 30打包
    public String departCityId;//日常/打包出发城市id
    public String departCityName;//日常/打包出发城市名称
    public String arriveCityId;//日常/打包到达城市id
    public String arriveCityName;//日常/打包到达城市名称
    /**
     * These int fields read 0 when absent, so 0 cannot tell "none" from unset.
     */
    public int nearByLenght;//周行程周边城市个数
    public int days;//接机：几日游 送机：送至几天后

    //添加用于其他业务的字段
    public String pickUpTime;//接机订单的开始时间
    public String airportName;//线路接机订单的名称
    public String airportCode;//多，机场code
    public String airportNum;//对应城市的机场个数
    /**
     * The default 0 is the daily case by the comment beside it.
     */
    public int useType;//日常：0 送机

    public String trafficLocation;
    public String trafficCity;
    public String trafficAddress;//行程名称
    public String trafficAddressDetail;//行程名称详情
    public String trafficCityLocation;//地址所在城市位置坐标 前是经度后是纬度
}
