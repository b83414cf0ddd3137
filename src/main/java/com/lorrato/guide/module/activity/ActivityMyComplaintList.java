/*
 * Lists the account's complaints as a paged pull-to-refresh list and opens a complaint's detail
 * screen when a row is tapped. initData builds a parameter map of username, page, token and nonce,
 * signs it, removes the nonce and posts the rest; the reply's list is appended to mData, which
 * MyAdapter renders through a view holder. Pull down reloads page 1 and pull up fetches the next
 * page, and a failed next-page request steps pageNo back so the same page is asked for again.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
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
import com.lorrato.guide.model.MyComplaint;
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

public class ActivityMyComplaintList extends BaseActivity {
    private PullToRefreshListView mListView;

    private List<MyComplaint> mData;
    private MyAdapter mAdapter;

    /**
     * 1-based page of the latest request, reset to 1 on reloads and advanced before next-page
     * requests.
     */
    private int pageNo = 1;
    /**
     * Twenty complaints are requested per page.
     */
    private int pageSize = 20;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_complaint_list);
        mData = new ArrayList<MyComplaint>();
        initView();
        Utils.showProgressDialog(this);
        // The progress dialog is dismissed in the request's onComplete.
        initData(true);
    }

    private void initView() {
        initActionBar();
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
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
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The click position counts the pull-to-refresh header row of the wrapped
                // ListView, so the first complaint arrives as position 1 and is read at index 0.
                bundle.putString("id", mData.get(position - 1).complaintid);
                Utils.skipActivity(ActivityMyComplaintList.this, ActivityRecomplaintDetail.class, bundle);
            }
        });

    }

    /**
     * Reload (isFirst true) resets pageNo to 1 and replaces the list; otherwise pageNo is advanced
     * and results are appended.
     */
    private void initData(final boolean isFirst) {
        if (isFirst) {
            pageNo = 1;
        } else {
            pageNo++;
        }
        Map<String, String> params = new HashMap<String, String>();

        Account account = LorratoApplication.account;

        params.put("username", account.username);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        params.put("token", account.token);
        params.put("nonce", account.nonce);
        // The signature covers every entry in the map at this point, nonce included, with an empty
        // string as the second argument.
        try {
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // The nonce is signed but not sent, so it must be removed only after the signature is
        // added.
        params.remove("nonce");

        HttpRequests.getInstance().getMyComlaintList(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                // The whole reply is parsed as MyComplaintList; a missing or null list field is
                // handled by the checks below.
                MyComplaintList item = gson.fromJson(json,
                        new TypeToken<MyComplaintList>() {
                        }.getType());
                // A reload clears the old rows and refreshes the view at once, before any new rows
                // are added, and removes any empty view from the list.
                if (isFirst) {
                    mData.clear();
                    mAdapter.notifyDataSetChanged();
                    mListView.setEmptyView(null);
                } else {
                    // An empty next page only shows a toast; pageNo stays advanced, so the
                    // following pull-up asks for the page after it.
                    if (item == null || item.list == null || item.list.size() == 0) {
                        Utils.showToast(ActivityMyComplaintList.this, "没有更多了");
                    }
                }
                // Rows are appended only when the page holds at least one complaint.
                if (item != null && item.list != null && item.list.size() != 0) {
                    mData.addAll(item.list);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String msg) {
                // Only next-page requests roll pageNo back; a failed reload keeps it at 1.
                if (!isFirst) {
                    pageNo--;
                }
                Utils.showToast(ActivityMyComplaintList.this, msg);
            }

            @Override
            public void onComplete() {
                // Stops the refresh indicator and closes the dialog shown in onCreate.
                mListView.onRefreshComplete();
                Utils.dismissProgressDialog(ActivityMyComplaintList.this);
            }
        });
    }

    private void initActionBar() {
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.ab_title)).setText("游客投诉");
    }


    /**
     * Gson target for the reply; list holds the current page's complaints, and field names must
     * match the JSON keys.
     */
    class MyComplaintList {
        String count;
        List<MyComplaint> list;
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because the adapter has no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.item_mycomlaint, null);
                holder.tvComplaintId = (TextView) convertView.findViewById(R.id.tv_id);
                holder.tvOrderId = (TextView) convertView.findViewById(R.id.tv_orderid);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every holder field is set again here because reused rows still show the previous
            // complaint's text.
            MyComplaint order = mData.get(position);
            holder.tvComplaintId.setText(order.complaintid);
            holder.tvOrderId.setText(order.ordid);
            holder.tvDate.setText(order.date);
            holder.tvContent.setText(order.content);


            return convertView;
        }

        class ViewHolder {
            TextView tvComplaintId;
            TextView tvOrderId;
            TextView tvDate;
            TextView tvContent;
        }
    }
}
