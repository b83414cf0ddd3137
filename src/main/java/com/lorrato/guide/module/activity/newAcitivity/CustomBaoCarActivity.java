/*
 * Collects the inputs for a custom trip (start city, start date and time, and a day count) and
 * passes them to EditRouteActivity. City and date are kept in UserStore, and onResume rebuilds the
 * screen from it each time, so the values survive leaving and returning. When no date is stored,
 * onResume proposes 09:00 three days ahead and stores that date. Choosing a different city clears
 * the stored route details and resets the day count to 1. Otherwise the day count follows the
 * number of stored route entries.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrato.guide.R;
import com.lorrato.guide.model.CityList;
import com.lorrato.guide.model.RouteDetail;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.DataUtil;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.ChooseDatePopWindow;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CustomBaoCarActivity extends BaseActivity {

    private TextView tvStartCity, edBaotime;
    private TextView tvRules, action,mDays,mAddDay;
    private TextView mMinusDay;
    private RelativeLayout layoutStartCity;
    private LinearLayout layoutBaoDate;
    ChooseDatePopWindow mChooseDatePopWindow;
    /**
     * mBaoDateStr is the text shown in edBaotime and sent as "dateStr"; mBaoDateDate is the
     * matching value sent as "date". onResume and the picker set both.
     */
    String mBaoDateStr;
    Date mBaoDateDate;
    /**
     * Null until a city is chosen or restored from UserStore; the action button refuses to
     * continue while it is null.
     */
    private CityList mBaoCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_baocar);
        ButterKnife.bind(this);
        initActionBar();
        tvStartCity = (TextView) findViewById(R.id.tv_start_city);
        edBaotime = (TextView) findViewById(R.id.ed_baotime);
        layoutStartCity = (RelativeLayout) findViewById(R.id.layout_start_city);
        layoutBaoDate = (LinearLayout) findViewById(R.id.layout_bao_date);
        mDays = (TextView) findViewById(R.id.days);
        mMinusDay = (TextView) findViewById(R.id.minus_day);
        mAddDay = (TextView) findViewById(R.id.add_day);
        layoutStartCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustomBaoCarActivity.this, BaoCarChooseCityActivity.class);
                intent.putExtra("title", "选择出发城市");
                intent.putExtra("is_bao_car",true);
                startActivityForResult(intent, 100);
            }
        });
        mChooseDatePopWindow=new ChooseDatePopWindow(this);
        mMinusDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read back from the label, so the label must always hold an integer.
                // This button stops at 1, and the add button stops at 30.
                int curDay = Integer.parseInt(mDays.getText().toString());
                if(curDay!=1){
                    mDays.setText(--curDay+"");
                }
            }
        });
        mAddDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int curDay = Integer.parseInt(mDays.getText().toString());
                if(curDay!=30){
                    mDays.setText(++curDay+"");
                }
            }
        });
        // A view keeps one click listener, so this one, with request code 200, is the one in
        // effect; onActivityResult handles only 200.
        layoutStartCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustomBaoCarActivity.this, BaoCarChooseCityActivity.class);
                intent.putExtra("title", "选择出发城市");
                intent.putExtra("is_bao_car",true);
                startActivityForResult(intent, 200);
            }
        });


        layoutBaoDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date curDate;
                try {
                    // Builds the picker's start value from the date and time of mBaoDateDate. If
                    // parsing fails, the picker opens at the current time.
                    String curDateStr = DataUtil.getStringByDate(mBaoDateDate).split(" ")[0];
                    String baoTime = DataUtil.getStringByDate(mBaoDateDate, "HH:mm");
                    curDateStr+=" "+baoTime;
                    curDate = DataUtil.getDateBySting(curDateStr,"yyyy-MM-dd HH:mm");
                } catch (ParseException e) {
                    e.printStackTrace();
                    curDate=new Date();
                }
                // The popup is anchored to the window's root view and reset to the current choice
                // each time it opens.
                mChooseDatePopWindow.setAnchorView(getWindow().getDecorView());
                mChooseDatePopWindow.setData(curDate);
                mChooseDatePopWindow.setOnDateClickConfirmButtonListener(new ChooseDatePopWindow.OnDateClickConfirmButtom() {
                    @Override
                    public void onConfirmed(String date, String hours, String minutes, Date mDate) {
                        // The label uses the picker's strings as they are. mBaoDateDate is rebuilt
                        // from the day of mDate plus the chosen hours and minutes, and falls back
                        // to mDate if the rebuilt text does not parse.
                        mBaoDateStr = date+" "+hours+":"+minutes;
                        edBaotime.setText(mBaoDateStr);
                        mBaoDateDate = mDate;
                        try{
                            String mBaoDate = DataUtil.getStringByDate(mDate).split(" ")[0];
                            String mBaoTime = hours+":"+minutes;
                            mBaoDate+=" "+mBaoTime;
                            mBaoDateDate = DataUtil.getDateBySting(mBaoDate,"yyyy-MM-dd HH:mm");
                        }catch (ParseException e){
                            e.printStackTrace();
                            mBaoDateDate=mDate;
                        }
                        // Saved so the next onResume restores this choice instead of the
                        // three-days-ahead default.
                        UserStore.saveBaocheDate(mBaoDateDate);

                    }
                });
                mChooseDatePopWindow.showPopWindow();
            }
        });


        action = (TextView) findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // City is checked before date, so each tap reports only one missing value. The
                // people and seat counts are always sent as 1 and 0.
                if (mBaoCity == null) {
                    Utils.showToast(CustomBaoCarActivity.this, "请选择城市");
                } else if (mBaoDateDate == null) {
                    Utils.showToast(CustomBaoCarActivity.this, "请选择时间");
                } else {
                    Bundle b = new Bundle();
                    b.putString("days",mDays.getText().toString());
                    b.putSerializable("date",mBaoDateDate);
                    b.putString("dateStr",mBaoDateStr);
                    b.putInt("people",1);
                    b.putInt("seat",0);
                    // The city is stored again before leaving, so EditRouteActivity and later
                    // resumes see the same one.
                    UserStore.saveBaocheInfoTitle(mBaoCity);
                    b.putSerializable("city", mBaoCity);
                    Utils.skipActivity(CustomBaoCarActivity.this, EditRouteActivity.class, b);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selected city is stored even when it is unchanged. Route details are cleared and
        // days reset to 1 only on a first pick (empty label) or when the city name differs.
        if (200 == requestCode && resultCode == RESULT_OK) {
            mBaoCity = (CityList) data.getSerializableExtra("city");
            if(TextUtils.isEmpty(tvStartCity.getText().toString())){
                UserStore.clearBaocheInfo();
                mDays.setText("1");
            }else if(!TextUtils.equals(tvStartCity.getText().toString(),mBaoCity.getCityname())){
                UserStore.clearBaocheInfo();
                mDays.setText("1");
            }
            UserStore.saveBaocheInfoTitle(mBaoCity);
            tvStartCity.setText(mBaoCity.getCityname());
        }
    }

    /**
     * 标题栏和规则
     */
    private void initActionBar() {
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvRules = (TextView) findViewById(R.id.ab_customer);
        tvRules.setText("规则");
        tvRules.setVisibility(View.GONE);
        TextView abTitle = (TextView) findViewById(R.id.ab_title);
        abTitle.setText("定制包车游");
        abTitle.setTextColor(getResources().getColor(R.color.text_color_meiguihong));
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no stored date, dateToString(new Date(), 3) moves three days ahead and fixes the
        // time at 09:00, and as a side effect it also sets and stores mBaoDateDate. With a stored
        // date, that date is only formatted, at its own hour and minute.
        if(UserStore.getBaocheDate()==null){
            mBaoDateStr = dateToString(new Date(), 3);
            // An empty string means the 09:00 value failed to parse; the label then keeps its
            // previous text.
            if (!TextUtils.isEmpty(mBaoDateStr))
                edBaotime.setText(mBaoDateStr);
        }else{
            mBaoDateDate = UserStore.getBaocheDate();
            mBaoDateStr=dateToString(mBaoDateDate,0);
            if (!TextUtils.isEmpty(mBaoDateStr))
                edBaotime.setText(mBaoDateStr);
        }
        mBaoCity = UserStore.getBaocheInfoTitle();
        if(mBaoCity!=null){
            tvStartCity.setText(mBaoCity.getCityname());
        }
        // The day count shows the number of stored route entries, so it replaces whatever the
        // buttons set before the screen was left.
        ArrayList<RouteDetail> routeDetails = UserStore.getBaocheInfo();
        if(routeDetails!=null){
            String text = ""+routeDetails.size();
            mDays.setText(text);
        }
    }

    /**
     * Formats a date moved by offset days as month, day, weekday label and time. A positive offset
     * forces 09:00 and has side effects: it parses that moment into mBaoDateDate and saves it in
     * UserStore. A zero or negative offset keeps the date's own time, zero-padded, so hour 9 and
     * minute 5 give 09:05. Calendar.MONTH is zero-based, so month 2 is shown as 3.
     */
    private String dateToString(Date curDate, int offset) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(curDate);
        cal.add(Calendar.DATE, offset);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        String dateStr = "";
        if (offset > 0) {
            try {
                // If parsing this text throws, dateStr stays empty and mBaoDateDate keeps its
                // earlier value.
                String date = cal.get(Calendar.YEAR)+"-"+((month+1)+"")+"-"+day+" "+"09:00";
                mBaoDateDate = DataUtil.getDateBySting(date,"yyyy-MM-dd HH:mm");
                UserStore.saveBaocheDate(mBaoDateDate);
                dateStr = (month + 1) + "月" + day + "日 " + getWeekStrByType(dayOfWeek) + " " + "09:00";
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }else{
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            String hourStr = "" + hour;
            if (hour < 10) {
                hourStr = "0" + hour;
            }
            int minute = cal.get(Calendar.MINUTE);
            String minuteStr = "" + minute;
            if (minute < 10) {
                minuteStr = "0" + minute;
            }
            dateStr = (month + 1) + "月" + day + "日 " + getWeekStrByType(dayOfWeek) + " " + hourStr + ":" + minuteStr;
        }
        return dateStr;
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values 1 (Sunday) to 7 (Saturday) to the weekday labels; any other
     * value gets the Sunday label.
     */
    private String getWeekStrByType(int dayOfWeek) {
        String weekStr = "";
        switch (dayOfWeek) {
            case 1:
                weekStr = "周日";
                break;
            case 2:
                weekStr = "周一";
                break;
            case 3:
                weekStr = "周二";
                break;
            case 4:
                weekStr = "周三";
                break;
            case 5:
                weekStr = "周四";
                break;
            case 6:
                weekStr = "周五";
                break;
            case 7:
                weekStr = "周六";
                break;
            default:
                weekStr = "周日";
                break;
        }
        return weekStr;
    }
}
