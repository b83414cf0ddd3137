/*
 * Shows a paged, pull-to-refresh list of frozen withdrawal records. The view is built once and
 * loads page 1. Pulling down reloads page 1, and pulling up asks for the next page. initData sends
 * signed paging parameters and merges the parsed WithDraw items into mData, which WithDrawAdapter
 * renders. Tapping a row opens FrozenDetailActivity with that record.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.WithDraw;
import com.lorrato.guide.module.activity.FrozenDetailActivity;
import com.lorrato.guide.module.frame.BaseFragment;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrozenFragment extends BaseFragment {
    WithDrawAdapter mAdapter;
    PullToRefreshListView mList;
    /**
     * Records shown by the adapter; cleared on a page-1 load and appended to for later pages.
     */
    private List<WithDraw> mData;
    private int pageNo = 1;
    private int pageSize = 10;

    public FrozenFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRoot is kept, so setup and the first load run only once, and later calls return the
        // same view.
        if (mRoot == null) {
            mData = new ArrayList<>();
            mRoot = (ViewGroup)inflater.inflate(R.layout.fragment_withdraw, container, false);
            mList = (PullToRefreshListView)mRoot.findViewById(R.id.list_withdraw);
            mAdapter = new WithDrawAdapter();
            mList.setAdapter(mAdapter);
            // BOTH enables pull-down to reload and pull-up to load the next page.
            mList.setMode(PullToRefreshBase.Mode.BOTH);
            mList
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                        @Override
                        public void onPullDownToRefresh(
                                PullToRefreshBase<ListView> refreshView) {
                            initData(true);
                        }

                        @Override
                        public void onPullUpToRefresh(
                                PullToRefreshBase<ListView> refreshView) {
                            initData(false);
                        }
                    });
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), FrozenDetailActivity.class);
                    // position - 1 is the mData index, so positions here run one ahead of the
                    // adapter's rows.
                    intent.putExtra("cash", (Serializable) mData.get(position - 1));
                    startActivity(intent);
                }
            });
            initData(true);
        }

        return mRoot;
    }

    /**
     * isFirst resets to page 1. Otherwise pageNo advances before the request and goes back if the
     * request fails. After two successful pull-ups pageNo is 3.
     */
    private void initData(final boolean isFirst) {
        if (isFirst) {
            pageNo = 1;
        } else {
            pageNo++;
        }

        Map<String, String> params = new HashMap<>();
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("nonce", account.nonce);
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        try {
            // The signature covers all five params including nonce, and nonce is then left out of
            // what is sent.
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        params.remove("nonce");

        HttpRequests.getInstance().fetchFrozenWithDrawList(getActivity(),
                params,
                new HttpRequests.RequestCallBack() {
                    @Override
                    public void onSuccess(String json){
                        try {
                            // Records are read from the response's list array, and a missing array
                            // returns without touching mData. If parsing throws, the unchanged
                            // response string goes on to Gson.
                            JSONObject t = new JSONObject(json);
                            JSONArray array = t.optJSONArray("list");
                            if (array == null) {
                                return;
                            }
                            json = array.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Gson gson = new Gson();
                        List<WithDraw> list = gson.fromJson(json, new TypeToken<List<WithDraw>>() {}.getType());
                        if (list != null) {
                            // Page 1 replaces the data and later pages append. Example: a page-1
                            // load of 10 followed by a pull-up of 10 leaves 20 rows.
                            if (isFirst) {
                                mData.clear();
                            }
                            mData.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    @Override
                    public void onFailure(String status_msg){
                        if (!isFirst) {
                            pageNo--;
                        }
                        Utils.showToast(getActivity(), status_msg);
                    }

                    @Override
                    public void onComplete(){
                        // Ends the pull-to-refresh indicator and dismisses the progress dialog.
                        Utils.dismissProgressDialog(getActivity());
                        mList.onRefreshComplete();
                    }
                }
        );

    }

    private class WithDrawAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public void notifyDataSetChanged() {
            // When mData is empty, the list's empty view is cleared before the refresh.
            if (mData.size() == 0) {
                mList.setEmptyView(null);
            }

            super.notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_withdraw, null);
                holder.mIncome = (TextView)convertView.findViewById(R.id.income);
                holder.mIncomeValue = (TextView)convertView.findViewById(R.id.income_value);
                holder.mRemark = (TextView)convertView.findViewById(R.id.remark_value);
                holder.mChuxingTime = (TextView)convertView.findViewById(R.id.chuxing_time_value);
                holder.mTime = (TextView)convertView.findViewById(R.id.time);
                holder.mType = (TextView)convertView.findViewById(R.id.type);
                holder.mChuxingTimeKey = (TextView)convertView.findViewById(R.id.chuxing_time);
                holder.mLayoutTheme = (LinearLayout)convertView.findViewById(R.id.layout_theme);
                holder.mLayoutRemark = (LinearLayout)convertView.findViewById(R.id.layout_remark);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Every field is set on each bind, so recycled rows keep nothing from another record.
            // The remark and theme sections are hidden when those fields are empty.
            WithDraw item = mData.get(position);
            holder.mIncome.setText("投诉");
            holder.mIncomeValue.setText(item.fee);
            if (TextUtils.isEmpty(item.remark)) {
                holder.mLayoutRemark.setVisibility(View.GONE);
            } else {
                holder.mLayoutRemark.setVisibility(View.VISIBLE);
            }
            holder.mRemark.setText(item.remark);
            holder.mChuxingTime.setText(item.date + "(出行时间)");
            if (TextUtils.isEmpty(item.theme)) {
                holder.mLayoutTheme.setVisibility(View.GONE);
            } else {
                holder.mLayoutTheme.setVisibility(View.VISIBLE);
            }
            // Theme and order id are joined with a single space.
            holder.mChuxingTimeKey.setText(item.theme + " " + item.ordid);
            holder.mTime.setText(item.time);
            holder.mType.setText("流水号 " + item.serial_number);
            return convertView;
        }

        class ViewHolder {
            TextView mIncome;
            TextView mIncomeValue;
            TextView mRemark;
            TextView mChuxingTime;
            TextView mTime;
            TextView mType;
            TextView mChuxingTimeKey;
            LinearLayout mLayoutTheme;
            LinearLayout mLayoutRemark;
        }
    }
}
