/*
 * Shows one of three lists of the guide's own orders, chosen by the "listType" argument, as a
 * pull-to-refresh list paged 20 at a time. initData builds and signs the request from the shared
 * account, the current page and two filters, then picks the endpoint from listType. Its callback
 * merges the parsed page into mData, and MyAdapter draws each row. Filter events arriving over
 * EventBus while the view exists change orderType or orderTags and reload from page 1. Tapping a
 * row opens a detail screen chosen by order type, and a forwarded result with code 16 switches the
 * main screen to its order-taking tab.
 */
package com.lorrato.guide.module.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.MainActivity;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.EventObj;
import com.lorrato.guide.model.MyOrderListItem;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCharteredOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyMixOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyPickUpOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyTicket;
import com.lorrato.guide.module.frame.BaseFragment;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的服务中的一页: 待指派(230)、服务中(210)或未开始(220)的订单
 */
public class FragmentServiceList extends BaseFragment {

    /**
     * Each value selects both the list endpoint in initData and the state label drawn on every
     * row; 210 is also the default when no type is given.
     */
    private static final int TYPE_ORDER_SERVING = 210;
    private static final int TYPE_ORDER_WILLSERVICE = 220;
    private static final int TYPE_ORDER_UNAPPOINT = 230;

    /**
     * ActivityStocks 的请求码, 以及它点"接单"时返回的结果码
     */
    private static final int GO_TO_GET_ORDER = 16;

    private int listType;
    private PullToRefreshListView mList;
    private TextView tvEmpty;
    private MyAdapter mAdapter;
    private List<MyOrderListItem> mData = new ArrayList<>();
    private String pageSize = "20";
    private int pageNo;
    /**
     * Null before any load or when the first page parsed to nothing; a later page then sends a
     * null bidtime value.
     */
    private String bidTime;
    /**
     * 车类筛选(FragmentService 的车型列表), 空为全部
     */
    private String orderType = "";
    /**
     * 标签筛选(FragmentService 的订单标签), 空为不筛选
     */
    private String orderTags = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_service_list, null);
        // Having no arguments at all also falls back to the serving list.
        listType = getArguments() == null ? TYPE_ORDER_SERVING : getArguments().getInt("listType", TYPE_ORDER_SERVING);
        initView();
        initData(true);
        // Registration is undone in onDestroyView, so each created view registers exactly once;
        // EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * FragmentService 的筛选: 1 为车类, 2 为订单标签. 选定后从第一页重新加载
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventObj event) {
        // The four tags of the vehicle filter map to the "theme" values sent to the server; any
        // other tag clears the filter to an empty theme.
        if (event.type == 1) {
            if ("接送机".equals(event.tag)) {
                orderType = "traffic";
            } else if ("包车".equals(event.tag)) {
                orderType = "car";
            } else if ("拼车/组合".equals(event.tag)) {
                orderType = "merge";
            } else {
                orderType = "";
            }
        } else if (event.type == 2) {
            // The tag is kept as given; a null or empty tag makes initData leave "order_tags" out.
            orderTags = event.tag;
        }
        // Every event, whatever its type, restarts from page 1 with the current filters.
        initData(true);
    }

    private void initView() {
        tvEmpty = (TextView) mRoot.findViewById(R.id.tv_service_empty);
        mList = (PullToRefreshListView) mRoot.findViewById(R.id.service_listview);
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
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and footer rows of the pull-to-refresh list fall outside 0..size-1 and
                // are ignored.
                int index = position - ((ListView) mList.getRefreshableView()).getHeaderViewsCount();
                if (index < 0 || index >= mData.size()) {
                    return;
                }
                MyOrderListItem order = mData.get(index);
                Bundle bundle = new Bundle();
                bundle.putString("id", order.id);
                // Only the order's id is passed; types other than the four named ones, including
                // null, open the ticket screen.
                if ("包车".equals(order.type)) {
                    Utils.skipActivity(getActivity(), ActivityMyCharteredOrder.class, bundle);
                } else if ("拼车".equals(order.type)) {
                    Utils.skipActivity(getActivity(), ActivityMyCarPoolOrder.class, bundle);
                } else if ("组合".equals(order.type)) {
                    Utils.skipActivity(getActivity(), ActivityMyMixOrder.class, bundle);
                } else if ("接送机".equals(order.type)) {
                    Utils.skipActivity(getActivity(), ActivityMyPickUpOrder.class, bundle);
                } else {
                    Utils.skipActivity(getActivity(), ActivityMyTicket.class, bundle);
                }
            }
        });
    }

    /**
     * @param isFirst 是否从第一页加载; 之后的页带上第一页返回的 bidtime
     */
    private void initData(final boolean isFirst) {
        Map<String, String> params = new HashMap<>();
        Account account = LorratoApplication.account;
        if (isFirst) {
            pageNo = 1;
        } else {
            // pageNo is bumped before the request so it names the page requested; the bidtime sent
            // is whatever page 1 returned, possibly null.
            pageNo++;
            params.put("bidtime", bidTime);
        }
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", pageSize);
        // theme is always sent, empty when no vehicle filter is set, while order_tags is added
        // only when a tag is chosen; either way both are covered by the signature.
        params.put("theme", orderType);
        if (!TextUtils.isEmpty(orderTags)) {
            params.put("order_tags", orderTags);
        }
        // The nonce takes part in the signature only and is removed from the map before the
        // request.
        params.put("nonce", account.nonce);
        try {
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.remove("nonce");

        HttpRequests.RequestCallBack callBack = new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                // The refresh animation is ended here and in onFailure because onComplete does
                // nothing.
                mList.onRefreshComplete();
                // The response is one object holding bidtime and the order array, not a bare
                // array.
                ServiceOrder item = new Gson().fromJson(json, new TypeToken<ServiceOrder>() {
                }.getType());
                // A first-page load replaces the rows and resets bidTime from this response.
                if (isFirst) {
                    mData.clear();
                    bidTime = item == null ? null : item.bidtime;
                }
                if (item != null && item.list != null) {
                    mData.addAll(item.list);
                } else if (!isFirst) {
                    Utils.showToast(getActivity(), "没有更多了");
                }
                mAdapter.notifyDataSetChanged();
                // The empty text shows whenever no rows remain, including after a filter that
                // matches nothing.
                tvEmpty.setVisibility(mData.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(String msg) {
                mList.onRefreshComplete();
                if (!isFirst) {
                    // A failed pull-up rolls the page number back, so the next pull-up requests
                    // the same page.
                    pageNo--;
                }
                Utils.showToast(getActivity(), msg);
            }

            @Override
            public void onComplete() {
            }
        };
        // 230 loads orders waiting for assignment, 220 the not-yet-started ones, and 210 or any
        // other value the serving ones.
        switch (listType) {
            case TYPE_ORDER_UNAPPOINT:
                HttpRequests.getInstance().myOrderListAppointService(getActivity(), params, callBack);
                break;
            case TYPE_ORDER_WILLSERVICE:
                HttpRequests.getInstance().myOrderListWillService(getActivity(), params, callBack);
                break;
            default:
                HttpRequests.getInstance().myOrderListServing(getActivity(), params, callBack);
                break;
        }
    }

    /**
     * FragmentService 把 ActivityStocks 的结果转到这里: "接单"后显示接单页
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 16, and the host must be MainActivity for the cast to hold.
        if (requestCode == GO_TO_GET_ORDER && resultCode == GO_TO_GET_ORDER) {
            ((MainActivity) getActivity()).showFragmentByCheckedId(R.id.activity_main_tab_getorder);
        }
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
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
            ViewHolder holder;
            // The holder caches the view lookups on first inflation and rides on the row's tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_order, null);
                holder.orderIdTv = (TextView) convertView.findViewById(R.id.order_id_tv);
                holder.typeTv = (TextView) convertView.findViewById(R.id.order_type_tv);
                holder.timeTv = (TextView) convertView.findViewById(R.id.order_time_tv);
                holder.stateTv = (TextView) convertView.findViewById(R.id.order_state_tv);
                holder.myPriceTv = (TextView) convertView.findViewById(R.id.order_my_price);
                holder.settlementPriceTv = (TextView) convertView.findViewById(R.id.order_jiesuan_price);
                holder.refundTag = (TextView) convertView.findViewById(R.id.tv_refundtag);
                holder.startContent = (TextView) convertView.findViewById(R.id.start_content);
                holder.arriveContent = (TextView) convertView.findViewById(R.id.arrive_content);
                holder.routeTag = (TextView) convertView.findViewById(R.id.route_tag);
                holder.routeContent = (TextView) convertView.findViewById(R.id.route_content);
                holder.startTag = (TextView) convertView.findViewById(R.id.start_tag);
                holder.arriveTag = (TextView) convertView.findViewById(R.id.arrive_tag);
                holder.layoutRoute = (RelativeLayout) convertView.findViewById(R.id.layout_route);
                holder.layoutStartArrive = (RelativeLayout) convertView.findViewById(R.id.layout_start_arrive);
                holder.goldIm = (ImageView) convertView.findViewById(R.id.img_glod);
                holder.isBid = (TextView) convertView.findViewById(R.id.isbid_tv);
                // The tag cloud of the shared row layout is hidden once at inflation and never
                // shown by this adapter.
                convertView.findViewById(R.id.tag_cloud_view).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MyOrderListItem order = mData.get(position);
            // The gold badge wins over the by-the-way badge when both flags are "1"; every branch
            // sets visibility, so a recycled row keeps no stale icon.
            if ("1".equals(order.isgold)) {
                holder.goldIm.setVisibility(View.VISIBLE);
                holder.goldIm.setImageResource(R.drawable.icon_glod_list);
            } else if ("1".equals(order.isbytheway)) {
                holder.goldIm.setVisibility(View.VISIBLE);
                holder.goldIm.setImageResource(R.drawable.icon_detail_bythecar);
            } else {
                holder.goldIm.setVisibility(View.GONE);
            }
            // 接送机显示出发和到达, 其余显示线路或内容
            if ("接送机".equals(order.type)) {
                holder.typeTv.setText(order.otype);
                holder.layoutRoute.setVisibility(View.GONE);
                holder.layoutStartArrive.setVisibility(View.VISIBLE);
                holder.startTag.setText("出发:");
                holder.arriveTag.setText("到达:");
                // For an airport pick-up the trip runs from airport to hotel; any other otype is
                // treated as a drop-off and runs from hotel to airport.
                if ("接机".equals(order.otype)) {
                    holder.startContent.setText(order.airport);
                    holder.arriveContent.setText(order.hotel_name);
                } else {
                    holder.startContent.setText(order.hotel_name);
                    holder.arriveContent.setText(order.airport);
                }
            } else {
                // Chartered orders show their sub-type and other orders their type; mixed orders
                // label the title as the service, all others as the route.
                holder.typeTv.setText("包车".equals(order.type) ? order.otype : order.type);
                holder.layoutRoute.setVisibility(View.VISIBLE);
                holder.layoutStartArrive.setVisibility(View.GONE);
                holder.routeTag.setText("组合".equals(order.type) ? "服务:" : "线路:");
                holder.routeContent.setText(order.title);
            }
            if (!TextUtils.isEmpty(order.refundtip)) {
                holder.refundTag.setVisibility(View.VISIBLE);
                holder.refundTag.setText(order.refundtip);
            } else {
                holder.refundTag.setVisibility(View.GONE);
            }
            // The bid mark is hidden when isbid is null or "0" and shown for any other value.
            if (order.isbid == null || order.isbid.equals("0")) {
                holder.isBid.setVisibility(View.GONE);
            } else {
                holder.isBid.setVisibility(View.VISIBLE);
            }
            // The state label comes from which list this is, not from the order itself.
            switch (listType) {
                case TYPE_ORDER_UNAPPOINT:
                    holder.stateTv.setText("待指派");
                    break;
                case TYPE_ORDER_WILLSERVICE:
                    holder.stateTv.setText("未开始");
                    break;
                default:
                    holder.stateTv.setText("服务中");
                    break;
            }
            holder.timeTv.setText(order.time);
            holder.orderIdTv.setText(order.ordid);
            // Both prices are shown as received with a currency sign in front; no formatting is
            // applied.
            holder.myPriceTv.setText("￥" + order.myprice);
            holder.settlementPriceTv.setText("￥" + order.payfee);
            return convertView;
        }

        class ViewHolder {
            TextView orderIdTv;
            TextView typeTv;
            TextView timeTv;
            TextView stateTv;
            TextView myPriceTv;
            TextView settlementPriceTv;
            TextView refundTag;
            TextView startContent;
            TextView arriveContent;
            TextView routeTag;
            TextView routeContent;
            TextView startTag;
            TextView arriveTag;
            RelativeLayout layoutRoute;
            RelativeLayout layoutStartArrive;
            ImageView goldIm;
            TextView isBid;
        }
    }

    /**
     * 订单列表的返回: bidtime 只取第一页的
     */
    class ServiceOrder {
        /**
         * Gson fills these from the "bidtime" and "list" keys; list stays null when the key is
         * absent.
         */
        String bidtime;
        List<MyOrderListItem> list;
    }
}
