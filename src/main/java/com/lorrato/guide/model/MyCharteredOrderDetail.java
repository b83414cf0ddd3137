/*
 * Chartered order detail extending OrderBase: customer contact fields, trip and hotel info, cost
 * and route lists, group members and bid state. Every scalar field is a String, including flags
 * such as isstart, isgold and allowchat, so checks compare text and must handle null, the default
 * for any field never assigned.
 */
package com.lorrato.guide.model;

import java.util.List;

public class MyCharteredOrderDetail extends OrderBase {
    public String id;
    public String title;
    public String price;
    public String islogined;
    public String userid;
    public String uname;//vip姓名
    public String umobile;//vip电话
    public String uemail;
    public String uweixin;
    public String trip_url;//行程地址
    public String isstart;//明天是否开始行程
    public String airport;//机场名
    public String flight_no;//航班号
    public String hotel_name;//入住酒店
    public String hotel_address;//入住酒店地址
    public String address;
    public String seatnum;//座位数
    public List<String> person;
    public String carinfo;//车型信息
    /**
     * These four String lists stay null when unassigned, so check before iterating.
     */
    public List<String> cost_include;
    public List<String> cost_uninclude;
    public List<String> services;
    public List<String> travel_route;
    public String ordid;//订单号
    public String otype;
    public String urgent;//紧急提示
    public String luggage;
    public String payfee;//在线支付需支付的款项
    public List<GroupMember> group_member;
    public String refundtip; //取消订单的退款信息
    public String time;
    public String isgold;
    public String islevel;
    public String iserzhuan;
    public String isbid;
    public String boid;
    public String bstatus;
    public String reward_score;
    public String huanxin_chatroom_id;
    public String allowchat;//是否能聊天
    /**
     * A list of ContactInfos kept apart from the single uname and umobile fields above.
     */
    public List<ContactInfos> contact_info;
    public AppointBidInfo bid_info;
}
