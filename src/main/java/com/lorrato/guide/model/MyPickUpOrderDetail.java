/*
 * Pick-up order detail extending OrderBase: customer contacts, departure time, flight and meeting
 * place, cost lists, group members and bid info, plus pick-up location text and image URLs.
 */
package com.lorrato.guide.model;

import java.util.List;

public class MyPickUpOrderDetail extends OrderBase {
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
	/**
	 * time and time_desc describe the same moment in two forms; both are strings, so the timestamp
	 * must be parsed before any arithmetic.
	 */
	public String time;//出发时间时间戳
	public String time_desc; //出发时间文字
	public String isstart;//明天是否开始行程
	public String airport;//机场名
	public String flight_no;//航班号
	public String hotel_name;//入住酒店或会面地点
	public String hotel_address;//入住酒店或会面地点地址
	public String seatnum;//座位数
	public String luggage;
	public List<String> person;
	public String carinfo;//车型信息
	public List<String> cost_include;
	public List<String> cost_uninclude;
	public List<String> services;
	public String ordid;//订单号
	public String otype;
	public String urgent;//紧急提示
	public String payfee;//在线支付需支付的款项
	public List<GroupMember> group_member;
	public String refundtip; //取消订单的退款信息
	public String isgold;
	public String islevel;
	public String reward_score;
	public String huanxin_chatroom_id;
	public String allowchat;
	public List<ContactInfos> contact_info;
	public String iserzhuan;//是否可以二转
	public String isbid;//是否支持员工加入
	public String boid;//boid值为n，接机暂不支持员工加入
	public String bstatus;
	public AppointBidInfo bid_info;

	public String pick_up_location_desc;
	/**
	 * Array of image URL strings; it is null when unset, so check it before reading length.
	 */
	public String[] pick_up_location_img_url;
}
