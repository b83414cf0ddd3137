/*
 * Shows the user's activities in a pull-to-refresh list that pages through server results.
 * initData either restarts from page 1 (on the first load and on pull down) or fetches the next
 * page (on pull up), putting the results into mData, which MyAdapter renders as title rows. The
 * page counter is moved before each request and moved back when a later page fails or comes back
 * empty. Tapping a row opens a detail screen with the chosen entry.
 */
package com.lorrato.guide.module.fragment;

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
import com.lorrato.guide.model.Activities;
import com.lorrato.guide.module.activity.ActivityItemActivies;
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

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentActivitise extends BaseFragment {
    private ViewGroup mViewGroup;
    private PullToRefreshListView mListView;
    private MyAdapter mAdapter;
    private List<Activities> mData;
    /**
     * pageNo is the last page requested; pageSize stays at 10 rows per request.
     */
    private int pageNo = 1, pageSize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_activies, container, false);
        mData = new ArrayList<Activities>();
        initView();
        Utils.showProgressDialog(getActivity());
        initData(true);
        return mViewGroup;
    }

    /**
     * isFirst true resets to page 1 and replaces the list; false asks for the following page and
     * appends its rows.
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
            String signature = MD5.getSignatureByValue(params, "");
            params.put("signature", signature);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // The nonce is signed but not sent, as in the other signed requests.
        params.remove("nonce");
        HttpRequests.getInstance().getActivitiesList(getActivity(), params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                // The response is expected to wrap the array under "list"; if that parse fails,
                // the whole response is handed to Gson as the array instead.
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    json = jsonObject.getString("list");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Gson gson = new Gson();
                List<Activities> activies = gson.fromJson(json, new TypeToken<List<Activities>>() {
                }.getType());
                if (activies != null) {
                    if (isFirst)
                        mData.clear();
                    mData.addAll(activies);
                    mAdapter.notifyDataSetChanged();
                }
                // Moves the counter back so the next pull up asks for the same page again; for
                // example, with pageNo 3 a pull up requests page 4, gets nothing, and pageNo
                // returns to 3.
                if (!isFirst && (activies == null || activies.isEmpty())) {
                    pageNo--;
                }
            }

            @Override
            public void onFailure(String msg) {
                // Failed page loads are rolled back the same way, while a failed first load stays
                // at page 1.
                if (!isFirst) {
                    pageNo--;
                }
                Utils.showToast(getActivity(), msg);
            }

            @Override
            public void onComplete() {
                // Runs after either outcome: it closes the progress dialog and stops the list's
                // refresh indicator.
                Utils.dismissProgressDialog(getActivity());
                mListView.onRefreshComplete();
            }
        });
    }

    private void initView() {
        mListView = (PullToRefreshListView) mViewGroup.findViewById(R.id.list_activies);
        // Both directions are enabled: pull down reloads page 1, pull up loads the next page.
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

                Bundle mBundle = new Bundle();
                // the pull-to-refresh header occupies position 0
                mBundle.putSerializable("activies", (Serializable) mData.get(position - 1));
                Utils.skipActivity(getActivity(), ActivityItemActivies.class, mBundle);
            }
        });
    }

    /**
     * Row adapter that reads mData directly; getItem and getItemId return fixed values, so the
     * click handler takes rows from mData by position.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public void notifyDataSetChanged() {
            // With no rows, the list's empty view is cleared before the redraw.
            if (mData.size() == 0) {
                mListView.setEmptyView(null);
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
            // Rows are recycled: a new row with its ViewHolder is inflated only when no view is
            // offered, otherwise the stored holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_messages, null);
                holder.mTitle = (TextView) convertView.findViewById(R.id.item_messages_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mTitle.setText(mData.get(position).title);
            return convertView;
        }

        class ViewHolder {
            TextView mTitle;
        }
    }
}
