/*
 * One child order inside a carpool order: identifiers, place and flight text, prices, contact
 * fields, chat ids and review URL. unRead is an int counter defaulting to 0, and the other fields
 * stay null until filled.
 */
package com.lorrato.guide.model;

import java.util.List;

public class MyCarpoolingChildOrder {
	public String id;
	public String orderid;
	public String otype;
	public String ordid;
	public String hotel_name;
	public String type;
	public String hotel_address;
	public String flight_no;
	public String airport;
	//费用
	public String price;
	public String roleprice;
	public String uname;
	public String umobile;
	public String uemail;
	public String uweixin;
	public List<String> person;
	public String address;
	public String refundtip;

	public String islogined;
	public String userid;
	public String client;

	public String iserzhuan;//是否可以二转
	public String allowchat;//入住和拼车完成可聊天，其他不可聊天
	public int unRead;

	public String huanxin_chatroom_id;
	public String huanxin_uuid;

	public String review_url;
	public List<ContactInfos> contact_info;

}
