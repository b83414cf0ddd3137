/*
 * Shows a paged list of fleet orders that can be filtered by settlement status and by date range.
 * onCreate wires a date picker (started for result with code 1111), a status popup,
 * pull-to-refresh and item clicks, and each of these ends in initData. initData builds a signed
 * request from the shared account and the filter fields sdate, edate and jsstatus, then replaces
 * or appends to mData before notifying MyAdapter. Paging state lives in pageNo and bidTime: a
 * first load resets pageNo to 1 and records bidTime, and later pages send that bidTime back.
 * MyAdapter lays out each row according to the order's type and settlement code.
 */
package com.lorrato.guide.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.CityModel;
import com.lorrato.guide.model.MyOrderListItem;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCharteredOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyMixOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyPickUpOrder;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.GetOrderFilterPopuWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.next.tagview.TagCloudView;

/**
 * 车队订单页面
 */
public class ActivityFleetOrder extends BaseActivity {

    private RelativeLayout mLayoutTime, mLayoutType;
    private LinearLayout mLayoutFilter;
    private TextView mOrderDate, mOrderType;
    private ImageView mOrderDateImg, mOrderTypeImg;
    private GetOrderFilterPopuWindow mPopWindow;
    /**
     * Built lazily the first time the status popup opens. After a confirm it is replaced by the
     * list the popup hands back, so checked flags carry over to the next opening.
     */
    private List<CityModel> mTypeData;
    private PullToRefreshListView mList;
    private MyAdapter mAdapter;
    private List<MyOrderListItem> mData;
    /**
     * Page requested last. A first load sets it to 1, each pull-up adds one, and a failed pull-up
     * takes that one back.
     */
    private int pageNo;
    private String pageSize = "20";//个数
    /**
     * Taken only from a first-page response. It is sent as "bidtime" with every later page until
     * the next first load replaces it.
     */
    String bidTime;//最新时间
    /**
     * sdate and edate are both set from the date picker result. sdate alone decides whether either
     * of them is sent or passed back to the picker.
     */
    private String sdate;//筛选条件：开始时间
    private String edate;//筛选条件：结束时间
    /**
     * Comma-joined status codes built in onConfirm, for example "0,2". Null or empty means no
     * status filter is sent.
     */
    private String jsstatus;//筛选条件：类型


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fleet_order);
        initActionbar();
        mData = new ArrayList<>();
        mLayoutFilter = (LinearLayout)findViewById(R.id.layout_filter);
        mLayoutTime = (RelativeLayout)findViewById(R.id.layout_start_time);
        mLayoutType = (RelativeLayout)findViewById(R.id.layout_type);
        mOrderDate = (TextView)findViewById(R.id.start_time_tv);
        mOrderType = (TextView)findViewById(R.id.type_tv);
        mOrderDateImg = (ImageView)findViewById(R.id.start_time_img);
        mOrderTypeImg = (ImageView)findViewById(R.id.type_img);
        mList = (PullToRefreshListView)findViewById(R.id.order_listview);
        mPopWindow = new GetOrderFilterPopuWindow(this);
        // fillAfter keeps the arrow icon at its rotated end state. It stays turned while the popup
        // is open and turns back on dismiss.
        final Animation animationPopIn = AnimationUtils.loadAnimation(this, R.anim.rotate_pop_in_img);
        animationPopIn.setFillAfter(true);
        final Animation animationPopOut = AnimationUtils.loadAnimation(this, R.anim.rotate_pop_out_img);
        animationPopOut.setFillAfter(true);
        //日期选择
        mLayoutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous range is passed to the picker only when sdate is set. edate goes
                // along with it without its own check.
                Bundle bundle = null;
                if (!TextUtils.isEmpty(sdate)) {
                    bundle = new Bundle();
                    bundle.putString("sdate", sdate);
                    bundle.putString("edate", edate);
                }
                Intent intent = new Intent(ActivityFleetOrder.this, DatePickActivity.class);
                if (bundle != null) intent.putExtras(bundle);
                intent.putExtra("forfleet", true);
                // 1111 must match the request code checked in onActivityResult, or the picked
                // range is ignored.
                startActivityForResult(intent, 1111);
            }
        });
        //下拉菜单
        mLayoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type header works as a toggle: tapping it while the popup is showing closes
                // it instead of reopening it.
                if (mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                } else {
                    // The cn label is what is shown and the en code is what is sent. The codes
                    // "0", "1" and "2" are the same jstatus values that getView maps back to these
                    // labels.
                    if (mTypeData == null) {//未赋值
                        mTypeData = new ArrayList<>();
                        CityModel cityModelPick = new CityModel();
                        cityModelPick.cn = "未结算";
                        cityModelPick.en = "0";
                        mTypeData.add(cityModelPick);
                        CityModel cityModelCar = new CityModel();
                        cityModelCar.cn = "结算中";
                        cityModelCar.en = "1";
                        mTypeData.add(cityModelCar);
                        CityModel cityModelMix = new CityModel();
                        cityModelMix.cn = "已结算";
                        cityModelMix.en = "2";
                        mTypeData.add(cityModelMix);
                    }
                    mPopWindow.setData(mTypeData, "");
                    mPopWindow.showAsDropDown(mLayoutFilter);
                    mOrderTypeImg.startAnimation(animationPopIn);
                }
            }
        });
        // Runs on every close of the popup, including the dismiss in the toggle branch, so the
        // arrow always rotates back.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mOrderTypeImg.startAnimation(animationPopOut);
            }
        });
        mPopWindow.setOnActionListener(new GetOrderFilterPopuWindow.OnActionListener() {
            @Override
            public void onReset(String type) {
                // Reset restores the placeholder label, clears every check in mTypeData, drops the
                // status filter and reloads from page one.
                mOrderType.setText("结算状态");
                for (CityModel i : mTypeData) i.checked = false;
                jsstatus = null;
                initData(true);
            }

            @Override
            public void onConfirm(List<CityModel> all, String selsctId, String selectName, String type) {
                // Joins the checked entries into labels and codes. With the first and third
                // entries checked, sname becomes "未结算,已结算" and sid becomes "0,2" after the
                // trailing comma is trimmed. With nothing checked both stay "", so jsstatus
                // becomes empty and initData omits jstatus.
                String sname = "", sid = "";
                for (CityModel c : all) {
                    if (c.checked) {
                        sname += c.cn + ",";
                        sid += c.en + ",";
                    }
                }
                if (sname.length() > 0) {
                    sname = sname.substring(0, sname.length() - 1);
                    sid = sid.substring(0, sid.length() - 1);
                }
                mTypeData = all;
                jsstatus = sid;
                if (TextUtils.isEmpty(sname)) {
                    mOrderType.setText("结算状态");
                } else {
                    mOrderType.setText(sname);
                }
                initData(true);
            }
        });
        // Pulling down reloads the list from page one, while pulling up appends the next page.
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData(false);
            }
        });
        mAdapter = new MyAdapter();
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击跳转 规则：接机、送机->ActivityMyPickUpOrder  拼车->ActivityMyCarPoolOrder   包车->ActivityMyCharteredOrder
                String jumpTo = mData.get(position-1).type;
                Bundle b = new Bundle();
                b.putString("id", mData.get(position-1).id);//通用
                b.putString("date", mData.get(position-1).time);//通用
                b.putString("type", jumpTo);//通用
                b.putInt("jumpType", 0);//跳转类型，车队订单
                // Routes by the type text. 拼车, 组合 and 包车 each have their own detail screen, and
                // every other type, including 接送机, opens the pick-up screen.
                if (jumpTo.equals("拼车")) {
                    Utils.skipActivity(ActivityFleetOrder.this, ActivityMyCarPoolOrder.class, b);
                } else if (jumpTo.equals("组合")) {
                    Utils.skipActivity(ActivityFleetOrder.this, ActivityMyMixOrder.class, b);
                } else if (jumpTo.equals("包车")) {
                    Utils.skipActivity(ActivityFleetOrder.this, ActivityMyCharteredOrder.class, b);
                } else {
                    // 接机、送机
                    Utils.skipActivity(ActivityFleetOrder.this, ActivityMyPickUpOrder.class, b);
                }
            }
        });
        // First load on screen creation, with no filters set.
        initData(true);
    }

    /**
     * 请求订单 isFirst-首次加载
     */
    private void initData(final boolean isFirst) {
        Map<String, String> params = new HashMap<>();
        Account account = LorratoApplication.account;
        // A first load resets to page one and sets mode BOTH, so pull-up works again for the new
        // result set. A later page advances pageNo and sends the bidTime recorded from the first
        // page.
        if (isFirst) {
            pageNo = 1;
            mList.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            pageNo++;
            params.put("bidtime", bidTime);
        }
        params.put("username", account.username);
        params.put("token", account.token);
        // Filters are added only when set. jstatus is omitted when jsstatus is null or empty, and
        // sdate and edate are added together only when sdate is non-empty.
        if (!TextUtils.isEmpty(jsstatus)) params.put("jstatus", jsstatus);
        if (!TextUtils.isEmpty(sdate)) {
            params.put("sdate", sdate);
            params.put("edate", edate);
        }
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize);
        // nonce is in the map while the signature is computed from it, and it is removed again
        // before sending. If signing throws IOException, the exception is printed and the request
        // still goes out without a signature.
        params.put("nonce", account.nonce);
        try {
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.remove("nonce");
        HttpRequests.getInstance().fleetOrderListApi(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String body) {
                // Stops the refresh indicator before parsing. The failure path does the same, so
                // the list never stays stuck refreshing.
                mList.onRefreshComplete();
                Gson gson = new Gson();
                AllOrder allOrder = gson.fromJson(body, new TypeToken<AllOrder>() {
                }.getType());
                // A first page replaces all rows, clears the empty view and records bidTime. A
                // later page only appends its list to mData.
                if (isFirst) {
                    mData.clear();
                    mList.setEmptyView(null);
                    bidTime = allOrder.bidtime;
                }
                mData.addAll(allOrder.list);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                mList.onRefreshComplete();
                Utils.showToast(ActivityFleetOrder.this, msg);
                // Undoing the increment on a failed pull-up means the next pull-up asks for the
                // same page again, for example page 3 after page 3 failed.
                if (!isFirst) pageNo--;
            }

            @Override
            public void onComplete() {
                // Dismisses the progress dialog whether the request succeeded or failed.
                Utils.dismissProgressDialog(ActivityFleetOrder.this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the date picker changes the filter. A cancelled picker
        // leaves the range and the list as they were.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            sdate = data.getStringExtra("startDate");
            edate = data.getStringExtra("endDate");
            // The label drops everything up to the first dash and turns the remaining dashes into
            // dots, so "yyyy-MM-dd" shows as "MM.dd". A single day shows one such value, and a
            // range shows "MM.dd-MM.dd". An empty sdate restores the placeholder label.
            if (TextUtils.isEmpty(sdate)) {
                mOrderDate.setText("出行日期");
            } else if (sdate.equals(edate)) {
                mOrderDate.setText(sdate.split("-", 2)[1].replace("-", "."));
            } else {
                mOrderDate.setText(sdate.split("-", 2)[1].replace("-", ".") + "-" + edate.split("-", 2)[1].replace("-", "."));
            }
            // Any change of range reloads from page one, so paging restarts under the new filter.
            initData(true);
        }
    }

    /**
     * 标题
     */
    private void initActionbar() {
        (findViewById(R.id.ab_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.ab_title)).setText("车队订单");
        // Hides the header's customer button on this screen.
        findViewById(R.id.ab_customer).setVisibility(View.GONE);
    }

    /**
     * bean
     */
    class AllOrder {
        /**
         * Gson fills these fields from the response by name. initData reads bidtime and list from
         * them.
         */
        String count;
        String bidtime;
        List<MyOrderListItem> list;
    }

    /**
     * 列表
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports no rows when mData is null and otherwise one row per loaded order.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows reuse recycled views through ViewHolder. Each branch below therefore sets
            // visibility and text explicitly, so nothing carries over from the previous order
            // shown in that view.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.item_order, null);
                holder.orderIdTv = (TextView) convertView.findViewById(R.id.order_id_tv);
                holder.typeTv = (TextView) convertView.findViewById(R.id.order_type_tv);
                holder.timeTv = (TextView) convertView.findViewById(R.id.order_time_tv);
                holder.settlementStatusTv = (TextView) convertView.findViewById(R.id.order_state_tv);
                holder.myPriceTv = (TextView) convertView.findViewById(R.id.order_my_price);
                holder.settlementPriceTv = (TextView) convertView.findViewById(R.id.order_jiesuan_price);
                holder.startContent = (TextView) convertView.findViewById(R.id.start_content);
                holder.arriveContent = (TextView) convertView.findViewById(R.id.arrive_content);
                holder.routeTag = (TextView) convertView.findViewById(R.id.route_tag);
                holder.routeContent = (TextView) convertView.findViewById(R.id.route_content);
                holder.startTag = (TextView) convertView.findViewById(R.id.start_tag);
                holder.arriveTag = (TextView) convertView.findViewById(R.id.arrive_tag);
                holder.layoutRoute = (RelativeLayout) convertView.findViewById(R.id.layout_route);
                holder.layoutStartArrive = (RelativeLayout) convertView.findViewById(R.id.layout_start_arrive);
                holder.myPriceTvTag = (TextView) convertView.findViewById(R.id.order_my_price_tag);
                holder.layoutPersonContent = (RelativeLayout) convertView.findViewById(R.id.layout_person_content);
                holder.mPersonContent = (TextView) convertView.findViewById(R.id.person_content);
                holder.tagCloudView = (TagCloudView)convertView.findViewById(R.id.tag_cloud_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MyOrderListItem detail = mData.get(position);
            // The tag cloud is shown only when the order has at least one tag. It is hidden when
            // order_tags is null or empty.
            if (detail.order_tags != null && detail.order_tags.size() > 0) {
                holder.tagCloudView.setVisibility(View.VISIBLE);
                holder.tagCloudView.setTags(detail.order_tags);
            } else {
                holder.tagCloudView.setVisibility(View.GONE);
            }
            if (detail != null) {
                // The price and its tag are made visible first because the fallback branch below
                // hides them, and a recycled view may come from such a row.
                holder.myPriceTv.setVisibility(View.VISIBLE);
                holder.myPriceTvTag.setVisibility(View.VISIBLE);
                // Airport transfers show start and arrival instead of a route. For 接机 the trip
                // runs from airport to hotel, and for any other otype it runs from hotel to
                // airport.
                if (detail.type.equals("接送机")) {
                    holder.typeTv.setText(detail.otype);
                    holder.layoutRoute.setVisibility(View.GONE);
                    holder.layoutStartArrive.setVisibility(View.VISIBLE);
                    holder.startTag.setText("出发:");
                    holder.arriveTag.setText("到达:");
                    if (detail.otype.equals("接机")) {
                        holder.startContent.setText(detail.airport);
                        holder.arriveContent.setText(detail.hotel_name);
                    } else {
                        holder.startContent.setText(detail.hotel_name);
                        holder.arriveContent.setText(detail.airport);
                    }
                } else if (detail.type.equals("包车")) {
                    holder.typeTv.setText(detail.type);
                    holder.layoutRoute.setVisibility(View.VISIBLE);
                    holder.layoutStartArrive.setVisibility(View.GONE);
                    holder.routeTag.setText("线路:");
                    holder.routeContent.setText(detail.title);
                } else if (detail.type.equals("拼车")) {
                    holder.typeTv.setText(detail.type);
                    holder.layoutRoute.setVisibility(View.VISIBLE);
                    holder.layoutStartArrive.setVisibility(View.GONE);
                    holder.routeTag.setText("线路:");
                    holder.routeContent.setText(detail.title);
                } else if (detail.type.equals("组合")) {
                    holder.typeTv.setText(detail.type);
                    holder.layoutRoute.setVisibility(View.VISIBLE);
                    holder.layoutStartArrive.setVisibility(View.GONE);
                    holder.routeTag.setText("服务:");
                    holder.routeContent.setText(detail.title);
                } else {
                    // Any other type shows its title as content and hides the price with
                    // INVISIBLE, so the space in the layout is kept.
                    holder.typeTv.setText(detail.type);
                    holder.myPriceTv.setVisibility(View.INVISIBLE);
                    holder.myPriceTvTag.setVisibility(View.INVISIBLE);
                    holder.layoutRoute.setVisibility(View.VISIBLE);
                    holder.layoutStartArrive.setVisibility(View.GONE);
                    holder.routeTag.setText("内容:");
                    holder.routeContent.setText(detail.title);
                }
                // Maps settlement codes to labels. "0" and "1" are shown in orange and "2" in the
                // main text color. A null or unknown code leaves the text empty.
                if (detail.jstatus != null) {
                    if (detail.jstatus.equals("0")) {
                        holder.settlementStatusTv.setText("未结算");
                        holder.settlementStatusTv.setTextColor(getResources().getColor(R.color.main_color_orange));
                    } else if (detail.jstatus.equals("1")) {
                        holder.settlementStatusTv.setText("结算中");
                        holder.settlementStatusTv.setTextColor(getResources().getColor(R.color.main_color_orange));
                    } else if (detail.jstatus.equals("2")) {
                        holder.settlementStatusTv.setText("已结算");
                        holder.settlementStatusTv.setTextColor(getResources().getColor(R.color.text_color_main));
                    } else {
                        holder.settlementStatusTv.setText("");
                    }
                } else {
                    holder.settlementStatusTv.setText("");
                }
                holder.layoutPersonContent.setVisibility(View.VISIBLE);
                holder.mPersonContent.setText(detail.guide_info.name);
                holder.timeTv.setText(detail.time);
                holder.orderIdTv.setText(detail.ordid);
                // Both amounts are shown as received, with a ￥ prefix.
                holder.myPriceTv.setText("￥" + detail.myprice);
                holder.settlementPriceTv.setText("￥" + detail.payfee);
            }

            return convertView;
        }

        /**
         * Holds the row's child views, found once when the row is inflated, so recycled rows skip
         * findViewById.
         */
        class ViewHolder {
            TextView orderIdTv, typeTv, timeTv, settlementStatusTv, settlementPriceTv, startContent, arriveContent, myPriceTv, routeContent, startTag, arriveTag, routeTag, myPriceTvTag,mPersonContent;
            RelativeLayout layoutRoute, layoutStartArrive, layoutPersonContent;
            private TagCloudView tagCloudView;
        }
    }
}
