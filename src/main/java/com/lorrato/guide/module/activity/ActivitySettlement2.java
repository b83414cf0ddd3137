/*
 * Shows a paged list of settled orders under three summary figures passed in through the launching
 * intent, reloading on pull-down and fetching the next page on pull-up. onCreate reads the extras,
 * wires the views and the pull-to-refresh list, then loads page one. initData builds and signs a
 * parameter map and sends it to the captain or the regular order-list API, depending on the
 * isCaptain extra. Gson parses each response into AllOrder, and its rows are added to mData, the
 * one list that both MyAdapter and the row click listener read. Tapping a row opens a detail
 * screen chosen by the order's type.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.MyOrderListItem;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCharteredOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyMixOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyPickUpOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyTicket;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each screen instance keeps its own paging state (pageNo, bidTime), which initData updates and
 * its callback rolls back on failure.
 */
public class ActivitySettlement2 extends BaseActivity {
    private PullToRefreshListView mList;
    private MyAdapter mAdapter;
    /**
     * Backing list shared by the adapter and the click listener; it is cleared only when a
     * first-page request succeeds.
     */
    private List<MyOrderListItem> mData;
    /**
     * One-based index of the most recently requested page.
     */
    private int pageNo;
    private String pageSize = "20";
    /**
     * Summary strings copied from the intent extras and shown unchanged in the three header text
     * views.
     */
    String js0;
    String js1;
    String js2;
    TextView tvJs0;
    TextView tvJs1;
    TextView tvJs2;
    /**
     * Taken from the first page's response and sent back with every later page request.
     */
    String bidTime;
    /**
     * Chooses both the API endpoint and the jstatus filter sent in initData.
     */
    boolean isCaptain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement2);
        mData = new ArrayList<>();
        // Must run before initView, which puts the js strings into the header views.
        getArg();
        initView();
        // Shows the progress dialog and requests page one.
        initData(true);

    }

    /**
     * A missing string extra yields null and a missing isCaptain yields false, so the regular
     * order API is used by default.
     */
    private void getArg(){
        js0 = getIntent().getStringExtra("js0");
        js1 = getIntent().getStringExtra("js1");
        js2 = getIntent().getStringExtra("js2");
        isCaptain = getIntent().getBooleanExtra("isCaptain",false);
    }

    private void initView(){
        tvJs0 = findViewById(R.id.will_settlement_tv);
        tvJs1 = findViewById(R.id.all_income_tv);
        tvJs2 = findViewById(R.id.settlemented_tv);
        tvJs0.setText(js0);
        tvJs1.setText(js1);
        tvJs2.setText(js2);
        ((TextView) (findViewById(R.id.ab_title))).setText("已结算订单");
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ab_customer).setVisibility(View.GONE);

        mList = (PullToRefreshListView) findViewById(R.id.order_listview);
        // BOTH enables pull-down, which reloads page one, and pull-up, which requests the next
        // page.
        mList.setMode(PullToRefreshBase.Mode.BOTH);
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
        mList.setOnItemClickListener(itemClickListener);
    }

    /**
     * With isFirst true it resets to page one and replaces the list on success; with isFirst false
     * it requests pageNo + 1 with the stored bidTime and appends. Example: after the first load
     * pageNo is 1, a pull-up sets it to 2, and if that request fails the callback returns it to 1
     * so the next pull-up asks for page 2 again.
     */
    private void initData(final boolean isFirst){
        HttpRequests.RequestCallBack callBack = new HttpRequests.RequestCallBack() {

            @Override
            public void onSuccess(String response) {
                // Ends the pull spinner before parsing, whichever direction started the request.
                mList.onRefreshComplete();
                Gson gson = new Gson();
                AllOrder ret = gson.fromJson(response, new TypeToken<AllOrder>(){}.getType());
                // The list is cleared only here, after a reload succeeds, so a failed reload keeps
                // the old rows on screen.
                if(isFirst){
                    mData.clear();
                    mList.setEmptyView(null);
                    // bidTime changes only on a first-page load; pull-up pages reuse the value
                    // from the last reload.
                    bidTime = ret.bidtime;
                }
                // Rows are appended in the order received, so successive pages build up below the
                // earlier ones.
                mData.addAll(ret.list);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMessage) {
                mList.onRefreshComplete();
                if (!isFirst) {
                    pageNo -= 1;
                }
                Utils.showToast(ActivitySettlement2.this, errorMessage);
            }

            @Override
            public void onComplete() {
                // Closes the progress dialog that a first-page request opens.
                Utils.dismissProgressDialog(ActivitySettlement2.this);
            }
        };

        Map<String, String> params = new HashMap<>();
        // The signed-in account supplies the username, token and nonce sent below.
        Account account = LorratoApplication.account;
        /* 参数 */
        if (isFirst) {
            Utils.showProgressDialog(this);
            pageNo = 1;
        } else {
            // pageNo advances before the request and is stepped back if the request fails.
            pageNo += 1;
            params.put("bidtime", bidTime);
        }
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize);
        // Captains filter on jstatus 2 and everyone else on jstatus 3; this value is part of the
        // signed parameters.
        if(isCaptain)
            params.put("jstatus", "2");                      // 结算状态 0待结算1结算中2已结算
        else
            params.put("jstatus", "3");
        // Sent as an empty string, so the key is still part of the signature input.
        params.put("theme", "");
        /* 参数 */

        /* 签名 */
        params.put("nonce", account.nonce);
        // If signing throws, the stack trace is printed and the request still goes out without a
        // signature entry.
        try {
            String signature = MD5.getSignatureByValue(params, "");
            params.put("signature", signature);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Removing the nonce after signing means the server receives the signature but not the
        // nonce itself.
        params.remove("nonce");
        /* 签名 */
        if(isCaptain)
            HttpRequests.getInstance().allCaptainOrderListApi(this, params, callBack);
        else
            HttpRequests.getInstance().allOrderListApi(this, params, callBack);
    }

    /**
     * Reads mData directly, so notifyDataSetChanged after each load is enough to refresh the rows.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list is reported as zero rows.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they do not identify an order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder pattern: a row is inflated and its child views looked up only once, then
            // the holder is kept in the view's tag for reuse.
            ViewHolder holder = null;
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
                holder.myPriceTvTag = convertView.findViewById(R.id.order_my_price_tag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MyOrderListItem order = mData.get(position);
            if (order != null) {
                // rows are recycled, so show the price again unless the type below hides it
                holder.myPriceTv.setVisibility(View.VISIBLE);
                holder.myPriceTvTag.setVisibility(View.VISIBLE);
                // For the airport transfer type the label shows otype, and the start/arrive layout
                // is used; 接机 runs airport to hotel, and any other otype runs hotel to airport.
                if(order.type.equals("接送机")){
                    holder.typeTv.setText(order.otype);
                    holder.layoutRoute.setVisibility(View.GONE);
                    holder.layoutStartArrive.setVisibility(View.VISIBLE);
                    holder.startTag.setText("出发:");
                    holder.arriveTag.setText("到达:");
                    if(order.otype.equals("接机")){
                        holder.startContent.setText(order.airport);
                        holder.arriveContent.setText(order.hotel_name);
                    }else {
                        holder.startContent.setText(order.hotel_name);
                        holder.arriveContent.setText(order.airport);
                    }
                }else if(order.type.equals("包车")){
                    holder.typeTv.setText(order.type);
                    holder.layoutRoute.setVisibility(View.VISIBLE);
                    holder.layoutStartArrive.setVisibility(View.GONE);
                    holder.routeTag.setText("线路:");
                    holder.routeContent.setText(order.title);
                } else if(order.type.equals("拼车")){
                    holder.typeTv.setText(order.type);
                    holder.layoutRoute.setVisibility(View.VISIBLE);
                    holder.layoutStartArrive.setVisibility(View.GONE);
                    holder.routeTag.setText("线路:");
                    holder.routeContent.setText(order.title);
                }else if(order.type.equals("组合")){
                    holder.typeTv.setText(order.type);
                    holder.layoutRoute.setVisibility(View.VISIBLE);
                    holder.layoutStartArrive.setVisibility(View.GONE);
                    holder.routeTag.setText("服务:");
                    holder.routeContent.setText(order.title);
                }else {
                    holder.typeTv.setText(order.type);
                    holder.myPriceTv.setVisibility(View.INVISIBLE);
                    holder.myPriceTvTag.setVisibility(View.INVISIBLE);
                    holder.layoutRoute.setVisibility(View.VISIBLE);
                    holder.layoutStartArrive.setVisibility(View.GONE);
                    holder.routeTag.setText("内容:");
                    holder.routeContent.setText(order.title);
                }

                // A null or unknown jstatus clears the status text so a recycled row does not show
                // the previous order's status.
                if (order.jstatus != null) {
                    if (order.jstatus.equals("0")) {
                        holder.settlementStatusTv.setText("待结算");
                        holder.settlementStatusTv.setTextColor(getResources().getColor(R.color.main_color_orange));
                    } else if (order.jstatus.equals("1")) {
                        holder.settlementStatusTv.setText("结算中");
                        holder.settlementStatusTv.setTextColor(getResources().getColor(R.color.main_color_orange));
                    } else if (order.jstatus.equals("2")) {
                        holder.settlementStatusTv.setText("已结算");
                        holder.settlementStatusTv.setTextColor(getResources().getColor(R.color.text_color_main));
                    } else {
                        holder.settlementStatusTv.setText("");
                    }
                } else {
                    holder.settlementStatusTv.setText("");
                }
                // These fields are set for every order type; myprice is still filled in even when
                // the branch above has hidden it.
                holder.timeTv.setText(order.time);
                holder.orderIdTv.setText(order.ordid);
                // Both prices are shown as the raw string after a ￥ sign, with no number
                // formatting.
                holder.myPriceTv.setText("￥" + order.myprice);
                holder.settlementPriceTv.setText("￥" + order.payfee);
            }
            return convertView;
        }

        /**
         * Caches the child views of one recycled row so that getView does not look them up again.
         */
        class ViewHolder {
            TextView orderIdTv;
            TextView typeTv;
            TextView timeTv;
            TextView settlementStatusTv;
            TextView myPriceTv;
            TextView settlementPriceTv;
            TextView startContent;
            TextView arriveContent;
            TextView startTag;
            TextView arriveTag;
            TextView routeTag;
            TextView routeContent;
            TextView myPriceTvTag;
            RelativeLayout layoutRoute;
            RelativeLayout layoutStartArrive;
        }

    }
    /**
     * Gson fills these fields by matching JSON keys to field names; count is parsed but not read
     * anywhere in this screen.
     */
    class AllOrder{
        String bidtime;
        String count;
        List<MyOrderListItem> list;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position is one greater than the mData index, so position 1 opens
            // mData[0].
            String jumpTo = mData.get(position-1).type;
            Bundle bundle = new Bundle();
            bundle.putString("id", mData.get(position-1).id);
            // The type strings match the branches in getView; any unlisted type opens the ticket
            // screen, just as getView treats it as the generic content row.
            if(jumpTo.equals("包车")){
                Utils.skipActivity(ActivitySettlement2.this,ActivityMyCharteredOrder.class,bundle);
            }else if(jumpTo.equals("拼车")){
                Utils.skipActivity(ActivitySettlement2.this,ActivityMyCarPoolOrder.class,bundle);
            }else if(jumpTo.equals("组合")){
                Utils.skipActivity(ActivitySettlement2.this,ActivityMyMixOrder.class,bundle);
            }else if(jumpTo.equals("接送机")){
                Utils.skipActivity(ActivitySettlement2.this,ActivityMyPickUpOrder.class,bundle);
            }else {
                Utils.skipActivity(ActivitySettlement2.this,ActivityMyTicket.class,bundle);
            }
        }
    };
}
