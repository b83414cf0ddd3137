/*
 * Per-category unread counters, all starting at 0.
 */
package com.lorrato.guide.model;

public class NotificationCount {
	public int zhong = 0;
	public int zhongCancel = 0;
	public int shenhe = 0;
	public int news = 0;
	public int settlement = 0;
	public int carpooling = 0;
	public int chengyuan = 0;
	public int zhao = 0;
	public int jiang = 0;
	public int shun=0;//本月顺路接
	public int customUnread=0;
	public int shixi=0;//本月实习奖励
	public int totalUnread = 0;
	public int zhanghu;

	/**
	 * Sums seven counters and leaves out shenhe, chengyuan, zhao, the reward counters and
	 * totalUnread; zhong 2, news 1 and zhanghu 3 give 6.
	 */
	public int getCount() {
		return zhong + zhongCancel + news + settlement + carpooling + customUnread + zhanghu;
	}
	/**
	 * Adds the three reward counters only.
	 */
	public int getJiangliCount() {
		return jiang + shun+shixi ;
	}
}
