/*
 * Shows one chartered-order detail screen and lets the guide bid on it or take it. onCreate reads
 * the intent extras, binds every widget in initOther, then initData sends a signed request for the
 * order. On success the JSON is parsed into the shared orderInfo field, and loadView fills the
 * widgets, the fee lists and the bidder list, then sets up the inherited bottom bar through
 * initBottom and loadBottom. The price callbacks later change orderInfo.bidder and mAdatper, or
 * call initData again, which rebuilds the whole page.
 */
package com.lorrato.guide.module.activity.orderdetail;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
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
import com.lorrato.guide.model.CharteredOrderDetail;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.next.tagview.TagCloudView;

/**
 * 包车订单详情
 * 
 * 查看当前包车订单的相关信息
 * 
 */
public class ActivityCharteredOrder extends ActivityOrder {

	/**
	 * Order id taken from the "id" extra and sent as the "id" request parameter.
	 */
	private String id;
	/**
	 * Price-permission flag from the extras; only the value "no" is checked, and it turns off the
	 * price bar in loadView.
	 */
	private String canprice;

	private TagCloudView TagGroupBeautyInverse;

	private TextView remarkInfo;
	private LinearLayout feeTuiInfoLayout;
	private LinearLayout feeInfoLayout;
	private LinearLayout remarkLayout;

	// 上车地点等
	private TextView tv_place_tag;
	private TextView tv_type;
	private TextView tv_adultNum;
	private TextView tv_childNum;
	private TextView tv_babyNum;
	private TextView tv_price;
	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_orderNum;
	private TextView tv_place;
	private TextView tv_seatNum;
	private TextView tv_luanage;

	private FixedListView tripListView;
	private FixedListView includeListView;
	private FixedListView unIncludeListView;
	private FixedListView serviceStandardListView;
	private FixedListView myPriceListView;

	private LinearLayout mPriceLayout;

	private MyBidderListAdapter mAdatper;

	private TextView tv_service_language;
	private LinearLayout layoutServiceLanguage;
	// 儿童安全座椅
	private LinearLayout layoutChildSeat, layoutBabySeat;
	private TextView tv_childseat, tv_babyseat;

	private CharteredOrderDetail orderInfo;

	private String urgent;

	/**
	 * Call order matters: getArg must set id before initData signs the request, and initView must
	 * bind widgets before the async loadView uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		urgent = getIntent().getExtras().getString("urgent");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_getorder);

		getArg();// 获取页面的跳转传参
		initView();
		initData();
	}

	/**
	 * 获取页面的数据
	 * 
	 * 即从接口获得该条包车订单的数据,并填入页面当中
	 */
	private void initData() {
		// The progress dialog is dismissed in onComplete, whether the request succeeds or fails.
		Utils.showProgressDialog(this);

		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);

		// 获取用户的安全信息
		Map<String, String> params = new HashMap<String, String>();
		Account account = LorratoApplication.account;
		// When the in-memory account has a username, its token and nonce are used. Otherwise the
		// values come from the "userinfo" preferences, where the token is read from the "password"
		// key, and each missing key gets its fixed default.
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
			// The signature is computed over all four params, nonce included, with an empty second
			// argument. On IOException no "signature" entry is added and the request is still
			// sent.
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Nonce is removed after signing, so it affects the signature but is not among the params
		// passed to orderDetailApi.
		params.remove("nonce");

		HttpRequests.getInstance().orderDetailApi(this, params, new HttpRequests.RequestCallBack() {

			public void onSuccess(String msg) {
				Gson gson = new Gson();
				// If Gson yields null, for example on an empty body, loadView is skipped and the
				// widgets keep their layout defaults.
				orderInfo = gson.fromJson(msg, new TypeToken<CharteredOrderDetail>() {
				}.getType());

				if (orderInfo != null) {
					loadView();
				}
			}

			public void onFailure(String msg) {
				Utils.showToast(ActivityCharteredOrder.this, msg);
				// 先判断是不是push跳转过来的
				if (TextUtils.equals(getIntent().getExtras().getString("push", "false"), "true")) {
					Utils.skipActivity(ActivityCharteredOrder.this, MainActivity.class);
					ActivityCharteredOrder.this.finish();
				} else {
					ActivityCharteredOrder.this.finish();
				}
			}

			@Override
			public void onComplete() {
				Utils.dismissProgressDialog(ActivityCharteredOrder.this);
			}
		});
	}

	/**
	 * 设置费用
	 */
	private void setFeeLayout() {
		// The rule dialog appears only when both expense_standard and quit_rule are non-empty.
		// Because loadView calls this, it shows again on every reload, including the one after a
		// refusal.
		if (orderInfo.expense_standard != null && orderInfo.expense_standard.size() > 0) {
			if (orderInfo.quit_rule != null && orderInfo.quit_rule.size() > 0) {
				FeeRuleDialog dialog = new FeeRuleDialog(this, orderInfo.expense_standard, orderInfo.quit_rule);
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		}

		// The fee items are flattened so each title is followed by its child lines. Two items with
		// one and two children give 5 rows.
		List<String> feeData = new ArrayList<String>();
		if (orderInfo.expense_standard != null) {
			Iterator<OrderBase.TitleItem> iterator = orderInfo.expense_standard.iterator();
			while (iterator.hasNext()) {
				OrderBase.TitleItem titleItem = iterator.next();
				feeData.add(titleItem.title);
				if (titleItem.child != null) {
					feeData.addAll(titleItem.child);
				}
			}
		}
		if (feeData.size() > 0) {
			includeListView.setVisibility(View.VISIBLE);
			includeListView.setAdapter(new OrderInforListAdapter(this, feeData));
		} else {
			// An empty fee list hides both the list and its surrounding section.
			includeListView.setVisibility(View.GONE);
			feeInfoLayout.setVisibility(View.GONE);
		}

		List<String> ruleList = new ArrayList<String>();
		if (orderInfo.quit_rule != null) {
			Iterator<OrderBase.TitleItem> iterator = orderInfo.quit_rule.iterator();
			while (iterator.hasNext()) {
				OrderBase.TitleItem titleItem = iterator.next();
				ruleList.add(titleItem.title);
				if (titleItem.child != null) {
					ruleList.addAll(titleItem.child);
				}
			}
		}

		// The refund rules are flattened the same way. An empty result hides the list and the
		// fee_tui section.
		if (ruleList.size() > 0) {
			unIncludeListView.setVisibility(View.VISIBLE);
			unIncludeListView.setAdapter(new OrderInforListAdapter(this, ruleList));
		} else {
			unIncludeListView.setVisibility(View.GONE);
			feeTuiInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载页面数据
	 */
	private void loadView() {

		setFeeLayout();

		// priced is true when at least one bidder exists; it is only passed to initBottom.
		boolean priced = false;
		if (orderInfo.bidder != null && orderInfo.bidder.size() != 0) {
			priced = true;
		}

		// 服务语言
		if (TextUtils.isEmpty(orderInfo.service_language)) {
			layoutServiceLanguage.setVisibility(View.GONE);
		} else {
			layoutServiceLanguage.setVisibility(View.VISIBLE);
			tv_service_language.setText(orderInfo.service_language);
		}

		// The inherited initBottom receives these order flags one by one, plus the whole orderInfo
		// object.
		initBottom(orderInfo.id, priced, orderInfo.urgent, orderInfo.needbid, orderInfo.roleprice, orderInfo.isblack,
				orderInfo.ifprice, orderInfo.bstatus, orderInfo.biduid, orderInfo.car, orderInfo.price, orderInfo.isgold,
				orderInfo.islevel, orderInfo.reward_score, orderInfo.bid_price, orderInfo);

		TextView extraTv = (TextView) this.findViewById(R.id.extra_tv);
		// A subsidy of "0" hides the reward label. Any other value, e.g. "50", shows "奖励\n50元".
		if (orderInfo.subsidy.equals("0")) {
			extraTv.setVisibility(View.GONE);
		} else {
			extraTv.setVisibility(View.VISIBLE);
			extraTv.setText("奖励\n" + orderInfo.subsidy + "元");
		}

		// 人数
		if (orderInfo.person.size() > 0)
			tv_adultNum.setText(orderInfo.person.get(0));
		// person is positional: index 0 is adults, 1 is children and 2 is babies. A shorter list
		// leaves the later counts as the layout set them.
		if (orderInfo.person.size() > 1)
			tv_childNum.setText(orderInfo.person.get(1));
		if (orderInfo.person.size() > 2) {
			tv_babyNum.setText(orderInfo.person.get(2));
			// 若婴儿数量为0则不显示此项
			if (TextUtils.equals("0",orderInfo.person.get(2))) {
				tv_babyNum.setVisibility(View.GONE);
				this.findViewById(R.id.baby_text).setVisibility(View.GONE);
			}
		}

		// 儿童座椅/婴儿座椅
		if (!TextUtils.isEmpty(orderInfo.child_seat) && Integer.valueOf(orderInfo.child_seat) > 0) {
			tv_childseat.setText(orderInfo.child_seat);
			layoutChildSeat.setVisibility(View.VISIBLE);
		} else {
			layoutChildSeat.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(orderInfo.baby_seat) && Integer.valueOf(orderInfo.baby_seat) > 0) {
			tv_babyseat.setText(orderInfo.baby_seat);
			layoutBabySeat.setVisibility(View.VISIBLE);
		} else {
			layoutBabySeat.setVisibility(View.GONE);
		}

		// 基本信息
		tv_place_tag.setText("接送地点");
		tv_type.setText(orderInfo.otype);
		tv_price.setText(orderInfo.price);
		tv_title.setText(orderInfo.title);
		tv_time.setText(orderInfo.time);
		tv_place.setText(orderInfo.address);
		tv_orderNum.setText(orderInfo.ordid);
		// The car text is plain concatenation with no separators: comfort level, seat count, "人座",
		// then car model.
		tv_seatNum.setText(orderInfo.getComfort_level() + orderInfo.seatnum + "人座" + orderInfo.getCar_model());
		// The luggage row, hidden in initOther, is shown again only when luggage is non-empty.
		if (!TextUtils.isEmpty(orderInfo.luggage)) {
			findViewById(R.id.layout_lunage).setVisibility(View.VISIBLE);
			tv_luanage.setText(orderInfo.luggage);
		} else {
			findViewById(R.id.layout_lunage).setVisibility(View.GONE);
		}

		// 订单标志和用户备注
		if (orderInfo.order_tags != null && orderInfo.order_tags.size() > 0) {
			TagGroupBeautyInverse.setVisibility(View.VISIBLE);
			TagGroupBeautyInverse.setTags(orderInfo.order_tags);

			// 如果用户选择了该项则不显示备注也不显示备注布局
			if (orderInfo.order_tags.contains("惠选服务")) {
				remarkLayout.setVisibility(View.GONE);
			} else {
				remarkLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(orderInfo.uremarks)) {
					remarkInfo.setVisibility(View.VISIBLE);
					remarkInfo.setText(orderInfo.uremarks);
				} else {
					remarkLayout.setVisibility(View.GONE);
				}
			}
		} else {
			TagGroupBeautyInverse.setVisibility(View.GONE);
		}

		// 出行信息
		tripListView.setAdapter(new OrderLocationListAdapter(this, orderInfo.travel_route));

		// The services section is hidden as a whole when the list is null or empty; otherwise its
		// items are listed as given.
		if (orderInfo.services == null || orderInfo.services.size() == 0) {
			findViewById(R.id.layout_services).setVisibility(View.GONE);
		} else {
			serviceStandardListView.setAdapter(new OrderInforListAdapter(this, orderInfo.services));
		}

		TextView tvMyPrice = (TextView) this.findViewById(R.id.bottom_price_tv);
		// A null bidder list is replaced by an empty one, so the adapter, the loop below and the
		// callback's clear/add all work on a real list.
		if (orderInfo.bidder == null) {
			orderInfo.bidder = new ArrayList<Bidder>();
		}
		mAdatper = new MyBidderListAdapter(this, orderInfo.bidder, mPriceLayout, canprice, tvMyPrice);
		myPriceListView.setAdapter(mAdatper);

		// s ends as the price of the last bidder, or "-1" when there are none. A null bidder list
		// has already been replaced by an empty one.
		String s = "-1";
		// s ends as the price of the last bidder, or "-1" when there are none. It is passed to
		// loadBottom as the current bid.
		for (Bidder price : orderInfo.bidder) {
			s = price.price;
		}

		// 如果可以加价的话，加载加价页面
		if (!canprice.equals("no") && orderInfo.ifprice.equals("1")) {
			if (!(orderInfo.urgent.equals("1") && orderInfo.isblack.equals("1"))) {
				loadBottom(orderInfo.car, orderInfo.price, s, orderInfo.id, new onPriceLinstener() {
					public void onSuccess(Bidder bidder, String jumpType, String id) {
						// "order" opens ActivityMyCharteredOrder with jumpType "-5" and result
						// 1224. "blist" sets 1224 and finishes once the dialog button is tapped.
						// Any other jumpType is a new bid: result 1225 carries its price, the list
						// is reduced to that bidder and the adapter refreshes.
						if (jumpType.equals("order")) {
							// 直接获得包车订单的，跳到我的包车订单
							Bundle bundle = new Bundle();
							bundle.putString("jumpType", "-5");
							bundle.putString("id", id);

							Utils.skipActivity(ActivityCharteredOrder.this, ActivityMyCharteredOrder.class, bundle);
							ActivityCharteredOrder.this.setResult(1224);
							ActivityCharteredOrder.this.finish();
						} else if (jumpType.equals("blist")) {
							ActivityCharteredOrder.this.setResult(1224);
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ActivityCharteredOrder.this.finish();
								}

							};
							Utils.showDialog(ActivityCharteredOrder.this, "提示", "接单成功,请协助尽快指派司导", "我知道了", null, listener,
									null);
						} else {
							Intent data = new Intent();
							data.putExtra("price", bidder.price);
							ActivityCharteredOrder.this.setResult(1225, data);
							orderInfo.bidder.clear();
							orderInfo.bidder.add(bidder);
							mAdatper.notifyDataSetChanged();
						}
					}
				}, new onRefuseLinstener() {
					public void onSuccess() {
						// After a refusal the whole detail is fetched again; initData rebuilds the
						// adapters and reruns loadView.
						initData();
					}
				});
			}
		}

		// The urgent badge is only switched on here, never hidden, so a non-urgent order keeps the
		// layout's default visibility.
		if (orderInfo.urgent.equals("1")) {
			this.findViewById(R.id.detail_emergent_img).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		initActionbar();
		initOther();
	}

	/**
	 * 初始化页面上的Actionbar部分
	 */
	private void initActionbar() {
		// Back only finishes the activity. The caller gets whatever result was set before, if any.
		this.findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		this.findViewById(R.id.ab_customer).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.connectCustomerService(ActivityCharteredOrder.this);
			}
		});

		this.findViewById(R.id.ab_title).setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化除Actionbar以外的其他部分
	 */
	private void initOther() {
		remarkLayout = (LinearLayout) this.findViewById(R.id.remark_info_layout);
		remarkInfo = (TextView) this.findViewById(R.id.remark_info);

		feeTuiInfoLayout = (LinearLayout) this.findViewById(R.id.fee_tui_info_layout);
		feeInfoLayout = (LinearLayout) this.findViewById(R.id.fee_info_layout);
		includeListView = (FixedListView) this.findViewById(R.id.fee_info_lv);
		unIncludeListView = (FixedListView) this.findViewById(R.id.fee_tui_info_lv);

		TagGroupBeautyInverse = (TagCloudView) findViewById(R.id.tag_cloud_view);

		// 包车订单不显示这两项
		findViewById(R.id.layout_group_num).setVisibility(View.GONE);
		findViewById(R.id.layout_lunage).setVisibility(View.GONE);
		tv_service_language = (TextView) this.findViewById(R.id.service_language);
		layoutServiceLanguage = (LinearLayout) this.findViewById(R.id.layout_service_language);
		tv_place_tag = (TextView) this.findViewById(R.id.detail_one);
		tv_type = (TextView) this.findViewById(R.id.detail_type_tv);
		tv_adultNum = (TextView) this.findViewById(R.id.adult_num);
		tv_childNum = (TextView) this.findViewById(R.id.child_num);
		tv_babyNum = (TextView) this.findViewById(R.id.baby_num);
		tv_price = (TextView) this.findViewById(R.id.detail_money_tv);
		tv_time = (TextView) this.findViewById(R.id.using_car_time);
		tv_orderNum = (TextView) this.findViewById(R.id.order_num_tv);
		tv_title = (TextView) this.findViewById(R.id.detail_title_tv);
		tv_place = (TextView) this.findViewById(R.id.detail_one_content);
		tv_seatNum = (TextView) this.findViewById(R.id.car_tv);
		tv_luanage = (TextView) this.findViewById(R.id.using_luanage);

		tripListView = (FixedListView) this.findViewById(R.id.trip_lv);
		myPriceListView = (FixedListView) this.findViewById(R.id.myprice_lv);
		serviceStandardListView = (FixedListView) this.findViewById(R.id.service_standard);

		mPriceLayout = (LinearLayout) this.findViewById(R.id.my_price_layout);

		tripListView.setFocusable(false);
		includeListView.setFocusable(false);
		unIncludeListView.setFocusable(false);
		myPriceListView.setFocusable(false);
		serviceStandardListView.setFocusable(false);
		// 儿童座椅
		tv_childseat = (TextView) this.findViewById(R.id.tv_child_seat);
		tv_babyseat = (TextView) this.findViewById(R.id.tv_baby_seat);

		layoutChildSeat = (LinearLayout) this.findViewById(R.id.layout_child_seat);
		layoutBabySeat = (LinearLayout) this.findViewById(R.id.layout_baby_seat);
	}

	/**
	 * 获取页面的跳转传参
	 */
	private void getArg() {
		id = this.getIntent().getExtras().getString("id");
		// canprice defaults to "yes" when the extra is absent, which leaves the price bar allowed.
		canprice = this.getIntent().getExtras().getString("canprice", "yes");
	}

}
