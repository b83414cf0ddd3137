/*
 * Lets the user mark or unmark rest days, one month at a time, over the current month and the next
 * 11. A pager of month labels and two arrow buttons move a shared month offset, yearDis. Each move
 * rebuilds a week-aligned grid of days in one shared list and reloads that month's data from the
 * server with initData. The grid adapter combines the server's day list in mStock with two
 * in-memory lists, selectedDate (days to add) and removedDate (days to delete). The save button
 * sends both lists in a signed request and closes the screen when it succeeds.
 */
package com.lorrato.guide.module.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Stock;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.CustomViewPager;
import com.lorrato.guide.widget.FixedGridView;
import com.lorrato.guide.widget.calendar.MNConst;
import com.lorrato.guide.widget.calendar.model.Lunar;
import com.lorrato.guide.widget.calendar.model.MNCalendarItemModel;
import com.lorrato.guide.widget.calendar.utils.LunarCalendarUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestDayActivity extends BaseActivity {

    public RestDayActivity() {
    }

    /**
     * Offset in months from the current month. The arrow handlers keep it between 0 and 11. Grid
     * building adds it to the month, and initData uses it as an index into views.
     */
    int yearDis = 0;
    private Stock mStock;
    /**
     * Captured once, when the field is initialised. Every grid rebuild clones it, so a given day
     * always gets the same Date millis. That lets selectedDate and removedDate match it with
     * contains() after switching months and back.
     */
    private Calendar currentCalendar = Calendar.getInstance();
    FixedGridView mGridView;
    /**
     * Rest days the user added on top of the server's list. Together with removedDate it outlives
     * month changes and is sent in a single save.
     */
    List<Date> selectedDate = new ArrayList<>();
    List<Date> removedDate = new ArrayList<>();
    MNCalendarVerticalItemAdapter mnCalendarVerticalItemAdapter;
    /**
     * Formats days both for the save parameters and for matching against Stock.DayStock.date
     * strings.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rest_day);
        initActionbar();
        CustomViewPager vpYear = (CustomViewPager) findViewById(R.id.vp_year);
        mGridView = (FixedGridView) findViewById(R.id.recyclerViewItem);
        // The MyPageAdapter constructor fills views. That must happen before initData reads
        // views.get(yearDis).
        vpYear.setAdapter(new MyPageAdapter());
        final ImageView imgLeft = (ImageView) findViewById(R.id.img_left_arrow);
        final ImageView imgRight = (ImageView) findViewById(R.id.img_right_arrow);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At offset 0 the left arrow does nothing. After each step both icons are reset,
                // and the disabled variant is shown at either end of the 0–11 range.
                if (yearDis != 0) {
                    yearDis--;
                    vpYear.setCurrentItem(vpYear.getCurrentItem() - 1);
                    if (yearDis == 0) {
                        imgLeft.setImageResource(R.drawable.icon_left_arrow_stock_d);
                    } else {
                        imgLeft.setImageResource(R.drawable.icon_left_arrow_stock);
                    }
                    if (yearDis == 11) {
                        imgRight.setImageResource(R.drawable.icon_right_arrow_stock_d);
                    } else {
                        imgRight.setImageResource(R.drawable.icon_right_arrow_stock);
                    }
                }
            }
        });
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the left arrow: it stops at offset 11, the last of the 12 pages.
                if (yearDis != 11) {
                    yearDis++;
                    vpYear.setCurrentItem(vpYear.getCurrentItem() + 1);
                    if (yearDis == 0) {
                        imgLeft.setImageResource(R.drawable.icon_left_arrow_stock_d);
                    } else {
                        imgLeft.setImageResource(R.drawable.icon_left_arrow_stock);
                    }
                    if (yearDis == 11) {
                        imgRight.setImageResource(R.drawable.icon_right_arrow_stock_d);
                    } else {
                        imgRight.setImageResource(R.drawable.icon_right_arrow_stock);
                    }
                }
            }
        });
        // Builds the first grid the same way onPageSelected rebuilds it for later months.
        ArrayList<MNCalendarItemModel> mDatas = new ArrayList<>();
        mDatas.clear();
        Calendar calendar = (Calendar) currentCalendar.clone();
        calendar.add(Calendar.MONTH, yearDis);
        // 当前月 1号
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;// 1 代表周日
        // 往前找
        calendar.add(Calendar.DAY_OF_MONTH, -day_of_week);
        int count7 = 0;// 满7的次数
        // 42 cells are six full weeks, enough for any month whatever weekday it starts on.
        while (mDatas.size() < 42) {
            Date date = calendar.getTime();
            Lunar lunar = LunarCalendarUtils.solarToLunar(date);
            mDatas.add(new MNCalendarItemModel(date, lunar));
            // The grid starts at most six days before the 1st, so a second day-7 can only come
            // from the next month.
            if (String.valueOf(calendar.getTime().getDate()).equals("7")) {
                count7++;
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Example: a 28-day month starting on Sunday fills cells with the 1st to the 28th plus 14
        // days of the next month, which includes that month's 7th. count7 is then 2, so the last 7
        // cells are dropped, leaving 35.
        if (count7 >= 2) {
            ArrayList<MNCalendarItemModel> mDatas2 = new ArrayList<>();
            for (int j = 0; j < mDatas.size() - 7; j++) {
                mDatas2.add(mDatas.get(j));
            }
            mDatas.clear();
            mDatas.addAll(mDatas2);
        }
        // The adapter keeps this same list instance. onPageSelected clears and refills it in
        // place, so the grid follows it without a new adapter.
        mnCalendarVerticalItemAdapter = new MNCalendarVerticalItemAdapter(this, mDatas);
        // After the loop the calendar is one day past the last cell. setCurrentMonth moves it back
        // a month and uses it to decide which cells belong to the shown month.
        mnCalendarVerticalItemAdapter.setCurrentMonth(calendar);
        // The grid gets its adapter only when this request succeeds, so getView never runs before
        // mStock is set.
        initData();
        vpYear.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Rebuilds the grid for month offset yearDis, then reloads that month's data. Only
                // the refill happens here; notifyDataSetChanged waits for the response.
                mDatas.clear();
                Calendar calendar = (Calendar) currentCalendar.clone();
                calendar.add(Calendar.MONTH, yearDis);
                // 当前月 1号
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                int day_of_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;// 1 代表周日
                // 往前找
                calendar.add(Calendar.DAY_OF_MONTH, -day_of_week);
                int count7 = 0;// 满7的次数
                while (mDatas.size() < 42) {
                    Date date = calendar.getTime();
                    Lunar lunar = LunarCalendarUtils.solarToLunar(date);
                    mDatas.add(new MNCalendarItemModel(date, lunar));
                    if (String.valueOf(calendar.getTime().getDate()).equals("7")) {
                        count7++;
                    }
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                if (count7 >= 2) {
                    ArrayList<MNCalendarItemModel> mDatas2 = new ArrayList<>();
                    for (int j = 0; j < mDatas.size() - 7; j++) {
                        mDatas2.add(mDatas.get(j));
                    }
                    mDatas.clear();
                    mDatas.addAll(mDatas2);
                }
                mnCalendarVerticalItemAdapter.setCurrentMonth(calendar);
                initData();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        TextView tvCustom = (TextView) findViewById(R.id.ab_customer);
        // initActionbar hid this view first. Here it is turned into the save button.
        tvCustom.setVisibility(View.VISIBLE);
        tvCustom.setText("保存");
        tvCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When neither list has entries, tapping save does nothing and sends no request.
                if (selectedDate.size() > 0 || removedDate.size() > 0) {
                    String dateStr = "";
                    for (Date date : selectedDate) {
                        dateStr += sdf.format(date) + ",";
                    }
                    if (dateStr.length() > 0) {
                        // Removes the trailing comma, so "a,b," becomes "a,b". The empty case is
                        // skipped, since substring(0, -1) would throw.
                        dateStr = dateStr.substring(0, dateStr.length() - 1);
                    }
                    String removedateStr = "";
                    for (Date date : removedDate) {
                        removedateStr += sdf.format(date) + ",";
                    }
                    if (removedateStr.length() > 0) {
                        removedateStr = removedateStr.substring(0, removedateStr.length() - 1);
                    }
                    Utils.showProgressDialog(RestDayActivity.this);
                    Map<String, String> params = new HashMap<>();
                    params.put("username", LorratoApplication.account.username);
                    params.put("token", LorratoApplication.account.token);
                    // Each list is sent only when it is non-empty, so the server can receive
                    // add_dates, del_dates or both.
                    if (!TextUtils.isEmpty(dateStr)) {
                        params.put("add_dates", dateStr);
                    }
                    if (!TextUtils.isEmpty(removedateStr)) {
                        params.put("del_dates", removedateStr);
                    }
                    params.put("nonce", LorratoApplication.account.nonce);
                    try {
                        // The signature is computed while nonce is still in the map, then nonce is
                        // removed before sending. If signing throws, the request goes out with no
                        // signature key.
                        params.put("signature", MD5.getSignatureByValue(params, ""));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    params.remove("nonce");
                    HttpRequests.getInstance().saveRestDay(RestDayActivity.this, params, new HttpRequests.RequestCallBack() {
                        @Override
                        public void onSuccess(String json) {
                            Utils.dismissProgressDialog(RestDayActivity.this);
                            Utils.showToast(RestDayActivity.this, "保存成功!");
                            // Success closes the screen. On failure the lists stay, so the user
                            // can tap save again.
                            finish();
                        }

                        @Override
                        public void onFailure(String msg) {
                            Utils.dismissProgressDialog(RestDayActivity.this);
                            Utils.showToast(RestDayActivity.this, msg);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                }
            }
        });
    }

    /**
     * Binds each grid cell from three sources: the month grid, the server's per-day entries in
     * mStock, and the outer selectedDate and removedDate lists. Tapping a cell edits those lists
     * directly.
     */
    public class MNCalendarVerticalItemAdapter extends BaseAdapter {

        private ArrayList<MNCalendarItemModel> mDatas;
        private LayoutInflater layoutInflater;
        private Context context;
        Calendar currentMonth;
        private String now_yyy_mm_dd;
        private Date nowDate = new Date();

        public MNCalendarVerticalItemAdapter(Context context, ArrayList<MNCalendarItemModel> mDatas) {
            super();
            this.context = context;
            this.mDatas = mDatas;
            this.layoutInflater = LayoutInflater.from(this.context);
            // Formatting now with MNConst.sdf_yyy_MM_dd and parsing it back leaves nowDate holding
            // only what that format keeps. The past-date check compares against that value.
            this.now_yyy_mm_dd = MNConst.sdf_yyy_MM_dd.format(nowDate);
            try {
                nowDate = MNConst.sdf_yyy_MM_dd.parse(now_yyy_mm_dd);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored. Tags and click
            // listeners from an earlier binding therefore never carry over to a different day.
            convertView = layoutInflater.inflate(R.layout.mn_item_calendar_vertical_item, null);
            MyViewHolder myViewHolder = new MyViewHolder(convertView);
            convertView.setTag(myViewHolder);
            final Date datePosition = mDatas.get(position).getDate();
            myViewHolder.itemView.setVisibility(View.VISIBLE);
            myViewHolder.tvDay.setText(String.valueOf(datePosition.getDate()));
            Date currentDate = this.currentMonth.getTime();
            // Cells from the neighbouring months are hidden rather than removed, so each remaining
            // day keeps its weekday column.
            if (datePosition.getMonth() != currentDate.getMonth()) {
                myViewHolder.itemView.setVisibility(View.GONE);
            }
            String position_yyy_MM_dd = MNConst.sdf_yyy_MM_dd.format(datePosition);
            if (now_yyy_mm_dd.equals(position_yyy_MM_dd)) {
                myViewHolder.tvDay.setText("今天");
            }
            boolean canClick = true;
            // Grid dates carry the time of day of currentCalendar. So today's cell is never
            // earlier than nowDate and stays clickable, while every earlier day is greyed out and
            // locked.
            if (datePosition.getTime() < nowDate.getTime()) {
                myViewHolder.tvDay.setTextColor(ContextCompat.getColor(RestDayActivity.this, R.color.text_color_gray));
                canClick = false;
            }
            // Tag false marks a rest day added locally. The click handler then toggles it in
            // selectedDate, not in removedDate.
            if (selectedDate.contains(datePosition)) {
                myViewHolder.tvDay.setBackgroundResource(R.drawable.bg_date);
                myViewHolder.tvDay.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                myViewHolder.tv_small.setText("休息");
                myViewHolder.tvDay.setTag(false);
            }
            // A server entry for this day overrides the local styling above. "1" means an existing
            // rest day, tagged true; any other value makes it a locked working day.
            for (Stock.DayStock stock : mStock.list) {
                if (stock.date.equals(sdf.format(datePosition))) {
                    if (stock.is_restDay.equals("1")) {
                        myViewHolder.tvDay.setBackgroundResource(R.drawable.bg_date);
                        myViewHolder.tvDay.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                        myViewHolder.tv_small.setText("休息");
                        myViewHolder.tvDay.setTag(true);
                        // A server rest day the user has queued for deletion is drawn as an
                        // ordinary day.
                        if (removedDate.contains(datePosition)) {
                            myViewHolder.tvDay.setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
                            myViewHolder.tvDay.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_main));
                            myViewHolder.tv_small.setText("");
                        }
                    } else {
                        myViewHolder.tvDay.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_gray));
                        myViewHolder.tv_small.setText("工作日");
                        // Server working days cannot be tapped, even when they are in the future.
                        canClick = false;
                    }
                }
            }
            final MyViewHolder finalMyViewHolder = myViewHolder;
            if (canClick) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tag true means the server already has this as a rest day, so the tap
                        // toggles it in removedDate. A false or null tag toggles the day in
                        // selectedDate. Each branch also restyles the cell at once, without
                        // waiting for a redraw.
                        if (finalMyViewHolder.tvDay.getTag() != null && finalMyViewHolder.tvDay.getTag().equals(true)) {
                            if (removedDate.contains(datePosition)) {
                                removedDate.remove(datePosition);
                                finalMyViewHolder.tvDay.setBackgroundResource(R.drawable.bg_date);
                                finalMyViewHolder.tvDay.setTextColor(ContextCompat.getColor(context, R.color.white));
                                finalMyViewHolder.tv_small.setText("休息");
                            } else {
                                removedDate.add(datePosition);
                                finalMyViewHolder.tvDay.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                                finalMyViewHolder.tvDay.setTextColor(ContextCompat.getColor(context, R.color.text_color_main));
                                finalMyViewHolder.tv_small.setText("");
                            }
                        } else if (selectedDate.contains(datePosition)) {
                            selectedDate.remove(datePosition);
                            finalMyViewHolder.tvDay.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                            finalMyViewHolder.tvDay.setTextColor(ContextCompat.getColor(context, R.color.text_color_main));
                            finalMyViewHolder.tv_small.setText("");
                        } else {
                            selectedDate.add(datePosition);
                            finalMyViewHolder.tvDay.setBackgroundResource(R.drawable.bg_date);
                            finalMyViewHolder.tvDay.setTextColor(ContextCompat.getColor(context, R.color.white));
                            finalMyViewHolder.tv_small.setText("休息");
                        }
                    }
                });
            }
            return convertView;
        }

        class MyViewHolder {
            private TextView tvDay;
            private TextView tv_small;
            private View itemView;

            public MyViewHolder(View itemView) {
                super();
                this.itemView = itemView;
                this.tvDay = (TextView) itemView.findViewById(R.id.tvDay);
                this.tv_small = (TextView) itemView.findViewById(R.id.tv_small);
            }
        }

        /**
         * Keeps and changes the caller's Calendar object itself, not a copy.
         */
        public void setCurrentMonth(Calendar calendar) {
            this.currentMonth = calendar;
            this.currentMonth.add(Calendar.MONTH, -1);// 填充循环结束后日历已在下个月，退回本月
        }
    }

    /**
     * Loads the server's day list for the month at offset yearDis into mStock, then redraws the
     * grid. On failure it shows the message and leaves the previous mStock in place.
     */
    private void initData() {
        Utils.showProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("username", LorratoApplication.account.username);
        params.put("token", LorratoApplication.account.token);
        // Sends the label of the matching pager page, formatted as yyyy-MM.
        params.put("month", views.get(yearDis).getText().toString());
        params.put("nonce", LorratoApplication.account.nonce);
        try {
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Like the save request, the signature covers the nonce, but the nonce itself is not sent.
        params.remove("nonce");
        HttpRequests.getInstance().orderStock(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Utils.dismissProgressDialog(RestDayActivity.this);
                Gson gson = new Gson();
                mStock = gson.fromJson(json, new TypeToken<Stock>() {
                }.getType());
                // The adapter is attached on the first successful response. Later responses only
                // trigger a redraw.
                if (mGridView.getAdapter() == null) {
                    mGridView.setAdapter(mnCalendarVerticalItemAdapter);
                }
                mnCalendarVerticalItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                Utils.dismissProgressDialog(RestDayActivity.this);
                Utils.showToast(RestDayActivity.this, msg);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Sets the title and back button and hides ab_customer. onCreate runs this first and then
     * makes ab_customer visible again as the save button.
     */
    private void initActionbar() {
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.ab_title)).setText("设置休息日");
        findViewById(R.id.ab_customer).setVisibility(View.GONE);
    }

    /**
     * One label per pager page. MyPageAdapter fills it, and initData reads the month text from it.
     */
    List<TextView> views;

    /**
     * A fixed pager of 12 month labels, starting with the current month. Pages are created once
     * and reused: instantiateItem and destroyItem only add and remove the same views.
     */
    class MyPageAdapter extends PagerAdapter {

        Calendar c;
        SimpleDateFormat sdf;

        MyPageAdapter() {
            super();
            views = new ArrayList<TextView>();
            c = Calendar.getInstance();
            sdf = new SimpleDateFormat("yyyy-MM");
            Date date = new Date(System.currentTimeMillis());
            for (int i = 0; i < 12; i++) {
                // Resetting to now on each pass makes add(MONTH, i) relative to the current month,
                // not cumulative. For i = 3 the label is three months ahead.
                c.setTime(date);
                TextView tvYear = new TextView(RestDayActivity.this);
                tvYear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                tvYear.setGravity(Gravity.CENTER);
                tvYear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                c.add(Calendar.MONTH, i);
                tvYear.setText(sdf.format(c.getTime()));
                views.add(tvYear);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public int getCount() {
            // Matches the 12 labels built in the constructor and the 0–11 range of yearDis.
            return 12;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
