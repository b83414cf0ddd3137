/*
 * Child order within a mix order: place, flight, price and subsidy text, a person list, and
 * buchajia entries of type Chajia.
 */
package com.lorrato.guide.model;

import java.util.List;

public class MyMixChildOrder {
	public String id;
	public String orderid;
	public String otype;
	public String ordid;
	public String hotel_name;
	public String type;
	public String hotel_address;
	public String address;
	public String flight_no;
	public String title;
	public String client;
	public String time;
	public String mile;
	public String airport;
	public String price;
	public String subsidy;
	public List<String> person;

	public String refundtip;
	public String review_url;
	public List<Chajia> buchajia;
}
