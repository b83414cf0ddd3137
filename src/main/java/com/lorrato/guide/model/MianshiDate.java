/*
 * One date with its time list, use_time list and a choose flag.
 */
package com.lorrato.guide.model;

import java.util.List;

public class MianshiDate {
	public String date;
	public List<String> time;
	public List<String> use_time;
	public boolean choose;
}
