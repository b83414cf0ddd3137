package com.lorrato.guide.widget.calendar;

import java.text.SimpleDateFormat;

/**
 * Holds the calendar log tag and shared year-month-day and year-month formatters; SimpleDateFormat
 * is not thread-safe, so these statics suit use from a single thread.
 */
public class MNConst {
	public final static String TAG = "MNCalendar";

	public final static SimpleDateFormat sdf_yyy_MM_dd = new SimpleDateFormat(
			"yyyy-MM-dd");
	public final static SimpleDateFormat sdf_yyyy_MM = new SimpleDateFormat(
			"yyyy-MM");
}
