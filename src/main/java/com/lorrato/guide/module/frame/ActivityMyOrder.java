/*
 * Shared base for order detail screens. Subclasses bind views with initCommonView, initAppointView
 * and initOrderDetail, fill them from parsed order data with loadCommonView, loadAppointView,
 * loadOrderInfo and loadCancelView, and override onOrderDetail to receive the JSON that
 * loadOrderDetail fetches. The assignment panel lets the user pick a member and then one of that
 * member's cars from a bottom wheel; the chosen ids, names and index live in fields shared by all
 * its click listeners. Confirming runs a stock check and then the assignment request, with one
 * progress dialog spanning both calls. Cancel and transfer go out through CancelButtonActivity and
 * come back in onActivityResult under request codes 2121 and 2122.
 */
package com.lorrato.guide.module.frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrato.guide.MainActivity;
import com.lorrato.guide.R;
import com.lorrato.guide.adapter.OrderInforListAdapter;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.AppointBidInfo;
import com.lorrato.guide.model.GroupMember;
import com.lorrato.guide.model.OrderBase;
import com.lorrato.guide.module.activity.CancelButtonActivity;
import com.lorrato.guide.module.activity.CancelResutlActivity;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.TransferDialog;
import com.lorrato.guide.widget.wheelview.WheelView;
import com.lorrato.guide.widget.wheelview.adapters.AbstractWheelTextAdapter;

import me.next.tagview.TagCloudView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽离订单共通的代码
 */
public class ActivityMyOrder extends BaseActivity {


    /**
     * One wheel serves both lists: its adapter is replaced with a member list or a car list each
     * time the bottom panel opens, and isCarSelector records which of the two was asked for.
     */
    private WheelView wheelView;
    /**
     * Header of the bottom panel, switched between the person prompt and the car prompt;
     * tvSelectorCarTag next to it is shown only while the car list is requested.
     */
    TextView tvSelectorPerson;
    TextView tvSelectorCarTag;
    TextView tvSelectorComplete;
    private Button btnAppointNow;
    /**
     * Current choice shared by every listener in loadAppointView. The values are seeded from the
     * bid info and then replaced by wheel picks. personId and carId must both be non-null before
     * the assign button sends anything, and picking a new person sets carId back to null.
     */
    private String personId;
    private String personName;
    private String carId;
    private String carName;
    /**
     * False when the wheel was opened from the person row and true when it was opened from the car
     * row; the completion handler reads it to decide whether the chosen item is stored as person
     * or car.
     */
    private boolean isCarSelector;

    private ImageView mGoldOrderTag;
    private ImageView mByTheCarIcon;
    private TextView mJupai;
    private TextView mJupaiTag;
    private TextView mChildSeat;
    private TextView mBabySeat;
    private RelativeLayout mBythecarTopTag;
    private TextView mBythecarTopTagOrderId;

    private RelativeLayout mLevelTopTag;
    private TextView mLevelTopTagScore;
    TextView tvIsBid;

    RelativeLayout layoutBottom;
    RelativeLayout layoutAppointPerson;
    RelativeLayout layoutAppointCar;
    TextView tvAppointPerson;
    TextView tvAppointCar;
    LinearLayout layoutAppoint;
    /**
     * Going by what they do: mHideAnimation1 slides the panel out and its end listener hides the
     * panel, and mHideAnimation is played each time the panel is shown.
     */
    Animation mHideAnimation1;
    Animation mHideAnimation;
    private LinearLayout mLayoutChildSeat;
    private LinearLayout mLayoutJupai;

    /**
     * Position of the chosen person in the members list given to loadAppointView, or -1 when none
     * is known. A wheel index can be stored here because SelectorPersonAdapter wraps that same
     * list, so after a person pick the wheel's position is also a members index.
     */
    private int curentPersonIndex = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Passed to setResult after a successful assignment, so the screen that launched this one
     * receives it as the result code.
     */
    private static final int appoint = 5566;

    /**
     * Does nothing when mJupaiTag is null, that is, before initCommonView runs or when the layout
     * has no tv_jupai_tag view.
     */
    protected void setJupaiTag(String pick_up_card) {
        if (mJupaiTag != null){
            mJupaiTag.setText(pick_up_card);
        }
    }

    /**
     * Must run before loadCommonView, which uses these views without null checks. The child seat
     * layout, the jupai layout and mJupaiTag are the only views that are checked for null before
     * use.
     */
    protected void initCommonView() {
        tvIsBid = (TextView) findViewById(R.id.detail_isbid_tv);
        mLevelTopTag = (RelativeLayout) findViewById(R.id.layout_level_tag);
        mLevelTopTagScore = (TextView) findViewById(R.id.tv_level_tag);

        mBythecarTopTag = (RelativeLayout) findViewById(R.id.layout_bythecar_tag);
        mBythecarTopTagOrderId = (TextView) findViewById(R.id.tv_bythecar_tag);
        mByTheCarIcon = (ImageView) findViewById(R.id.detail_bythecar_img);
        mChildSeat = (TextView) findViewById(R.id.tv_child_seat);
        mBabySeat = (TextView) findViewById(R.id.tv_baby_seat);
        mJupai = (TextView) findViewById(R.id.jupai);
        mJupaiTag = (TextView)findViewById(R.id.tv_jupai_tag);

        mLayoutChildSeat = (LinearLayout) findViewById(R.id.layout_child_seat);
        mLayoutJupai = (LinearLayout)findViewById(R.id.layout_ju_pai);
    }

    /**
     * Each flag is compared with the string "1", so any other value such as "0" or an empty string
     * hides the matching tag. equals is called on is_bid, is_level, reward_score and
     * orderInfo.isbytheway, so these must be non-null.
     */
    protected void loadCommonView(String is_bid, String is_level, String reward_score, OrderBase orderInfo) {
        if(is_bid.equals("1")){
            tvIsBid.setVisibility(View.VISIBLE);
        }else {
            tvIsBid.setVisibility(View.GONE);
        }
        // A matched order shows both the top tag, whose text is bytheway_match_ordid, and the
        // small icon; any other value hides both views.
        if (orderInfo.isbytheway.equals("1")) {
            mBythecarTopTag.setVisibility(View.VISIBLE);
            mBythecarTopTagOrderId.setText(orderInfo.bytheway_match_ordid);
            mByTheCarIcon.setVisibility(View.VISIBLE);
        } else {
            mBythecarTopTag.setVisibility(View.GONE);
            mByTheCarIcon.setVisibility(View.GONE);
        }
        // The score tag needs is_level "1" and a reward_score other than "0": is_level "1" with
        // reward_score "20" shows "20", and the same level flag with "0" hides the tag.
        if (is_level.equals("1")){
            if(reward_score.equals("0")){
                mLevelTopTag.setVisibility(View.GONE);
            }else{
                mLevelTopTag.setVisibility(View.VISIBLE);
                mLevelTopTagScore.setText(reward_score);
            }
        }else {
            mLevelTopTag.setVisibility(View.GONE);
        }
        // Some layouts have no child seat row or jupai row, so each block runs only when its
        // layout view was found.
        if (mLayoutChildSeat != null){
            if (TextUtils.isEmpty(orderInfo.child_seat) || orderInfo.child_seat.equals("0")){
                mLayoutChildSeat.setVisibility(View.GONE);
            }else{
                mChildSeat.setText(orderInfo.child_seat);
                mLayoutChildSeat.setVisibility(View.VISIBLE);
            }
            // baby_seat overwrites the text only when it is present and not "0"; otherwise
            // mBabySeat keeps its current text, and its visibility is never changed here.
            if (!TextUtils.isEmpty(orderInfo.baby_seat) && !orderInfo.baby_seat.equals("0"))
                mBabySeat.setText(orderInfo.baby_seat);
        }
        if (mLayoutJupai != null){
            // The row is hidden when pick_up_card is empty or equals "否" (no); any other value is
            // shown as it is.
            if (TextUtils.isEmpty(orderInfo.pick_up_card) || "否".equals(orderInfo.pick_up_card)){
                mLayoutJupai.setVisibility(View.GONE);
            }else{
                mJupai.setText(orderInfo.pick_up_card);
                mLayoutJupai.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Must run before loadAppointView and before back is pressed, because both use layoutBottom
     * and the two animations loaded here.
     */
    protected void initAppointView(){

        // 指派的动画设置
        mHideAnimation1 = AnimationUtils.loadAnimation(this, R.anim.push_buttom_out);
        mHideAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        layoutBottom = (RelativeLayout) findViewById(R.id.detail_bottom);
        layoutAppoint = (LinearLayout) findViewById(R.id.layout_appoint);
        layoutAppointPerson = (RelativeLayout) findViewById(R.id.layout_appoint_person);
        layoutAppointCar = (RelativeLayout) findViewById(R.id.layout_appoint_car);
        tvAppointPerson = (TextView) findViewById(R.id.tv_appoint_person);
        tvAppointCar = (TextView) findViewById(R.id.tv_appoint_car);
        wheelView = (WheelView) findViewById(R.id.wv_selector);
        tvSelectorPerson = (TextView) findViewById(R.id.tv_get_order_now);
        tvSelectorCarTag = (TextView) findViewById(R.id.tv_get_order_now_tag);
        tvSelectorComplete = (TextView) findViewById(R.id.tv_selector_complete);
        btnAppointNow = (Button) findViewById(R.id.btn_appoint_now);
        // The panel is hidden when the slide-out animation ends rather than when it starts, so the
        // slide stays visible. Every close path starts mHideAnimation1 and relies on this listener
        // to set the panel to GONE.
        mHideAnimation1.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                layoutBottom.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the selector panel is open, back only slides it out; leaving the screen takes a
        // press made while the panel is not visible.
        if (layoutBottom.getVisibility() == View.VISIBLE) {
            layoutBottom.startAnimation(mHideAnimation1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Has three outcomes. order_state "6" with bid info gives an assignment panel filled from the
     * bid, is_change_guide "1" gives the same panel relabelled for reassignment, and anything else
     * hides the panel. The listeners capture members and index it through curentPersonIndex. When
     * order_state is not "6" or bidInfo is null, order.is_change_guide is read, so order must then
     * be non-null.
     */
    protected void loadAppointView(String order_state, final List<GroupMember> members, AppointBidInfo bidInfo, final String boid, String isurgent, String isgold, OrderBase order ) {
        mGoldOrderTag = (ImageView) findViewById(R.id.detail_glod_img);
        if (isgold.equals("1")){
            mGoldOrderTag.setVisibility(View.VISIBLE);
        }else{
            mGoldOrderTag.setVisibility(View.GONE);
        }
        // The urgent image is only ever made visible here; a value other than "1" leaves it as the
        // layout set it.
        if (isurgent.equals("1")){
            findViewById(R.id.detail_emergent_img).setVisibility(View.VISIBLE);
        }
        if (order_state != null && order_state.equals("6") && bidInfo != null) {
            personName = bidInfo.bid_name;
            carName = bidInfo.car_name;

            tvAppointPerson.setText(bidInfo.bid_name);
            tvAppointCar.setText(bidInfo.car_name);
            personId = bidInfo.bid_uid;
            carId = bidInfo.car_id;
            // Looks up the bidder in members to seed curentPersonIndex. With member ids
            // ["11","22"] and bid_uid "22" the index becomes 1. The loop has no break, so with
            // duplicate ids the last match wins. With no match the index stays as it was, and the
            // car picker then searches by personId instead.
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).member_id.equals(personId)) {
                    curentPersonIndex = i;
                }
            }
            layoutAppoint.setVisibility(View.VISIBLE);
            layoutAppointPerson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The member list is loaded and slid in only when the panel is hidden, so a
                    // second tap does not replay the animation or swap the list in the middle of a
                    // choice.
                    if (layoutBottom.getVisibility() != View.VISIBLE) {
                        layoutBottom.setVisibility(View.VISIBLE);
                        layoutBottom.startAnimation(mHideAnimation);
                        wheelView.setViewAdapter(new SelectorPersonAdapter(ActivityMyOrder.this, members));
                        tvSelectorPerson.setText(getString(R.string.appoint_getorder_person_now));
                        tvSelectorCarTag.setVisibility(View.GONE);
                        isCarSelector = false;
                    }
                }
            });
            layoutAppointCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A car can be picked only once a person is known, either by index or by both
                    // personId and personName from the bid; otherwise a toast asks the user to
                    // assign a guide first.
                    if (curentPersonIndex == -1 && (personId == null || personName == null)) {
                        Utils.showToast(ActivityMyOrder.this, "请先指派司导");
                    } else {
                        if (layoutBottom.getVisibility() != View.VISIBLE) {
                            // When there is no index, the member is found by personId. If no
                            // member matches, setViewAdapter is not called and the wheel keeps
                            // whatever adapter it last had.
                            if (curentPersonIndex == -1) {
                                for (GroupMember gm : members) {
                                    if (personId.equals(gm.member_id)) {
                                        wheelView.setViewAdapter(new SelectorCarAdapter(ActivityMyOrder.this, gm.order_car));
                                        break;
                                    }
                                }
                            } else {
                                wheelView.setViewAdapter(new SelectorCarAdapter(ActivityMyOrder.this, members.get(curentPersonIndex).order_car));
                            }
                            layoutBottom.setVisibility(View.VISIBLE);
                            layoutBottom.startAnimation(mHideAnimation);
                            tvSelectorPerson.setText(getString(R.string.appoint_getorder_car_now));
                            tvSelectorCarTag.setVisibility(View.VISIBLE);
                            isCarSelector = true;
                        }
                    }
                }
            });
            tvSelectorComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The wheel's item is accepted only when its index is below the item count,
                    // the adapter returns a non-null id and value, and the panel is open;
                    // otherwise the tap does nothing and the panel stays as it is.
                    if (wheelView.getCurrentItem() < wheelView.getViewAdapter().getItemsCount() &&
                            wheelView.getViewAdapter().getItemId(wheelView.getCurrentItem()) != null &&
                            wheelView.getViewAdapter().getItemValue(wheelView.getCurrentItem()) != null &&
                            layoutBottom.getVisibility() == View.VISIBLE) {
                        layoutBottom.startAnimation(mHideAnimation1);
                        // Picking a person sets carId to null and restores the car placeholder,
                        // because cars are listed per member. The wheel is reset to item 0 so that
                        // the car list opened next starts at its first entry. For example, taking
                        // the member at wheel position 2 stores curentPersonIndex 2 and leaves no
                        // car chosen.
                        if (!isCarSelector) {
                            personId = wheelView.getViewAdapter().getItemId(wheelView.getCurrentItem());
                            carId = null;
                            tvAppointPerson.setText(wheelView.getViewAdapter().getItemValue(wheelView.getCurrentItem()));
                            personName = wheelView.getViewAdapter().getItemValue(wheelView.getCurrentItem());
                            tvAppointCar.setText(getString(R.string.order_appoint_car_show));
                            curentPersonIndex = wheelView.getCurrentItem();
                            wheelView.setCurrentItem(0,false);
                        } else {
                            // Only the car fields change here; personId and curentPersonIndex stay
                            // as they were, so the member and car shown stay paired.
                            carId = wheelView.getViewAdapter().getItemId(wheelView.getCurrentItem());
                            tvAppointCar.setText(wheelView.getViewAdapter().getItemValue(wheelView.getCurrentItem()));
                            carName = wheelView.getViewAdapter().getItemValue(wheelView.getCurrentItem());
                        }
                    }
                }
            });
            btnAppointNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both ids are required. personName and carName appear only in the
                    // confirmation text and are not sent.
                    if (personId == null || carId == null) {
                        Utils.showToast(ActivityMyOrder.this, "指派人或指派车辆不能为空");
                    } else {
                        Utils.showDialog(ActivityMyOrder.this, "提示",
                                "请确认指派司导" + personName + "使用车辆" + carName + "接单?", "确定", "取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // This progress dialog is closed later by appointOrder's
                                        // onComplete, by the cancel button of the stock warning,
                                        // by a JSON error or by onFailure. checkStock's own
                                        // onComplete does nothing, so the dialog stays up from the
                                        // stock check into the assignment.
                                        Utils.showProgressDialog(ActivityMyOrder.this);
                                        Map<String, String> params = new HashMap<String, String>();
                                        Account account = LorratoApplication.account;
                                        params.put("username", account.username);
                                        params.put("token", account.token);
                                        params.put("nonce", account.nonce);
                                        params.put("boid", boid);
                                        params.put("member_id", personId);
                                        try {
                                            // The stock check sends boid and member_id without a
                                            // car. nonce is included when the signature is
                                            // computed, then removed from the map passed to
                                            // checkStock. If signing throws IOException, the stack
                                            // trace is printed and the map goes out without a
                                            // signature entry.
                                            params.put("signature", MD5.getSignatureByValue(params, ""));
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                        params.remove("nonce");
                                        HttpRequests.getInstance().checkStock(ActivityMyOrder.this, params,
                                                new HttpRequests.RequestCallBack() {
                                                    @Override
                                                    public void onSuccess(String json) {
                                                        try {
                                                            final JSONObject jsonStock = new JSONObject(json);
                                                            // A result of "1" continues straight to the
                                                            // assignment. Any other result shows the server's
                                                            // message and lets the user continue anyway or stop.
                                                            // A JSONException, for example from a missing result
                                                            // key, closes the progress dialog without assigning.
                                                            if (jsonStock.getString("result").equals("1")) {
                                                                appointOrder(boid, personId, carId);
                                                            } else {
                                                                Utils.showDialog(ActivityMyOrder.this, "提示",
                                                                        jsonStock.getString("message"), "确定", "取消", new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                // Continuing despite the warning sends the same
                                                                                // boid, personId and carId that the stock check was
                                                                                // made for.
                                                                                appointOrder(boid, personId, carId);
                                                                                dialog.dismiss();
                                                                            }
                                                                        }, new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                // Stopping here must close the progress dialog
                                                                                // itself, because no further request will.
                                                                                Utils.dismissProgressDialog(ActivityMyOrder.this);
                                                                                dialog.dismiss();
                                                                            }
                                                                        });
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            Utils.dismissProgressDialog(ActivityMyOrder.this);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(final String msg) {
                                                        Utils.showToast(ActivityMyOrder.this, msg);
                                                        Utils.dismissProgressDialog(ActivityMyOrder.this);
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }
                                                });
                                        // The confirmation dialog is dismissed right after
                                        // checkStock is called, without waiting for its response.
                                        dialog.dismiss();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            });
        } else if (order.is_change_guide.equals("1")) {
            // In the reassignment branch, curentPersonIndex is not seeded from members, so unless
            // a person was picked earlier, the first car pick finds the member by personId. The
            // header and button texts are changed to the reassignment wording.
            layoutAppoint.setVisibility(View.VISIBLE);
            // With no bid info the previous choice is kept, which is null on a first load, so the
            // car row first asks for a person.
            if (bidInfo != null) {
                personName = bidInfo.bid_name;
                carName = bidInfo.car_name;
                tvAppointPerson.setText(bidInfo.bid_name);
                tvAppointCar.setText(bidInfo.car_name);
                personId = bidInfo.bid_uid;
                carId = bidInfo.car_id;
            }
            TextView textView = (TextView) findViewById(R.id.appoint_tag);
            textView.setText("改派信息");
            btnAppointNow.setText("立即改派");
            layoutAppointPerson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (layoutBottom.getVisibility() != View.VISIBLE) {
                        layoutBottom.setVisibility(View.VISIBLE);
                        layoutBottom.startAnimation(mHideAnimation);
                        wheelView.setViewAdapter(new SelectorPersonAdapter(ActivityMyOrder.this, members));
                        tvSelectorPerson.setText(getString(R.string.appoint_getorder_person_now));
                        tvSelectorCarTag.setVisibility(View.GONE);
                        isCarSelector = false;
                    }
                }
            });
            layoutAppointCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (curentPersonIndex == -1 && (personId == null || personName == null)) {
                        Utils.showToast(ActivityMyOrder.this, "请先指派司导");
                    } else {
                        if (layoutBottom.getVisibility() != View.VISIBLE) {
                            if (curentPersonIndex == -1) {
                                for (GroupMember gm : members) {
                                    if (personId.equals(gm.member_id)) {
                                        wheelView.setViewAdapter(new SelectorCarAdapter(ActivityMyOrder.this, gm.order_car));
                                        break;
                                    }
                                }
                            } else {
                                wheelView.setViewAdapter(new SelectorCarAdapter(ActivityMyOrder.this, members.get(curentPersonIndex).order_car));
                            }
                            layoutBottom.setVisibility(View.VISIBLE);
                            layoutBottom.startAnimation(mHideAnimation);
                            tvSelectorPerson.setText(getString(R.string.appoint_getorder_car_now));
                            tvSelectorCarTag.setVisibility(View.VISIBLE);
                            isCarSelector = true;
                        }
                    }
                }
            });
            tvSelectorComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wheelView.getCurrentItem() < wheelView.getViewAdapter().getItemsCount() &&
                            wheelView.getViewAdapter().getItemId(wheelView.getCurrentItem()) != null &&
                            wheelView.getViewAdapter().getItemValue(wheelView.getCurrentItem()) != null &&
                            layoutBottom.getVisibility() == View.VISIBLE) {
                        layoutBottom.startAnimation(mHideAnimation1);
                        if (!isCarSelector) {
                            personId = wheelView.getViewAdapter().getItemId(wheelView.getCurrentItem());
                            carId = null;
                            tvAppointPerson.setText(wheelView.getViewAdapter().getItemValue(wheelView.getCurrentItem()));
                            personName = wheelView.getViewAdapter().getItemValue(wheelView.getCurrentItem());
                            tvAppointCar.setText(getString(R.string.order_appoint_car_show));
                            curentPersonIndex = wheelView.getCurrentItem();
                            wheelView.setCurrentItem(0,false);
                        } else {
                            carId = wheelView.getViewAdapter().getItemId(wheelView.getCurrentItem());
                            tvAppointCar.setText(wheelView.getViewAdapter().getItemValue(wheelView.getCurrentItem()));
                            carName = wheelView.getViewAdapter().getItemValue(wheelView.getCurrentItem());
                        }
                    }
                }
            });
            // Sends the same stock check followed by appointOrder as the assignment branch; only
            // the labels shown on screen differ.
            btnAppointNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (personId == null || carId == null) {
                        Utils.showToast(ActivityMyOrder.this, "指派人或指派车辆不能为空");
                    } else {
                        Utils.showDialog(ActivityMyOrder.this, "提示",
                                "请确认指派司导" + personName + "使用车辆" + carName + "接单?", "确定", "取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Utils.showProgressDialog(ActivityMyOrder.this);
                                        Map<String, String> params = new HashMap<String, String>();
                                        Account account = LorratoApplication.account;
                                        params.put("username", account.username);
                                        params.put("token", account.token);
                                        params.put("nonce", account.nonce);
                                        params.put("boid", boid);
                                        params.put("member_id", personId);
                                        try {
                                            params.put("signature", MD5.getSignatureByValue(params, ""));
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                        params.remove("nonce");
                                        HttpRequests.getInstance().checkStock(ActivityMyOrder.this, params,
                                                new HttpRequests.RequestCallBack() {
                                                    @Override
                                                    public void onSuccess(String json) {
                                                        try {
                                                            final JSONObject jsonStock = new JSONObject(json);
                                                            if (jsonStock.getString("result").equals("1")) {
                                                                appointOrder(boid, personId, carId);
                                                            } else {
                                                                Utils.showDialog(ActivityMyOrder.this, "提示",
                                                                        jsonStock.getString("message"), "确定", "取消", new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                appointOrder(boid, personId, carId);
                                                                                dialog.dismiss();
                                                                            }
                                                                        }, new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                Utils.dismissProgressDialog(ActivityMyOrder.this);
                                                                                dialog.dismiss();
                                                                            }
                                                                        });
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            Utils.dismissProgressDialog(ActivityMyOrder.this);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(final String msg) {
                                                        Utils.showToast(ActivityMyOrder.this, msg);
                                                        Utils.dismissProgressDialog(ActivityMyOrder.this);
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }
                                                });
                                        dialog.dismiss();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            });
        } else {
            // Orders in neither state get no assignment panel, and no listeners are attached.
            layoutAppoint.setVisibility(View.GONE);
        }
    }

    /**
     * Sends boid, member_id and car_id, signed the same way as the stock check. On success the
     * activity result is set to appoint, the assignment panel is hidden, and the raw response body
     * is used as the toast text. onComplete closes the progress dialog that the confirm handler
     * opened.
     */
    private void appointOrder(String boid, String personId, String carId) {
        Map<String, String> params = new HashMap<String, String>();
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("nonce", account.nonce);
        params.put("boid", boid);
        params.put("member_id", personId);
        params.put("car_id", carId);
        try {
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        params.remove("nonce");
        HttpRequests.getInstance().appointOrder(ActivityMyOrder.this,
                params, new HttpRequests.RequestCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        ActivityMyOrder.this.setResult(appoint);
                        layoutAppoint.setVisibility(View.GONE);
                        Utils.showToast(ActivityMyOrder.this, json);
                    }

                    @Override
                    public void onFailure(final String msg) {
                        Utils.showToast(ActivityMyOrder.this, msg);
                    }

                    @Override
                    public void onComplete() {
                        Utils.dismissProgressDialog(ActivityMyOrder.this);
                    }
                });
    }
    /**
     * Filled by initOrderDetail. id is the order sent by loadOrderDetail, and ispush decides where
     * a failed load goes.
     */
    protected String id;
    // 是否是通知栏点进来的
    protected String ispush;
    protected String itype;
    // 跳转类型: 有的页面传字符串, 有的传整数
    protected String jumpType;

    /**
     * 自己订单的详情页: 读取页面参数 (id, push, itype, jumpType) 并设置标题栏.
     */
    protected void initOrderDetail() {
        // Expects the launching intent to carry extras; push defaults to "false" and itype
        // defaults to an empty string.
        Bundle extras = getIntent().getExtras();
        id = extras.getString("id");
        ispush = extras.getString("push", "false");
        itype = extras.getString("itype", "");
        // jumpType may arrive as a String or as an Integer, so it is read as an Object and turned
        // into text: an int 3 becomes "3", and a missing extra becomes an empty string.
        Object type = extras.get("jumpType");
        jumpType = type == null ? "" : String.valueOf(type);
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ab_customer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.connectCustomerService(ActivityMyOrder.this);
            }
        });
        findViewById(R.id.ab_title).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.ab_title)).setText("订单详情");
    }

    /**
     * 加载 order/detail, 交给 onOrderDetail; 失败时提示并关闭, 从通知栏进来的回到主页面.
     */
    protected void loadOrderDetail() {
        // Needs initOrderDetail to have run first, since it sends id and the failure path reads
        // ispush.
        Utils.showProgressDialog(this);
        Map<String, String> params = new HashMap<String, String>();
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("id", id);
        params.put("nonce", account.nonce);
        try {
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        params.remove("nonce");
        HttpRequests.getInstance().myOrderDetailApi(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                onOrderDetail(json);
            }

            @Override
            public void onFailure(String msg) {
                Utils.showToast(ActivityMyOrder.this, msg);
                // When the screen was opened from a notification (push "true"), MainActivity is
                // started before this screen finishes; otherwise the screen just finishes. Either
                // way a toast shows the failure message.
                if (ispush.equals("true")) {
                    Utils.skipActivity(ActivityMyOrder.this, MainActivity.class);
                }
                finish();
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog(ActivityMyOrder.this);
            }
        });
    }

    /**
     * Hook for subclasses, called with the raw response body after a successful loadOrderDetail;
     * here it does nothing, so nothing is shown unless a subclass overrides it.
     */
    protected void onOrderDetail(String json) {
    }

    /**
     * 自己订单详情页共有的几栏: 费用包含和退订规则, 服务语言, 人数, 婴儿座椅, 标签和备注; 没有内容的一栏隐藏.
     */
    protected void loadOrderInfo(OrderBase orderInfo, List<String> person, String remark) {
        // Fee items and cancellation rules share one rendering path, and a section with no lines
        // hides both its list and its surrounding layout.
        showTitleItems(orderInfo.expense_standard, (ListView) findViewById(R.id.fee_info_lv), findViewById(R.id.fee_info_layout));
        showTitleItems(orderInfo.quit_rule, (ListView) findViewById(R.id.fee_tui_info_lv), findViewById(R.id.fee_tui_info_layout));
        showText(orderInfo.service_language, R.id.layout_service_language, R.id.service_language);
        // Positions are fixed: 0 is the adult count, 1 the child count and 2 the baby count. A
        // shorter list leaves the later views untouched, and a baby count of "0" hides both the
        // number and its label.
        if (person != null) {
            if (person.size() > 0)
                ((TextView) findViewById(R.id.adult_num)).setText(person.get(0));
            if (person.size() > 1)
                ((TextView) findViewById(R.id.child_num)).setText(person.get(1));
            if (person.size() > 2) {
                TextView babyNum = (TextView) findViewById(R.id.baby_num);
                babyNum.setText(person.get(2));
                if (TextUtils.equals("0", person.get(2))) {
                    babyNum.setVisibility(View.GONE);
                    findViewById(R.id.baby_text).setVisibility(View.GONE);
                }
            }
        }
        // 婴儿座椅
        if (TextUtils.isEmpty(orderInfo.baby_seat) || Integer.valueOf(orderInfo.baby_seat) <= 0) {
            // Reached when baby_seat is empty or parses to zero or less. Integer.valueOf is
            // applied to any non-empty value, so it must be a numeric string; "2" goes on to
            // showText and is shown.
            findViewById(R.id.layout_baby_seat).setVisibility(View.GONE);
        } else {
            showText(orderInfo.baby_seat, R.id.layout_baby_seat, R.id.tv_baby_seat);
        }
        TagCloudView tags = (TagCloudView) findViewById(R.id.tag_cloud_view);
        // The tag cloud is shown only for a non-null, non-empty list; null and empty lists both
        // hide it.
        if (orderInfo.order_tags != null && orderInfo.order_tags.size() > 0) {
            tags.setVisibility(View.VISIBLE);
            tags.setTags(orderInfo.order_tags);
        } else {
            tags.setVisibility(View.GONE);
        }
        // An empty remark hides the whole remark row.
        showText(remark, R.id.remark_info_layout, R.id.remark_info);
    }

    /**
     * 有内容时显示这一栏和它的文字, 否则隐藏.
     */
    private void showText(String text, int layoutId, int textId) {
        // TextUtils.isEmpty is true for null as well as for an empty string, so a missing value
        // also hides the row.
        if (TextUtils.isEmpty(text)) {
            findViewById(layoutId).setVisibility(View.GONE);
        } else {
            findViewById(layoutId).setVisibility(View.VISIBLE);
            ((TextView) findViewById(textId)).setText(text);
        }
    }

    /**
     * Flattens the items into one list of lines, each title followed by its children. For example,
     * a title T1 with children a and b, followed by a title T2 with no children, gives T1, a, b,
     * T2.
     */
    private void showTitleItems(List<OrderBase.TitleItem> items, ListView listView, View layout) {
        List<String> data = new ArrayList<String>();
        if (items != null) {
            for (OrderBase.TitleItem titleItem : items) {
                data.add(titleItem.title);
                if (titleItem.child != null) {
                    data.addAll(titleItem.child);
                }
            }
        }
        listView.setFocusable(false);
        // When nothing is flattened, both the list and its layout are hidden. When there are
        // lines, only the list is made visible, and the layout's visibility is left as it was.
        if (data.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new OrderInforListAdapter(this, data));
        } else {
            listView.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * is_cannel "1" shows the cancel section. Its button passes transference_nums, the order id
     * and cannel_tip to CancelButtonActivity under request code 2121, whose answer is handled in
     * onActivityResult.
     */
    public void loadCancelView(final OrderBase orderInfo, final String orderId){
        TextView tvCancelOrder = (TextView) findViewById(R.id.btn_cancel_order);
        if(orderInfo.is_cannel.equals("1")){
            findViewById(R.id.cancel_order).setVisibility(View.VISIBLE);
            tvCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityMyOrder.this, CancelButtonActivity.class);
                    intent.putExtra("times", orderInfo.transference_nums);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("cancel_tip" , orderInfo.cannel_tip);
                    startActivityForResult(intent, 2121);
                }
            });
        }else{
            findViewById(R.id.cancel_order).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK for 2121 carries a "type" extra. "cancel" leads to CancelResutlActivity
        // under 2122, either directly or after a dialog; "transfer" opens the transfer dialog; any
        // other type does nothing here.
        if (resultCode == Activity.RESULT_OK && requestCode == 2121) {
            if (data.getStringExtra("type").equals("cancel")) {
                final String orderId = data.getStringExtra("orderId");
                String cancel_tip = data.getStringExtra("cancel_tip");
                // An empty cancel_tip skips the dialog. Otherwise the tip is the dialog title, and
                // only the confirm button opens the result screen, while the other button just
                // closes the dialog.
                if (TextUtils.isEmpty(cancel_tip)) {
                    Intent intent = new Intent(ActivityMyOrder.this, CancelResutlActivity.class);
                    intent.putExtra("orderId", orderId);
                    startActivityForResult(intent, 2122);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(cancel_tip);
                    builder.setMessage("注：如果是客观原因或不可抗力因素取消订单，请上传相关证明，会有工作人员为您审核，审核通过后会返还扣款金额和经验值");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ActivityMyOrder.this, CancelResutlActivity.class);
                            intent.putExtra("orderId", orderId);
                            startActivityForResult(intent, 2122);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create(); //获取dialog
                    dialog.show();
                }
            } else if (data.getStringExtra("type").equals("transfer")) {
                String times = data.getStringExtra("times");
                final String orderId = data.getStringExtra("orderId");
                // The transfer dialog receives the returned times value. onTransfer sends the
                // entered code as "recode" together with the order id, signed like the other
                // requests.
                final TransferDialog diaolog = new TransferDialog(this, times);
                diaolog.setListener(new TransferDialog.TransferListener() {
                    @Override
                    public void onTransfer(String qrcode) {
                        Utils.showProgressDialog(ActivityMyOrder.this);
                        Map<String, String> params = new HashMap<String, String>();
                        Account account = LorratoApplication.account;
                        params.put("username", account.username);
                        params.put("token", account.token);
                        params.put("nonce", account.nonce);
                        params.put("recode", qrcode);
                        params.put("id", orderId);
                        try {
                            params.put("signature", MD5.getSignatureByValue(params, ""));
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        params.remove("nonce");
                        HttpRequests.getInstance().transference(ActivityMyOrder.this, params, new HttpRequests.RequestCallBack() {
                            @Override
                            public void onSuccess(String json) {
                                // After a successful transfer, the dialog is closed and the screen
                                // finishes. A failure only shows the message and leaves the dialog
                                // open.
                                diaolog.dismiss();
                                Utils.showToast(ActivityMyOrder.this, "转单成功");
                                finish();
                            }

                            @Override
                            public void onFailure(String msg) {
                                Utils.showToast(ActivityMyOrder.this, msg);
                            }

                            @Override
                            public void onComplete() {
                                Utils.dismissProgressDialog(ActivityMyOrder.this);
                            }
                        });
                    }
                });
                diaolog.show();
            }
        }

        // Checked separately from the 2121 branch: a RESULT_OK from CancelResutlActivity finishes
        // this screen and shows the success toast.
        if (requestCode == 2122 && resultCode == Activity.RESULT_OK) {
            finish();
            Utils.showToast(this, "取消成功!");
        }
    }
    static final int APPOINT_TO_SELECTOR_MEMBERS = 233;
    static final int APPOINT_TO_SELECTOR_CAR = 234;
    /**
     * Wheel items for one member's order_car list; the item text is the car name, and the id and
     * value are car_id and car_name.
     */
    private class SelectorCarAdapter extends AbstractWheelTextAdapter {

        List<GroupMember.OrderCar> cars;
        protected SelectorCarAdapter(Context context, List<GroupMember.OrderCar> carList) {
            // Each item is inflated from item_appoint_selector, and getItemText fills the flag
            // view registered as the item text resource.
            super(context, R.layout.item_appoint_selector, 0);
            this.setItemTextResource(R.id.flag);
            cars = carList;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView img = (TextView) view.findViewById(R.id.flag);
            // A leader car is shown in blue and every other car in the main text colour. Both
            // branches set a colour because getItem may receive a cachedView that still has the
            // colour of an earlier car.
            if (cars.get(index).isleadercar.equals("1")) {
                img.setTextColor(getResources().getColor(R.color.main_color_blue));   //设置字体颜色
            }else{
                img.setTextColor(getResources().getColor(R.color.text_color_main));
            }
            return view;
        }

        @Override
        public String getItemId(int index) {
            // An index past the end is moved to the last car, so with 3 cars index 5 returns the
            // id of car 2; getItemValue below does the same.
            if(index >= cars.size()){
                index = cars.size()-1;
            }
            return cars.get(index).car_id;
        }

        @Override
        public String getItemValue(int index) {
            if(index >= cars.size()){
                index = cars.size()-1;
            }
            return cars.get(index).car_name;
        }

        @Override
        public int getItemsCount() {
            return cars.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return cars.get(index).car_name;
        }
    }
    /**
     * Wheel items over the same members list that loadAppointView receives, so a wheel position
     * here equals a members index, and curentPersonIndex relies on this.
     */
    private class SelectorPersonAdapter extends AbstractWheelTextAdapter {

        List<GroupMember> members;

        protected SelectorPersonAdapter(Context context, List<GroupMember> memberList) {
            super(context, R.layout.item_appoint_selector, 0);
            this.setItemTextResource(R.id.flag);
            members = memberList;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView flag = (TextView) view.findViewById(R.id.flag);
            return view;
        }

        @Override
        public String getItemId(int index) {
            return members.get(index).member_id;
        }

        @Override
        public String getItemValue(int index) {
            return members.get(index).member_name;
        }

        @Override
        public int getItemsCount() {
            // A null list counts as empty, so the wheel shows no items instead of reading the
            // list.
            return members == null ? 0 : members.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return members.get(index).member_name;
        }
    }
}
