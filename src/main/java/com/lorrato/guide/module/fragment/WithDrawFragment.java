/*
 * Shows a paged, pull-to-refresh list of WithDraw records fetched with
 * HttpRequests.fetchWithDrawList, and opens WithDrawDetailActivity for a tapped record.
 * onCreateView builds the views once and loads page 1 through initData(true). After that, pulling
 * down reloads from page 1 and pulling up fetches the following page. initData signs each request
 * with LorratoApplication.account, and its callback appends parsed records to mData, which the
 * adapter reads for its count and rows. pageNo persists between requests and is stepped back when
 * a load-more request fails or returns an empty page.
 */
package com.lorrato.guide.module.fragment;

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
import com.lorrato.guide.module.activity.WithDrawDetailActivity;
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

public class WithDrawFragment extends BaseFragment {

    /**
     * Records shown by the adapter. They are replaced only by a successful page-1 reload with a
     * non-null result; otherwise each page is appended.
     */
    private List<WithDraw> mData;
    PullToRefreshListView mList;
    WithDrawAdapter mAdapter;
    /**
     * Page most recently requested. It is reset to 1 on every reload.
     */
    private int pageNo = 1;
    private int pageSize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only while mRoot is null, so a returning fragment keeps its views and data
        // without fetching again.
        if (mRoot == null) {
            mData=new ArrayList<>();
            mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_withdraw, container, false);
            mList = (PullToRefreshListView) mRoot.findViewById(R.id.list_withdraw);
            mAdapter = new WithDrawAdapter();
            mList.setAdapter(mAdapter);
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
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    Intent intent=new Intent(getActivity(),WithDrawDetailActivity.class);
                    // The click position is reduced by one to index mData, so position 1 maps to
                    // the first record. That record is passed as the "cash" extra.
                    intent.putExtra("cash",(Serializable) mData.get(position-1));
                    startActivity(intent);
                }
            });
            initData(true);
        }

        return mRoot;
    }

    /**
     * true means start again at page 1 and replace the list; false means fetch the next page and
     * append it.
     */
    private void initData(final boolean isFirst) {
        if (isFirst) {
            pageNo = 1;
        } else {
            pageNo++;
        }
        // The nonce takes part in the signature but is removed before sending, so only username,
        // token, pageNo, pageSize and signature reach the server.
        Map<String, String> params = new HashMap<String, String>();
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("nonce", account.nonce);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        try {
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.remove("nonce");
        HttpRequests.getInstance().fetchWithDrawList(getActivity(), params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String content) {
                Gson gson = new Gson();
                List<WithDraw> entry = gson.fromJson(content, new TypeToken<List<WithDraw>>() {
                }.getType());

                // A null parse result changes nothing on screen; a page-1 result replaces mData
                // before it is added.
                if (entry != null) {
                    if (isFirst) {
                        mData.clear();
                    }
                    mData.addAll(entry);
                    mAdapter.notifyDataSetChanged();
                }
                // An empty load-more result steps pageNo back. For example, page 2 is shown, the
                // pull-up asks for 3, nothing comes back, and pageNo is 2 again so the next pull
                // retries page 3.
                if (!isFirst && (entry == null || entry.isEmpty())) {
                    pageNo--;
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failed load-more request is rolled back in the same way; a failed reload keeps
                // pageNo at 1.
                if (!isFirst) {
                    pageNo--;
                }
                Utils.showToast(getActivity(), msg);
            }

            // Called after either outcome; stopping the refresh animation lets the list take the
            // next pull.
            @Override
            public void onComplete() {
                Utils.dismissProgressDialog(getActivity());
                mList.onRefreshComplete();
            }
        });
    }

    private class WithDrawAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            // With no records, the list's empty view is cleared before notifying.
            if (mData.size() == 0) {
                mList.setEmptyView(null);
            }
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder vh;
            // A new row gets its child views looked up once and cached in a ViewHolder tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_withdraw, null);
                vh.mIncome = (TextView) convertView.findViewById(R.id.income);
                vh.mIncomeValue = (TextView) convertView.findViewById(R.id.income_value);
                vh.mRemark = (TextView) convertView.findViewById(R.id.remark_value);
                vh.mChuxingTime = (TextView) convertView.findViewById(R.id.chuxing_time_value);
                vh.mTime = (TextView) convertView.findViewById(R.id.time);
                vh.mType = (TextView) convertView.findViewById(R.id.type);
                vh.mChuxingTimeKey = (TextView) convertView.findViewById(R.id.chuxing_time);
                vh.mLayoutTheme = (LinearLayout) convertView.findViewById(R.id.layout_theme);
                vh.mLayoutRemark= (LinearLayout) convertView.findViewById(R.id.layout_remark);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            WithDraw item = mData.get(i);
            // The heading shows the record type, and the value shows the fee.
            vh.mIncome.setText(item.type);
            vh.mIncomeValue.setText(item.fee);

            // Both branches set visibility because a recycled row may still hold GONE from an
            // earlier item with an empty remark.
            if(TextUtils.isEmpty(item.remark)){
                vh.mLayoutRemark.setVisibility(View.GONE);
            }else{
                vh.mLayoutRemark.setVisibility(View.VISIBLE);
            }
            vh.mRemark.setText(item.remark);
            // The date is followed by a fixed label meaning "travel time".
            vh.mChuxingTime.setText(item.date+"(出行时间)");

            // The theme row is hidden when the theme is empty and shown otherwise, again resetting
            // any state left on a recycled row.
            if(TextUtils.isEmpty(item.theme)){
                vh.mLayoutTheme.setVisibility(View.GONE);
            }else{
                vh.mLayoutTheme.setVisibility(View.VISIBLE);
            }
            vh.mChuxingTimeKey.setText(item.theme+" "+item.ordid);

            vh.mTime.setText(item.time);
            // The serial number is shown after a fixed label meaning "serial number".
            vh.mType.setText("流水号 "+item.serial_number);
            return convertView;
        }

        class ViewHolder {
            TextView mIncome;
            TextView mIncomeValue;
            LinearLayout mLayoutRemark;
            TextView mRemark;
            TextView mChuxingTime;
            TextView mChuxingTimeKey;
            TextView mTime;
            TextView mType;
            LinearLayout mLayoutTheme;
        }
    }
}
