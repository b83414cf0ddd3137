/*
 * Shows a guide's schedule as one row per day for a chosen year and month, built from a Stock
 * object parsed out of the server's orderStock response. onResume resets the year offset and calls
 * initData; its success callback stores the server's current year and month, sets the layout and
 * runs initView to wire the month strip, year pager, arrows and day list. Later month or year
 * changes go through initData2, which requests one "year-month", replaces mStock and lets
 * initView2 switch between the list and the empty panel. The day-list adapter reads mStock
 * directly, so each new response changes what it draws.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Stock;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.CustomViewPager;
import com.lorrato.guide.widget.HorizontalListView;
import com.lorrato.guide.widget.HorizontalListViewAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description: 全部日程
 *
 */
public class ActivityStocks extends BaseActivity {
    /**
     * Result code handed back to the calling screen when the take-order button is tapped.
     */
    private static final int GO_TO_GET_ORDER = 0X10;
    HorizontalListView mHlist;
    HorizontalListViewAdapter mAdapter;
    CustomViewPager vpYear;//年选择器
    MyPageAdapter mPgeAdpater;
    ListView mList;//日程列表
    private int mSelectYear;//选中的年份
    private String mSelectMonth;//选中的月份
    RelativeLayout layoutOpen;
    private String mYear;//今年
    private String mMonth;//本月
    /**
     * Latest parsed response; each request replaces it, and MyAdapter and the click listeners read
     * whichever one is current.
     */
    private Stock mStock;
    MyAdapter myAdapter;
    /**
     * Years after the server's current year being shown; the arrow handlers keep it between 0 and
     * 4 to match the pager's five pages.
     */
    int yearDis = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the day adapter is made here; the layout is set later in initData's success
        // callback, after mStock exists, because MyAdapter and initView read it.
        myAdapter = new MyAdapter();
    }

    /**
     * Loads the default schedule with no month parameter, so the response decides which year and
     * month count as current for the whole screen.
     */
    private void initData() {
        Utils.showProgressDialog(ActivityStocks.this);
        Map<String, String> params = new HashMap<>();
        params.put("username", LorratoApplication.account.username);
        params.put("token", LorratoApplication.account.token);
        params.put("nonce", LorratoApplication.account.nonce);
        try {
            // The signature covers username, token and nonce; if signing throws IOException the
            // request is still sent, just without a signature.
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The nonce only feeds the signature and is not sent with the request.
        params.remove("nonce");
        HttpRequests.getInstance().orderStock(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                Utils.dismissProgressDialog(ActivityStocks.this);
                Gson gson = new Gson();
                mStock = gson.fromJson(response, new TypeToken<Stock>() {
                }.getType());
                // mYear and mMonth are fixed here as the reference point; initData2 never updates
                // them, so year offsets and the current-year month list stay based on this load.
                mYear = mStock.year;
                mMonth = mStock.month;
                mSelectMonth = mStock.month;
                // Runs on every successful load, so each onResume rebuilds the views and
                // re-attaches all listeners from scratch.
                setContentView(R.layout.activity_stocks);
                initView();
            }

            @Override
            public void onFailure(String errorMsg) {
                Utils.dismissProgressDialog(ActivityStocks.this);
                Utils.showToast(ActivityStocks.this, errorMsg);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rebuilt pager starts at page 0, so the offset must return to 0 to keep the arrows
        // and day clicks consistent with it.
        yearDis = 0;
        initData();
    }

    private void initView() {
        TextView tvCustom = (TextView) findViewById(R.id.ab_customer);
        // Users whose is_selfrun is "1" get no rest-day button; for everyone else it opens
        // RestDayActivity with the selected month and year.
        if (UserStore.loadUserInfo().is_selfrun.equals("1")) {
            tvCustom.setVisibility(View.INVISIBLE);
        } else {
            tvCustom.setVisibility(View.VISIBLE);
            tvCustom.setText("设置休息日");
            tvCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedMonth", mSelectMonth);
                    bundle.putInt("selectedYear", mSelectYear);
                    Utils.skipActivity(ActivityStocks.this, RestDayActivity.class, bundle);
                }
            });
        }
        ((TextView) findViewById(R.id.ab_title)).setText("全部日程");

        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //提示信息
        RelativeLayout layoutTip = (RelativeLayout) findViewById(R.id.layout_tips);
        TextView tvTip = (TextView) findViewById(R.id.tv_tips);
        //月份列表
        mHlist = (HorizontalListView) findViewById(R.id.list);
        //初始化横排列表
        List<Integer> monthsFirst = new ArrayList<>();//当年的月份（从本月开始）
        // Every year after the current one shows all twelve months.
        List<Integer> monthsOthers = new ArrayList<>();
        int month = 1;
        // A missing or empty month falls back to 1, so the current year then lists all twelve
        // months; for month 9 the strip would show 9, 10, 11, 12.
        if (mStock.month != null && !mStock.month.equals("")) {
            month = Integer.parseInt(mStock.month);
        }
        for (int i = month; i < 13; i++) {
            monthsFirst.add(i);
        }
        for (int i = 1; i < 13; i++) {
            monthsOthers.add(i);
        }

        mAdapter = new HorizontalListViewAdapter(this, monthsFirst);
        mHlist.setAdapter(mAdapter);
        // Index 0 is the current month, matching mSelectMonth as set from the response.
        mAdapter.setSelectIndex(0);
        mHlist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, final int position, long id) {
                Animation animation = AnimationUtils.loadAnimation(ActivityStocks.this, R.anim.stocks_button);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Animation animation2 = AnimationUtils.loadAnimation(ActivityStocks.this, R.anim.stocks_button2);
                        view.setAnimation(animation2);

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.setAnimation(animation);


                // Reselecting the highlighted month only replays the animation; a different month
                // is loaded, sent as the item's text, e.g. "9" rather than "09".
                if (mAdapter.getSelectIndex() != position) {
                    mAdapter.setSelectIndex(position);
                    initData2(mAdapter.getItem(position).toString());
                    mSelectMonth = mAdapter.getItem(position).toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mList = (ListView) findViewById(R.id.list_data);
        layoutOpen = (RelativeLayout) findViewById(R.id.layout_empty);
        // Taking orders means leaving this screen with GO_TO_GET_ORDER so the caller can act on
        // it.
        findViewById(R.id.tv_get_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //接单
                setResult(GO_TO_GET_ORDER);
                finish();
            }
        });
        mList.setAdapter(myAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rest days ignore taps; other rows open the day detail, with year as mYear plus
                // yearDis and month and day parsed to ints, so "05" is sent as "5".
                if (!mStock.list.get(position).is_restDay.equals("1")) {//若没有休息日   去日详情
                    Bundle bundle = new Bundle();
                    int yearNow = Integer.parseInt(mYear) + yearDis;
                    bundle.putString("year", yearNow + "");
                    bundle.putString("month", Integer.parseInt(mSelectMonth) + "");
                    bundle.putString("day", Integer.parseInt(mStock.list.get(position).day) + "");
                    Utils.skipActivity(ActivityStocks.this, ActivityDayStock.class, bundle);
                }
            }
        });

        if (mStock.tip != null && !mStock.tip.equals("")) {
            layoutTip.setVisibility(View.VISIBLE);
            tvTip.setText(mStock.tip);
        } else {
            layoutTip.setVisibility(View.GONE);
        }

        // An empty or missing list hides the ListView and shows the empty panel, which holds the
        // take-order button.
        if (mStock.list == null || mStock.list.size() == 0) {
            mList.setVisibility(View.GONE);
            layoutOpen.setVisibility(View.VISIBLE);
        } else {
            mList.setVisibility(View.VISIBLE);
            layoutOpen.setVisibility(View.GONE);
        }


        //年份
        vpYear = (CustomViewPager) findViewById(R.id.vp_year);
        mPgeAdpater = new MyPageAdapter();
        vpYear.setAdapter(new MyPageAdapter());
        final ImageView imgLeft = (ImageView) findViewById(R.id.img_left_arrow);
        final ImageView imgRight = (ImageView) findViewById(R.id.img_right_arrow);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At offset 0 the left arrow does nothing, so the earliest year reachable is the
                // current one.
                if (yearDis != 0) {
                    yearDis--;
                    vpYear.setCurrentItem(vpYear.getCurrentItem() - 1);

                    // Returning to the current year restores its month and the from-current-month
                    // list; any other year restarts at January with all twelve months.
                    if (yearDis == 0) {
                        imgLeft.setImageResource(R.drawable.icon_left_arrow_stock_d);
                        initData2(mMonth);
                        mSelectMonth = mMonth;
                        mAdapter.setData(monthsFirst);
                    } else {
                        imgLeft.setImageResource(R.drawable.icon_left_arrow_stock);
                        initData2("01");
                        mSelectMonth = "01";
                        mAdapter.setData(monthsOthers);
                    }
                    // Offset 4 is the last page, so the right arrow gets its disabled-looking
                    // image there.
                    if (yearDis == 4) {
                        imgRight.setImageResource(R.drawable.icon_right_arrow_stock_d);
                    } else {
                        imgRight.setImageResource(R.drawable.icon_right_arrow_stock);
                    }
                    // Setting the adapter again makes the strip redraw with the swapped month
                    // list, and selecting index 0 keeps the highlight in step with mSelectMonth.
                    mHlist.setAdapter(mAdapter);
                    mAdapter.setSelectIndex(0);
                }
            }
        });
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at offset 4, the fifth and last pager page.
                if (yearDis != 4) {
                    yearDis++;
                    // The page moves before initData2, which reads the year from the pager's
                    // current item, so the request asks for the new year.
                    vpYear.setCurrentItem(vpYear.getCurrentItem() + 1);
                    if (yearDis == 0) {
                        imgLeft.setImageResource(R.drawable.icon_left_arrow_stock_d);
                    } else {
                        imgLeft.setImageResource(R.drawable.icon_left_arrow_stock);
                    }
                    if (yearDis == 4) {
                        imgRight.setImageResource(R.drawable.icon_right_arrow_stock_d);
                    } else {
                        imgRight.setImageResource(R.drawable.icon_right_arrow_stock);
                    }
                    // Any year after the current one opens on January.
                    initData2("01");
                    mSelectMonth = "01";
                    mAdapter.setData(monthsOthers);
                    mHlist.setAdapter(mAdapter);
                    mAdapter.setSelectIndex(0);
                }
            }
        });
        vpYear.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //记录选中的年份
                mSelectYear = Integer.parseInt(mYear) + position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Requests one month, joining the year from the pager's current page title and the given month
     * as "year-month"; signing works as in initData.
     */
    private void initData2(String month) {
        Utils.showProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("username", LorratoApplication.account.username);
        String year = mPgeAdpater.getPageTitle(vpYear.getCurrentItem()).toString();
        params.put("month", year + "-" + month);
        params.put("token", LorratoApplication.account.token);
        params.put("nonce", LorratoApplication.account.nonce);
        try {
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.remove("nonce");
        HttpRequests.getInstance().orderStock(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                Utils.dismissProgressDialog(ActivityStocks.this);
                Gson gson = new Gson();
                // Replaces mStock entirely, so MyAdapter and the day-click listener now read this
                // month's list.
                mStock = gson.fromJson(response, new TypeToken<Stock>() {
                }.getType());
                //设置adapter
                initView2();
            }

            @Override
            public void onFailure(String errorMsg) {
                Utils.dismissProgressDialog(ActivityStocks.this);
                Utils.showToast(ActivityStocks.this, errorMsg);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * The adapter is notified only when rows exist; otherwise the hidden list is left as is and
     * the empty panel shows.
     */
    private void initView2() {
        if (mStock.list == null || mStock.list.size() == 0) {
            mList.setVisibility(View.GONE);
            layoutOpen.setVisibility(View.VISIBLE);
        } else {
            mList.setVisibility(View.VISIBLE);
            layoutOpen.setVisibility(View.GONE);
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Five fixed pages, each a centred 20sp TextView holding mYear plus the page index;
     * getPageTitle works out the same year without needing a view.
     */
    class MyPageAdapter extends PagerAdapter {
        List<View> views = new ArrayList<>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Integer.parseInt(mYear) + position + "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView tvYear = new TextView(ActivityStocks.this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            tvYear.setLayoutParams(layoutParams);
            tvYear.setGravity(Gravity.CENTER);
            tvYear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            int year = Integer.parseInt(mYear) + position;
            tvYear.setText(year + "");
            views.add(tvYear);
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public int getCount() {
            // Five pages match the 0 to 4 range that the arrow handlers allow for yearDis.
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * One row per entry in mStock.list; getCount gives 0 for a null list, so it is safe before any
     * data arrives.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mStock.list == null ? 0 : mStock.list.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through a ViewHolder tag so findViewById runs only when a row view
            // is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.item_stock, null);
                holder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
                holder.tvTraffic = (TextView) convertView.findViewById(R.id.tv_traffic_num);
                holder.tvCar = (TextView) convertView.findViewById(R.id.tv_car_num);
                holder.tvIsOver = (TextView) convertView.findViewById(R.id.tv_is_over);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // Rest days show the rest text in gray, blank the charter count and hide the finished
            // marker; other rows show both order counts.
            if (mStock.list.get(position).is_restDay.equals("1")) {//休息日
                holder.tvTraffic.setText("本日休息");
                holder.tvTraffic.setTextColor(ContextCompat.getColor(ActivityStocks.this, R.color.text_color_gray));
                holder.tvCar.setText("");
                holder.tvIsOver.setVisibility(View.GONE);
                holder.tvDay.setText(mStock.list.get(position).day);
            } else {
                // The main color is set again because a recycled view may still carry the gray
                // from a rest-day row.
                holder.tvTraffic.setTextColor(ContextCompat.getColor(ActivityStocks.this, R.color.text_color_main));
                holder.tvDay.setText(mStock.list.get(position).day);
                holder.tvTraffic.setText("接送机接单量：" + mStock.list.get(position).traffic_nums);
                holder.tvCar.setText("包车接单量：" + mStock.list.get(position).car_nums);
                // The finished marker shows only when is_over is "1", and is hidden otherwise so
                // recycled rows do not keep it.
                if (mStock.list.get(position).is_over.equals("1")) {
                    holder.tvIsOver.setVisibility(View.VISIBLE);
                } else {
                    holder.tvIsOver.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvDay;
            TextView tvTraffic;
            TextView tvCar;
            TextView tvIsOver;
        }
    }

}
