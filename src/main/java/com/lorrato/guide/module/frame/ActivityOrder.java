/*
 * Shows the bottom action area of an order detail screen and sends the driver's bid, take, accept
 * or reject choices to the server. initBottom binds the views and picks which panels show.
 * loadBottom then supplies the car list, guide price, order id and listeners. The click handlers
 * read the shared fields id, mData, currentPage, mGuidePrice, rejectTypes and isShixi that these
 * set. Bid and take actions first pass through checkTravelTime, which chains two server conflict
 * checks before any confirmation. Every request is a username/token/id map signed together with
 * the account nonce, and the nonce is removed before the map is passed on.
 */
package com.lorrato.guide.module.frame;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.Bidder;
import com.lorrato.guide.model.Car;
import com.lorrato.guide.model.OrderBase;
import com.lorrato.guide.model.RejectType;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.CancelReasonDialog;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the order state in fields filled by onCreate, initBottom and loadBottom, in that order;
 * the click handlers rely on all three having run.
 */
public class ActivityOrder extends BaseActivity {
    private RelativeLayout mBythecarTopTag;
    private TextView mBythecarTopTagOrderId;
    private ImageView mByTheCarIcon;
    private RelativeLayout mLevelTopTag;
    private TextView mLevelTopTagScore;
    private TextView mJupai;
    private TextView mJupaiTag;
    private TextView mChildSeat, mBabySeat;
    private TextView mYijian;
    private LinearLayout mLayoutJupai;
    private ImageView mGoldOrderTag;
    /**
     * Set in loadBottom; the bid success callbacks call it without a null check, so loadBottom
     * must run before any bid can succeed.
     */
    private onPriceLinstener priceLinstener;
    private onRefuseLinstener refuseLinstener;
    private TextView mAcceptPrice;
    private EditText mEditPrice;
    /**
     * Taken from the intent extra "lefttime", default "0"; initBottom hides the bottom area for
     * "-1" and switches to layout_erzhuan for any value other than "0".
     */
    String leftTime;
    /**
     * Null when the intent carries no "list". The accept and reject handlers treat null as the
     * by-the-way order flow, and a first entry named "exchange" as the exchange flow. Any other
     * list is the reward order flow, which needs a reject reason.
     */
    List<RejectType> rejectTypes;
    private TextView mLowPriceTv, mMyPriceTag, mGetOrderTag;
    private RelativeLayout mLayoutSetPrice, mRefuse, mLayoutChoose;
    private LinearLayout mLayoutGetOrder, mLayoutChildSeat;
    /**
     * Tag view shown only for orders whose bidtype is "8".
     */
    TextView shixi;


    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras, since getExtras is dereferenced directly; the
        // cast is unchecked, so "list" must hold RejectType items.
        rejectTypes = (List<RejectType>) getIntent().getExtras().getSerializable("list");
        leftTime = getIntent().getExtras().getString("lefttime", "0");
    }

    protected void initEvent() {
        mCarToLeft.setOnClickListener(clickListener);
        mCarToRight.setOnClickListener(clickListener);
        mAddPrice.setOnClickListener(clickListener);
        mMinusPrice.setOnClickListener(clickListener);
        mGetOrder.setOnClickListener(clickListener);
        mLayoutGetOrder.setOnClickListener(clickListener);
        mBidPrice.setOnClickListener(clickListener);
        mRefuse.setOnClickListener(clickListener);
        mGetOrder2.setOnClickListener(clickListener);

        // Keeps currentPage in step with swipes, so the arrow buttons and the submit handlers read
        // the page the user actually sees.
        mCarSelectVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) { }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) { }

            @Override
            public void onPageSelected(int arg0) {
                currentPage = arg0;
            }

        });
    }

    /**
     * mJupaiTag is bound in initBottom and may be absent from the layout, so a call before that or
     * without the view does nothing.
     */
    protected void setJupaiTag(String tag){
        if(mJupaiTag!=null) mJupaiTag.setText(tag);
    }


    /**
     * Must run after the content view holding these ids is set and before loadBottom, which writes
     * to mEditPrice, mCarSelectVp and mLowPriceTv bound here. The string flags are tested with
     * equals on the receiver, so each must be non-null whenever its branch is reached. The first
     * matching case in the chain below picks the panels, and leftTime can then override that
     * choice.
     */
    protected void initBottom(String id, boolean havePriced, String urgent, String needBid, String rulePrice,
                              String isBlack, String ifPrice, String bStatus, String uid, List<Car> car,
                              String guidePrice, String isGold, String isLevel, String rewardScore, String bidPrice, OrderBase orderBase) {

        shixi = (TextView) findViewById(R.id.detail_isbid_tv);
        currentPage = 0;
        // bidtype "8" sets isShixi to "1". That routes accept and reject to the separate shixi
        // endpoint in getOrder2_ and makes the refuse button skip the reason dialog. Nothing here
        // sets it back to "0", so a second call with another bidtype keeps "1".
        if (orderBase.bidtype != null && orderBase.bidtype.equals("8")) {
            isShixi = "1";
            shixi.setVisibility(View.VISIBLE);
            shixi.setText("实习");
        } else {
            shixi.setVisibility(View.GONE);
        }


        this.id = id;
        this.type=orderBase.type;
        mAcceptPrice = (TextView) findViewById(R.id.price);
        mByTheCarIcon = (ImageView) findViewById(R.id.detail_bythecar_img);
        mBythecarTopTag = (RelativeLayout) findViewById(R.id.layout_bythecar_tag);
        mBythecarTopTagOrderId = (TextView) findViewById(R.id.tv_bythecar_tag);
        mLevelTopTag = (RelativeLayout) findViewById(R.id.layout_level_tag);
        mLevelTopTagScore = (TextView) findViewById(R.id.tv_level_tag);
        mCarToLeft = (ImageView) findViewById(R.id.car_choose_left);
        mCarToRight = (ImageView) findViewById(R.id.car_choose_right);
        mCarSelectVp = (ViewPager) findViewById(R.id.car_select_viewpager);
        mAddPrice = (ImageView) findViewById(R.id.price_up_btn);
        mMinusPrice = (ImageView) findViewById(R.id.price_down_btn);
        mEditPrice = (EditText) findViewById(R.id.price_edit);
        mBidPrice = (TextView) findViewById(R.id.price_bid);


        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mLowPriceTv = (TextView) findViewById(R.id.bottom_price_tv);
        mMyPriceTag = (TextView) findViewById(R.id.my_price_tag);
        mGetOrderTag = (TextView) findViewById(R.id.get_order_tag);
        mLayoutSetPrice = (RelativeLayout) findViewById(R.id.layout_set_price);
        mLayoutGetOrder = (LinearLayout) findViewById(R.id.layout_get_order);
        mLayoutChoose = (RelativeLayout) findViewById(R.id.layout_choose_car);
        mGetOrder = (TextView) findViewById(R.id.get_order);
        mGoldOrderTag = (ImageView) findViewById(R.id.detail_glod_img);
        mRefuse = (RelativeLayout) findViewById(R.id.get_order2);
        mGetOrder2 = (TextView) findViewById(R.id.refuse);
        mChildSeat = (TextView) findViewById(R.id.tv_child_seat);
        mBabySeat = (TextView) findViewById(R.id.tv_baby_seat);
        mJupai = (TextView) findViewById(R.id.jupai);
        mLayoutChildSeat = (LinearLayout)findViewById(R.id.layout_child_seat);
        mLayoutJupai = (LinearLayout) findViewById(R.id.layout_ju_pai);
        mJupaiTag = (TextView) findViewById(R.id.tv_jupai_tag);
        mYijian = (TextView) findViewById(R.id.tv_yijian);
        if(mYijian!=null){
            // The button shows only when the order allows it and the account has bid_num left. The
            // count is checked again at click time because it may have dropped to 0 since.
            if("1".equals(orderBase.show_bid_btn) && LorratoApplication.account.vip_info.bid_num>0){
                mYijian.setVisibility(View.VISIBLE);
                mYijian.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(LorratoApplication.account.vip_info.bid_num>0){
                            // Needs loadBottom to have set mGuidePrice. An empty or non-numeric
                            // price text is rejected with a toast.
                            float enteredPrice;
                            try {
                                enteredPrice = Float.parseFloat(mEditPrice.getText().toString());
                            } catch (NumberFormatException e) {
                                Utils.showToast(ActivityOrder.this, "请输入有效价格");
                                return;
                            }
                            // mGuidePrice is the truncated integer string from loadBottom; with
                            // guide "300", entering "350" is refused while "300" or "299.5" passes
                            // to the confirmation.
                            if(enteredPrice>Float.parseFloat(mGuidePrice)){
                                Utils.showToast(ActivityOrder.this, "出价不能大于指导价！");
                            }else {
                                Utils.showDialog(ActivityOrder.this, "提示", "您将以¥" + mEditPrice.getText().toString() + "的价格中标此订单?", "确定", "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Map<String, String> params = new HashMap<String, String>();
                                        Account account = LorratoApplication.account;
                                        params.put("username", account.username);
                                        params.put("token", account.token);
                                        params.put("id", id);
                                        params.put("price", mEditPrice.getText().toString());
                                        // The nonce takes part in the signature, but it is removed
                                        // right after, so the map passed on carries the signature
                                        // and no nonce.
                                        params.put("nonce", account.nonce);
                                        try {
                                            params.put("signature", MD5.getSignatureByValue(params, ""));
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        params.remove("nonce");

                                        // The progress dialog is closed in onComplete, whether the
                                        // request succeeds or fails.
                                        Utils.showProgressDialog(ActivityOrder.this);
                                        HttpRequests.getInstance().bidingbid(ActivityOrder.this, params, new HttpRequests.RequestCallBack() {
                                            @Override
                                            public void onSuccess(String json) {
                                                // Decrements the local count, so a later click sees
                                                // the used bid without reloading the account.
                                                LorratoApplication.account.vip_info.bid_num--;
                                                Utils.showToast(ActivityOrder.this, "竞标成功!");
                                                String jumpType="order";
                                                String orderid="";
                                                try {
                                                    JSONObject job = new JSONObject(json);
                                                    // If the reply lacks "id", the exception is logged
                                                    // and orderid stays empty, yet the listener is still
                                                    // called.
                                                    orderid=job.getString("id");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // Passes a null bidder and "order" as the next step,
                                                // where the regular bid paths pass the parsed bidder
                                                // and the server's "jump" value.
                                                priceLinstener.onSuccess(null, jumpType, orderid);
                                            }

                                            @Override
                                            public void onFailure(String msg) {
                                                Utils.showToast(ActivityOrder.this, msg);
                                            }

                                            @Override
                                            public void onComplete() {
                                                Utils.dismissProgressDialog(ActivityOrder.this);
                                            }
                                        });
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                            }
                        }else {
                            Utils.showToast(ActivityOrder.this, "没次数了!");
                        }


                    }
                });
            }else{
                mYijian.setVisibility(View.GONE);
            }}

        // The seat and pick-up rows are only touched when the seat view exists in this layout. The
        // child-seat row hides for an empty value or "0". The baby-seat text is set only when
        // non-empty and not "0", and never hides a view.
        if(mChildSeat!=null){
            if(!TextUtils.isEmpty(orderBase.child_seat) && !orderBase.child_seat.equals("0")){
                mChildSeat.setText(orderBase.child_seat);
                mLayoutChildSeat.setVisibility(View.VISIBLE);
            }else {
                mLayoutChildSeat.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(orderBase.baby_seat) && !orderBase.baby_seat.equals("0")){
                mBabySeat.setText(orderBase.baby_seat);
            }
            // A pick_up_card of "否" counts as no pick-up card, the same as an empty value.
            if(!TextUtils.isEmpty(orderBase.pick_up_card) && !"否".equals(orderBase.pick_up_card)) {
                mJupai.setText(orderBase.pick_up_card);
                mLayoutJupai.setVisibility(View.VISIBLE);
            }else {
                mLayoutJupai.setVisibility(View.GONE);
            }
        }

        // By-the-way orders show the matching order id in a top tag and log an analytics event
        // through TCAgent.
        if (orderBase.isbytheway.equals("1")) {
            mBythecarTopTag.setVisibility(View.VISIBLE);
            mBythecarTopTagOrderId.setText(orderBase.bytheway_match_ordid);
            mByTheCarIcon.setVisibility(View.VISIBLE);
            TCAgent.onEvent(this, "顺路车订单");
        } else {
            mBythecarTopTag.setVisibility(View.GONE);
            mByTheCarIcon.setVisibility(View.GONE);
        }
        // Layered orders log their event even when rewardScore is "0", in which case the score tag
        // stays hidden.
        if(isLevel.equals("1")){
            if(rewardScore.equals("0")){
                mLevelTopTag.setVisibility(View.GONE);
            }else {
                mLevelTopTag.setVisibility(View.VISIBLE);
                mLevelTopTagScore.setText(rewardScore);
            }
            TCAgent.onEvent(this, "分层订单");
        }else {
            mLevelTopTag.setVisibility(View.GONE);
        }

        if (isGold.equals("1")) {
            mGoldOrderTag.setVisibility(View.VISIBLE);
        } else {
            mGoldOrderTag.setVisibility(View.GONE);
        }

        // A non-empty unprice_reason takes precedence over every later case. The bottom shows the
        // reason text and the car chooser, and the pager is filled from car so the driver can
        // still page through models.
        if(!TextUtils.isEmpty(orderBase.unprice_reason)){
            findViewById(R.id.detail_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_choose_car).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_get_order).setVisibility(View.GONE);
            findViewById(R.id.layout_set_price).setVisibility(View .GONE);
            findViewById(R.id.layout_my_price).setVisibility(View.GONE);
            findViewById(R.id.layout_bided_by_other).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.content)).setText(orderBase.unprice_reason);
            mData = car;
            mCarSelectVp.setAdapter(new CarSelectAdapter(car));
        }else if (rulePrice.equals("0")) {
            findViewById(R.id.detail_bottom).setVisibility(View.GONE);
        } else if (isBlack.equals("1")) {
            if(!TextUtils.isEmpty(orderBase.unprice_reason)){
                findViewById(R.id.detail_bottom).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_choose_car).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_get_order).setVisibility(View.GONE);
                findViewById(R.id.layout_set_price).setVisibility(View .GONE);
                findViewById(R.id.layout_my_price).setVisibility(View.GONE);
                findViewById(R.id.layout_bided_by_other).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.content)).setText(orderBase.unprice_reason);
            }else {
                // 被拉黑
                findViewById(R.id.detail_bottom).setVisibility(View.VISIBLE);
                if (isGold.equals("1")) {
                    mLowPriceTv.setVisibility(View.VISIBLE);
                    mMyPriceTag.setVisibility(View.VISIBLE);

                    mGetOrder.setText("我要接单");
                } else if (urgent.equals("1")) {
                    // 加急单
                    findViewById(R.id.detail_bottom).setVisibility(View.VISIBLE);
                    // Urgent orders show only the bided-by-other panel, with no price or take
                    // controls.
                    findViewById(R.id.layout_get_order).setVisibility(View.GONE);
                    findViewById(R.id.layout_set_price).setVisibility(View.GONE);
                    findViewById(R.id.layout_my_price).setVisibility(View.GONE);
                    findViewById(R.id.layout_bided_by_other).setVisibility(View.VISIBLE);
                } else if (needBid.equals("0")) {
                    // needBid "0" means a fixed-price take: the take panel, tagged with the guide
                    // price, replaces the price editor.
                    mLowPriceTv.setVisibility(View.VISIBLE);
                    mMyPriceTag.setVisibility(View.VISIBLE);

                    mGetOrder.setText("我要竞标");

                    mGetOrderTag.setText(getString(R.string.order_get_order_tag, guidePrice));
                    mLayoutSetPrice.setVisibility(View.GONE);
                    mLayoutGetOrder.setVisibility(View.VISIBLE);
                } else {
                    // Any other order gets the free price editor instead of the take panel.
                    mLowPriceTv.setVisibility(View.VISIBLE);
                    mMyPriceTag.setVisibility(View.VISIBLE);
                    mLayoutSetPrice.setVisibility(View.VISIBLE);
                    mLayoutGetOrder.setVisibility(View.GONE);
                }
            }

        } else if (!TextUtils.isEmpty(orderBase.unprice_reason)){
            // Same reason panel as the first case, here without filling the pager.
            findViewById(R.id.detail_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_choose_car).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_get_order).setVisibility(View.GONE);
            findViewById(R.id.layout_set_price).setVisibility(View .GONE);
            findViewById(R.id.layout_my_price).setVisibility(View.GONE);
            findViewById(R.id.layout_bided_by_other).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.content)).setText(orderBase.unprice_reason);
        }else if (ifPrice.equals("1")) {
            // ifPrice "1" needs at least one car; with none, the bided-by-other panel is reused to
            // show a no-matching-model message.
            if (car != null && car.size() != 0) {
                findViewById(R.id.detail_bottom).setVisibility(View.VISIBLE);
                // Gold and needBid "0" orders both get the take panel with the guide price in its
                // tag; only the button label differs.
                if (isGold.equals("1")) {
                    mLowPriceTv.setVisibility(View.VISIBLE);
                    mMyPriceTag.setVisibility(View.VISIBLE);

                    mGetOrder.setText("我要接单");
                    mGetOrderTag.setText(getString(R.string.order_get_order_tag, guidePrice));
                    mLayoutSetPrice.setVisibility(View.GONE);
                    mLayoutGetOrder.setVisibility(View.VISIBLE);
                }else if (needBid.equals("0")) {
                    if (needBid.equals("0")) {
                        mLowPriceTv.setVisibility(View.VISIBLE);
                        mMyPriceTag.setVisibility(View.VISIBLE);

                        mGetOrder.setText("我要竞标");
                    }

                    mGetOrderTag.setText(getString(R.string.order_get_order_tag, guidePrice));
                    mLayoutSetPrice.setVisibility(View.GONE);
                    mLayoutGetOrder.setVisibility(View.VISIBLE);
                } else {
                    mLowPriceTv.setVisibility(View.VISIBLE);
                    mMyPriceTag.setVisibility(View.VISIBLE);
                    mLayoutSetPrice.setVisibility(View.VISIBLE);
                    mLayoutGetOrder.setVisibility(View.GONE);
                }
            } else {
                // 无车型
                TextView tv = (TextView) findViewById(R.id.content);
                findViewById(R.id.detail_bottom).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_get_order).setVisibility(View.GONE);
                findViewById(R.id.layout_set_price).setVisibility(View .GONE);
                findViewById(R.id.layout_my_price).setVisibility(View.GONE);
                findViewById(R.id.layout_bided_by_other).setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                tv.setText("暂无匹配车型");
            }


        } else if ((bStatus.equals("3") || bStatus.equals("6")) && !LorratoApplication.account.uid.equals(uid)) {
            // 别人已竞标
            findViewById(R.id.detail_bottom).setVisibility(View.VISIBLE);
            // Status "3" or "6" held by another uid hides the car chooser and shows only the
            // bided-by-other panel. The same status for this account's own uid falls through to
            // the last case and hides the bottom.
            findViewById(R.id.layout_choose_car).setVisibility(View.GONE);
            findViewById(R.id.layout_get_order).setVisibility(View.GONE);
            findViewById(R.id.layout_set_price).setVisibility(View .GONE);
            findViewById(R.id.layout_my_price).setVisibility(View.GONE);
            findViewById(R.id.layout_bided_by_other).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.detail_bottom).setVisibility(View.GONE);
        }
        // leftTime overrides everything chosen above. "-1" hides the bottom and "0" keeps the
        // earlier choice. Any other value hides the bid panels and the car chooser and shows only
        // layout_erzhuan.
        if(leftTime.equals("-1")){
            findViewById(R.id.detail_bottom).setVisibility(View.GONE);
        }else if (!leftTime.equals("0")){
            findViewById(R.id.detail_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_get_order).setVisibility(View.GONE);
            findViewById(R.id.layout_set_price).setVisibility(View .GONE);
            findViewById(R.id.layout_my_price).setVisibility(View.GONE);
            findViewById(R.id.layout_bided_by_other).setVisibility(View.GONE);
            findViewById(R.id.layout_erzhuan).setVisibility(View.VISIBLE);
            mLayoutChoose.setVisibility(View.GONE);
            // With no reject types the default accept price is shown; bidPrice "500" gives
            // "(接单默认价格500)".
            if(rejectTypes==null){
                mAcceptPrice.setVisibility(View.VISIBLE);
                mAcceptPrice.setText("(接单默认价格"+bidPrice+")");
            }else {
                mAcceptPrice.setVisibility(View.GONE);
            }
        }



        // Listeners are attached last because they reference the views bound above.
        initEvent();
    }

    /**
     * Requires initBottom first. estimating_price must parse as a float, and the id given here
     * replaces the one set by initBottom.
     */
    protected void loadBottom(List<Car> car, String estimating_price, String myPrice, String id,
                              onPriceLinstener priceLinstener, onRefuseLinstener refuseLinstener) {
        currentPage = 0;
        this.id = id;
        mData = car;
        // intValue truncates toward zero, so "350.8" becomes "350". The result must be a whole
        // number because changePrice and setPrice_ parse it with Integer.parseInt.
        Float f = Float.parseFloat(estimating_price);
        mGuidePrice = "" + f.intValue();
        this.priceLinstener = priceLinstener;
        this.refuseLinstener = refuseLinstener;
        // The editor starts at the guide price, which is also the highest value changePrice
        // allows.
        mEditPrice.setText(mGuidePrice);
        mCarSelectVp.setAdapter(new CarSelectAdapter(car));
        // "-1" means no bid yet; any other value is shown as the current bid with a yuan sign.
        if (myPrice.equals("-1")) {
            mLowPriceTv.setText("暂无竞标");
        } else {
            mLowPriceTv.setText("￥" + myPrice);
        }


        // Without cars, both the take panel and the price panel are hidden, because every submit
        // path needs a selected car.
        if (car == null || car.size() == 0) {
            mLayoutGetOrder.setVisibility(View.GONE);
            mLayoutSetPrice.setVisibility(View.GONE);
        }

    }

    /**
     * Result code passed to setResult when an accept or reject succeeds in getOrder2_.
     */
    private static final int requestCodes = 2223;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                // The right arrow can advance to index mData.size(), which is the adapter's extra
                // add-car page; currentPage never goes past it.
                case R.id.car_choose_right:
                    if (mData != null && mData.size() != 0) {
                        if (currentPage < mData.size()) {
                            currentPage++;
                            mCarSelectVp.setCurrentItem(currentPage);
                        }
                    }
                    break;
                // The left arrow stops at page 0.
                case R.id.car_choose_left:
                    if (mData != null && mData.size() != 0) {
                        if (currentPage > 0) {
                            currentPage--;
                            mCarSelectVp.setCurrentItem(currentPage);
                        }
                    }
                    break;
                // Price steps of 50; changePrice caps the result at the guide price and floors it
                // at 0.
                case R.id.price_down_btn:
                    changePrice(-50);
                    break;
                case R.id.price_up_btn:
                    changePrice(50);
                    break;
                // A free bid needs a real car page and a price text that is neither empty nor "0".
                // The price is not compared with the guide price here; the server decides, and
                // setPrice_ resets the editor if the bid fails.
                case R.id.price_bid:
                    if (mData != null && mData.size() != 0) {
                        // currentPage equal to the list size means the add-car page is showing,
                        // which has no Car to submit.
                        if (mData.size() == currentPage) {
                            Utils.showToast(ActivityOrder.this, "请选择车型");
                        } else {
                            if (mEditPrice.getText() != null &&
                                    !mEditPrice.getText().toString().equals("0") &&
                                    !mEditPrice.getText().toString().equals("")) {
                                // Both callbacks show the same price confirmation; a conflict only
                                // adds the conflict dialog in front of it.
                                checkTravelTime(id, new CheckTravelCallback() {
                                    @Override
                                    public void isConfict(String info) {
                                        Utils.showDialog(ActivityOrder.this, "提示", "此单确认要用" +
                                                mData.get(currentPage).seatnum + "座车出价¥" + mEditPrice.getText().toString() + "?", "确定", "取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                setPrice_(mData.get(currentPage));
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                    }

                                    @Override
                                    public void isNotConfict() {
                                        Utils.showDialog(ActivityOrder.this, "提示", "此单确认要用" +
                                                mData.get(currentPage).seatnum + "座车出价¥" + mEditPrice.getText().toString() + "?", "确定", "取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                setPrice_(mData.get(currentPage));
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                    }
                                });

                            } else {
                                Utils.showToast(getApplicationContext(), "请输入有效价格");
                            }
                        }
                    } else {
                        Utils.showToast(ActivityOrder.this, "请选择车型");
                    }
                    break;
                // The panel and the button inside it both take the order at a fixed price. They
                // use the same car checks as price_bid but no price check, then go through the
                // travel checks to getOrder_.
                case R.id.layout_get_order:
                case R.id.get_order:
                    if (mData != null && mData.size() != 0) {
                        if (mData.size() == currentPage) {
                            Utils.showToast(ActivityOrder.this, "请选择车型");
                        } else {
                            checkTravelTime(id, new CheckTravelCallback() {
                                @Override
                                public void isConfict(String info) {
                                    Utils.showDialog(ActivityOrder.this, "提示", "此单确认要用" +
                                            mData.get(currentPage).seatnum + "座车出价¥" + mEditPrice.getText().toString() + "?", "确定", "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            getOrder_(mData.get(currentPage));
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                }

                                @Override
                                public void isNotConfict() {
                                    Utils.showDialog(ActivityOrder.this, "提示", "此单确认要用" +
                                            mData.get(currentPage).seatnum + "座车出价¥" + mEditPrice.getText().toString() + "?", "确定", "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            getOrder_(mData.get(currentPage));
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                }
                            });

                        }
                    } else {
                        Utils.showToast(ActivityOrder.this, "请选择车型");
                    }
                    break;
                // Bound to mRefuse, whose id is get_order2; this is the accept action. Exchange
                // orders confirm and call getOrder with "true". Other reward orders pass the
                // travel checks and call getOrder2_. A null rejectTypes (by-the-way orders)
                // confirms and sends "1".
                case R.id.get_order2: {
                    if (rejectTypes != null) {
                        if (rejectTypes.size() > 0 && "exchange".equals(rejectTypes.get(0).name)) {
                            Utils.showDialog(ActivityOrder.this, "提示", "确认接单吗？", "确定", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    getOrder(id, "true", null);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                        } else {
                            checkTravelTime(id, new CheckTravelCallback() {
                                @Override
                                public void isConfict(String info) {
                                    // After a conflict the driver has already confirmed in the
                                    // conflict dialog, so the order is accepted without a second
                                    // prompt.
                                    getOrder2_(id, "true", null, isShixi);
                                }

                                @Override
                                public void isNotConfict() {
                                    // With no conflict, this prompt is the only confirmation
                                    // before accepting.
                                    Utils.showDialog(ActivityOrder.this, "提示", "确定要接此奖励订单吗?", "确定", "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            getOrder2_(id, "true", null, isShixi);
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                }
                            });
                        }
                    } else {
                        Utils.showDialog(ActivityOrder.this, "提示", "确定要接此顺路车订单吗?", "确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The by-the-way accept sends "1" directly rather than "true".
                                getOrder2_(id, "1", null, isShixi);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                    }
                }
                break;

                // Bound to mGetOrder2, whose id is refuse; this is the reject action, split by the
                // same rejectTypes cases as get_order2.
                case R.id.refuse:
                    if (rejectTypes != null) {
                        if (rejectTypes.size() > 0 && "exchange".equals(rejectTypes.get(0).name)) {
                            Utils.showDialog(ActivityOrder.this, "提示", "确认要拒绝此订单吗？", "确定", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // "false" is not "true", so getOrder turns it into accept "2".
                                    getOrder(id, "false", null);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                        } else {
                            // Shixi orders reject without a reason. "0" is not "true", so
                            // getOrder2_ maps it to accept "2".
                            if (isShixi.equals("1")) {
                                Utils.showDialog(ActivityOrder.this, "提示", "确认要拒绝此订单吗?", "确定", "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        getOrder2_(id, "0", null, isShixi);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                            } else {
                                // Other reward orders need a reason picked from rejectTypes. It is
                                // sent as reject_type together with accept "false", and the dialog
                                // closes after the request starts.
                                CancelReasonDialog dialog = new CancelReasonDialog(ActivityOrder.this, rejectTypes, new CancelReasonDialog.onAcceptClick() {
                                    @Override
                                    public void onClick(String reason, Dialog dialogs) {
                                        getOrder2_(id, "false", reason, isShixi);
                                        dialogs.dismiss();
                                    }
                                });

                                dialog.show();
                            }
                        }

                    } else {
                        // By-the-way orders reject at once with accept "2", without any
                        // confirmation dialog.
                        getOrder2_(id, "2", null, isShixi);

                    }

                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Queues the scroll on the current thread's looper, so it runs after the current callback
     * finishes and after the layout changes it made.
     */
    private void setScrollViewToBottom() {
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(View.FOCUS_DOWN);//滚动到底
            }
        });
    }

    private ViewPager mCarSelectVp;

    private ImageView mCarToLeft, mCarToRight;

    static final int TAG_CAR_INDEX = 1;

    /**
     * Index of the selected pager page; equals mData.size() when the add-car page is showing.
     */
    private int currentPage = 0;

    private TextView mGetOrder, mGetOrder2;



    public  interface onRefuseLinstener{
        public void onSuccess();
    }
    public  interface onPriceLinstener{
        public void onSuccess(Bidder bidder, String next, String orderId);
    }

    private List<Car> mData;
    /**
     * Integer string set by loadBottom. It is the upper limit of the price editor and the value
     * the editor is reset to after a rejected bid.
     */
    private String mGuidePrice;
    /**
     * 竞标
     */
    private TextView mBidPrice;
    /**
     * Order id used by every request; written by both initBottom and loadBottom.
     */
    private String id;
    private ScrollView mScrollView;

    /**
     * Pages one view per car plus a last add-car page, caching each inflated view by its position.
     */
    public class CarSelectAdapter extends PagerAdapter {
        private List<Car> mData;

        public CarSelectAdapter(List<Car> data) {
            mData = data;
        }

        // one extra page at the end for adding a car
        @Override
        public int getCount() {
            // A null list gives no pages, so instantiateItem never sees a null mData.
            return mData == null ? 0 : mData.size() + 1;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Only detaches the view; it stays in views, so returning to the page reuses it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        /**
         * Views never leave this map, so each position is inflated once for the adapter's life;
         * initBottom and loadBottom create a new adapter whenever they set a car list.
         */
        private Map<Integer, View> views = new HashMap<Integer, View>();

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The extra last page opens ActivityWebOthers with type 1.
            if (position == mData.size()) {
                if (!views.containsKey(position)) {
                    View v = mLayoutInflater.inflate(R.layout.pager_item_car_select, null);

                    TextView tvSeatNum = (TextView) v.findViewById(R.id.car_seat_num);
                    tvSeatNum.setTextColor(getResources().getColor(R.color.main_color_orange));
                    tvSeatNum.setTextSize(16);
                    tvSeatNum.setText("点击添加车辆");

                    views.put(position, v);

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle=new Bundle();
                            bundle.putInt("type", 1);
                            Utils.skipActivity(ActivityOrder.this, ActivityWebOthers.class, bundle);
                        }
                    });
                }
            } else {
                if (!views.containsKey(position)) {
                    View v = mLayoutInflater.inflate(R.layout.pager_item_car_select, null);

                    TextView tvSeatNum = (TextView) v.findViewById(R.id.car_seat_num);

                    // A null entry keeps the layout's default text. Otherwise the page joins year,
                    // models, type, seatnum and level, so year 2018 with seatnum 7 reads "2018年 …
                    // 7座 …".
                    if (mData.get(position) != null)
                        tvSeatNum.setText(mData.get(position).year + "年 "
                                + mData.get(position).models + " "
                                + mData.get(position).type + "  "
                                + mData.get(position).seatnum + "座  "
                                + mData.get(position).level + "型");
                    views.put(position, v);

                }
            }
            // Adds the cached view each time; destroyItem removed it earlier, so it has no parent
            // when it is added again.
            container.addView(views.get(position));
            return views.get(position);
        }
    }


    //加号、减号点击状态改变
    private void changePrice(int updownPrice) {

        // Empty text counts as 0, and non-integer text such as "12.5" makes Integer.parseInt
        // throw, which is not caught here. With price 300 and guide 320, +50 gives 350, over the
        // cap, so 320 is set. With price 30, -50 gives -20, and a result of exactly 0 also sets
        // "0".
        if (mEditPrice.getText() != null) {
            int price = 0;
            if (mEditPrice.getText().toString().equals("")) {
                price = 0;
            } else {
                price = Integer.parseInt(mEditPrice.getText().toString());
            }
            if (price + updownPrice > 0) {
                if (price + updownPrice <= Integer.parseInt(mGuidePrice)) {
                    mEditPrice.setText("" + (price + updownPrice));
                } else if (price + updownPrice > Integer.parseInt(mGuidePrice)) {
                    mEditPrice.setText(mGuidePrice);
                }

            } else {
                mEditPrice.setText("0");
            }
        }
    }

    /**
     * Fixed-price take: submits mGuidePrice with the chosen car through the same setMyPriceApi as
     * a free bid.
     */
    private void getOrder_(final Car item) {
        Map<String, String> params = new HashMap<String, String>();
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("id", id);
        params.put("price", mGuidePrice);
        params.put("car_id", item.id);
        params.put("car_models", item.models);
        params.put("car_type", item.type);
        params.put("car_seatnum", item.seatnum);
        // The nonce is signed and then removed, as in the other requests.
        params.put("nonce", account.nonce);
        try {
            params.put("signature", MD5.getSignatureByValue(params,""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.remove("nonce");

        HttpRequests.getInstance().setMyPriceApi(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                String jumpType="";
                String orderid = "";
                Bidder bidder=new Bidder();
                try {
                    JSONObject job=new JSONObject(json);
                    jumpType=job.getString("jump");
                    orderid=job.getString("id");
                    bidder.id=job.getString("priceid");
                    bidder.price=mEditPrice.getText().toString();
                    // The server time is in seconds; multiplying by 1000 gives the milliseconds
                    // Date expects. A missing field stops parsing at that point and leaves the
                    // later bidder fields unset.
                    bidder.atime=getDateToString(job.getLong("time")*1000);
                    bidder.car_seatnum=item.seatnum;
                    bidder.car_type=item.type;
                    bidder.car_models=item.models;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The success toast appears only for a "bidding" jump; every jump value is still
                // passed to the listener.
                if(jumpType.equals("bidding")){
                    Utils.showToast(ActivityOrder.this,"出价成功!");
                }
                mLowPriceTv.setText("￥" + mEditPrice.getText().toString());
                priceLinstener.onSuccess(bidder, jumpType, orderid);
            }

            @Override
            public void onFailure(String msg) {
                Utils.showToast(ActivityOrder.this,msg);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Free bid with the edited price and the car on the current page.
     */
    private void setPrice_(final Car item) {
        Map<String, String> params = new HashMap<String, String>();
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("id", id);
        params.put("car_id", item.id);
        params.put("price", mEditPrice.getText().toString());
        params.put("car_models", item.models);
        params.put("car_type", item.type);
        params.put("car_seatnum", item.seatnum);

        params.put("nonce", account.nonce);
        try {
            params.put("signature", MD5.getSignatureByValue(params,""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.remove("nonce");

        HttpRequests.getInstance().setMyPriceApi(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Utils.showToast(ActivityOrder.this,"出价成功!");
                String jumpType="";
                String orderid = "";
                Bidder bidder=new Bidder();
                try {
                    JSONObject job=new JSONObject(json);
                    jumpType=job.getString("jump");
                    orderid=job.getString("id");
                    bidder.price=mEditPrice.getText().toString();
                    bidder.id=job.getString("priceid");
                    bidder.atime=getDateToString(job.getLong("time")*1000);
                    bidder.id  =job.getString("priceid");
                    bidder.car_seatnum=item.seatnum;
                    bidder.car_type=item.type;
                    bidder.car_models=item.models;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Scrolls the detail view to its end, then shows the new price as the current bid
                // and hands the parsed bidder to the listener.
                setScrollViewToBottom();
                mLowPriceTv.setText("￥" + mEditPrice.getText().toString());
                priceLinstener.onSuccess(bidder, jumpType, orderid);
            }

            @Override
            public void onFailure(String msg) {
                Utils.showToast(ActivityOrder.this,msg);

                //出价限制策略
                String price = mEditPrice.getText().toString();
                // Restores the guide price when the rejected price is too long or above it. The
                // length test runs first, so Integer.parseInt only sees at most six characters and
                // cannot overflow. "1234567" resets by length, "400" with guide "300" resets by
                // value, and "250" stays.
                if(price.length()>6){
                    mEditPrice.setText(mGuidePrice);
                }else  if(Integer.parseInt(price)>Integer.parseInt(mGuidePrice)){
                    mEditPrice.setText(mGuidePrice);
                }

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Formats in the device's default time zone, as SimpleDateFormat does without an explicit
     * zone.
     */
    public static String getDateToString(long milSecond) {
        Date date = new Date(milSecond);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Set from orderBase.type in initBottom.
     */
    private String type;

    /**
     * Becomes "1" once initBottom sees bidtype "8"; the accept and reject handlers pass it as tag
     * to getOrder2_.
     */
    private String isShixi = "0";

    /**
     * tag is read with equals before any null check, so callers must pass a non-null value; the
     * shown callers pass isShixi.
     */
    private void getOrder2_(String id, String accept, String rejectType, String tag) {

        Map<String, String> params = new HashMap<String, String>();
        Account account = LorratoApplication.account;
        Utils.showProgressDialog(this);
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("id", id);
        // For shixi orders, "true" becomes "1" and any other accept value becomes "2". Other
        // orders send accept unchanged, so "true", "false", "1" or "2" reach the server as given.
        if (tag.equals("1")) {
            if (accept.equals("true")) {
                accept = "1";
            } else {
                accept = "2";
            }
        }
        params.put("accept", accept);
        params.put("nonce", account.nonce);

        // reject_type is added before signing, so it is covered by the signature.
        if (rejectType != null) {
            params.put("reject_type", rejectType);
        }
        try {
            params.put("signature", MD5.getSignatureByValue(params,""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        //参数用完就删除
        params.remove("nonce");
        // Picks the endpoint: shixi orders first, then by-the-way orders when rejectTypes is null,
        // otherwise the regular accept or reject endpoint. Each success sets result code 2223 and
        // closes the screen, and each onComplete closes the progress dialog opened above.
        if (tag != null && tag.equals("1")) {
            HttpRequests.getInstance().getOrderOrRefuseShixi(this, params, new HttpRequests.RequestCallBack() {
                @Override
                public void onSuccess(String json) {
                    Utils.showToast(ActivityOrder.this, "操作成功");
                    setResult(requestCodes);
                    finish();
                }

                @Override
                public void onFailure(String msg) {
                    Utils.showToast(ActivityOrder.this, msg);
                }

                @Override
                public void onComplete() {
                    Utils.dismissProgressDialog(ActivityOrder.this);
                }
            });
        } else if (rejectTypes == null) {
            //		顺路车订单
            HttpRequests.getInstance().byTheWayAccept(this, params, new HttpRequests.RequestCallBack() {
                @Override
                public void onSuccess(String json) {
                    Utils.showToast(ActivityOrder.this, "操作成功");
                    setResult(requestCodes);
                    finish();
                }

                @Override
                public void onFailure(String msg) {
                    Utils.showToast(ActivityOrder.this, msg);
                }

                @Override
                public void onComplete() {
                    Utils.dismissProgressDialog(ActivityOrder.this);
                }
            });
        } else {
            // Regular reward orders: accept or reject, with reject_type present only when a reason
            // was picked.
            HttpRequests.getInstance().getOrderOrRefuse(this, params, new HttpRequests.RequestCallBack() {
                @Override
                public void onSuccess(String json) {
                    Utils.showToast(ActivityOrder.this, "操作成功");
                    setResult(requestCodes);
                    finish();
                }

                @Override
                public void onFailure(String msg) {
                    Utils.showToast(ActivityOrder.this, msg);
                }

                @Override
                public void onComplete() {
                    Utils.dismissProgressDialog(ActivityOrder.this);
                }
            });
        }


    }

    /**
     * Gson target for both conflict checks: conflict "1" means a conflict, and conflict_info is
     * the message shown. A reply without conflict leaves the field null, and the equals test on it
     * would throw.
     */
    public class Confict {
        public String conflict_info;
        public String conflict;
    }

    /**
     * isConfict runs after the driver confirms a conflict dialog, and isNotConfict when neither
     * check finds a conflict. Cancelling a conflict dialog calls neither, so the action is
     * dropped.
     */
    interface CheckTravelCallback {
        void isConfict(String info);

        void isNotConfict();
    }

    /**
     * First of two chained checks. A travel-time conflict stops here with a confirm or cancel
     * dialog, and only a clean result moves on to cknighttraffic. A failed request shows a toast
     * and calls neither callback method.
     */
    private void checkTravelTime(String orderid, final CheckTravelCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        Account account = LorratoApplication.account;
        Utils.showProgressDialog(this);
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("id", id);
        params.put("nonce", account.nonce);
        try {
            params.put("signature", MD5.getSignatureByValue(params,""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.remove("nonce");

        HttpRequests.getInstance().checkTravelTime(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                Confict con = gson.fromJson(json, new TypeToken<Confict>() {
                }.getType());
                // Any value other than "1" counts as no conflict.
                if (con.conflict.equals("1")) {
                    Utils.showDialog(ActivityOrder.this, "提示", con.conflict_info, "确认出价", "取消出价", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            callback.isConfict("test");
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                } else {
                    // Only a clean travel-time result reaches the second check.
                    cknighttraffic(orderid, callback);
                }
            }

            @Override
            public void onFailure(String msg) {
                Utils.showToast(ActivityOrder.this, msg);
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog(ActivityOrder.this);
            }
        });
    }

    /**
     * Second check, with the same request shape and conflict handling. A clean result calls
     * isNotConfict, so both checks must pass before the plain confirmation path runs.
     */
    private void cknighttraffic(String orderid, final CheckTravelCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        Account account = LorratoApplication.account;
        Utils.showProgressDialog(this);
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("id", id);
        params.put("nonce", account.nonce);
        try {
            params.put("signature", MD5.getSignatureByValue(params,""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.remove("nonce");

        HttpRequests.getInstance().cknighttraffic(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                Confict con = gson.fromJson(json, new TypeToken<Confict>() {
                }.getType());
                // A conflict here also needs the driver's confirmation before isConfict runs.
                if (con.conflict.equals("1")) {
                    Utils.showDialog(ActivityOrder.this, "提示", con.conflict_info, "确认出价", "取消出价", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            callback.isConfict("test");
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                } else {
                    callback.isNotConfict();
                }
            }

            @Override
            public void onFailure(String msg) {
                Utils.showToast(ActivityOrder.this, msg);
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog(ActivityOrder.this);
            }
        });
    }




    /**
     * Exchange-order accept or reject through exchangeAccept. status "true" becomes accept "1" and
     * anything else "2".
     */
    private void getOrder(String id, String status, String rejectType) {
        Utils.showProgressDialog(this);
        Map<String, String> params = new HashMap<String, String>();
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("id", id);
        if (shixi != null && shixi.equals("1")) {
            if (status.equals("true")) {
                status = "1";
            } else {
                status = "2";
            }
        } else {
            if (status.equals("true")) {
                status = "1";
            } else {
                status = "2";
            }
        }

        params.put("accept", status);
        params.put("nonce", account.nonce);

        if (rejectType != null) {
            params.put("reject_type", rejectType);
        }

        try {
            params.put("signature", MD5.getSignatureByValue(params,""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        //参数用完就删除
        params.remove("nonce");
        HttpRequests.getInstance().exchangeAccept(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                // Closes the screen without calling setResult, unlike the getOrder2_ paths.
                finish();
            }

            @Override
            public void onFailure(String msg) {
                Utils.showToast(ActivityOrder.this, msg);
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog(ActivityOrder.this);
            }
        });
    }

    /**
     * The price step buttons, bound in initBottom and wired to changePrice through clickListener.
     */
    private ImageView mAddPrice;
    private ImageView mMinusPrice;

}
