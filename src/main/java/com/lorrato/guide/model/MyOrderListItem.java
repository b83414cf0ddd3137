/*
 * One row in an order list: display text, tags, chat room id, unread counter and follow-up guide
 * info. unRead, is_upload_letter_of_confirmation and jumpType are ints defaulting to 0, while
 * OrderBase keeps its upload flag as a String.
 */
package com.lorrato.guide.model;

import java.util.List;

public class MyOrderListItem {
	public String id;
	public String ordid;
	public String title;
	public String otype;
	public String type;
	public String days;
	public String myprice;
	public String hotel_addredd;
	public String hotel_name;
	public String subsidy;
	public String time;
	public String end_time;
	public String payfee;
	public String chatroom_id;//对应的环信群ID
	public String client;
	public String jstatus;//拼车生单供应商身份：1为问号，0为报名，2为首发，3为二转，4为可加入非首发
	public int unRead;
	/**
	 * uname and userid are separate arrays and may be null, so check each before indexing.
	 */
	public String[] uname;
	public String[] userid;
	public List<String> order_tags;
	public String isbid;//是否支持员工加入
	public String islogined;
	public String allowchat;
	public int is_upload_letter_of_confirmation;
	/**
	 * 是否支持顺路接 1是 0否
	 */
	public String isbytheway;
	public String iserzhuan;//是否可以二转
	public String isgold;
	public String urgent;//紧急提示
	public String refundtip;//退款/取消提示
	public String review_url;//评价url
	public GuideInfo guide_info;
	public String airport;
	//会员订单未读消息跳转：1消息列表，2聊天详情，3无跳转
	public int jumpType;
	//供应商跟进人
	public class GuideInfo {
		public String id;
		public String username;
		public String name;
	}
}
