/*
 * One experience change record; the two constructors differ only in whether reason is set, and the
 * shorter leaves it null.
 */
package com.lorrato.guide.model;

public class ExpBill {
	public String date;
	public String type;
	public int exp;
	public String isplus;
	public String reason;

	/**
	 * Arguments come type first, then date, the reverse of the field order.
	 */
	public ExpBill(String type, String date, int exp, String isplus) {
		this.date = date;
		this.type = type;
		this.exp = exp;
		this.isplus = isplus;
	}

	public ExpBill(String type, String date, int exp, String isplus, String reason) {
		this.date = date;
		this.type = type;
		this.exp = exp;
		this.isplus = isplus;
		this.reason = reason;
	}
}
