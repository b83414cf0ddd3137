/*
 * Experience summary: years count, ExpBill entries, and star_year, month, year strings.
 */
package com.lorrato.guide.model;

import java.util.List;

public class Exp {
	public int years;//导游年龄
	public List<ExpBill> bill;
	public String star_year;//开始导游年份
	public String month;
	public String year;
	
}
