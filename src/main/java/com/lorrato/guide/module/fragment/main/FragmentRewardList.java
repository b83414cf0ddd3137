/*
 * Shows one paged list of time-limited orders, picked by the "listType" argument, and opens the
 * matching detail screen for a tapped row. The first load and every pull go through initData. It
 * signs the request with the shared account, calls one of three endpoints and merges the parsed
 * page into mData for MyAdapter. pageNo is the state shared between pulls: a pull-down resets it
 * to 1 and replaces the rows on success, while a pull-up advances it and appends. A detail screen
 * that finishes with the request code as its result triggers a reload from page 1.
 */
package com.lorrato.guide.module.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.OrderListItem;
import com.lorrato.guide.model.RejectType;
import com.lorrato.guide.module.activity.orderdetail.ActivityCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityCharteredOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMixOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityPickUpOrder;
import com.lorrato.guide.module.frame.BaseFragment;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.StringUtil;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 限时单的一页: 参数 "listType" 为 110 奖励订单, 120 顺路车订单, 130 订单修改(转让).
 * 点开订单进入对应类型的详情, 带上 "id", "lefttime" 和拒单原因 "list"(顺路车没有);
 * 详情里接单或拒单成功后返回 2223, 列表重新加载.
 */
public class FragmentRewardList extends BaseFragment {

    private static final int requestCodes = 2223;

    private int listType;
    private PullToRefreshListView mList;
    private MyAdapter mAdapter;
    private List<RewardOrder> mData = new ArrayList<>();
    private int pageNo;
    private String pageSize = "20";
    private int contentViewPos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with arguments; a missing "listType" key falls back to the
        // reward list.
        listType = getArguments().getInt("listType", FragmentReward.TYPE_REWARD);
        mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_reward_list, container, false);
        mList = (PullToRefreshListView) mRoot.findViewById(R.id.reward_listview);
        // BOTH lets a pull-down reload page 1 and a pull-up fetch the next page; initData narrows
        // this to pull-down only once a short page arrives.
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
        View emptyView = inflater.inflate(R.layout.item_empty, null);
        ((TextView) emptyView.findViewById(R.id.tv_empty)).setText("目前暂无订单");
        mList.setEmptyView(emptyView);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions count the list's header rows, so these are subtracted to index
                // mData; with one header, position 3 opens mData[2].
                contentViewPos = position - mList.getRefreshableView().getHeaderViewsCount();
                openDetail(mData.get(contentViewPos));
            }
        });
        initData(true);
        return mRoot;
    }

    private void openDetail(RewardOrder order) {
        Bundle bundle = new Bundle();
        bundle.putString("id", order.id);
        bundle.putString("lefttime", order.lefttime);
        // Only the exchange and reward lists pass "list"; the by-the-way list passes none.
        if (listType == FragmentReward.TYPE_EXCHANGE) {
            // 订单修改: 详情页凭第一个原因名为 "exchange" 走转让接口
            ArrayList<RejectType> list = new ArrayList<>();
            RejectType exchange = new RejectType();
            exchange.name = "exchange";
            list.add(exchange);
            bundle.putSerializable("list", list);
        } else if (listType == FragmentReward.TYPE_REWARD) {
            // A null reject_types from the server becomes an empty list, so a reward detail screen
            // always receives a list.
            bundle.putSerializable("list", order.reject_types == null ? new ArrayList<RejectType>() : order.reject_types);
        }
        // Any type other than the three named ones, including null, opens the pick-up detail
        // screen.
        Class<?> goal;
        if ("包车".equals(order.type)) {
            goal = ActivityCharteredOrder.class;
        } else if ("拼车".equals(order.type)) {
            goal = ActivityCarPoolOrder.class;
        } else if ("组合".equals(order.type)) {
            goal = ActivityMixOrder.class;
        } else {
            goal = ActivityPickUpOrder.class;
        }
        Utils.skipActivityForResutlAtFragment(this, getActivity(), goal, bundle, requestCodes);
    }

    public void initData(final boolean isFirst) {
        // pageNo moves before the request so it names the page being asked for; onFailure undoes a
        // pull-up's increment.
        if (isFirst) {
            pageNo = 1;
        } else {
            pageNo++;
        }
        Map<String, String> params = new HashMap<>();
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", pageSize);
        params.put("nonce", account.nonce);
        try {
            // The signature is computed while the nonce is still in the map, and the nonce is then
            // removed so it is not among the parameters passed to the request.
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.remove("nonce");
        HttpRequests.RequestCallBack callBack = new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                // The response is a JSON array of orders; Gson fills RewardOrder fields by
                // matching key names.
                List<RewardOrder> list = new Gson().fromJson(json, new TypeToken<List<RewardOrder>>() {
                }.getType());
                // Only a first-page load replaces the rows; a pull-up keeps earlier pages and
                // appends.
                if (isFirst) {
                    mData.clear();
                }
                if (list != null) {
                    mData.addAll(list);
                }
                mAdapter.notifyDataSetChanged();
                // 一页不满时不再上拉加载
                if (list == null || list.size() < Integer.parseInt(pageSize)) {
                    mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mList.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (!isFirst) {
                    // Rolls back the page advanced for this pull-up, so if page 3 fails the next
                    // pull-up asks for page 3 again.
                    pageNo--;
                }
                Utils.showToast(getActivity(), msg);
            }

            @Override
            public void onComplete() {
                // Ends the refresh animation started by either pull.
                mList.onRefreshComplete();
            }
        };
        // The endpoint follows listType; any value other than the exchange and by-the-way types
        // loads the reward list.
        if (listType == FragmentReward.TYPE_EXCHANGE) {
            HttpRequests.getInstance().exchangeListApi(getActivity(), params, callBack);
        } else if (listType == FragmentReward.TYPE_BYTHEWAY) {
            HttpRequests.getInstance().byTheWayApi(getActivity(), params, callBack);
        } else {
            HttpRequests.getInstance().rewardListApi(getActivity(), params, callBack);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen is started with 2223 and must also return 2223 as its result code; any
        // other result, such as a plain back, leaves the list as it is.
        if (requestCode == requestCodes && resultCode == requestCodes) {
            initData(true);
        }
    }

    /**
     * 限时单: 订单信息加上剩余时间和可选的拒单原因
     */
    static class RewardOrder extends OrderListItem {
        /**
         * Both fields are filled by Gson from keys of the same names; reject_types stays null when
         * the key is absent.
         */
        String lefttime;
        ArrayList<RejectType> reject_types;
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
            if (convertView == null) {
                // Rows are recycled without a holder, so every view lookup runs again on each
                // bind.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_reward_order, parent, false);
            }
            RewardOrder order = mData.get(position);
            // The label prefers otype and falls back to type when otype is null or empty.
            String type = order.otype != null && !order.otype.equals("") ? order.otype : order.type;
            ((TextView) convertView.findViewById(R.id.reward_type_tv)).setText(StringUtil.addSpaceBetweenChars(type));
            ((TextView) convertView.findViewById(R.id.reward_time_tv)).setText(order.time);
            ((TextView) convertView.findViewById(R.id.reward_title_tv)).setText(order.title);
            ((TextView) convertView.findViewById(R.id.reward_price_tv)).setText("￥" + order.price);
            return convertView;
        }
    }
}
