/*
 * Bottom-anchored popup with date, hour and minute wheels that reports the selection to a listener
 * on confirm. The constructor builds the content once: with no starting date the date wheel lists
 * today plus the next 365 days, otherwise one entry for the given date. Hours and minutes are
 * zero-padded strings. setAnchorView must precede showPopWindow, which fills the screen, enters
 * immersive mode and preselects the wheels from setData's date. Confirm passes the label, hour,
 * minute and the entry's Date, then dismisses.
 */
package com.lorrato.guide.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.model.IPickerViewData;
import com.lorrato.guide.R;
import com.lorrato.guide.util.DataUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChooseDatePopWindow extends PopupWindow {

    TextView mCancel;

    TextView mConfirm;

    WheelView mDateWV;

    WheelView mMinuteWV;

    WheelView mHourWV;

    /**
     * Each entry pairs a display label with its Date; the date wheel's index maps straight into
     * this list.
     */
    List<MyDate> mDates = new ArrayList<>();

    List<String> mHour = new ArrayList<>();

    List<String> mMinute = new ArrayList<>();

    OnDateClickConfirmButtom mListener;

    private View mDialogView;

    Context mContext;
    /**
     * Set only by the two-argument constructor, before createContentView runs; switches to a
     * single-date list.
     */
    Date mCurrentDay;

    /**
     * Read on every showPopWindow, so it can change between shows.
     */
    Date mDate;

    public void setData(Date date) {
        this.mDate = date;
    }

    public ChooseDatePopWindow(Context context) {
        this.mContext = context;

        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setContentView(createContentView());
        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B3000000")));
        this.setOutsideTouchable(false);
        this.setFocusable(true);
    }

    public ChooseDatePopWindow(Context context, Date currentDate) {
        // Must be assigned before createContentView, which reads it.
        mCurrentDay = currentDate;
        this.mContext = context;
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setContentView(createContentView());
        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B3000000")));
        this.setOutsideTouchable(false);
        this.setFocusable(true);
    }

    private View createContentView() {
        ViewGroup contentView = new FrameLayout(mContext);
        mDialogView = LayoutInflater.from(mContext).inflate(R.layout.layout_choose_date, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        contentView.addView(mDialogView, lp);

        Calendar ca = Calendar.getInstance();
        if (mCurrentDay != null) {
            ca.setTime(mCurrentDay);

            MyDate myDate = new MyDate();
            myDate.date = ca.getTime();
            // Calendar months are zero-based, hence +1.
            int month = ca.get(Calendar.MONTH)+1;
            int day = ca.get(Calendar.DATE);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), mapped to short weekday labels.
            int date = ca.get(Calendar.DAY_OF_WEEK);
            String week = "";
            switch (date){
                case 1:week = "周日";break;
                case 2:week = "周一";break;
                case 3:week = "周二";break;
                case 4:week = "周三";break;
                case 5:week = "周四";break;
                case 6:week = "周五";break;
                case 7:week = "周六";break;
                default:week = "周日";break;
            }
            // No zero padding: March 5 gives "3-5" followed by the weekday.
            String dat = month+"-"+day+" "+week;
            myDate.dateStr = dat;
            mDates.add(myDate);
        } else {
            ca.setTime(new Date());
            MyDate myDate = new MyDate();
            myDate.date = ca.getTime();
            // Today's entry keeps the current time of day in its Date and gets a fixed label
            // instead of month-day.
            myDate.dateStr = "今天";
            mDates.add(myDate);
            // 365 more days give 366 entries in all; ca.add rolls over month and year ends.
            for(int i = 0 ; i < 365 ; i++) {
                ca.add(Calendar.DATE, 1);    //增加一天
                int month = ca.get(Calendar.MONTH)+1;
                int day = ca.get(Calendar.DATE);
                int date = ca.get(Calendar.DAY_OF_WEEK);
                String week = "";
                switch (date){
                    case 1:week = "周日";break;
                    case 2:week = "周一";break;
                    case 3:week = "周二";break;
                    case 4:week = "周三";break;
                    case 5:week = "周四";break;
                    case 6:week = "周五";break;
                    case 7:week = "周六";break;
                    default:week = "周日";break;
                }
                String dat = month+"-"+day+" "+week;
                MyDate myDat = new MyDate();
                myDat.date = ca.getTime();
                myDat.dateStr = dat;
                mDates.add(myDat);
            }

        }
        for (int i = 0; i < 24; i++) {
            // 0–9 get a leading zero, so each index equals its numeric value: item 7 is "07".
            if(i>9){
                mHour.add("" + i);
            }else{
                mHour.add("0" + i);
            }
        }
        for (int i = 0; i < 60; i++) {
            if(i>9){
                mMinute.add("" + i);
            }else{
                mMinute.add("0" + i);
            }
        }

        mDateWV = (WheelView) mDialogView.findViewById(R.id.date);
        mHourWV = (WheelView) mDialogView.findViewById(R.id.hour);
        mMinuteWV = (WheelView) mDialogView.findViewById(R.id.minute);

        DateWheelAdapter mDateAdapter = new DateWheelAdapter(mDates);
        WheelAdapter mHourAdapter = new WheelAdapter(mHour);
        WheelAdapter mMinuteAdapter = new WheelAdapter(mMinute);

        mDateWV.setAdapter(mDateAdapter);
        mHourWV.setAdapter(mHourAdapter);
        mMinuteWV.setAdapter(mMinuteAdapter);

        // Non-cyclic, so index 0 is the first entry and the wheel does not wrap.
        mDateWV.setCyclic(false);
        mHourWV.setCyclic(false);
        mMinuteWV.setCyclic(false);

        mDateWV.setCurrentItem(0);
        mHourWV.setCurrentItem(0);
        mMinuteWV.setCurrentItem(0);

        mDateWV.setTextSize(18);
        mHourWV.setTextSize(18);
        mMinuteWV.setTextSize(18);

        mDateWV.setLineSpacingMultiplier(3.5f);
        mHourWV.setLineSpacingMultiplier(3.5f);
        mMinuteWV.setLineSpacingMultiplier(3.5f);

        mCancel = (TextView) mDialogView.findViewById(R.id.cancel);
        mConfirm = (TextView) mDialogView.findViewById(R.id.confirm);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Reads the wheels' indexes at click time; the label and its Date come from
                    // the same mDates entry.
                    mListener.onConfirmed(mDates.get(mDateWV.getCurrentItem()).dateStr, mHour.get(mHourWV.getCurrentItem()), mMinute.get(mMinuteWV.getCurrentItem()),mDates.get(mDateWV.getCurrentItem()).date);
                }
                dismiss();
            }
        });
        return contentView;
    }

    public void showPopWindow() {
        // Does nothing until an anchor is set and attached to a window, since showAtLocation needs
        // its window token.
        if (this.mDropDownAnchorView == null || this.mDropDownAnchorView.getWindowToken() == null) return;
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fullScreenImmersive(this.getContentView());

        mDateWV.setCurrentItem(0);
        if (mDate != null) {

            // Compares only the date part of DataUtil's string, the text before the first space,
            // so the time of day is ignored. If several entries match, the last wins; no match
            // leaves index 0.
            for (int i = 0; i < mDates.size(); i++) {
                try {
                    String temp = DataUtil.getStringByDate(mDates.get(i).date).split(" ")[0];
                    String cur  = DataUtil.getStringByDate(mDate).split(" ")[0];
                    if (TextUtils.equals(temp,cur)) {
                        mDateWV.setCurrentItem(i);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Hour and minute map directly to wheel indexes because both lists start at 00: 14:30
            // selects index 14 and index 30.
            int hourPosition = mDate.getHours();
            int minPosition = mDate.getMinutes();

            mHourWV.setCurrentItem(hourPosition);
            mMinuteWV.setCurrentItem(minPosition);
        } else {
            mHourWV.setCurrentItem(0);
            mMinuteWV.setCurrentItem(0);
        }

        this.showAtLocation(mDropDownAnchorView, Gravity.BOTTOM, 0, 0);
    }

    private View mDropDownAnchorView;
    public void setAnchorView(View anchor) {
        mDropDownAnchorView = anchor;
    }

    /**
     * Hides the navigation bar and lays out behind it; the sticky immersive flag needs API 19
     * (KitKat), hence the check.
     */
    public static void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(uiOptions);
        }
    }

    public interface OnDateClickConfirmButtom {
        /**
         * Receives the date label, the zero-padded hour and minute strings, and the chosen entry's
         * Date.
         */
        public void onConfirmed(String dateStr, String hour, String minute, Date date);
    }

    public void setOnDateClickConfirmButtonListener(OnDateClickConfirmButtom listener) {
        this.mListener = listener;
    }

    /**
     * Holds the list by reference, so the wheel and the confirm handler index the same data.
     */
    class WheelAdapter implements com.bigkoo.pickerview.adapter.WheelAdapter<String> {
        List<String> numbers;

        protected WheelAdapter(List<String> data) {
            this.numbers = data;
        }

        @Override
        public int getItemsCount() {
            return numbers.size();
        }

        @Override
        public String getItem(int index) {
            String s = numbers.get(index);
            return s;
        }

        @Override
        public int indexOf(String o) {
            return numbers.indexOf(o);
        }
    }

    /**
     * Date-wheel entry; getPickerViewText supplies the shown label, or an empty string when it is
     * unset.
     */
    public class MyDate implements IPickerViewData {
        Date date;
        String dateStr;

        @Override
        public String getPickerViewText() {
            return dateStr == null ? "" : dateStr;
        }

    }

    class DateWheelAdapter implements com.bigkoo.pickerview.adapter.WheelAdapter<MyDate> {
        List<MyDate> numbers;

        protected DateWheelAdapter(List<MyDate> data) {
            this.numbers = data;
        }

        @Override
        public int getItemsCount() {
            return numbers.size();
        }

        @Override
        public MyDate getItem(int index) {
            MyDate s = numbers.get(index);
            return s;
        }

        @Override
        public int indexOf(MyDate o) {
            return numbers.indexOf(o);
        }
    }

}
