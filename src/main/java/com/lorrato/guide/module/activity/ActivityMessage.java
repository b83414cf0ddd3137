/*
 * Shows one category of notifications, picked by the int "type" extra, as a paged list grouped by
 * day, and opens a matching detail screen when a row is tapped. onCreate reads type, builds the
 * views, fetches page 1 and asks the server to clear that category's unread count. Both requests
 * send a signed JSON body whose bizFrom label is chosen from type, and the list request also sends
 * PageNo and PageSize. The "model" part of the reply is parsed into PriceOrder day groups held in
 * mData, which the adapter and the child-click listener index directly by group and child
 * position. Pulling down reloads page 1 and pulling up appends the next page.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Activities;
import com.lorrato.guide.model.Messages;
import com.lorrato.guide.model.News;
import com.lorrato.guide.module.activity.orderdetail.ActivityCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityCharteredOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMixOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCharteredOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyMixOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyPickUpOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityPickUpOrder;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequestsNet;
import com.lorrato.guide.util.DataUtil;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMessage extends BaseActivity {
    private PullToRefreshExpandableListView mListView;

    private boolean isFrist;
    /**
     * Day groups in server order, each holding a day label and its messages; reset or extended
     * only in the list request's success callback.
     */
    private List<PriceOrder> mData;
    private MyAdapter mAdapter;
    /**
     * Fixed page size sent with every list request.
     */
    private int pageSize = 10;
    /**
     * 1-based page of the latest list request; initData sets or advances it before sending and
     * onFailure steps it back for next-page loads.
     */
    private int pageNo = 1;
    /**
     * Read once in onCreate; it picks the title, the bizFrom label in both requests, the row icon
     * and whether taps go to the wallet screen.
     */
    private int type;//1：中标 2:拼车 3：中标取消 5：新闻/活动推送  6:司导账户

    private static final int BIDDED_NOTIFICATION = 1;
    private static final int CARPOOLLING_NOTIFICATION = 2;
    private static final int CANCEL_NOTIFICATION = 3;
    private static final int SETTLEMENT_NOTIFICATION = 4;
    private static final int NEWS_ACTIVITY_NOTIFICATION = 5;
    private static final int PACKAGE_NOTIFICATION = 6;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        mData = new ArrayList<PriceOrder>();
        // getExtras() must not be null here, so the launching intent has to carry extras; if the
        // "type" key is absent, getInt gives 0, which matches none of the constants below.
        type = getIntent().getExtras().getInt("type");
        // initView has to run before initData because the request callbacks use mListView and
        // mAdapter; the progress dialog shown next is dismissed in the list request's onComplete.
        initView();
        Utils.showProgressDialog(this);
        initData(true);
        clearCount();
    }

    /**
     * Sends a flashAll request for this category's bizFrom label; on success it zeroes the
     * matching counter in LorratoApplication.notificationCount, for bidded, carpooling and cancel
     * types only, and on failure it shows the server message as a toast.
     */
    private void clearCount() {
        final String timeNow = DataUtil.getTimeNowForParams();

        JSONObject jobject = new JSONObject();
        try {
            jobject.put("version", "0.0.1");
            // UserId and executorID both come from account.uid parsed as an int; a non-numeric uid
            // throws NumberFormatException, which the JSONException handler below does not catch.
            jobject.put("UserId", Integer.parseInt(LorratoApplication.account.uid));
            if (type == BIDDED_NOTIFICATION) {
                jobject.put("bizFrom", "中标");
            } else if (type == CARPOOLLING_NOTIFICATION) {
                jobject.put("bizFrom", "拼车通知");
            } else if (type == CANCEL_NOTIFICATION) {
                jobject.put("bizFrom", "中标订单取消");
            } else if (type == PACKAGE_NOTIFICATION) {
                jobject.put("bizFrom", "司导账户通知");
            }else if(type ==NEWS_ACTIVITY_NOTIFICATION){
                jobject.put("bizFrom", "新闻/活动推送");
            }
            jobject.put("flashAll", true);
            jobject.put("appKey", "YOUR_APP_KEY");
            // The signature is computed from the same timeNow sent as timeStamp, so both must use
            // this one value.
            jobject.put("timeStamp", timeNow);
            jobject.put("executorID", Integer.parseInt(LorratoApplication.account.uid));
            try {
                jobject.put("Sign", MD5.getSignature(timeNow, "YOUR_SIGN_SECRET"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestsNet.getInstance().clearNotification(this, jobject.toString(), new HttpRequestsNet.DonetRequestCallBack() {
            @Override
            public void onSuccess(Object json) {
                if (type == BIDDED_NOTIFICATION) {
                    // Only these three counters are reset; for wallet and news types a successful
                    // clear changes no local count.
                    LorratoApplication.notificationCount.zhong = 0;
                } else if (type == CARPOOLLING_NOTIFICATION) {
                    LorratoApplication.notificationCount.carpooling = 0;
                } else if (type == CANCEL_NOTIFICATION) {
                    LorratoApplication.notificationCount.zhongCancel = 0;
                }
            }

            @Override
            public void onFailure(String msg) {
                Utils.showToast(ActivityMessage.this, msg);
            }

            @Override
            public void onComplete() {
            }
        });


    }


    private void initView() {
        initActionBar();
        mListView = (PullToRefreshExpandableListView) findViewById(R.id.listview);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Pull-down calls initData(true) to reload page 1; pull-up calls initData(false) to fetch
        // and append the next page.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                initData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                initData(false);
            }
        });
        mListView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group-header taps, so a day header cannot collapse its
                // group; with expandGroup in the list callback, every group stays open.
                return true;
            }
        });
        mListView.getRefreshableView().setOnChildClickListener(itemClickListener);
        mAdapter = new MyAdapter();
        mListView.getRefreshableView().setAdapter(mAdapter);
    }

    /**
     * Wallet notifications always open CashActivity; for other types the tapped message's extras
     * JSON supplies the target id and a type code, and the code picks the screen.
     */
    ExpandableListView.OnChildClickListener itemClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            if (type == PACKAGE_NOTIFICATION) {
                //司导账户
                Utils.skipActivity(ActivityMessage.this, CashActivity.class);
            } else {
                Messages item = mData.get(groupPosition).logs.get(childPosition);
                JSONObject Json = null;
                try {
                    // id and type are written back onto the message, so the serialised item passed
                    // to ActivityItemMessage carries them; if extras is not valid JSON or lacks a
                    // key, the catch leaves the earlier values in place.
                    Json = new JSONObject(item.extras);
                    item.msid = Json.getString("id");
                    item.mstype = Json.getString("type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                bundle.putString("id", item.msid);
                // Every order-detail screen below gets the message id plus jumpType "-1".
                bundle.putString("jumpType", "-1");
                // Most codes come in pairs, a short form and a hundreds form, e.g. "3" and "300"
                // both open ActivityMyCarPoolOrder; codes 1–4 open the ActivityMy... screens and
                // 5–8 the other order screens, and "2300" is grouped with the chartered codes.
                if (item.mstype.equals("1") || item.mstype.equals("100") || item.mstype.equals("2300")) {
                    //包车
                    Utils.skipActivity(ActivityMessage.this, ActivityMyCharteredOrder.class, bundle);
                } else if (item.mstype.equals("2") || item.mstype.equals("200")) {
                    //接机
                    Utils.skipActivity(ActivityMessage.this, ActivityMyPickUpOrder.class, bundle);
                } else if (item.mstype.equals("3") || item.mstype.equals("300")) {
                    //拼车
                    Utils.skipActivity(ActivityMessage.this, ActivityMyCarPoolOrder.class, bundle);
                } else if (item.mstype.equals("4") || item.mstype.equals("400")) {
                    //打包
                    Utils.skipActivity(ActivityMessage.this, ActivityMyMixOrder.class, bundle);
                } else if (item.mstype.equals("5") || item.mstype.equals("500")) {

                    //包车
                    Utils.skipActivity(ActivityMessage.this, ActivityCharteredOrder.class, bundle);
                } else if (item.mstype.equals("6") || item.mstype.equals("600")) {

                    //接机
                    Utils.skipActivity(ActivityMessage.this, ActivityPickUpOrder.class, bundle);
                } else if (item.mstype.equals("7") || item.mstype.equals("700")) {

                    //拼车
                    Utils.skipActivity(ActivityMessage.this, ActivityCarPoolOrder.class, bundle);
                } else if (item.mstype.equals("8") || item.mstype.equals("800")) {
                    //打包
                    Utils.skipActivity(ActivityMessage.this, ActivityMixOrder.class, bundle);
                } else if (item.mstype.equals("9") || item.mstype.equals("900")) {
                    // 消息
                    Bundle bundleNews = new Bundle();
                    // The whole Messages item is passed as a Serializable under "message", not
                    // just its id.
                    bundleNews.putSerializable("message", item);
                    Utils.skipActivity(ActivityMessage.this, ActivityItemMessage.class, bundleNews);
                } else if (item.mstype.equals("1020") || item.mstype.equals("10")) {
                    //活动
                    Log.i("test", item.mstype);
                    Bundle bundle3 = new Bundle();
                    // Only id is set on the new Activities object; the detail screen receives
                    // nothing else about the activity.
                    Activities itemActivies = new Activities();
                    itemActivies.id = item.msid;
                    bundle3.putSerializable("activies", itemActivies);
                    Utils.skipActivity(ActivityMessage.this, ActivityItemActivies.class, bundle3);
                }
                else if(item.mstype.equals("1010")||item.mstype.equals("11")){
                    //新闻
                    Bundle bundle3 = new Bundle();
                    // As with activities, the News object carries only the id taken from extras.
                    News itemNews = new News();
                    itemNews.id = item.msid;
                    bundle3.putSerializable("news", itemNews);
                    Utils.skipActivity(ActivityMessage.this, ActivityItemNews.class, bundle3);
                }

                else if(item.mstype.equals("1200")){
                    //结算页面
                    Utils.skipActivity(ActivityMessage.this, ActivitySettlement.class);

                }
            }
            // Returning true marks every child tap as handled.
            return true;
        }
    };

    /**
     * When isFirst is true, this returns to page 1 and replaces mData. Otherwise it moves to the
     * next page and appends. pageNo is advanced before the request and stepped back if the
     * request fails.
     */
    private void initData(final boolean isFirst) {
        if (isFirst) {
            pageNo = 1;
        } else {
            pageNo++;
        }

        // One timestamp feeds both timeStamp and the signature, as in clearCount.
        final String timeNow = DataUtil.getTimeNowForParams();

        JSONObject jobject = new JSONObject();
        try {
            jobject.put("version", "0.0.1");
            jobject.put("UserId", Integer.parseInt(LorratoApplication.account.uid));
            // With pageSize 10, a pull-up from page 2 sends PageNo 3 and asks the server for the
            // next 10 messages.
            jobject.put("PageNo", pageNo);
            jobject.put("PageSize", pageSize);
            if (type == BIDDED_NOTIFICATION) {
                jobject.put("bizFrom", "中标");
            } else if (type == CARPOOLLING_NOTIFICATION) {
                jobject.put("bizFrom", "拼车通知");
            } else if (type == CANCEL_NOTIFICATION) {
                jobject.put("bizFrom", "中标订单取消");
            } else if (type == PACKAGE_NOTIFICATION) {
                jobject.put("bizFrom", "司导账户通知");
            }else if(type ==NEWS_ACTIVITY_NOTIFICATION){
                jobject.put("bizFrom", "新闻/活动推送");
            }
            jobject.put("appKey", "YOUR_APP_KEY");
            jobject.put("timeStamp", timeNow);
            jobject.put("executorID", Integer.parseInt(LorratoApplication.account.uid));
            try {
                jobject.put("Sign", MD5.getSignature(timeNow, "YOUR_SIGN_SECRET"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestsNet.getInstance().getMessageListApi(this, jobject.toString(), new HttpRequestsNet.DonetRequestCallBack() {
            @Override
            public void onSuccess(Object json) {
                String jsonStr = "";
                Gson gson = new Gson();
                try {
                    // The callback hands over a parsed Object, so it is turned back into JSON with
                    // Gson and read as a JSONObject to pull out the "model" string, which is then
                    // parsed as a list of PriceOrder.
                    jsonStr = new JSONObject(gson.toJson(json)).getString("model");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                List<PriceOrder> list = gson.fromJson(jsonStr,
                        new TypeToken<List<PriceOrder>>() {
                        }.getType());
                // A null list leaves mData untouched; a non-null empty list on a first load still
                // clears mData.
                if (list != null) {
                    if (isFirst) {
                        mData.clear();
                    }
                    mData.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    // Groups are expanded after each change so newly added days appear open.
                    for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                        mListView.getRefreshableView().expandGroup(i);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // Only next-page requests step pageNo back; a failed reload leaves it at 1.
                if (!isFirst) {
                    pageNo--;
                }
                Utils.showToast(ActivityMessage.this, msg);
            }

            @Override
            public void onComplete() {
                // Closes the dialog shown in onCreate as well as the pull-to-refresh indicator.
                Utils.dismissProgressDialog(ActivityMessage.this);
                mListView.onRefreshComplete();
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
        // INVISIBLE hides the button but keeps its space in the action bar layout.
        findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
        // Each handled type sets its own title; any other type keeps the layout's default.
        if (type == BIDDED_NOTIFICATION) {
            ((TextView) findViewById(R.id.ab_title)).setText("中标通知");
        } else if (type == CARPOOLLING_NOTIFICATION) {
            ((TextView) findViewById(R.id.ab_title)).setText("拼车通知");
        } else if (type == CANCEL_NOTIFICATION) {
            ((TextView) findViewById(R.id.ab_title)).setText("取消通知");
        } else if (type == PACKAGE_NOTIFICATION) {
            ((TextView) findViewById(R.id.ab_title)).setText("钱包通知");
        }else if(type ==NEWS_ACTIVITY_NOTIFICATION){
            ((TextView) findViewById(R.id.ab_title)).setText("新闻通知");
        }
    }


    /**
     * Gson target for one day group: day is the header text and logs the messages under it; field
     * names must match the JSON keys.
     */
    class PriceOrder {
        String day;
        List<Messages> logs;
    }

    /**
     * Reads mData directly by position; getGroup and getChild return null and all ids are 0, so
     * nothing here depends on item objects or stable ids.
     */
    class MyAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group whose logs is null shows as a header with no children.
            return mData.get(groupPosition).logs == null ? 0 : mData.get(groupPosition).logs.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new TextView is built on every call, so convertView is never reused for headers.
            TextView tv = new TextView(ActivityMessage.this);
            tv.setText(mData.get(groupPosition).day);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setPadding(0, Utils.convertDIP2PX(ActivityMessage.this, 5), 0, Utils.convertDIP2PX(ActivityMessage.this, 5));
            // CENTER_HORIZONTAL and CENTER_VERTICAL share no bits, so adding them gives the same
            // value as Gravity.CENTER.
            tv.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
            return tv;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolderChild holder;
            // Rows are reused through the tag holder, so every field must be set again below for
            // each position.
            if (convertView == null) {
                holder = new ViewHolderChild();
                convertView = mLayoutInflater.inflate(R.layout.item_notification_zhong, null);
                holder.typeTv = (TextView) convertView.findViewById(R.id.type_tv);
                holder.imgTag = (ImageView) convertView.findViewById(R.id.img_notification_tag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderChild) convertView.getTag();
            }
            Messages order = mData.get(groupPosition).logs.get(childPosition);
            String reason = null;
            try {
                // reason stays null when extras cannot be parsed or has no "reason" key; the
                // cancel branch uses that to show only the content.
                JSONObject json = new JSONObject(order.extras);
                reason = json.getString("reason");
            } catch (JSONException e) {

            }
            if (order != null) {
                if (type == BIDDED_NOTIFICATION) {
                    holder.imgTag.setImageResource(R.drawable.icon_bidded_notification);
                    holder.typeTv.setText(order.content);
                } else if (type == CARPOOLLING_NOTIFICATION) {
                    holder.imgTag.setImageResource(R.drawable.icon_carpooling_notification);
                    holder.typeTv.setText(order.content);
                } else if (type == CANCEL_NOTIFICATION) {
                    holder.imgTag.setImageResource(R.drawable.icon_cancel_notification);
                    if (reason == null) {
                        holder.typeTv.setText(order.content);
                    } else {
                        // For content "A" and reason "B" the row shows "A" on one line and the
                        // reason label followed by "B" on the next.
                        holder.typeTv.setText(order.content + "\n取消原因:" + reason);
                    }
                } else if (type == PACKAGE_NOTIFICATION) {
                    holder.imgTag.setImageResource(R.drawable.icon_package_notification);
                    holder.typeTv.setText(order.content);
                } else if (type == NEWS_ACTIVITY_NOTIFICATION){
                    holder.imgTag.setImageResource(R.drawable.icon_news_activity_notification);
                    holder.typeTv.setText(order.content);
                }
            }

            return convertView;

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for the onChildClick listener to fire.
            return true;
        }

        class ViewHolderChild {
            TextView typeTv;
            ImageView imgTag;
        }
    }

}
