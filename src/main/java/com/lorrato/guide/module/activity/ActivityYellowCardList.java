/*
 * Shows the signed-in account's yellow-card records in a paged pull-to-refresh list. A pull down,
 * or opening the screen, reloads from page 1, and a pull up asks for the next page. initData
 * builds a signed parameter map from LorratoApplication.account and asks HttpRequests for one
 * page. Its callback parses the JSON into YellowCard objects, adds them to mData and tells
 * MyAdapter to redraw. The adapter reads mData directly, so the list and the adapter must be
 * changed together and then notified. pageNo is shared state: it moves forward before each pull-up
 * request and steps back when that request brings nothing.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.R;
import com.lorrato.guide.model.YellowCard;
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

public class ActivityYellowCardList extends BaseActivity {

    /**
     * Rows shown by MyAdapter. A refresh clears it only once its response arrives, and each
     * non-empty page is appended to it.
     */
    private List<YellowCard> mData;

    private PullToRefreshListView mListView;
    private MyAdapter mAdapter;

    /**
     * Page number of the request in flight or last kept, starting at 1; pageSize is sent as the
     * number of rows per page.
     */
    int pageNo = 1;
    int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yellow_card_list);
        mData = new ArrayList<YellowCard>();
        initView();
        initData(true);
    }

    private void initView() {
        initActionBar();
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // BOTH turns on pull down (onPullDownToRefresh, reload from page 1) and pull up
        // (onPullUpToRefresh, next page).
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
    }

    /**
     * isFirst chooses between restarting at page 1 and moving to the next page. For example, with
     * pageNo at 2, a pull up sends pageNo 3. The callback captures isFirst so it knows whether to
     * replace or append.
     */
    private void initData(final boolean isFirst) {
        if (isFirst) {
            pageNo = 1;
        } else {
            pageNo++;
        }
        Utils.showProgressDialog(this);
        Map<String, String> pm = new HashMap<String, String>();
        pm.put("username", LorratoApplication.account.username);
        pm.put("pageNo", pageNo + "");
        pm.put("pageSize", pageSize + "");
        pm.put("token",LorratoApplication.account.token);
        // The nonce goes into the map only so the signature covers it; it is taken out again below
        // and is never sent. If signing throws, the request still goes out, without a signature
        // entry.
        pm.put("nonce",LorratoApplication.account.nonce);
        try {
            pm.put("signature", MD5.getSignatureByValue(pm,""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        pm.remove("nonce");
        HttpRequests.getInstance().getYellowCardList(this, pm, new HttpRequests.RequestCallBack() {

            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                List<YellowCard> data = gson.fromJson(json, new TypeToken<List<YellowCard>>() {
                }.getType());
                // Old rows are cleared here, after a reply, so a failed refresh keeps the list on
                // screen. Clearing the empty view means an empty first page shows a blank list.
                if (isFirst) {
                    mData.clear();
                    mAdapter.notifyDataSetChanged();
                    mListView.setEmptyView(null);
                } else if (data == null || data.size() == 0) {
                    // Undo the increment so the next pull up asks for the same page again. For
                    // example, pageNo 3 returns an empty list, pageNo drops back to 2, and the
                    // next pull up sends 3 again.
                    pageNo--;
                    Utils.showToast(ActivityYellowCardList.this, "没有更多了");
                }
                if (data != null && data.size() != 0) {
                    mData.addAll(data);
                    mAdapter.notifyDataSetChanged();

                }


            }

            @Override
            public void onFailure(String msg) {
                // A failed pull up also rolls back its increment. A failed refresh needs nothing,
                // since it already set pageNo to 1.
                if (!isFirst) {
                    pageNo--;
                }
                Utils.showToast(ActivityYellowCardList.this, msg);
            }

            @Override
            public void onComplete() {
                // Stops the pull-to-refresh spinner and closes the progress dialog that initData
                // opened.
                mListView.onRefreshComplete();
                Utils.dismissProgressDialog(ActivityYellowCardList.this);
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
        ((TextView) findViewById(R.id.ab_title)).setText("黄牌警告");
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports 0 rows while mData is null, so the list can be drawn before any data exists.
            return null == mData ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id; ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row and caches its child views in a ViewHolder on first use. A recycled
            // row reuses the holder from its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.item_yellow_card, null);
                holder.tvOrderId = (TextView) convertView.findViewById(R.id.tv_orderid);
                holder.tvComplaintId = (TextView) convertView.findViewById(R.id.tv_id);
                holder.tvComplaintDate = (TextView) convertView.findViewById(R.id.tv_date);
                holder.tvComplaintDate2 = (TextView) convertView.findViewById(R.id.tv_date2);
                holder.tvViolationLevel = (TextView) convertView.findViewById(R.id.tv_violation_level);
                holder.layoutTop = (RelativeLayout) convertView.findViewById(R.id.layout_top);
                holder.imgCard1 = (ImageView) convertView.findViewById(R.id.img_card1);
                holder.imgCard2 = (ImageView) convertView.findViewById(R.id.img_card2);
                holder.imgCard3 = (ImageView) convertView.findViewById(R.id.img_card3);
                holder.imgCard4 = (ImageView) convertView.findViewById(R.id.img_card4);
                holder.imgCard5 = (ImageView) convertView.findViewById(R.id.img_card5);
                holder.imgCard6 = (ImageView) convertView.findViewById(R.id.img_card6);
                holder.tvReason = (TextView) convertView.findViewById(R.id.tv_reason);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            YellowCard data = mData.get(position);
            holder.tvOrderId.setText(data.ordid);
            holder.tvComplaintId.setText(data.complaintid);
            holder.tvComplaintDate.setText(data.card_date);
            holder.tvComplaintDate2.setText(data.card_date);
            holder.tvViolationLevel.setText(data.violation_level);

            // A recycled row keeps the visibility and image from its last record, so every card,
            // the top block and the second date are reset before this record is applied.
            holder.imgCard1.setVisibility(View.GONE);
            holder.imgCard2.setVisibility(View.GONE);
            holder.imgCard3.setVisibility(View.GONE);
            holder.imgCard4.setVisibility(View.GONE);
            holder.imgCard5.setVisibility(View.GONE);
            holder.imgCard6.setVisibility(View.GONE);
            holder.layoutTop.setVisibility(View.VISIBLE);
            holder.tvComplaintDate2.setVisibility(View.GONE);

            // A count of zero or more is a penalty record. The switch has no breaks, so it shows
            // that many cards counting down. For example, 3 shows cards 3, 2 and 1. A count of 0,
            // or above 6, shows none.
            if (data.yellow_card_nums >= 0) {
                switch (data.yellow_card_nums) {
                    case 6:
                        holder.imgCard6.setVisibility(View.VISIBLE);
                    case 5:
                        holder.imgCard5.setVisibility(View.VISIBLE);
                    case 4:
                        holder.imgCard4.setVisibility(View.VISIBLE);
                    case 3:
                        holder.imgCard3.setVisibility(View.VISIBLE);
                    case 2:
                        holder.imgCard2.setVisibility(View.VISIBLE);
                    case 1:
                        holder.imgCard1.setVisibility(View.VISIBLE);
                }

                // Card 1 is set back to the penalty icon because the negative branch may have left
                // the other icon on this recycled view.
                holder.imgCard1.setImageResource(R.drawable.icon_ycard1);
                holder.tvReason.setText("处罚原因：" + data.punish_reason);
            } else {
                // A negative count is shown as a cancellation: one card with its own icon and the
                // reason labelled as a cancellation. With no order id, the order block is hidden
                // and the date moves to tvComplaintDate2.
                holder.tvReason.setText("取消原因：" + data.punish_reason);
                holder.imgCard1.setImageResource(R.drawable.lv_huangpai);
                holder.imgCard1.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(data.ordid)) {
                    holder.layoutTop.setVisibility(View.GONE);
                    holder.tvComplaintDate2.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        /**
         * Child views of one row, looked up once per inflated row and kept in the row's tag.
         */
        class ViewHolder {
            TextView tvOrderId;
            TextView tvComplaintId;
            TextView tvComplaintDate;
            TextView tvComplaintDate2;
            TextView tvViolationLevel;
            ImageView imgCard1;
            ImageView imgCard2;
            ImageView imgCard3;
            ImageView imgCard4;
            ImageView imgCard5;
            ImageView imgCard6;
            TextView tvReason;
            RelativeLayout layoutTop;

        }

    }
}
