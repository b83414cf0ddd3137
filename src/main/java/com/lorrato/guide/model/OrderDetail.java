/*
 * Order detail record with pricing, timing, contact, traffic and refund data, plus nested ticket
 * and passenger data. Unlike the classes built on OrderBase it stands alone and mixes types: id,
 * people and parent_id are ints, surplusVerify is a long, and the flags are booleans defaulting to
 * false.
 */
package com.lorrato.guide.model;

import java.util.List;

public class OrderDetail {
	public String orderPrice; // 用户支付的金额
	public String priceremark; // 订单价格变更备注
	public String price_unit;
	public String uname;
	public String pay_fee;
	public String qrcode_url;
	public String prfprice;
	public boolean isOverTime;
	public boolean isShowSurplusVerify;
	/**
	 * A long, so it can exceed int range; it is 0 when never assigned.
	 */
	public long surplusVerify;
	public String source_ordid;
	public String pay_notify_time;
	public String package_models;

	public String servicelanguage;//语言;
	public String atime;//到达时间
	public String dateLine;//截止时间
	public String trip_path;//航班到达机场

	public String days;
	public String city; // 出发城市
	public String ending;
	public String end_date;

	public String trafficNum; // 航班代码
	public String trafficType;
	public String trafficAddress;
	public String date;
	//交通信息
	public String travel_route;

	public String starting;
	public String pickupAddress;
	public String appointmentTime;
	public String tripTime;

	public String avatar;
	/**
	 * The int fields default to 0 when never assigned, which cannot be told apart from a real
	 * zero.
	 */
	public int id;
	public int people;
	public int parent_id;
	public boolean showGiudButton;
	public RefundInfo refundInfo;
	public String ordid; // 订单 ID
	public String number; // 订单编号
	public String name;
	public String uemail;
	/**
	 * weixin and uweixin, like mobile and umobile, are separate fields, so setting one leaves the
	 * other untouched.
	 */
	public String weixin;
	public String umobile;
	public String pic;
	public String price; // 订单其他费用
	public String uweixin;
	public String utime;
	public String guid; // 导游 ID
	public String car_models;
	public String person;
	/**
	 * eTA and atime both carry arrival-time comments but are separate fields that can differ.
	 */
	public String eTA; //到达时间
	public String state;
	public String status; // 订单状态
	public String luggage; // 行李箱
	public String mobile;
	public String slug; // 套餐包标识
	public String service; // 特殊要求，睡眠，用餐的，多个需要换行：话痨，免小费，沉睡导游，吃吃喝喝,打游戏
	public String pay_type;
	public String dateLineTime;
	public String theme_id;//主题旅游特有
	public CtripMp ctripmp;

	/**
	 * Static nested classes, so instances can be created without an enclosing OrderDetail.
	 */
	public static class CtripMp {
		public List<String> itemaddinfos;
		public int ctripid;
		public String vouchercode;
		public String codeimageurl;
		public List<Passenger> passenger;
		public static class Passenger{
			public String ename;
			public String contactInfo;
			public int resourceID;
		}
	}
	/**
	 * showBtn is an int defaulting to 0, while status, begin and end are text.
	 */
	public static class RefundInfo{
		public String status;
		public String begin;
		public String end;
		public int showBtn;
	}
}
