/*
 * Mix order detail extending OrderBase, with values held as strings or lists. Its two getters wrap
 * optional text in a hyphen so the pieces can be joined into one label.
 */
package com.lorrato.guide.model;

import android.text.TextUtils;

import java.util.List;

public class MixOrderDetail extends OrderBase {
	public String ordid;
	public String bid_price;
	public String roleprice;
	public String id;
	public String title;
	public String price;
	public String needbid;//拼车竞价中是否加入拼车
	public String biduid;//拼车出价者用户编号。当前用户为车主即可含此字段。
	public String bstatus;//拼车订单状态。1：无人竞价。2：竞价中。3：已有人竞价。当前用户为车主即可含此字段。
	public String seatnum;//座位数
	public String subsidy;
	public String urgent;//紧急提示
	public String remark;//备注
	public String carinfo;//车型信息
	public String payfee;//在线支付需支付的款项
	public String ifprice;//是否有特殊的拼车金额
	public String reward_score;
	public List<String> person;
	public List<MyMixChildOrder> children;
	public List<Bidder> bidder;
	public List<Car> car;
	public String car_model;
	public String comfort_level;
	public String isgold;
	public String islevel;
	public String iserzhuan;
	public String isblack;
	public String isappointed;

	/**
	 * Prefixes a hyphen when car_model has text, so "SUV" becomes "-SUV"; null or empty returns
	 * "", so nothing is appended.
	 */
	public String getCar_model() {
		return !TextUtils.isEmpty(car_model) ? ("-" + car_model) : "";
	}

	/**
	 * Puts the hyphen after instead, so "Comfort" becomes "Comfort-", and null or empty returns
	 * "". Joined with getCar_model, this leaves no stray hyphens.
	 */
	public String getComfort_level() {
		return !TextUtils.isEmpty(comfort_level) ? (comfort_level + "-") : "";
	}
}
