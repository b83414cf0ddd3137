/*
 * Notification record; every field starts as an empty string, so none is null after construction.
 */
package com.lorrato.guide.model;

public class Notification {
	public String id = "";
	public String cid = "";
	public String type = "";
	public String title = "";
	public String otype = "";
	public String reason = "";
	public String time = "";
	public String confirm = "";
	public String create_date="";
	public String content = "";
}
