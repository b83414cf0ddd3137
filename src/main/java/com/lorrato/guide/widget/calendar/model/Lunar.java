/*
 * Mutable holder for a lunar date; LunarCalendarUtils.solarToLunar fills every field.
 */
package com.lorrato.guide.widget.calendar.model;

/**
 * 农历日期: 年、月(1-12)、日(1-30), 以及该月是否为闰月
 */
public class Lunar {
    public int lunarYear;
    public int lunarMonth;
    public int lunarDay;
    public boolean isLeap;
}
