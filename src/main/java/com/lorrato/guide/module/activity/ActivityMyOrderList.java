/*
 * Shows the signed-in user's orders as a paged pull-to-refresh list that can be filtered by order
 * type, settlement status and a tag, and opens a detail screen for the tapped order. onCreate
 * builds the views, requests the tag list for the type popup and loads page one. Each filter
 * change, each pull-down and each EventBus tag string calls initData(true), which reloads from
 * page one, while a pull-up calls initData(false), which appends the next page. initData signs its
 * parameters with MD5 from the shared account and fills mData, which MyAdapter renders. The fields
 * orderType, settlementType, order_tags, pageNo and bidTime carry the current query from one call
 * to the next.
 */
package com.lorrato.guide.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.lorrato.guide.widget.OrderTypePopuWindow;
import com.lorrato.guide.widget.SettlementPopuWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.next.tagview.TagCloudView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ActivityMyOrderList extends BaseActivity {

    /**
     * Both popups are built once in initView and drop down under mLayoutFilter. Their button
     * listeners rewrite a filter field and reload the list.
     */
    private SettlementPopuWindow mPopSettlement;
    private RelativeLayout mLayoutSettlement;
    private RelativeLayout mLayoutOrderType;

    private TextView mSettlementStatus;
    private ImageView mSettlementStatusImg;
    private TextView mOrderType;
    private ImageView mOrderTypeImg;
    private LinearLayout mLayoutFilter;
    private OrderTypePopuWindow mPopOrder;

    /**
     * Backing list for MyAdapter. It is changed only in initData's success callback, which clears
     * it on a reload and appends to it on a load-more.
     */
    private List<MyOrderListItem> mData;

    private PullToRefreshListView mList;
    private MyAdapter mAdapter;

    /**
     * Sent as the pageSize parameter. It is kept as a String because every request parameter goes
     * into a Map of String values.
     */
    private String pageSize = "20";
    /**
     * Set to 1 on each reload and raised before each load-more request. A failed load-more lowers
     * it again.
     */
    private int pageNo;// 页码
    private String orderType = "";       //车类订单：car merge;其他订单：traffic mp ticket ; 空为全部
    /**
     * Sent as jstatus. The "all" button sets "0", and the three other settlement buttons in
     * initView set "1" to "3".
     */
    private String settlementType = "0";   //结算类型：0，1，2，3
    /**
     * Taken from the first page's response and sent back with every later page. Follow-up pages
     * are therefore requested against the same first-page result.
     */
    String bidTime;
    /**
     * Visible only while the list is scrolled past its seventh row. Tapping it scrolls the list
     * back to the top.
     */
    private ImageView imgBackTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_list);
        this.initView();

        // Made after initView has set the adapter. MyAdapter.getCount returns 0 while mData is
        // still null, and mData exists before initData's callback can add to it.
        mData = new ArrayList<>();
        // getTags and initData send separate requests. The tag list only fills the type popup, and
        // the first page neither waits for it nor depends on it.
        getTags();
        initData(true);

        //注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so strings posted later no longer reach a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives any String posted on the default EventBus. Empty strings are ignored, so this path
     * can set or change the tag filter but can never clear it. A non-empty value becomes
     * order_tags, and the list reloads from page one.
     */
    @Subscribe
    public void onEventMainThread(String data) {
        //标签产生的数据
        if (TextUtils.isEmpty(data)) return;
        order_tags = data;
        initData(true);
    }

    /**
     * Tag filter, sent as order_tags only when it is non-empty. While it is null, requests carry
     * no tag filter.
     */
    private String order_tags;

    /**
     * 初始化数据
     *
     * @param isFirst 是否是刷新
     */
    private void initData(final boolean isFirst) {

        // Shared by reloads and load-mores; the captured isFirst decides whether the list is
        // replaced or extended.
        HttpRequests.RequestCallBack callback = new HttpRequests.RequestCallBack() {

            @Override
            public void onSuccess(String response) {
                // Stops the pull indicator on both outcomes, whether the load came from a
                // pull-down, a pull-up or a filter change.
                mList.onRefreshComplete();
                Gson gson = new Gson();
                // The response is parsed as AllOrder, and only bidtime and list are read from it.
                AllOrder item = gson.fromJson(response,
                        new TypeToken<AllOrder>() {
                        }.getType());
                // On a reload, the old rows are dropped only after the new page has arrived. The
                // previous list therefore stays on screen while the request runs.
                if (isFirst) {
                    bidTime = item.bidtime;
                    mData.clear();
                    mList.setEmptyView(null);
                }

                // Appends rows in server order. On a reload this is the whole list, and on a
                // load-more the new rows follow those already shown.
                mData.addAll(item.list);
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(String resultMessage) {
                mList.onRefreshComplete();
                // Undoes the increment made before a load-more request. For example, with pages 1
                // and 2 loaded, a pull-up asks for pageNo 3; if it fails, pageNo goes back to 2,
                // so the next pull-up asks for page 3 again.
                if (!isFirst) pageNo--;
                Utils.showToast(ActivityMyOrderList.this, resultMessage);
            }

            @Override
            public void onComplete() {
                // Dismisses the progress dialog. In initData, only a reload shows this dialog.
                Utils.dismissProgressDialog(ActivityMyOrderList.this);
            }
        };

        Map<String, String> params = new HashMap<>();
        Account account = LorratoApplication.account;
        // A reload shows the progress dialog and restarts at page 1. A load-more moves to the next
        // page and adds the bidtime stored from the first page.
        if (isFirst) {
            Utils.showProgressDialog(ActivityMyOrderList.this);
            pageNo = 1;
        } else {
            pageNo++;
            params.put("bidtime", bidTime);
        }
        // Credentials come from the shared LorratoApplication.account, which is read when each
        // request is built.
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", pageSize);
        params.put("jstatus", settlementType);
        params.put("theme", orderType);
        // The nonce goes into the map so that it becomes part of the signed values. It is removed
        // again below, before the request is sent.
        params.put("nonce", account.nonce);

        if (!TextUtils.isEmpty(order_tags))
            params.put("order_tags", order_tags);


        // The signature covers every parameter put into the map before this line, so a new
        // parameter must be added above here to be signed. If signing throws IOException, the
        // stack trace is printed and the request is still sent without a signature.
        String signatureValue = "";
        try {
            signatureValue = MD5.getSignatureByValue(params, signatureValue);
            params.put("signature", signatureValue);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Removed after signing. The signature covers the nonce, but the nonce itself is not among
        // the parameters that are sent.
        params.remove("nonce");

        HttpRequests.getInstance().allOrderListApi(ActivityMyOrderList.this,
                params, callback);

    }


    /**
     * listview item 点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position counts one leading row before the first order, so position - 1 is
            // the index into mData. For example, tapping the first order gives position 1 and
            // reads mData.get(0).
            String jumpTo = mData.get(position - 1).type;
            Bundle bundle = new Bundle();
            bundle.putString("id", mData.get(position - 1).id);

            // The detail screen is chosen by the row's type text. Any type other than the four
            // compared here opens the ticket screen, and each screen gets the order id under the
            // key "id".
            if (jumpTo.equals("包车")) {
                Utils.skipActivity(ActivityMyOrderList.this,
                        ActivityMyCharteredOrder.class, bundle);//跳转到:包车详情
            } else if (jumpTo.equals("拼车")) {
                Utils.skipActivity(ActivityMyOrderList.this,
                        ActivityMyCarPoolOrder.class, bundle);//跳转到:拼车详情
            } else if (jumpTo.equals("组合")) {
                Utils.skipActivity(ActivityMyOrderList.this,
                        ActivityMyMixOrder.class, bundle);//跳转到:组合详情
            } else if (jumpTo.equals("接送机")) {
                Utils.skipActivity(ActivityMyOrderList.this,
                        ActivityMyPickUpOrder.class, bundle);//跳转到:接送机详情
            } else {
                Utils.skipActivity(ActivityMyOrderList.this,
                        ActivityMyTicket.class, bundle);//跳转到:门票详情
            }

        }
    };

    /**
     * 订单类型筛选过滤的点击事件
     */
    private OrderTypePopuWindow.OnButtonListener mOnButtonOrderListener = new OrderTypePopuWindow.OnButtonListener() {

        @Override
        public void onClick(int id) {
            // Each button sets the header label, stores the theme code that initData sends and
            // reloads from page one. The empty string stands for all car orders, and an id with no
            // case changes nothing.
            switch (id) {
                case R.id.pop_order_type_car_all://车类订单；全部

                    mOrderType.setText("车类订单/全部");
                    orderType = "";
                    initData(true);
                    break;

                case R.id.pop_order_type_chartered://订单类型筛选之:包车

                    mOrderType.setText("包车");
                    orderType = "car";
                    initData(true);
                    break;

                case R.id.pop_order_type_carpoolling://订单类型筛选之:拼车

                    mOrderType.setText("组合/拼车");
                    orderType = "merge";
                    initData(true);
                    break;

                case R.id.pop_order_type_other_all://订单类型筛选之:全部

                    mOrderType.setText("其他订单/全部");
                    orderType = "mpall";
                    initData(true);
                    break;

                case R.id.pop_order_type_food://订单类型筛选之:美食娱乐

                    mOrderType.setText("美食娱乐");
                    orderType = "ticket";
                    initData(true);
                    break;

                case R.id.pop_order_type_ticket://订单类型筛选之:门票

                    mOrderType.setText("门票");
                    orderType = "mp";
                    initData(true);
                    break;

                case R.id.pop_order_type_plane://订单类型筛选之:接送机

                    mOrderType.setText("接送机");
                    orderType = "traffic";
                    initData(true);
                    break;

            }
        }
    };

    /**
     * 查找布局
     */
    private void initView() {
        // Wires the action bar before the filter views and the list are looked up.
        initActionBar();

        mLayoutFilter = (LinearLayout) findViewById(R.id.layout_filter);
        mSettlementStatus = (TextView) findViewById(R.id.settlement_status_tv);
        mSettlementStatusImg = (ImageView) findViewById(R.id.settlement_status_img);

        mOrderType = (TextView) findViewById(R.id.order_type_tv);
        mOrderTypeImg = (ImageView) findViewById(R.id.order_type_img);

        // Both animations keep their end state, so the arrow stays turned while its popup is open
        // until the pop-out animation turns it back.
        final Animation animationPopIn = AnimationUtils.loadAnimation(this,
                R.anim.rotate_pop_in_img);
        animationPopIn.setFillAfter(true);
        final Animation animationPopOut = AnimationUtils.loadAnimation(this,
                R.anim.rotate_pop_out_img);
        animationPopOut.setFillAfter(true);

        //标签筛选
        mPopOrder = new OrderTypePopuWindow(ActivityMyOrderList.this);

        mLayoutOrderType = (RelativeLayout) findViewById(R.id.layout_order_type);
        // A tap toggles the popup. The open animation starts here, but the close animation starts
        // from the dismiss listener, so it plays on any dismissal and not only on one caused by
        // this tap.
        mLayoutOrderType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mPopOrder.isShowing()) {
                    mPopOrder.dismiss();
                } else {
                    mPopOrder.showAsDropDown(mLayoutFilter);
                    mOrderTypeImg.startAnimation(animationPopIn);
                }
            }
        });
        mPopOrder.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mOrderTypeImg.startAnimation(animationPopOut);
            }
        });
        // Type selections are handled by mOnButtonOrderListener, which rewrites orderType and
        // reloads.
        mPopOrder.setOnButtonListener(mOnButtonOrderListener);

        //结算状态筛选
        mPopSettlement = new SettlementPopuWindow(ActivityMyOrderList.this);

        mLayoutSettlement = (RelativeLayout) findViewById(R.id.layout_settlement_status);
        mLayoutSettlement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mPopSettlement.isShowing()) {
                    mPopSettlement.dismiss();
                } else {
                    mPopSettlement.showAsDropDown(mLayoutFilter);
                    mSettlementStatusImg.startAnimation(animationPopIn);
                }
            }
        });
        mPopSettlement.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mSettlementStatusImg.startAnimation(animationPopOut);
            }
        });
        mPopSettlement.setOnButtonListener(new SettlementPopuWindow.OnButtonListener() { //结算状态的筛选

            @Override
            public void onClick(int id) {
                // Each button sets the header label from string resources, stores the jstatus code
                // and reloads from page one. An id with no case changes nothing.
                switch (id) {
                    case R.id.pop_settlement_all://结算状态的筛选 :全部

                        mSettlementStatus.setText(getResources().getString(
                                R.string.pop_settlement_all));
                        settlementType = "0";
                        initData(true);
                        break;

                    case R.id.pop_settlement_will_settlement://结算状态的筛选 :待结算

                        mSettlementStatus.setText(getResources().getString(
                                R.string.pop_settlement_will_settlement));
                        settlementType = "1";
                        initData(true);
                        break;

                    case R.id.pop_settlement_settlementting://结算状态的筛选 :结算中

                        mSettlementStatus.setText(getResources().getString(
                                R.string.pop_settlement_settlementting));
                        settlementType = "2";
                        initData(true);
                        break;

                    case R.id.pop_settlement_settlemented://结算状态的筛选 :已结算

                        mSettlementStatus.setText(getResources().getString(
                                R.string.pop_settlement_settlemented));
                        settlementType = "3";
                        initData(true);
                        break;

                }
            }
        });
        imgBackTop = (ImageView) findViewById(R.id.img_up_to_top);


        // mList is assigned further down in initView, so it is set before any tap can reach this
        // listener. Position 1 is the first order row after the leading row, and 20 pixels are
        // left above it.
        imgBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) mList.getRefreshableView()).smoothScrollToPositionFromTop(1, 20);
            }
        });

        mList = (PullToRefreshListView) findViewById(R.id.order_listview);
        // BOTH turns on pull-down for a reload and pull-up for the next page.
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                initData(true);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Load-more uses the current filters plus the stored bidTime and the next pageNo.
                initData(false);
            }
        });

        mAdapter = new MyAdapter();
        mList.setAdapter(mAdapter);
        // The same listener serves every row, and it looks up the order by the adjusted position.
        mList.setOnItemClickListener(itemClickListener);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts from the inner list's first row, including the leading
                // row. For example, the button shows at 7 and is hidden at 6 or below.
                if (firstVisibleItem > 6) {
                    imgBackTop.setVisibility(View.VISIBLE);
                } else {
                    imgBackTop.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * 获取标签
     */
    private void getTags() {
        // With no token, no tag request is sent, so the type popup is never given a tag list.
        if (TextUtils.isEmpty(LorratoApplication.account.token)) return;

        Map<String, String> params = new HashMap<>();
        String signatureValue = "";
        Account account = LorratoApplication.account;
        // Uses the same signing scheme as initData: the nonce is signed and then removed. A
        // failure while building the map is printed, and the request still goes out with the
        // parameters put so far.
        try {
            params.put("username", account.username);
            params.put("token", account.token);
            params.put("nonce", account.nonce);
            try {
                signatureValue = MD5.getSignatureByValue(params, signatureValue);
                params.put("signature", signatureValue);
            } catch (IOException e) {
                e.printStackTrace();
            }
            params.remove("nonce");

        } catch (Exception e) {
            e.printStackTrace();
        }


        HttpRequests.getInstance().orderTags(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                // The response must be a JSON array of strings. It becomes the tag list shown in
                // the order-type popup.
                List<String> tagList = gson.fromJson(response,
                        new TypeToken<List<String>>() {
                        }.getType());
                mPopOrder.setList(tagList);
            }

            @Override
            public void onFailure(String resultMessage) {
                Utils.showToast(ActivityMyOrderList.this, resultMessage);
            }

            @Override
            public void onComplete() {

            }

        });
    }


    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        // Back closes this screen, and the customer button is hidden here. The right-hand icon
        // opens OrderSearchActivity.
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
        ImageView imgRight = ((ImageView) findViewById(R.id.img_right));
        imgRight.setVisibility(View.VISIBLE);
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityMyOrderList.this, OrderSearchActivity.class));
            }
        });
        ((TextView) findViewById(R.id.ab_title)).setText("我的订单");
    }

    /**
     * Renders mData into rows using the view-holder pattern. A recycled row may carry settings
     * from a different order type, so each branch below sets the views it depends on.
     */
    class MyAdapter extends BaseAdapter {

        public int getCount() {
            // Returns 0 while mData has not yet been created.
            return mData == null ? 0 : mData.size();
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its child views are looked up once, then stored as the
            // tag. Recycled rows read their holder back from the tag.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.item_order, null);
                holder.orderIdTv = (TextView) convertView.findViewById(R.id.order_id_tv);
                holder.typeTv = (TextView) convertView.findViewById(R.id.order_type_tv);
                holder.timeTv = (TextView) convertView.findViewById(R.id.order_time_tv);
                holder.settlementStatusTv = (TextView) convertView.findViewById(R.id.order_state_tv);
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
                holder.myPriceTvTag = (TextView) convertView.findViewById(R.id.order_my_price_tag);
                holder.goldIm = (ImageView) convertView.findViewById(R.id.img_glod);
                holder.isBid = (TextView) convertView.findViewById(R.id.isbid_tv);
                holder.tagCloudView = (TagCloudView) convertView.findViewById(R.id.tag_cloud_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MyOrderListItem order = mData.get(position);
            if (order != null) {
                // The tag cloud appears only when the order has at least one tag. Otherwise it is
                // removed from the layout.
                if (order.order_tags != null && order.order_tags.size() > 0) {
                    holder.tagCloudView.setTags(order.order_tags);
                    holder.tagCloudView.setVisibility(View.VISIBLE);
                } else holder.tagCloudView.setVisibility(View.GONE);

                // The gold icon takes precedence over the by-the-way icon. An order with neither
                // flag set to "1" shows no icon.
                if (order.isgold != null && order.isgold.equals("1")) {
                    holder.goldIm.setVisibility(View.VISIBLE);
                    holder.goldIm.setImageResource(R.drawable.icon_glod_list);
                } else if (order.isbytheway != null && order.isbytheway.equals("1")) {
                    holder.goldIm.setVisibility(View.VISIBLE);
                    holder.goldIm.setImageResource(R.drawable.icon_detail_bythecar);
                } else holder.goldIm.setVisibility(View.GONE);

                // 复用的条目可能被其他订单类型隐藏了价格
                holder.myPriceTv.setVisibility(View.VISIBLE);
                holder.myPriceTvTag.setVisibility(View.VISIBLE);

                // The branch is chosen by the type text. Pick-up orders show a start and an
                // arrival line, and every other type shows a single route line with its own label.
                if (order.type.equals("接送机")) {
                    holder.typeTv.setText(order.otype);
                    holder.layoutRoute.setVisibility(View.GONE);
                    holder.layoutStartArrive.setVisibility(View.VISIBLE);

                    holder.startTag.setText("出发:");
                    holder.arriveTag.setText("到达:");

                    // For the otype "接机", the airport is shown as the start and the hotel as the
                    // arrival. Any other otype is shown the other way round.
                    if (order.otype.equals("接机")) {
                        holder.startContent.setText(order.airport);
                        holder.arriveContent.setText(order.hotel_name);
                    } else {
                        holder.startContent.setText(order.hotel_name);
                        holder.arriveContent.setText(order.airport);
                    }

                } else if (order.type.equals("包车")) {
                    holder.typeTv.setText(order.otype);
                    holder.layoutRoute.setVisibility(View.VISIBLE);
                    holder.layoutStartArrive.setVisibility(View.GONE);
                    holder.routeTag.setText("线路:");
                    holder.routeContent.setText(order.title);
                } else if (order.type.equals("拼车")) {
                    holder.typeTv.setText(order.type);
                    holder.layoutRoute.setVisibility(View.VISIBLE);
                    holder.layoutStartArrive.setVisibility(View.GONE);
                    holder.routeTag.setText("线路:");
                    holder.routeContent.setText(order.title);
                } else if (order.type.equals("组合")) {
                    holder.typeTv.setText(order.type);

                    holder.layoutRoute.setVisibility(View.VISIBLE);
                    holder.layoutStartArrive.setVisibility(View.GONE);
                    holder.routeTag.setText("服务:");
                    holder.routeContent.setText(order.title);
                } else {
                    holder.typeTv.setText(order.type);
                    // INVISIBLE rather than GONE keeps the row's layout the same size as rows of
                    // the other types.
                    holder.myPriceTv.setVisibility(View.INVISIBLE);
                    holder.myPriceTvTag.setVisibility(View.INVISIBLE);

                    holder.layoutRoute.setVisibility(View.VISIBLE);
                    holder.layoutStartArrive.setVisibility(View.GONE);
                    holder.routeTag.setText("内容:");
                    holder.routeContent.setText(order.title);

                }

                // The refund tag is shown only for a non-empty refundtip.
                if (order.refundtip != null && !order.refundtip.equals("")) {
                    holder.refundTag.setVisibility(View.VISIBLE);
                    holder.refundTag.setText(order.refundtip);
                } else holder.refundTag.setVisibility(View.GONE);


                // Maps the row's jstatus: "0" gives 待结算 and "1" gives 结算中, both in orange, and "2"
                // gives 已结算 in the main text color. Any other value, or null, leaves the text
                // empty.
                if (order.jstatus != null) {
                    if (order.jstatus.equals("0")) {
                        holder.settlementStatusTv.setText("待结算");
                        holder.settlementStatusTv.setTextColor(getResources()
                                .getColor(R.color.main_color_orange));
                    } else if (order.jstatus.equals("1")) {
                        holder.settlementStatusTv.setText("结算中");
                        holder.settlementStatusTv.setTextColor(getResources()
                                .getColor(R.color.main_color_orange));
                    } else if (order.jstatus.equals("2")) {
                        holder.settlementStatusTv.setText("已结算");
                        holder.settlementStatusTv.setTextColor(getResources()
                                .getColor(R.color.text_color_main));
                    } else {
                        holder.settlementStatusTv.setText("");
                    }
                } else {
                    holder.settlementStatusTv.setText("");
                }

                // The bid label is hidden when isbid is null or "0". It is shown for any other
                // value.
                if (order.isbid == null || order.isbid.equals("0"))
                    holder.isBid.setVisibility(View.GONE);
                else holder.isBid.setVisibility(View.VISIBLE);

                holder.timeTv.setText(order.time);
                holder.orderIdTv.setText(order.ordid);
                // The price fields are shown with a leading ￥ and no formatting.
                holder.myPriceTv.setText("￥" + order.myprice);
                holder.settlementPriceTv.setText("￥" + order.payfee);

            }

            return convertView;
        }

        /**
         * Holds the child views of one row, so that a recycled row does not repeat its
         * findViewById calls.
         */
        class ViewHolder {

            TextView orderIdTv;//订单号
            TextView typeTv;
            TextView timeTv;
            TextView settlementStatusTv;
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
            TextView myPriceTvTag;

            ImageView goldIm;
            TagCloudView tagCloudView;
            TextView isBid;
        }
    }

    /**
     * Gson fills these fields by name from the order-list response. initData reads bidtime and
     * list from it.
     */
    class AllOrder {
        String bidtime;
        String count;
        List<MyOrderListItem> list;
    }
}
