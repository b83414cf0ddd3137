package com.lorrato.guide.model;

import java.util.List;

/**
 * Flags such as is_read, islevel and isgold are strings, so compare against "1" or "0", not ints.
 */
public class OrderListItem {
	public String time;
	public String title;
	public String otype;
	public String hotel_addredd;
	public String bstatus;//拼车订单状态。1：无人竞价。2：竞价中。3：已有人竞价。
	//该条表示正确的链接地址解析方式：
	//type为char时，前台参数是id，链接地址/m/tours/#/chartered/:id
	//type为mix时，前台参数是id，链接地址/m/tours/#/mix/:id
	//type为hotel时，前台参数是otype和id，链接地址/m/tours/#/otype/:otype/id/:id
	public String type;//订单类型
	public String airport;//机场三字代码
	public String price;//订单金额
	public String reward_score;//奖励积分
	public String subsidy;//享受的单子补贴差价
	public String myprice;//导游确认能接拼团、入住订单的价格
	public String nums;//拼车人数
	public String seatnum;//座位数
	public String roleprice;//司导拼车费用
	public String hotel_name;//酒店名字
	public String is_read;//1是0否
	public String mile;
	public List<String> order_tags;//标签数组,包含标签标题，标签样式，具体看接口文档。
	public String id;//订单ID
	public String bid_person;//已出价人数
	public String comfort_level;//舒适度:经济型、商务型、豪华型、尊贵型
	public String iserzhuan; //二转标识
	/**
	 * bidtime and left_time are remaining durations held as strings. Any countdown has to be
	 * ticked down on the display side.
	 */
	public String bidtime;//出价时间剩余。(显示上面还需要，在js里加秒定时器)
	public String left_time;//离出发时间剩余(显示上面还需要，在js里加秒定时器)
	public String lreason;//成交原因:盈利|爱岗
	public String ifprice;//是否有特殊的拼车金额
	public String urgent; //紧急标识
	public String islevel;//是否vip服务:0不是，1是，2快勤
	public String isgold;//是否有金牌导游:0不是，1是，2快勤
	public String isbytheway;//是否支持顺路接 1是 0否
	public String isappointed;//是否是特邀关系 1是 0否
	public String is_practical;//是否 是实习导游提供的单子 1是 0否
}
