/*
 * Carpool order detail extending OrderBase, holding MyCarpoolingChildOrder children, group members
 * and bid info. Status and flag fields are strings, so checks compare text and must allow null.
 */
package com.lorrato.guide.model;

import java.util.List;

public class MyCarpoolingOrderDetail extends OrderBase {
	public String id;
	public String title;
	public String price;
	public String seatnum;//座位数
	public String isbid;//是否支持员工加入
	public String boid;//拼车出价者用户编号。当前用户为车主即可含此字段。
	public String bstatus;//拼车订单状态。1：无人竞价。2：竞价中。3：已有人竞价。当前用户为车主即可含此字段。
	public String reward_score;
	public List<String> person;
	public List<MyCarpoolingChildOrder> children;
	public String carinfo;//车型信息
	public String ordid;
	public String time;
	public String nums;
	public String luggage;
	public List<GroupMember> group_member;
	public String isgold;
	public String islevel;
	public String urgent;//紧急提示
	public String payfee;//在线支付需支付的款项
	public String refundtip; //拼车退款信息
	public String huanxin_chatroom_id;
	public AppointBidInfo bid_info;
}
