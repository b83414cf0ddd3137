/*
 * Mix order detail extending OrderBase with contacts, group members, bid info and MyMixChildOrder
 * children, the same child type MixOrderDetail uses. All scalar values are strings, so flags
 * compare as text and default to null.
 */
package com.lorrato.guide.model;

import java.util.List;

public class MyMixOrderDetail extends OrderBase {
	public String id;
	public String title;
	public String price;
	public String islogined;
	public String userid;
	public String uname;//vip姓名
	public String umobile;//vip电话
	public String uemail;
	public String uweixin;
	public List<String> person;
	public String carinfo;//车型信息
	public String ordid;//订单号
	public String urgent;//紧急提示
	public String remark;//备注
	public String payfee;//在线支付需支付的款项
	public List<GroupMember> group_member;
	public String refundtip; //取消订单的退款信息
	public String isgold;
	public String islevel;
	public String reward_score;
	public String huanxin_chatroom_id;
	public String isbid;//是否支持员工加入
	public String boid;//拼车出价者用户编号。当前用户为车主即可含此字段。
	public String bstatus;//拼车订单状态。1：无人竞价。2：竞价中。3：已有人竞价。当前用户为车主即可含此字段。
	public String seatnum;//座位数
	public String iserzhuan;
	public String allowchat;
	public List<ContactInfos> contact_info;
	/**
	 * Stays null when unset; check it before iterating.
	 */
	public List<MyMixChildOrder> children;
	public AppointBidInfo bid_info;
}
