/*
 * Looks up orders by the number typed into the search box and lists them. A tap on the search
 * label checks that the box is not blank. initData then builds a signed parameter map from the
 * shared LorratoApplication.account and calls allOrderListApi, and the success callback parses the
 * JSON into ActivityMyOrderList.AllOrder, refills mData and notifies MyAdapter. MyAdapter draws
 * each MyOrderListItem with a layout chosen by its type, and itemClickListener passes the tapped
 * order's id to a detail screen chosen by the same type, then finishes this screen. mData is
 * shared by the callback, the adapter and the click listener.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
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

public class OrderSearchActivity extends BaseActivity {
    private PullToRefreshListView mList;
    private MyAdapter mAdapter;
    /**
     * Backing list for MyAdapter and itemClickListener; it is changed in place with clear and
     * addAll, so the adapter always sees the same reference.
     */
    private List<MyOrderListItem> mData;
    private TextView mSearch;
    private EditText edit_search;
    String bidTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);
        mData = new ArrayList<>();
        mList = (PullToRefreshListView) findViewById(R.id.order_listview);
        // Pull gestures are off; the list changes only when a search runs.
        mList.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter = new MyAdapter();
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(itemClickListener);
        mSearch = (TextView) findViewById(R.id.serach);
        edit_search = (EditText)findViewById(R.id.edit_search);
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input stops here with a toast, so this button never
                // starts a search for an empty query.
                if(TextUtils.isEmpty(edit_search.getText().toString().trim())){
                    Utils.showToast(OrderSearchActivity.this, "请输入订单号");
                    return;
                }
                // Passing true makes the callback drop the previous results before adding the new
                // ones.
                initData(true);
            }
        });
    }

    private void initData(final boolean isFirst) {
        final HttpRequests.RequestCallBack requestCallBack = new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                // Called on both success and failure so the list leaves any refreshing state
                // either way.
                mList.onRefreshComplete();
                Gson gson = new Gson();
                // The response is read with the same AllOrder wrapper used by the order list
                // screen; its list field supplies the rows.
                ActivityMyOrderList.AllOrder allOrder = gson.fromJson(result, new TypeToken<ActivityMyOrderList.AllOrder>() {
                }.getType());
                // With isFirst true the new results replace the old; with false they would be
                // appended after them.
                if (isFirst) {
                    mData.clear();
                }
                    mData.addAll(allOrder.list);
                if (mData.size() == 0) {
                    mList.setEmptyView(null);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                mList.onRefreshComplete();
                Utils.showToast(OrderSearchActivity.this, msg);
            }

            @Override
            public void onComplete() {
                // Dismisses the progress dialog once either outcome has been handled; onFailure
                // itself only shows msg as a toast.
                Utils.dismissProgressDialog(OrderSearchActivity.this);
            }
        };

        Map<String, String> map = new HashMap<>();
        Account account = LorratoApplication.account;
        // The text is sent untrimmed, so spaces around the typed number become part of ordid.
        String strSearch = edit_search.getText().toString();
        if (!TextUtils.isEmpty(strSearch)) {
            //如果搜索框内容不为空，则搜搜订单
            map.put("ordid", strSearch);
        }

        // Credentials are read from the application-wide account on every search.
        map.put("username", account.username);
        map.put("token", account.token);
        map.put("nonce", account.nonce);

        try {
            // The signature is computed over every entry in the map at this point, which includes
            // nonce and ordid when present. If it throws IOException, the trace is printed and the
            // request still goes out without a signature entry.
            String signature = MD5.getSignatureByValue(map, "");
            map.put("signature", signature);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // nonce is removed only after signing, so it counts toward the signature but is not sent
        // as a parameter.
        map.remove("nonce");

        // The call returns at once; results arrive later through requestCallBack.
        HttpRequests.getInstance().allOrderListApi(this, map, requestCallBack);
    }


    /**
     * Adapter over mData that reuses row views, keeping their child views in a ViewHolder stored
     * as the row's tag.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // mData is created in onCreate, so 0 here means no results have been loaded yet.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row is inflated and its child views are looked up once; a recycled row gets
            // them back from its tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = mLayoutInflater.inflate(R.layout.item_order, null);
                viewHolder.orderIdTv = (TextView) view.findViewById(R.id.order_id_tv);
                viewHolder.typeTv = (TextView) view.findViewById(R.id.order_type_tv);
                viewHolder.timeTv = (TextView) view.findViewById(R.id.order_time_tv);
                viewHolder.settlementStatusTv = (TextView) view.findViewById(R.id.order_state_tv);
                viewHolder.myPriceTv = (TextView) view.findViewById(R.id.order_my_price);
                viewHolder.settlementPriceTv = (TextView) view.findViewById(R.id.order_jiesuan_price);
                viewHolder.refundTag = (TextView) view.findViewById(R.id.tv_refundtag);
                viewHolder.startContent = (TextView) view.findViewById(R.id.start_content);
                viewHolder.arriveContent = (TextView) view.findViewById(R.id.arrive_content);
                viewHolder.routeTag = (TextView) view.findViewById(R.id.route_tag);
                viewHolder.routeContent = (TextView) view.findViewById(R.id.route_content);
                viewHolder.startTag = (TextView) view.findViewById(R.id.start_tag);
                viewHolder.arriveTag = (TextView) view.findViewById(R.id.arrive_tag);
                viewHolder.layoutRoute = (RelativeLayout) view.findViewById(R.id.layout_route);
                viewHolder.layoutStartArrive = (RelativeLayout) view.findViewById(R.id.layout_start_arrive);
                viewHolder.myPriceTvTag = (TextView) view.findViewById(R.id.order_my_price_tag);
                viewHolder.goldIm = (ImageView) view.findViewById(R.id.img_glod);
                viewHolder.isBid = (TextView) view.findViewById(R.id.isbid_tv);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            MyOrderListItem orderinfo = mData.get(i);
            if (orderinfo != null) {
                //标示为金导则显示金
                if (orderinfo.isgold != null && orderinfo.isgold.equals("1")) {
                    viewHolder.goldIm.setVisibility(View.VISIBLE);
                    viewHolder.goldIm.setImageResource(R.drawable.icon_glod_list);
                } else if (orderinfo.isbytheway != null && orderinfo.isbytheway.equals("1")) {
                    //标示为顺道则显示顺道
                    viewHolder.goldIm.setVisibility(View.VISIBLE);
                    viewHolder.goldIm.setImageResource(R.drawable.icon_detail_bythecar);
                } else {
                    viewHolder.goldIm.setVisibility(View.GONE);
                }
                // Reset to visible on every bind because the fallback branch below hides the price
                // and its label, and a recycled row may still carry that state.
                viewHolder.myPriceTv.setVisibility(View.VISIBLE);
                viewHolder.myPriceTvTag.setVisibility(View.VISIBLE);

                // Example: type "接送机" with otype "接机" shows airport as the start and hotel_name as
                // the arrival; any other otype swaps them. 包车 and 拼车 show title under "线路:", 组合
                // shows it under "服务:", and every other type shows it under "内容:" with the own
                // price hidden.
                if (orderinfo.type.equals("接送机")) {
                    // This branch and 包车 show the subtype otype; the other branches show type
                    // itself.
                    viewHolder.typeTv.setText(orderinfo.otype);
                    viewHolder.layoutRoute.setVisibility(View.GONE);
                    viewHolder.layoutStartArrive.setVisibility(View.VISIBLE);
                    viewHolder.startTag.setText("出发:");
                    viewHolder.arriveTag.setText("到达:");
                    if (orderinfo.otype.equals("接机")) {
                        viewHolder.startContent.setText(orderinfo.airport);
                        viewHolder.arriveContent.setText(orderinfo.hotel_name);
                    } else {
                        viewHolder.startContent.setText(orderinfo.hotel_name);
                        viewHolder.arriveContent.setText(orderinfo.airport);
                    }

                } else if (orderinfo.type.equals("包车")) {
                    viewHolder.typeTv.setText(orderinfo.otype);
                    viewHolder.layoutRoute.setVisibility(View.VISIBLE);
                    viewHolder.layoutStartArrive.setVisibility(View.GONE);
                    viewHolder.routeTag.setText("线路:");
                    viewHolder.routeContent.setText(orderinfo.title);
                } else if (orderinfo.type.equals("拼车")) {
                    viewHolder.typeTv.setText(orderinfo.type);
                    viewHolder.layoutRoute.setVisibility(View.VISIBLE);
                    viewHolder.layoutStartArrive.setVisibility(View.GONE);
                    viewHolder.routeTag.setText("线路:");
                    viewHolder.routeContent.setText(orderinfo.title);
                } else if (orderinfo.type.equals("组合")) {
                    viewHolder.typeTv.setText(orderinfo.type);
                    viewHolder.layoutRoute.setVisibility(View.VISIBLE);
                    viewHolder.layoutStartArrive.setVisibility(View.GONE);
                    viewHolder.routeTag.setText("服务:");
                    viewHolder.routeContent.setText(orderinfo.title);
                } else {
                    viewHolder.typeTv.setText(orderinfo.type);
                    viewHolder.myPriceTv.setVisibility(View.INVISIBLE);
                    viewHolder.myPriceTvTag.setVisibility(View.INVISIBLE);
                    viewHolder.layoutRoute.setVisibility(View.VISIBLE);
                    viewHolder.layoutStartArrive.setVisibility(View.GONE);
                    viewHolder.routeTag.setText("内容:");
                    viewHolder.routeContent.setText(orderinfo.title);
                }
                // The refund tip is shown only when it is non-null and non-empty.
                if (orderinfo.refundtip != null && !orderinfo.refundtip.equals("")) {
                    viewHolder.refundTag.setVisibility(View.VISIBLE);
                    viewHolder.refundTag.setText(orderinfo.refundtip);
                } else {
                    viewHolder.refundTag.setVisibility(View.GONE);
                }
                // Settlement codes "0" and "1" are shown in orange and "2" in the main text color;
                // null or any other code leaves the status text empty.
                if (orderinfo.jstatus != null) {
                    if (orderinfo.jstatus.equals("0")) {
                        viewHolder.settlementStatusTv.setText("待结算");
                        viewHolder.settlementStatusTv.setTextColor(getResources().getColor(R.color.main_color_orange));
                    } else if (orderinfo.jstatus.equals("1")) {
                        viewHolder.settlementStatusTv.setText("结算中");
                        viewHolder.settlementStatusTv.setTextColor(getResources().getColor(R.color.main_color_orange));
                    } else if (orderinfo.jstatus.equals("2")) {
                        viewHolder.settlementStatusTv.setText("已结算");
                        viewHolder.settlementStatusTv.setTextColor(getResources().getColor(R.color.text_color_main));
                    } else {
                        viewHolder.settlementStatusTv.setText("");
                    }
                } else {
                    viewHolder.settlementStatusTv.setText("");
                }

                //根据竞价标记判断是否在竞价中
                if (orderinfo.isbid != null && !orderinfo.isbid.equals("0")) {
                    viewHolder.isBid.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.isBid.setVisibility(View.GONE);
                }

                viewHolder.timeTv.setText(orderinfo.time);
                viewHolder.orderIdTv.setText(orderinfo.ordid);
                // Both prices are shown as the raw strings after a ￥ sign, with no number
                // formatting.
                viewHolder.myPriceTv.setText("￥" + orderinfo.myprice);
                viewHolder.settlementPriceTv.setText("￥" + orderinfo.payfee);
            }
            return view;
        }

        /**
         * Holds a row's child views so that getView looks them up only when it inflates a row.
         */
        class ViewHolder {
            TextView orderIdTv;
            TextView typeTv;
            TextView timeTv;
            TextView settlementStatusTv;
            TextView myPriceTv;
            TextView settlementPriceTv;
            TextView refundTag;
            TextView startTag;
            TextView startContent;
            TextView arriveTag;
            TextView arriveContent;
            TextView routeTag;
            TextView routeContent;
            RelativeLayout layoutRoute;
            RelativeLayout layoutStartArrive;
            TextView myPriceTvTag;
            ImageView goldIm;
            TextView isBid;
        }
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // PullToRefreshListView puts a header row before the data, so the listener's position
            // is one past the mData index, and i - 1 picks the tapped order.
            String type = mData.get(i - 1).type;
            Bundle buld = new Bundle();
            buld.putString("id", mData.get(i - 1).id);

            // Uses the same type literals as getView; any type that matches none of them goes to
            // ActivityMyTicket.
            if (type.equals("包车")) {
                Utils.skipActivity(OrderSearchActivity.this, ActivityMyCharteredOrder.class, buld);
            } else if (type.equals("拼车")) {
                Utils.skipActivity(OrderSearchActivity.this, ActivityMyCarPoolOrder.class, buld);
            } else if (type.equals("组合")) {
                Utils.skipActivity(OrderSearchActivity.this, ActivityMyMixOrder.class, buld);
            } else if (type.equals("接送机")) {
                Utils.skipActivity(OrderSearchActivity.this, ActivityMyPickUpOrder.class, buld);
            } else {
                Utils.skipActivity(OrderSearchActivity.this, ActivityMyTicket.class, buld);
            }
            // The search screen finishes after every tap, whichever branch ran.
            finish();
        }
    };
}
