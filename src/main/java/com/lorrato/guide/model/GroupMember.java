/*
 * Group member with name, id and its cars; isleadercar is "1" or "0" text.
 */
package com.lorrato.guide.model;

import java.util.List;

public class GroupMember {
	public String member_name;
	public String member_id;
	public List<OrderCar> order_car;
	
	public class OrderCar {
		public String car_id;
		public String car_name;
		public String isleadercar;//1是，0否
	}
}
