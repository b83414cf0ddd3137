/*
 * Shows a pull-to-refresh list of orders that are currently under bidding, loads it page by page
 * from the server, and opens a detail screen chosen by each order's type. onCreate sets typeList
 * through getArg, builds the views, and then loads the first page. After that, pulling down calls
 * initData(true), which resets to page 1 and replaces the list, and pulling up calls
 * initData(false), which appends the next page. mData is the one list shared by the adapter, the
 * click listener and the request callback, and the callback calls notifyDataSetChanged after
 * changing it. Every request carries an MD5 signature computed over its parameters plus a nonce.
 */
package com.lorrato.guide.module.fragment.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.OrderListItem;
import com.lorrato.guide.module.activity.orderdetail.ActivityCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityCharteredOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMixOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityPickUpOrder;
import com.lorrato.guide.module.frame.BaseActivity;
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

import me.next.tagview.TagCloudView;

/**
 * Runs as an activity, since it extends BaseActivity and sets its own content view and action bar.
 */
public class FragmentPriceOrderList extends BaseActivity {

    /**
     * Orders in display order: adapter position equals the index here, while click positions are
     * one higher.
     */
    private List<OrderListItem> mData;
    /**
     * Decides which status initData requests and how each row's button is labelled; getArg fixes
     * it to TYPE_IS_PRICEING.
     */
    private int typeList;
    private PullToRefreshListView mList;
    private MyAdapter mAdapter;
    /**
     * Sent unchanged as the pageSize request parameter, so each page asks for 20 orders.
     */
    private String pageSize = "20";
    /**
     * Last page requested: set to 1 on refresh, raised by one on load-more, and lowered again if
     * that load-more fails.
     */
    private int pageNo;

    private ImageView imgBackTop;
    /**
     * initData maps these list types to request status "1" and "2" respectively.
     */
    private static final int TYPE_IS_PRICEING = 110;
    private static final int TYPE_PRICE_FAILURE = 120;
    private boolean isLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_list);

        // Created before initView so that the adapter and every later request callback work on
        // this same list instance.
        mData = new ArrayList<>();
        // Must run before the type check below, because typeList is still 0 until getArg sets it.
        getArg();
        initView();
        // Only the bidding type starts a load here; since getArg always sets that type, the first
        // page is always requested on creation.
        if (typeList == TYPE_IS_PRICEING) {
            isLoaded = true;
            initData(true);
        }
        initActionbar();
    }

    private void initActionbar() {
        findViewById(R.id.ab_customer).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.ab_title)).setText("竞标中订单");
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentPriceOrderList.this.finish();
            }
        });
    }

    /**
     * Reads no intent extras; the list type is fixed.
     */
    private void getArg() {
        typeList = TYPE_IS_PRICEING;
    }

    private void initView() {
        imgBackTop = (ImageView) findViewById(R.id.img_up_to_top);
        // Scrolls to position 1, the first order below the pull-to-refresh header, leaving 20 px
        // above it.
        imgBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) mList.getRefreshableView()).smoothScrollToPositionFromTop(1, 20);
            }
        });
        mList = (PullToRefreshListView) findViewById(R.id.order_listview);
        // BOTH enables pull-down and pull-up, which the listener below maps to a fresh load and a
        // next-page load.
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

        mList.setOnItemClickListener(itemClickListener);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The back-to-top button appears once the first visible row index passes 6, for
                // example at 7, and hides again at 6 or below.
                if (firstVisibleItem > 6) {
                    imgBackTop.setVisibility(View.VISIBLE);
                } else {
                    imgBackTop.setVisibility(View.GONE);
                }

            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (typeList == TYPE_IS_PRICEING) {
                // Click positions count the refresh header as row 0, so position 1 refers to
                // mData[0]; every lookup here therefore subtracts one.
                String jumpTo = mData.get(position - 1).type;
                Bundle bundle = new Bundle();
                // The "canprice" flag is put only when bidtime is neither null nor empty, so a
                // detail screen receives it only for those orders.
                if (mData.get(position - 1).bidtime != null && !mData.get(position - 1).bidtime.equals(""))
                    bundle.putString("canprice", "yes");
                bundle.putString("id", mData.get(position - 1).id);
                // 跳转到不同的详情界面
                if (jumpTo.equals("包车")) {
                    Utils.skipActivity(FragmentPriceOrderList.this, ActivityCharteredOrder.class, bundle);
                } else if (jumpTo.equals("拼车")) {
                    Utils.skipActivity(FragmentPriceOrderList.this, ActivityCarPoolOrder.class, bundle);
                } else if (jumpTo.equals("组合")) {
                    Utils.skipActivity(FragmentPriceOrderList.this, ActivityMixOrder.class, bundle);
                } else {
                    // Any type other than the three checked above, including "接送机", opens the
                    // pick-up detail screen.
                    Utils.skipActivity(FragmentPriceOrderList.this, ActivityPickUpOrder.class, bundle);
                }
            }
        }
    };

    /**
     * Reads mData directly, so it reflects changes only after notifyDataSetChanged; getCount
     * returns 0 while mData is null.
     */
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its views are looked up once; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();

                // Inflated with a null parent, so the item layout's own root layout parameters are
                // not applied against the list.
                convertView = LayoutInflater.from(FragmentPriceOrderList.this).inflate(R.layout.item_price_order_2, null);

                holder.seatLayout = (RelativeLayout) convertView.findViewById(R.id.seat_layout);
                holder.midLayout = (RelativeLayout) convertView.findViewById(R.id.mid_layout);
                holder.priceLayout = (RelativeLayout) convertView.findViewById(R.id.price_layout);

                holder.typeTv = (TextView) convertView.findViewById(R.id.item_type_tv);
                holder.timeTv = (TextView) convertView.findViewById(R.id.item_time_tv);

                holder.startContent = (TextView) convertView.findViewById(R.id.start_content);
                holder.arriveContent = (TextView) convertView.findViewById(R.id.arrive_content);
                holder.routeTag = (TextView) convertView.findViewById(R.id.route_tag);
                holder.routeContent = (TextView) convertView.findViewById(R.id.route_content);

                holder.startTag = (TextView) convertView.findViewById(R.id.start_tag);
                holder.arriveTag = (TextView) convertView.findViewById(R.id.arrive_tag);

                holder.layoutRoute = (RelativeLayout) convertView.findViewById(R.id.layout_route);
                holder.layoutStartArrive = (RelativeLayout) convertView.findViewById(R.id.layout_start_arrive);

                holder.seatNum = (TextView) convertView.findViewById(R.id.seat_num_tv);
                holder.midNum = (TextView) convertView.findViewById(R.id.mid_num_tv);
                holder.midTag = (TextView) convertView.findViewById(R.id.mid_tag_tv);

                holder.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
                holder.extraTv = (TextView) convertView.findViewById(R.id.extra_tv);

                holder.emergencyIm = (ImageView) convertView.findViewById(R.id.emergency);
                holder.erzhuanTv = (TextView) convertView.findViewById(R.id.erzhuan_tv);
                holder.gotoPriceBtn = (TextView) convertView.findViewById(R.id.btn_gotoprice);

                holder.bidPerson = (TextView) convertView.findViewById(R.id.item_jingbiao_person);

                holder.tagCloudView = (TagCloudView) convertView.findViewById(R.id.tag_cloud_view);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each optional view below is set visible or gone in both branches because a recycled
            // row still carries the previous order's state; an order whose type matches none of
            // the four branches keeps the previous row's route and mid fields.
            OrderListItem order = mData.get(position);
            if (null != order) {

                if (order.order_tags != null && order.order_tags.size() > 0) {
                    holder.tagCloudView.setTags(order.order_tags);
                    holder.tagCloudView.setVisibility(View.VISIBLE);
                } else {
                    holder.tagCloudView.setVisibility(View.GONE);
                }

                holder.timeTv.setText(order.time);
                //判断按钮变化
                if (typeList == TYPE_IS_PRICEING) {
                    holder.gotoPriceBtn.setText("已竞标");
                } else {
                    // Used only outside the bidding type: status "2" with a non-empty lreason
                    // shows that reason, and otherwise bidtime is shown followed by the
                    // taken-by-another-guide text.
                    if (order.bstatus.equals("2") && !order.lreason.equals("")) {
                        holder.gotoPriceBtn.setText(order.lreason);
                    } else {
                        holder.gotoPriceBtn.setText(order.bidtime + "被其他司导接单");
                    }
                }

                // Joins comfort level and seat count, so comfort_level "A" and seatnum "7" give
                // "A-7座".
                holder.seatNum.setText(order.comfort_level + "-" + order.seatnum + "座");
                holder.priceTv.setText(order.price);

                // A subsidy is shown only when it is non-empty and not "0"; "50" renders as two
                // lines, "奖励" and "¥50".
                if (!TextUtils.isEmpty(order.subsidy) && !order.subsidy.equals("0")) {
                    holder.extraTv.setText("奖励\n¥" + order.subsidy);
                    holder.extraTv.setVisibility(View.VISIBLE);
                } else {
                    holder.extraTv.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(order.bid_person)) {
                    holder.bidPerson.setVisibility(View.VISIBLE);
                    holder.bidPerson.setText("" + order.bid_person);
                } else {
                    holder.bidPerson.setVisibility(View.GONE);
                }

                // "接送机" orders use the start/arrive block, while the other three types use the
                // single route line.
                if (order.type.equals("接送机")) {
                    holder.typeTv.setText(StringUtil.addSpaceBetweenChars(order.otype));
                    holder.layoutRoute.setVisibility(View.GONE);
                    holder.layoutStartArrive.setVisibility(View.VISIBLE);

                    holder.startTag.setText("出发:");
                    holder.arriveTag.setText("到达:");
                    // For "接机" the airport is the start and the hotel the destination; any other
                    // otype reverses them.
                    if (order.otype.equals("接机")) {
                        holder.startContent.setText(order.airport);
                        holder.arriveContent.setText(order.hotel_name);
                    } else {
                        holder.startContent.setText(order.hotel_name);
                        holder.arriveContent.setText(order.airport);
                    }

                    holder.midNum.setText(order.mile);
                    // For this type only an empty mile hides the mileage block.
                    if (order.mile.equals("")) {
                        holder.midLayout.setVisibility(View.GONE);
                    } else {
                        holder.midLayout.setVisibility(View.VISIBLE);
                    }
                    holder.midTag.setText("预估里程");
                } else if (order.type.equals("包车")) {
                    holder.typeTv.setText(StringUtil.addSpaceBetweenChars(order.otype));
                    holder.layoutRoute.setVisibility(View.VISIBLE);
                    holder.layoutStartArrive.setVisibility(View.GONE);

                    holder.routeTag.setText("线路:");
                    holder.routeContent.setText(order.title);
                    // For "包车" the mid block is hidden when mile is "/" or empty, and shown
                    // otherwise.
                    if (!order.mile.equals("/") && !order.mile.equals(""))
                        holder.midLayout.setVisibility(View.VISIBLE);
                    else
                        holder.midLayout.setVisibility(View.GONE);
                    holder.midNum.setText(order.mile);
                    holder.midTag.setText("服务标准");

                } else if (order.type.equals("拼车")) {
                    holder.typeTv.setText(StringUtil.addSpaceBetweenChars(order.type));
                    holder.layoutRoute.setVisibility(View.VISIBLE);
                    holder.layoutStartArrive.setVisibility(View.GONE);

                    holder.routeTag.setText("线路:");
                    holder.routeContent.setText(order.title);

                    // Car-pool rows always show the mid block, using it for the number of guest
                    // groups.
                    holder.midNum.setText(order.nums);
                    holder.midTag.setText("客人组数");
                    holder.midLayout.setVisibility(View.VISIBLE);
                } else if (order.type.equals("组合")) {
                    holder.typeTv.setText(StringUtil.addSpaceBetweenChars(order.type));
                    holder.layoutRoute.setVisibility(View.VISIBLE);
                    holder.layoutStartArrive.setVisibility(View.GONE);

                    holder.routeTag.setText("服务:");
                    holder.routeContent.setText(order.title);

                    // Combined orders never show the mid block.
                    holder.midLayout.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Caches the row's child views so getView does not repeat findViewById on recycled rows.
         */
        class ViewHolder {
            RelativeLayout backgroundLayout;
            RelativeLayout layoutRoute, layoutStartArrive;
            RelativeLayout seatLayout, midLayout, priceLayout;
            TextView typeTv, timeTv, startTag, startContent, arriveTag, arriveContent, routeTag, routeContent;
            TextView seatNum, midNum, midTag, priceTv, extraTv;
            TextView erzhuanTv, gotoPriceBtn, bidPerson;
            ImageView emergencyIm;
            TagCloudView tagCloudView;
        }
    }

    /**
     * isFirst selects between replacing the list from page 1 and appending the next page; it also
     * decides whether a progress dialog is shown.
     */
    public void initData(final boolean isFirst) {
        HttpRequests.RequestCallBack callback = new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                // Called in both success and failure so the pull header or footer stops spinning
                // either way.
                mList.onRefreshComplete();
                Gson gson = new Gson();
                PriceOrder item = gson.fromJson(json, new TypeToken<PriceOrder>() {
                }.getType());

                // A fresh load clears old rows and removes the empty view before appending; a
                // load-more only appends.
                if (isFirst) {
                    mData.clear();
                    mList.setEmptyView(null);
                }
                mData.addAll(item.list);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                mList.onRefreshComplete();
                // Undoes the increment made before the request, so after page 2 a failed load of
                // page 3 leaves pageNo at 2 and the next pull-up asks for 3 again.
                if (!isFirst) {
                    pageNo--;
                }
                Utils.showToast(FragmentPriceOrderList.this, msg);
            }

            @Override
            public void onComplete() {
                // Runs after every request, including load-more requests that never showed a
                // dialog.
                Utils.dismissProgressDialog(FragmentPriceOrderList.this);
            }
        };
        Map<String, String> params = new HashMap<>();
        Account account = LorratoApplication.account;
        // pageNo is updated before the parameters are built, so the request carries the new page
        // number.
        if (isFirst) {
            Utils.showProgressDialog(FragmentPriceOrderList.this);
            pageNo = 1;
        } else {
            pageNo++;
        }
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", pageSize);
        // Bidding lists send status "1" and failed-price lists send "2"; any other type sends no
        // status.
        if (typeList == TYPE_IS_PRICEING) {
            params.put("status", "1");
        } else if (typeList == TYPE_PRICE_FAILURE) {
            params.put("status", "2");
        }
        // The nonce is added only so it is covered by the signature, and it is removed again
        // before sending.
        params.put("nonce", account.nonce);
        try {
            // The signature is computed over the map as it stands at this point, so every
            // parameter that must be signed has to be added above this line.
            String signature = MD5.getSignatureByValue(params, "");
            params.put("signature", signature);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        params.remove("nonce");
        HttpRequests.getInstance().priceOrderListApi(FragmentPriceOrderList.this, params, callback);
    }

    /**
     * The response shape Gson fills; entries in list are appended to mData.
     */
    class PriceOrder {
        String count;
        List<OrderListItem> list;
    }


}
