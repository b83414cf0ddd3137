/*
 * Data holder for erzhuan reward figures and a nested rule detail object; every value, including
 * on/off and reached-limit flags, is kept as a String.
 */
package com.lorrato.guide.model;

public class ErzhuanInfo {
	public String erzhuan_reward;
	public String done_erzhuan;//已经转让的二转奖励。
	public String surplus_reward;//剩余奖励。
	public String rule_url;//二转奖励相关说明的url
	public String used_reward;//已经转过的二转奖励数或已转的单子数
	public String isopen;//二转功能开关。1开0关
	public ErzhuanRuleInfo reward_rules_detail;

	public class ErzhuanRuleInfo {
		public String reward_percent;//实际描述为1/10
		public String reward_tip;//二转奖励提示
		public String me_reward_upper_limit;//单个员工可得的二转奖励上限
		/**
		 * Holds the text "true" or "false", not a boolean, so check it by string comparison or
		 * Boolean.parseBoolean.
		 */
		public String me_reached_limit;//单个员工是否已达到二转奖励上限，true ：已达到，false：未达到
		public String country_reward_upper_limit;//单个国家可享受的二转奖励上限
		public String country_reached_limit;//是否已达到上限，string类型，true:已达到，false：未达到
		public String date_start;//活动开始日期
		public String date_end;//活动结束时间
		public String show_group;//是否显示有效期，string类型，1:显示，0:不显示
	}
}
