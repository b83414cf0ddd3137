/*
 * Builds a fixed week header above a scrolling stack of month grids, with one TextView per day.
 * The selection is kept in startDate and endDate for type 0, or in dates1 for type 1. init must
 * run after setMonthCount and setType, since it builds the months from them. Clicks and the
 * setters change the selection and then call refresh, which repaints every day cell from its tag.
 * Cells compare days by Date equality, so clicked dates come from a midnight calendar and setDate1
 * strips times.
 */
package com.lorrato.guide.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrato.guide.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 竖向滚动的月历, 从本月起显示 monthCount 个月, 今天以前的日期不可选.
 * type 0: 选一段日期, 第一次点为开始, 再点一个更晚的日期为结束.
 * type 1: 多选日期, 点一下选中, 再点取消.
 * 每个日期格的 tag 是它的 "yyyy-MM-dd".
 */
public class MNCalendarVertical extends LinearLayout {

    /**
     * Starts on Sunday to match the leading blanks that addMonth counts from Calendar.SUNDAY.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private int monthCount = 6;
    private int type = 0;

    private Date startDate, endDate;
    /**
     * Dates picked in type 1, unordered; getDates1 returns them sorted.
     */
    private final List<Date> dates1 = new ArrayList<>();

    private LinearLayout mMonths;
    /**
     * Every real day cell of every month, in order; refresh walks these.
     */
    private final List<TextView> mDayViews = new ArrayList<>();
    private Date mToday;

    public MNCalendarVertical(Context context) {
        this(context, null);
    }

    public MNCalendarVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setMonthCount(int count) {
        monthCount = count;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void init() {
        removeAllViews();
        mDayViews.clear();
        // Today at midnight: the first month shown, and the bound below which days cannot be
        // clicked.
        mToday = dayOf(new Date());

        LinearLayout week = new LinearLayout(getContext());
        for (String w : WEEK) {
            week.addView(cell(w), new LayoutParams(0, dp(36), 1));
        }
        addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(getContext());
        mMonths = new LinearLayout(getContext());
        mMonths.setOrientation(VERTICAL);
        scroll.addView(mMonths, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the scroll view take all the height left under the week
        // header.
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        Calendar month = Calendar.getInstance();
        month.setTime(mToday);
        month.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < monthCount; i++) {
            // Each month gets its own copy, because addMonth moves the calendar's day of month
            // while it fills cells.
            addMonth((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        refresh();
    }

    private void addMonth(Calendar month) {
        TextView title = cell(MNConst.sdf_yyyy_MM.format(month.getTime()));
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setPadding(dp(12), 0, 0, 0);
        mMonths.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));

        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Blank cells before day 1. DAY_OF_WEEK counts Sunday as 1, so a month starting on a
        // Wednesday (4) gets 3 blanks.
        int lead = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        LinearLayout row = null;
        for (int i = 0; i < lead + days; i++) {
            // A new row starts every seven cells, counting the blanks.
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                mMonths.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
            }
            TextView day;
            if (i < lead) {
                day = cell("");
            } else {
                month.set(Calendar.DAY_OF_MONTH, i - lead + 1);
                // The calendar came from today at midnight, so each cell's date is that day at
                // midnight.
                final Date date = month.getTime();
                day = cell("" + (i - lead + 1));
                day.setTag(MNConst.sdf_yyy_MM_dd.format(date));
                // Past days get no click listener, so tapping cannot select them; today and later
                // days can be selected.
                if (!date.before(mToday)) {
                    day.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDayClick(date);
                        }
                    });
                }
                mDayViews.add(day);
            }
            row.addView(day, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // 补齐最后一行
        while (row != null && row.getChildCount() < 7) {
            // Example: 3 blanks plus 30 days make 33 cells, which is five rows with 5 in the last,
            // so 2 blanks are added.
            row.addView(cell(""), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    private void onDayClick(Date date) {
        if (type == 1) {
            // Type 1 toggles the clicked date in or out of the set.
            if (dates1.contains(date)) {
                dates1.remove(date);
            } else {
                dates1.add(date);
            }
        } else if (startDate == null || endDate != null || date.before(startDate)) {
            // A new range begins when nothing is chosen, a full range already exists or the date
            // is before the start. Example: with a range from the 5th to the 9th, a click on the
            // 3rd restarts at the 3rd.
            startDate = date;
            endDate = null;
        } else if (date.after(startDate)) {
            // A later date ends the range; clicking the start again with no end matches no branch
            // and changes nothing.
            endDate = date;
        }
        refresh();
    }

    private void refresh() {
        for (TextView day : mDayViews) {
            Date date = parse((String) day.getTag());
            boolean selected, inRange = false;
            if (type == 1) {
                selected = dates1.contains(date);
            } else {
                selected = date.equals(startDate) || date.equals(endDate);
                // Only days strictly between start and end get the range colour; the two ends are
                // drawn as selected.
                inRange = startDate != null && endDate != null && date.after(startDate) && date.before(endDate);
            }
            if (selected) {
                day.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.main_color));
                day.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            } else if (inRange) {
                day.setBackgroundColor(Color.parseColor("#FFE0B2"));
                day.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_main));
            } else {
                day.setBackgroundColor(Color.TRANSPARENT);
                // Unselected past days are greyed to show that they cannot be picked.
                day.setTextColor(ContextCompat.getColor(getContext(),
                        date.before(mToday) ? R.color.text_color_gray : R.color.text_color_main));
            }
        }
    }

    public void setStartDate(String date) {
        // An empty or unparseable string clears the start, because parse returns null.
        startDate = parse(date);
        refresh();
    }

    public void setEndDate(String date) {
        endDate = parse(date);
        refresh();
    }

    /**
     * @return 开始日期 yyyy-MM-dd, 未选时为 ""
     */
    public String getStartDate() {
        return startDate == null ? "" : MNConst.sdf_yyy_MM_dd.format(startDate);
    }

    /**
     * @return 结束日期 yyyy-MM-dd, 只选了一天时为 ""
     */
    public String getEndDate() {
        return endDate == null ? "" : MNConst.sdf_yyy_MM_dd.format(endDate);
    }

    public void setDate1(List<Date> dates) {
        dates1.clear();
        for (Date d : dates) {
            // Times are dropped so these dates equal the midnight dates that day clicks add.
            dates1.add(dayOf(d));
        }
        refresh();
    }

    public List<Date> getDates1() {
        // A sorted copy; changing it leaves the selection untouched.
        List<Date> list = new ArrayList<>(dates1);
        Collections.sort(list);
        return list;
    }

    private TextView cell(String text) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_main));
        return tv;
    }

    private Date parse(String date) {
        if (date == null || date.length() == 0) {
            return null;
        }
        try {
            return MNConst.sdf_yyy_MM_dd.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Date dayOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private int dp(int v) {
        // Rounds to the nearest pixel. Example: density 2.0 turns dp(36) into 72 px, and density
        // 1.5 turns dp(44) into 66 px.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
