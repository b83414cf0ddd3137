/*
 * Shows the detail of a pickup order and lets the user quote a price on it. getArg reads the id,
 * canprice and push flags, and initView binds the widgets and action bar. initData then sends a
 * signed request for the id, and its success callback hands the parsed PickUpOrderDetail to
 * loadView. loadView fills the fee, passenger, seat, trip, tag and bidder sections and, when
 * quoting is allowed, wires the bottom bar through loadBottom from ActivityOrder. A successful
 * quote sets a result for the caller and either opens another screen or updates the bidder list in
 * place; a refusal calls initData again, which reloads and redraws the whole page.
 */
package com.lorrato.guide.module.activity.orderdetail;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.MainActivity;
import com.lorrato.guide.R;
import com.lorrato.guide.adapter.MyBidderListAdapter;
import com.lorrato.guide.adapter.OrderInforListAdapter;
import com.lorrato.guide.adapter.OrderLocationListAdapter;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.Bidder;
import com.lorrato.guide.model.OrderBase;
import com.lorrato.guide.model.PickUpOrderDetail;
import com.lorrato.guide.module.activity.ActivityJupaiImg;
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

public class ActivityPickUpOrder extends ActivityOrder {

	/**
	 * Two distinct result codes for the caller: bidded after "order" or "blist" outcomes, bidding
	 * after an in-place quote, sent with the quoted price.
	 */
	private static final int bidded = 1224;
	private static final int bidding = 1225;

	private TextView tv_adultNum, tv_childNum, tv_babyNum, tv_price, tv_title, tv_time, tv_remark, tv_airport,
			tv_orderNum;

	private FixedListView tripListView, myPriceListView;

	private LinearLayout mPriceLayout;// 我要报价展示区域

	private TextView tv_lunage, tv_seatNum, tv_orderOtype;

	private TagCloudView TagGroupBeautyInverse;// 标签显示区域

	private String urgent;// 是否是紧急订单

	private TextView remarkInfo;// 备注信息

	private LinearLayout remarkLayout;// 备注布局

	private FixedListView includeListView, unIncludeListView, serviceStandardListView;
	private LinearLayout feeTuiInfoLayout, feeInfoLayout;// 费用布局

	private MyBidderListAdapter mAdatper;

	private TextView tv_service_language;
	private LinearLayout layoutServiceLanguage;

	private TextView mJupaiInfo;
	private LinearLayout mLayoutJupaiPlace;
	private RelativeLayout mLayoutJupaiImg;

	// 显示标签的文字
	private TextView tv_place_tag;

	/**
	 * Defaults to "yes"; the value "no" disables the bottom quote bar and is also passed to the
	 * bidder adapter.
	 */
	private String canprice;
	private String id;

	/**
	 * Replaced on every successful load. The quote callback edits its bidder list in place.
	 */
	private PickUpOrderDetail orderInfo;

	private LinearLayout layoutBabySeat;
	private LinearLayout layoutChildSeat;
	private TextView tv_babyseat;
	private TextView tv_childseat;

	// 是否是通知栏点进来的
	String ispush;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read from the extras before super.onCreate runs.
		this.urgent = getIntent().getExtras().getString("urgent", "0");
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_detail_getorder);
		getArg();
		initView();
		initData();
	}

	/**
	 * Can run more than once: the refuse callback calls it again, so each run opens a new progress
	 * dialog and redraws every section.
	 */
	private void initData() {

		Utils.showProgressDialog(ActivityPickUpOrder.this);

		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		final Map<String, String> params = new HashMap<String, String>();
		Account account = LorratoApplication.account;
		// Uses the in-memory account when it has a username; otherwise each value comes from the
		// "userinfo" preferences, with a fixed default per key.
		if (account.username != null) {
			params.put("username", account.username);
			params.put("token", account.token);
			params.put("id", id);
			params.put("nonce", account.nonce);
		} else {
			params.put("username", sp.getString("username", "default"));
			params.put("token", sp.getString("password", "default"));
			params.put("id", id);
			params.put("nonce", sp.getString("nonce", "lorrato.xyz~"));
		}
		try {
			// The signature is computed over the map while "nonce" is still in it. On IOException
			// the trace is printed and the request goes out unsigned.
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// The nonce is signed but not sent.
		params.remove("nonce");

		HttpRequests.getInstance().orderDetailApi(this, params, new HttpRequests.RequestCallBack() {
			@Override
			public void onSuccess(String json) {

				Gson gson = new Gson();
				orderInfo = gson.fromJson(json, new TypeToken<PickUpOrderDetail>() {
				}.getType());
				if (null != orderInfo) {
					loadView();

					// Only the "接机" order type gets the detail_ju_pai tag and the time_tag text
					// from time_desc; every other type gets detail_xiezhu.
					if ("接机".equals(orderInfo.otype)) {
						String str = getResources().getString(R.string.detail_ju_pai);
						setJupaiTag(str);
						((TextView) findViewById(R.id.time_tag)).setText(orderInfo.time_desc);
					} else {
						String str = getResources().getString(R.string.detail_xiezhu);
						setJupaiTag(str);
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				Utils.showToast(ActivityPickUpOrder.this, msg);
				// With push "true", MainActivity is started before closing; otherwise the activity
				// only closes.
				if (ispush.equals("true")) {
					Utils.skipActivity(com.lorrato.guide.module.activity.orderdetail.ActivityPickUpOrder.this,
							MainActivity.class);
					finish();
				} else
					finish();
			}

			@Override
			public void onComplete() {
				Utils.dismissProgressDialog(ActivityPickUpOrder.this);
			}
		});
	}

	/**
	 * Shows a FeeRuleDialog only when both expense_standard and quit_rule are non-empty. It then
	 * flattens each list into rows, each title followed by its children; for example,
	 * [{A,[a1,a2]},{B,null}] becomes A, a1, a2, B. An empty result hides both the list and its
	 * enclosing section.
	 */
	private void setFeeLayout() {

		// dialog
		if (null != orderInfo.expense_standard && orderInfo.expense_standard.size() > 0 && null != orderInfo.quit_rule
				&& orderInfo.quit_rule.size() > 0) {
			FeeRuleDialog dialog = new FeeRuleDialog(ActivityPickUpOrder.this, orderInfo.expense_standard,
					orderInfo.quit_rule);
			// The dialog is freshly constructed, so this check does not stop a reload from showing
			// a second dialog.
			if (!dialog.isShowing())
				dialog.show();
		}

		// 费用
		List<String> data = new ArrayList<String>();
		if (null != orderInfo.expense_standard) {
			for (OrderBase.TitleItem titleItem : orderInfo.expense_standard) {
				data.add(titleItem.title);
				if (null != titleItem.child) {
					data.addAll(titleItem.child);
				}
			}
		}
		if (data.size() > 0) {
			includeListView.setVisibility(View.VISIBLE);
			includeListView.setAdapter(new OrderInforListAdapter(ActivityPickUpOrder.this, data));
		} else {
			includeListView.setVisibility(View.GONE);
			feeInfoLayout.setVisibility(View.GONE);
		}

		// 规则
		List<String> ruleList = new ArrayList<String>();
		if (null != orderInfo.quit_rule) {
			for (OrderBase.TitleItem titleItem : orderInfo.quit_rule) {
				ruleList.add(titleItem.title);
				if (null != titleItem.child) {
					ruleList.addAll(titleItem.child);
				}
			}
		}
		if (ruleList.size() > 0) {
			unIncludeListView.setVisibility(View.VISIBLE);
			unIncludeListView.setAdapter(new OrderInforListAdapter(ActivityPickUpOrder.this, ruleList));
		} else {
			unIncludeListView.setVisibility(View.GONE);
			feeTuiInfoLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Expects subsidy, person, urgent, ifprice and isblack to be non-null, since they are
	 * dereferenced without checks.
	 */
	private void loadView() {

		setFeeLayout();
		// 判断是否已报过价
		boolean havePriced = false;
		// A non-empty bidder list marks the order as already quoted for initBottom.
		if (orderInfo.bidder != null && orderInfo.bidder.size() != 0)
			havePriced = true;

		if (TextUtils.isEmpty(orderInfo.service_language)) {
			layoutServiceLanguage.setVisibility(View.GONE);
		} else {
			layoutServiceLanguage.setVisibility(View.VISIBLE);
			tv_service_language.setText(orderInfo.service_language);
		}

		// 底部按钮
		initBottom(orderInfo.id, havePriced, orderInfo.urgent, orderInfo.needbid, orderInfo.roleprice,
				orderInfo.isblack, orderInfo.ifprice, orderInfo.bstatus, orderInfo.biduid, orderInfo.car,
				orderInfo.price, orderInfo.isgold, orderInfo.islevel, orderInfo.reward_score, orderInfo.bid_price,
				orderInfo);

		TextView extraTv = (TextView) findViewById(R.id.extra_tv);
		// Any subsidy other than "0" is shown as a reward amount; for example, "50" gives the
		// reward label, a line break, "50" and the currency unit.
		if (orderInfo.subsidy.equals("0")) {
			extraTv.setVisibility(View.GONE);
		} else {
			extraTv.setVisibility(View.VISIBLE);
			extraTv.setText("奖励\n" + orderInfo.subsidy + "元");
		}

		// Positions 0, 1 and 2 of person fill the adult, child and baby counts. A list
		// ["2","1","0"] shows 2 and 1 and hides the baby row, because its value is "0".
		if (orderInfo.person.size() > 0)
			tv_adultNum.setText(orderInfo.person.get(0));
		if (orderInfo.person.size() > 1)
			tv_childNum.setText(orderInfo.person.get(1));
		if (orderInfo.person.size() > 2) {
			tv_babyNum.setText(orderInfo.person.get(2));
			if (TextUtils.equals("0", orderInfo.person.get(2))) {
				tv_babyNum.setVisibility(View.GONE);
				findViewById(R.id.baby_text).setVisibility(View.GONE);

			}
		}
		// 儿童座椅
		if (TextUtils.isEmpty(orderInfo.child_seat) || Integer.valueOf(orderInfo.child_seat) <= 0) {
			layoutChildSeat.setVisibility(View.GONE);
		} else {
			tv_childseat.setText(orderInfo.child_seat);
			layoutChildSeat.setVisibility(View.VISIBLE);
		}
		// 婴儿座椅
		if (TextUtils.isEmpty(orderInfo.baby_seat) || Integer.valueOf(orderInfo.baby_seat) <= 0) {
			layoutBabySeat.setVisibility(View.GONE);
		} else {
			tv_babyseat.setText(orderInfo.baby_seat);
			layoutBabySeat.setVisibility(View.VISIBLE);
		}

		tv_price.setText(orderInfo.price);
		tv_title.setText(orderInfo.title);
		tv_time.setText(orderInfo.time);
		// The flight number is always shown; the airport is appended only when present.
		if (null != orderInfo.airport)
			tv_airport.setText(orderInfo.flight_no + orderInfo.airport);
		else
			tv_airport.setText(orderInfo.flight_no);
		tv_orderNum.setText(orderInfo.ordid);

		// 订单业务
		if (null != orderInfo.otype && !orderInfo.otype.equals(""))

		{
			tv_orderOtype.setText(orderInfo.otype);
			orderInfo.type = orderInfo.otype;
		} else
			tv_orderOtype.setText(orderInfo.type);
		if (null != orderInfo.luggage && !orderInfo.luggage.equals("")) {
			findViewById(R.id.layout_lunage).setVisibility(View.VISIBLE);
			tv_lunage.setText(orderInfo.luggage);
		} else
			findViewById(R.id.layout_lunage).setVisibility(View.GONE);

		if (null != orderInfo.order_tags && orderInfo.order_tags.size() > 0) {
			TagGroupBeautyInverse.setVisibility(View.VISIBLE);
			TagGroupBeautyInverse.setTags(orderInfo.order_tags);
			// The remark is shown only when tags exist, none of them is "惠选服务", and uremarks is
			// non-empty. With no tags, the remark layout keeps its previous visibility.
			if (orderInfo.order_tags.contains("惠选服务")) {
				remarkLayout.setVisibility(View.GONE);
			} else if (!TextUtils.isEmpty(orderInfo.uremarks)) {
				remarkLayout.setVisibility(View.VISIBLE);
				remarkInfo.setVisibility(View.VISIBLE);
				remarkInfo.setText(orderInfo.uremarks);
			} else
				remarkLayout.setVisibility(View.GONE);
		} else
			TagGroupBeautyInverse.setVisibility(View.GONE);

		tv_seatNum.setText(orderInfo.getComfort_level() + orderInfo.seatnum + "人座" + orderInfo.getCar_model());

		if (null != orderInfo.services && orderInfo.services.size() != 0) {
			serviceStandardListView
					.setAdapter(new OrderInforListAdapter(ActivityPickUpOrder.this, orderInfo.services));
		} else
			findViewById(R.id.layout_services).setVisibility(View.GONE);

		List<String> tripList = new ArrayList<String>();
		// The stop order follows the direction: for "接机" the airport comes first and the hotel
		// second, otherwise the hotel comes first.
		if ("接机".equals(orderInfo.otype)) {
			tripList.add(orderInfo.airport);
			tripList.add(orderInfo.hotel_name + "\n" + orderInfo.hotel_address);
		} else {
			tripList.add(orderInfo.hotel_name + "\n" + orderInfo.hotel_address);
			tripList.add(orderInfo.airport);
		}
		tripListView.setAdapter(new OrderLocationListAdapter(ActivityPickUpOrder.this, tripList));

		TextView tvMyPrice = (TextView) findViewById(R.id.bottom_price_tv);
		// An empty list replaces null so the adapter, the loop below and the clear/add in the
		// quote callback all work on the same object.
		if (orderInfo.bidder == null)
			orderInfo.bidder = new ArrayList<Bidder>();
		mAdatper = new MyBidderListAdapter(this, orderInfo.bidder, mPriceLayout, canprice, tvMyPrice);
		myPriceListView.setAdapter(mAdatper);

		// 刷新底部数据
		String price = "-1";
		for (Bidder item : orderInfo.bidder) {
			price = item.price;
		}
		// The quote bar is wired only when canprice is not "no", ifprice is "1", and the order is
		// not both urgent and blacklisted (urgent "1" together with isblack "1").
		if (!canprice.equals("no") && orderInfo.ifprice.equals("1")) {
			if (!orderInfo.urgent.equals("1") || !orderInfo.isblack.equals("1")) {
				loadBottom(orderInfo.car, orderInfo.price, price, orderInfo.id, new onPriceLinstener() {
					@Override
					public void onSuccess(Bidder item, String jumpType, String id) {
						// The "order" outcome opens ActivityMyPickUpOrder with jumpType "-5" and
						// the returned id, then closes this screen. The "blist" outcome closes
						// only after the dialog is acknowledged.
						if (jumpType.equals("order")) {
							Bundle bundle3 = new Bundle();
							bundle3.putString("jumpType", "-5");
							bundle3.putString("id", id);
							Utils.skipActivity(ActivityPickUpOrder.this, ActivityMyPickUpOrder.class, bundle3);
							setResult(bidded);
							finish();
						} else if (jumpType.equals("blist")) {
							setResult(bidded);
							Utils.showDialog(ActivityPickUpOrder.this, "提示", "接单成功,请协助尽快指派司导", "我知道了", null,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									}, null);
						} else {
							// Any other outcome keeps the screen open, returns the quoted price
							// with the bidding result, and replaces the bidder list with the
							// single new bid.
							Intent intent = new Intent();
							intent.putExtra("price", item.price);
							setResult(bidding, intent);
							orderInfo.bidder.clear();
							orderInfo.bidder.add(item);
							mAdatper.notifyDataSetChanged();
						}
					}
				}, new onRefuseLinstener() {
					@Override
					public void onSuccess() {
						// Reloads the order so every section reflects the refusal.
						initData();
					}
				});

			}
		}

		if (!TextUtils.isEmpty(orderInfo.pick_up_location_desc)) {
			mLayoutJupaiPlace.setVisibility(View.VISIBLE);
			mJupaiInfo.setText(orderInfo.pick_up_location_desc);
		} else {
			mLayoutJupaiPlace.setVisibility(View.GONE);
		}

		// The image row is clickable only when at least one image URL exists; the click passes the
		// description and all URLs to ActivityJupaiImg.
		if (orderInfo.pick_up_location_img_url != null && orderInfo.pick_up_location_img_url.length != 0) {
			mLayoutJupaiImg.setVisibility(View.VISIBLE);
			mLayoutJupaiImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("location", orderInfo.pick_up_location_desc);
					bundle.putStringArray("img", orderInfo.pick_up_location_img_url);
					Utils.skipActivity(ActivityPickUpOrder.this, ActivityJupaiImg.class, bundle);
				}
			});
		} else {
			mLayoutJupaiImg.setVisibility(View.GONE);
		}

		// The emergency marker is only ever made visible here, never hidden.
		if (orderInfo.urgent.equals("1")) {
			findViewById(R.id.detail_emergent_img).setVisibility(View.VISIBLE);
		}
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
				Utils.connectCustomerService(ActivityPickUpOrder.this);
			}
		});
		findViewById(R.id.ab_title).setVisibility(View.VISIBLE);
	}

	private void initOther() {

		remarkLayout = (LinearLayout) findViewById(R.id.remark_info_layout);
		remarkInfo = (TextView) findViewById(R.id.remark_info);

		feeTuiInfoLayout = (LinearLayout) findViewById(R.id.fee_tui_info_layout);
		feeInfoLayout = (LinearLayout) findViewById(R.id.fee_info_layout);

		includeListView = (FixedListView) findViewById(R.id.fee_info_lv);
		unIncludeListView = (FixedListView) findViewById(R.id.fee_tui_info_lv);

		TagGroupBeautyInverse = (TagCloudView) findViewById(R.id.tag_cloud_view);

		// The group-number row is always hidden on this screen. The luggage row starts hidden and
		// is shown by loadView only when luggage is non-empty.
		findViewById(R.id.layout_group_num).setVisibility(View.GONE);
		findViewById(R.id.layout_lunage).setVisibility(View.GONE);

		tv_service_language = (TextView) findViewById(R.id.service_language);
		layoutServiceLanguage = (LinearLayout) findViewById(R.id.layout_service_language);

		tv_orderOtype = (TextView) findViewById(R.id.detail_type_tv);
		tv_lunage = (TextView) findViewById(R.id.using_luanage);
		tv_adultNum = (TextView) findViewById(R.id.adult_num);
		tv_childNum = (TextView) findViewById(R.id.child_num);
		tv_place_tag = (TextView) findViewById(R.id.detail_one);
		// Sets the label for the row that tv_airport fills with the flight number and airport.
		tv_place_tag.setText("航 班 号");
		tv_babyNum = (TextView) findViewById(R.id.baby_num);
		tv_price = (TextView) findViewById(R.id.detail_money_tv);
		tv_time = (TextView) findViewById(R.id.using_car_time);
		tv_title = (TextView) findViewById(R.id.detail_title_tv);
		tv_orderNum = (TextView) findViewById(R.id.order_num_tv);
		tv_airport = (TextView) findViewById(R.id.detail_one_content);
		tv_seatNum = (TextView) findViewById(R.id.car_tv);

		tripListView = (FixedListView) findViewById(R.id.trip_lv);
		myPriceListView = (FixedListView) findViewById(R.id.myprice_lv);

		mPriceLayout = (LinearLayout) findViewById(R.id.my_price_layout);
		mLayoutJupaiPlace = (LinearLayout) findViewById(R.id.layout_ju_pai_place);
		mLayoutJupaiImg = (RelativeLayout) findViewById(R.id.layout_place_img);
		mJupaiInfo = (TextView) findViewById(R.id.jupai_place);

		serviceStandardListView = (FixedListView) findViewById(R.id.service_standard);

		tripListView.setFocusable(false);
		includeListView.setFocusable(false);
		unIncludeListView.setFocusable(false);
		myPriceListView.setFocusable(false);
		serviceStandardListView.setFocusable(false);

		tv_childseat = (TextView) findViewById(R.id.tv_child_seat);
		tv_babyseat = (TextView) findViewById(R.id.tv_baby_seat);

		layoutChildSeat = (LinearLayout) findViewById(R.id.layout_child_seat);
		layoutBabySeat = (LinearLayout) findViewById(R.id.layout_baby_seat);
	}

	private void getArg() {
		// Assumes the intent has extras. push defaults to "false", and onFailure compares it
		// against "true".
		id = getIntent().getExtras().getString("id");
		canprice = getIntent().getExtras().getString("canprice", "yes");
		ispush = getIntent().getExtras().getString("push", "false");
	}

}
