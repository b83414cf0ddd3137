/*
 * Shows one combined order made up of child orders, loads its detail from the server and, where
 * allowed, lets the user bid on it. onCreate reads the "urgent" extra, getArg takes the order id
 * and canprice from the intent, initView binds views and listeners, and initData sends a signed
 * detail request. On success the JSON is parsed into the shared field orderInfo, which loadView,
 * the child-list adapter and the child click listener all read; loadView fills each section and
 * hooks up the bid bar inherited from ActivityOrder. Outcomes go back to the caller through
 * setResult with bidding or bidded.
 */
package com.lorrato.guide.module.activity.orderdetail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.MainActivity;
import com.lorrato.guide.R;
import com.lorrato.guide.adapter.MyBidderListAdapter;
import com.lorrato.guide.adapter.OrderInforListAdapter;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.Bidder;
import com.lorrato.guide.model.Chajia;
import com.lorrato.guide.model.MixOrderDetail;
import com.lorrato.guide.model.MyMixChildOrder;
import com.lorrato.guide.model.OrderBase;
import com.lorrato.guide.module.frame.ActivityOrder;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.FeeRuleDialog;
import com.lorrato.guide.widget.FixedListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.next.tagview.TagCloudView;

public class ActivityMixOrder extends ActivityOrder{
    private FixedListView myPriceListView;
    private LinearLayout mPriceLayout;
    private LinearLayout feeInfoLayout;
    private LinearLayout remarkLayout;
    private LinearLayout feeTuiInfoLayout;

    /**
     * Result codes for setResult: bidding when a new price was placed and the page stays open,
     * bidded when the order was taken and the page closes or opens another page.
     */
    private static final int bidding = 1225;
    private static final int bidded = 1224;

    //主题相关
    private TextView tv_title;
    private TextView tv_price;
    private TextView tv_type;
    private TextView tv_seatNum;

    //包车相关
    private FixedListView mList;

    //接送机相关
    private TextView tv_adultNum;
    private TextView tv_childNum;
    private TextView tv_babyNum;

    private TextView tv_remark;
    private TextView tv_service_language;
    private TextView tv_childseat;
    private TextView tv_babyseat;
    private LinearLayout layoutChildSeat;
    private LinearLayout layoutBabySeat;

    private LinearLayout layoutServiceLanguage;

    private TagCloudView TagGroupBeautyInverse;

    private FixedListView includeListView;
    private FixedListView unIncludeListView;
    private MyAdapter mAdapter;

    /**
     * Taken from the "canprice" extra with default "yes" and handed to MyBidderListAdapter; child
     * orders opened from this page always get "no".
     */
    private String canprice;
    /**
     * Filled from the "urgent" extra with default "0"; loadView decides urgency from
     * orderInfo.urgent instead.
     */
    private String urgent;

    private String id;
    private MyBidderListAdapter mAdatper;
    /**
     * Set only in the detail request's success callback and null before that, so MyAdapter and the
     * child click listener can only run once a response has been parsed.
     */
    private MixOrderDetail orderInfo;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getExtras() must be non-null here, so the activity has to be started with an extras
        // bundle.
        urgent = getIntent().getExtras().getString("urgent","0");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mix_order);
        // getArg must run before initData, because the request sends the id it sets.
        getArg();
        // Views must be bound before initData, since its callback calls loadView, which writes
        // into them.
        initView();
        initData();
    }

    private void initData() {
        Utils.showProgressDialog(this);
        SharedPreferences sp = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
        Map<String,String> params = new HashMap<>();
        Account account = LorratoApplication.account;
        // Credentials come from the in-memory account when it has a username, otherwise from the
        // "userinfo" preferences with fixed fallback strings.
        if(account.username!=null){
            params.put("username",account.username);
            params.put("token",account.token);
            params.put("id",id);
            params.put("nonce",account.nonce);
        }else {
            params.put("username",sp.getString("username","default"));
            params.put("token",sp.getString("password","default"));
            params.put("id",id);
            params.put("nonce",sp.getString("nonce","guide.example~"));
        }

        try {
            // The signature covers every parameter including nonce; if signing throws, the stack
            // trace is printed and the request is sent without a signature.
            params.put("signature", MD5.getSignatureByValue(params,""));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // nonce only feeds the signature and is removed before the request is built.
        params.remove("nonce");
        HttpRequests.getInstance().orderDetailApi(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                // Stored in the field so the adapter and click listener see the same object that
                // is passed to loadView.
                orderInfo = gson.fromJson(json,new TypeToken<MixOrderDetail>(){}.getType());
                if(orderInfo!=null){
                    loadView(orderInfo);
                }
            }
            @Override
            public void onFailure(String msg) {
                Utils.showToast(ActivityMixOrder.this,msg);
                // When the extra "push" is "true", the main screen is opened before this page
                // closes; otherwise the page just closes.
                if(getIntent().getExtras().getString("push","false").equals("true")){
                    Utils.skipActivity(ActivityMixOrder.this,MainActivity.class);
                    finish();
                }else {
                    finish();
                }
            }
            @Override
            public void onComplete() {
                // Runs after either outcome to hide the progress dialog shown at the start of
                // initData.
                Utils.dismissProgressDialog(ActivityMixOrder.this);
            }
        });
    }

    private void setFeeLayout() {
        // The fee-rule dialog pops up only when both the expense standard and the quit rule lists
        // are non-empty.
        if((orderInfo.expense_standard!=null&&orderInfo.expense_standard.size()>0)&&(orderInfo.quit_rule!=null&&orderInfo.quit_rule.size()>0)){
            FeeRuleDialog dialog=new FeeRuleDialog(this,orderInfo.expense_standard,orderInfo.quit_rule);
            if(!dialog.isShowing()){
                dialog.show();
            }
        }
        // Each TitleItem is flattened into its title followed by its child lines: items A with
        // children [a1, a2] and B with null children give [A, a1, a2, B].
        List<String> data = new ArrayList<>();
        if(orderInfo.expense_standard!=null){
            for (OrderBase.TitleItem item : orderInfo.expense_standard) {
                data.add(item.title);
                if(item.child!=null){
                    data.addAll(item.child);
                }
            }
        }
        // An empty list hides both the list and the section around it.
        if(data.size()>0){
            includeListView.setVisibility(View.VISIBLE);
            includeListView.setAdapter(new OrderInforListAdapter(this,data));
        }else {
            includeListView.setVisibility(View.GONE);
            feeInfoLayout.setVisibility(View.GONE);
        }
        // The quit rules are flattened the same way into the second list.
        List<String> dataTui = new ArrayList<>();
        if(orderInfo.quit_rule!=null){
            for (OrderBase.TitleItem item : orderInfo.quit_rule) {
                dataTui.add(item.title);
                if(item.child!=null){
                    dataTui.addAll(item.child);
                }
            }
        }
        if(dataTui.size()>0){
            unIncludeListView.setVisibility(View.VISIBLE);
            unIncludeListView.setAdapter(new OrderInforListAdapter(this,dataTui));
        }else {
            unIncludeListView.setVisibility(View.GONE);
            feeTuiInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills every section from the parsed detail. person, subsidy, ifprice, urgent and iserzhuan
     * must be non-null here; a null bidder list is replaced by an empty one.
     */
    private void loadView(final MixOrderDetail orderInfo) {
        // setFeeLayout reads the field orderInfo, which is the same object as this parameter when
        // called from initData.
        setFeeLayout();
        // True when at least one bidder exists; initBottom uses it to shape the bottom bar.
        boolean havePriced = orderInfo.bidder!=null&&orderInfo.bidder.size()!=0;
        if(TextUtils.isEmpty(orderInfo.service_language)){
            layoutServiceLanguage.setVisibility(View.GONE);
        }else {
            layoutServiceLanguage.setVisibility(View.VISIBLE);
            tv_service_language.setText(orderInfo.service_language);
        }
        // initBottom, from ActivityOrder, builds the bottom bar from these order fields.
        initBottom(orderInfo.id,havePriced,orderInfo.urgent,orderInfo.needbid,orderInfo.roleprice,orderInfo.isblack,orderInfo.ifprice,
                orderInfo.bstatus,orderInfo.biduid,orderInfo.car,orderInfo.price,orderInfo.isgold,orderInfo.islevel,orderInfo.reward_score,orderInfo.bid_price,orderInfo);
        TextView extraTv = (TextView) findViewById(R.id.extra_tv);
        // A subsidy of "0" hides the reward badge; any other value shows as "奖励\n" plus the value
        // plus "元".
        if(orderInfo.subsidy.equals("0")){
            extraTv.setVisibility(View.GONE);
        }else {
            extraTv.setVisibility(View.VISIBLE);
            extraTv.setText("奖励\n" + orderInfo.subsidy + "元");
        }
        // person holds the adult, child and baby counts in that order, and each is shown only when
        // the list is long enough.
        if(orderInfo.person.size()>0){
            tv_adultNum.setText(orderInfo.person.get(0));
        }
        if(orderInfo.person.size()>1){
            tv_childNum.setText(orderInfo.person.get(1));
        }
        if(orderInfo.person.size()>2){
            tv_babyNum.setText(orderInfo.person.get(2));
            // A baby count of "0" hides both the number and its label.
            if(TextUtils.equals("0",orderInfo.person.get(2))){
                tv_babyNum.setVisibility(View.GONE);
                findViewById(R.id.baby_text).setVisibility(View.GONE);
            }
        }
        if(orderInfo.order_tags!=null&&orderInfo.order_tags.size()>0){
            TagGroupBeautyInverse.setVisibility(View.VISIBLE);
            TagGroupBeautyInverse.setTags(orderInfo.order_tags);
        }else {
            TagGroupBeautyInverse.setVisibility(View.GONE);
        }

        TagGroupBeautyInverse.setVisibility(View.GONE);
        tv_remark.setText(orderInfo.remark);
        tv_type.setText(orderInfo.type);
        tv_price.setText(orderInfo.price);
        tv_title.setText(orderInfo.title);
        // Joins comfort level, seat count followed by "人座", and car model into one line.
        tv_seatNum.setText(orderInfo.getComfort_level()+orderInfo.seatnum+"人座"+orderInfo.getCar_model());

        mAdapter = new MyAdapter();
        mList.setAdapter(mAdapter);
        ScrollView sv = (ScrollView) findViewById(R.id.scroll_view);
        // Scrolls the page back near the top once the lists have filled it.
        sv.smoothScrollTo(0, 20);

        TextView tvMyPrice = (TextView) findViewById(R.id.bottom_price_tv);
        // An empty list is substituted so the adapter, the price loop and the bid callback can use
        // the list.
        if (orderInfo.bidder == null)
            orderInfo.bidder = new ArrayList<Bidder>();
        // The adapter keeps this same list, so the clear and add in the bid callback followed by
        // notifyDataSetChanged refresh the shown bids.
        mAdatper = new MyBidderListAdapter(this, orderInfo.bidder, mPriceLayout, canprice, tvMyPrice);
        myPriceListView.setAdapter(mAdatper);

        // s ends as the last bidder's price, or "-1" when there are no bidders, and loadBottom
        // receives it as the current price.
        String s = "-1";
        for (Bidder price : orderInfo.bidder) {
            s = price.price;
        }
        // The bid bar is set up only when ifprice is "1" and the order is not both urgent "1" and
        // isblack "1"; for example ifprice "1", urgent "1", isblack "0" still shows it.
        if (orderInfo.ifprice.equals("1")&&(!(orderInfo.urgent.equals("1")&&orderInfo.isblack.equals("1")))) {
            loadBottom(orderInfo.car, orderInfo.price, s, orderInfo.id, new ActivityOrder.onPriceLinstener() {
                @Override
                public void onSuccess(Bidder bidder,String jumpType,String orderId) {
                    // For "order", the ActivityMyMixOrder page is opened with jumpType "-5" and
                    // the returned order id, then this page closes with bidded.
                    if(jumpType.equals("order")){
                        Bundle bundle=new Bundle();
                        bundle.putString("jumpType","-5");
                        bundle.putString("id",orderId);
                        Utils.skipActivity(ActivityMixOrder.this, ActivityMyMixOrder.class,bundle);
                        setResult(bidded);
                        finish();
                    }else if(jumpType.equals("blist")){
                        setResult(bidded);
                        Utils.showDialog(ActivityMixOrder.this, "提示", "接单成功,请协助尽快指派司导", "我知道了", null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        },null);
                    }else {
                        // Any other jumpType keeps the page open, returns bidding with the new
                        // price and swaps the bidder list for the single returned bidder.
                        Intent data=new Intent();
                        data.putExtra("price",bidder.price);
                        setResult(bidding,data);
                        orderInfo.bidder.clear();
                        orderInfo.bidder.add(bidder);
                        mAdatper.notifyDataSetChanged();
                    }
                }
            }, new ActivityOrder.onRefuseLinstener() {
                @Override
                public void onSuccess() {
                    // After a refusal the detail is fetched again, so loadView runs a second time
                    // on a fresh orderInfo.
                    initData();
                }
            });
        }

        // The badge's background is extra_bg when ifprice is "1", otherwise extra_bg_d.
        if(orderInfo.iserzhuan.equals("1")){
            TextView erzhuanTv = (TextView) findViewById(R.id.erzhuan_tv);
            erzhuanTv.setVisibility(View.VISIBLE);
            if(orderInfo.ifprice.equals("1")){
                erzhuanTv.setBackgroundResource(R.drawable.extra_bg);
            }else {
                erzhuanTv.setBackgroundResource(R.drawable.extra_bg_d);
            }
        }
        if(orderInfo.urgent.equals("1")){
            findViewById(R.id.detail_emergent_img).setVisibility(View.VISIBLE);
        }
    }

    private void getArg() {
        // Sent as the order id in the detail request; no default is given, so a missing extra
        // leaves it null.
        id = getIntent().getExtras().getString("id");
        canprice = getIntent().getExtras().getString("canprice", "yes");
    }

    private void initView() {
        initActionbar();
        initOther();
    }

    private void initActionbar() {
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ab_customer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.connectCustomerService(ActivityMixOrder.this);
            }
        });
        findViewById(R.id.ab_title).setVisibility(View.VISIBLE);
    }

    private void initOther() {
        remarkLayout=(LinearLayout)findViewById(R.id.layout_remark);
        remarkLayout.setVisibility(View.GONE);
        feeTuiInfoLayout=(LinearLayout)findViewById(R.id.fee_tui_info_layout);
        feeInfoLayout=(LinearLayout)findViewById(R.id.fee_info_layout);
        includeListView=(FixedListView)findViewById(R.id.fee_info_lv);
        unIncludeListView=(FixedListView)findViewById(R.id.fee_tui_info_lv);
        TagGroupBeautyInverse = (TagCloudView) findViewById(R.id.tag_cloud_view);

        tv_type = (TextView) findViewById(R.id.detail_type_tv);
        tv_adultNum = (TextView) findViewById(R.id.adult_num);
        tv_childNum = (TextView) findViewById(R.id.child_num);
        tv_babyNum = (TextView) findViewById(R.id.baby_num);

        tv_price = (TextView) findViewById(R.id.detail_money_tv);
        tv_title = (TextView) findViewById(R.id.detail_title_tv);

        tv_seatNum = (TextView) findViewById(R.id.car_tv);

        myPriceListView = (FixedListView) findViewById(R.id.myprice_lv);

        tv_service_language = (TextView) findViewById(R.id.service_language);

        tv_remark = (TextView) findViewById(R.id.remark);

        layoutServiceLanguage = (LinearLayout) findViewById(R.id.layout_service_language);
        mPriceLayout = (LinearLayout) findViewById(R.id.my_price_layout);
        mList = (FixedListView) findViewById(R.id.list_child_mix);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position indexes orderInfo.children directly, matching the row order in
                // MyAdapter.getView; children typed "包车" open ActivityCharteredOrder and all
                // others open ActivityPickUpOrder.
                bundle.putString("id", orderInfo.children.get(position).id);
                bundle.putString("canprice", "no");
                if (orderInfo.children.get(position).type.equals("包车")) {
                    Utils.skipActivity(ActivityMixOrder.this, ActivityCharteredOrder.class, bundle);
                } else {
                    Utils.skipActivity(ActivityMixOrder.this, ActivityPickUpOrder.class, bundle);
                }
            }
        });

        myPriceListView.setFocusable(false);
        mList.setFocusable(false);
        tv_babyseat = (TextView) findViewById(R.id.tv_baby_seat);
    }

    /**
     * Adapter for the child-order list, building one row from item_mymixchildorder for each entry
     * in orderInfo.children.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows when the order has no children list, so getView is never asked to index a
            // null list.
            return orderInfo.children == null ? 0 : orderInfo.children.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call without reusing convertView, so the holder
            // only groups this row's views.
            ViewHolder holder = new ViewHolder();
            // mLayoutInflater comes from ActivityOrder.
            View view = mLayoutInflater.inflate(R.layout.item_mymixchildorder, null);
            holder.backgroundLayout = (LinearLayout) view.findViewById(R.id.background_layout);
            holder.midLayout = (RelativeLayout) view.findViewById(R.id.mid_layout);
            holder.priceLayout = (RelativeLayout) view.findViewById(R.id.price_layout);
            holder.typeTv = (TextView) view.findViewById(R.id.item_type_tv);
            holder.timeTv = (TextView) view.findViewById(R.id.item_time_tv);
            holder.startTag = (TextView) view.findViewById(R.id.start_tag);
            holder.arriveTag = (TextView) view.findViewById(R.id.arrive_tag);
            holder.startContent = (TextView) view.findViewById(R.id.start_content);
            holder.arriveContent = (TextView) view.findViewById(R.id.arrive_content);
            holder.midNum = (TextView) view.findViewById(R.id.mid_num_tv);
            holder.midTag = (TextView) view.findViewById(R.id.mid_tag_tv);
            holder.priceTv = (TextView) view.findViewById(R.id.price_tv);
            holder.line1=view.findViewById(R.id.line_type1);
            holder.layoutBottom=(LinearLayout)view.findViewById(R.id.layout_item_center);
            view.setTag(holder);
            MyMixChildOrder order = orderInfo.children.get(position);
            // A null child leaves the row with the layout's default content.
            if (order != null) {
                holder.line1.setVisibility(View.GONE);
                holder.layoutBottom.setVisibility(View.GONE);
                holder.typeTv.setText(order.otype);
                holder.timeTv.setText(order.time);
                holder.priceTv.setText("￥" + order.price);
                // "接送机" rows show both ends: for "接机" the airport is the start and hotel address
                // plus name is the arrival, for "送机" the two swap, and other otype values leave
                // the text unset.
                if (order.type.equals("接送机")) {
                    holder.arriveTag.setVisibility(View.VISIBLE);
                    holder.arriveContent.setVisibility(View.VISIBLE);
                    holder.midLayout.setVisibility(View.VISIBLE);
                    holder.startTag.setText("出发地点");
                    holder.arriveTag.setText("到达地点");
                    if (order.otype.equals("接机")) {
                        holder.startContent.setText(order.airport);
                        holder.arriveContent.setText(order.hotel_address+"\n"+order.hotel_name);
                    }
                    if (order.otype.equals("送机")) {
                        holder.arriveContent.setText(order.airport);
                        holder.startContent.setText(order.hotel_address+"\n"+order.hotel_name);
                    }
                    // A mile value of "/" or empty hides the middle section, though the text is
                    // still set.
                    if (order.mile.equals("/")||order.mile.equals("")) {
                        holder.midLayout.setVisibility(View.GONE);
                    } else {
                        holder.midLayout.setVisibility(View.VISIBLE);
                    }
                    holder.midNum.setText(order.mile);
                    holder.midTag.setText("预估路程");
                } else if (order.type.equals("包车")) {
                    holder.arriveTag.setVisibility(View.GONE);
                    holder.arriveContent.setVisibility(View.GONE);
                    holder.midLayout.setVisibility(View.VISIBLE);
                    holder.startTag.setText("线路");
                    if (order.mile.equals("/")||order.mile.equals("")) {
                        holder.midLayout.setVisibility(View.GONE);
                    } else {
                        holder.midLayout.setVisibility(View.VISIBLE);
                    }
                    holder.startContent.setText(order.title);
                    holder.midNum.setText(order.mile);
                    holder.midTag.setText("服务标准");
                }
                // Rows for any extra-price items are appended under this child row.
                if (order.buchajia!=null&&order.buchajia.size()>0){
                    addExtraView(order.buchajia,holder.backgroundLayout);
                }
            }
            return view;
        }

        private void addExtraView(List<Chajia> extras, LinearLayout backgroundLayout) {
            int len = extras.size();
            for (int i = 0; i < len; i++) {
                Chajia item = extras.get(i);
                RelativeLayout addView = (RelativeLayout) mLayoutInflater.inflate(R.layout.addview_gap_price, null);
                TextView title = (TextView) addView.findViewById(R.id.gap_price_title);
                TextView extraPrice = (TextView) addView.findViewById(R.id.gap_price);
                // Titles are numbered only when there are several items: three items give "补差价1
                // name", "补差价2 name", "补差价3 name", while a single item gives "补差价 name".
                if (len != 1) {
                    title.setText("补差价" + (i + 1)+" "+item.name);
                } else {
                    title.setText("补差价 "+item.name);
                }
                Log.i("ttttt", i + "");
                extraPrice.setText("￥" + item.price);
                // Items are appended in list order; since each getView builds a new row, they do
                // not pile up on reused views.
                backgroundLayout.addView(addView);
            }
        }

        /**
         * Holds the views of one inflated child-order row.
         */
        class ViewHolder {
            LinearLayout backgroundLayout;
            RelativeLayout midLayout;
            RelativeLayout priceLayout;
            TextView typeTv;
            TextView timeTv;
            TextView startTag;
            TextView arriveTag;
            TextView startContent;
            TextView arriveContent;
            TextView midNum;
            TextView midTag;
            TextView priceTv;
            View line1;
            LinearLayout layoutBottom;
        }
    }
}
