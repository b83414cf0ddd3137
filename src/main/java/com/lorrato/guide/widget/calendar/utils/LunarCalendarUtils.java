/*
 * Converts a Gregorian Date into a new Lunar on each call, by reading the fields of an ICU
 * ChineseCalendar set to that instant.
 */
package com.lorrato.guide.widget.calendar.utils;

import android.icu.util.ChineseCalendar;

import com.lorrato.guide.widget.calendar.model.Lunar;

import java.util.Date;

/**
 * 公历转农历, 由系统的中国历法计算
 */
public class LunarCalendarUtils {

    /**
     * 中国历法的纪年(EXTENDED_YEAR)比公历纪年多 2637
     */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    public static Lunar solarToLunar(Date date) {
        ChineseCalendar chinese = new ChineseCalendar(date);
        Lunar lunar = new Lunar();
        lunar.lunarYear = chinese.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
        // MONTH is zero-based, so the first lunar month reads 0 and becomes 1. A leap month has
        // the same number as the month before it and differs only in isLeap.
        lunar.lunarMonth = chinese.get(ChineseCalendar.MONTH) + 1;
        lunar.lunarDay = chinese.get(ChineseCalendar.DAY_OF_MONTH);
        lunar.isLeap = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        return lunar;
    }
}
