/*
 * Read-only pairing of one Gregorian Date with its Lunar date, both kept exactly as passed, with
 * no null check or copy.
 */
package com.lorrato.guide.widget.calendar.model;

import java.util.Date;

/**
 * 日历中的一格: 公历日期和它的农历日期
 */
public class MNCalendarItemModel {

    private Date date;
    private Lunar lunar;

    public MNCalendarItemModel(Date date, Lunar lunar) {
        this.date = date;
        this.lunar = lunar;
    }

    public Date getDate() {
        return date;
    }

    public Lunar getLunar() {
        return lunar;
    }
}
