/*
 * Shows one carpool order, fetched from the server by the id in the launching intent, and lets the
 * user bid on it through the bottom bar set up by the parent class. onCreate reads the extras,
 * binds views in initOther, then initData sends a signed request; on success the JSON becomes
 * orderInfo and loadView fills the fee lists, passenger groups, bidder list and bottom bar.
 * orderInfo is shared state: MyAdapter and the passenger click listener read it directly, so both
 * work only after a load has succeeded. Outcomes go back to the caller through setResult with the
 * two result codes declared below.
 */
package com.lorrato.guide.module.activity.orderdetail;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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
import com.lorrato.guide.model.CarpoolingOrderDetail;
import com.lorrato.guide.model.MyCarpoolingChildOrder;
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

public class ActivityCarPoolOrder extends ActivityOrder {

	private FixedListView mList;

	private TextView tv_seatNum;
	private TextView tv_type;
	private TextView tv_time;
	private TextView tv_service_language;
	private TextView tv_price;
	private FixedListView myPriceListView;
	private TextView tv_title;
	private TextView tv_adultNum;
	private TextView tv_childNum;
	private TextView tv_babyNum;
	private LinearLayout feeInfoLayout;
	private LinearLayout feeTuiInfoLayout;
	private FixedListView includeListView;
	private FixedListView unIncludeListView;
	private LinearLayout mPriceLayout;
	/**
	 * Result codes passed to setResult: bidded after the order has been taken ("order" or "blist"
	 * jump), bidding after a price was placed, with that price in the result intent under "price".
	 */
	private static final int bidded = 1224;
	private static final int bidding = 1225;
	private TextView tv_groupNum;
	private LinearLayout layoutChildSeat;
	private LinearLayout layoutBabySeat;
	private TextView tv_childseat;
	private TextView tv_babyseat;
	private LinearLayout layoutGroupNum;
	private CarpoolingOrderDetail orderInfo;
	/**
	 * Read from the extras with default "yes" and handed unchanged to MyBidderListAdapter.
	 */
	private String canprice;
	private MyAdapter mAdapter;
	private String id;
	private MyBidderListAdapter mAdatper;
	private String urgent;
	private TextView remarkInfo;
	private LinearLayout remarkLayout;
	private TagCloudView TagGroupBeautyInverse;
	private LinearLayout layoutServiceLanguage;
	private TextView tv_luanage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras must be present: getExtras() returns null when the intent carries none, and this
		// call and the ones in getArg and onFailure would then throw.
		urgent = getIntent().getExtras().getString("urgent", "0");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_pool_order);
		// getArg must run before initData, which sends id, and initView before it, because the
		// callbacks write into the bound views.
		getArg();
		initView();
		initData();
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
				Utils.connectCustomerService(ActivityCarPoolOrder.this);
			}
		});
		findViewById(R.id.ab_title).setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the request from the in-memory account when it has a username; otherwise it falls
	 * back to the "userinfo" preferences, sending the stored "password" value as the token and
	 * "default" for any missing key. The progress dialog shown here is closed only by onComplete.
	 */
	private void initData() {
		Utils.showProgressDialog(this);
		SharedPreferences sp = getSharedPreferences("userinfo", 0);
		Map<String, String> params = new HashMap<>();
		Account account = LorratoApplication.account;
		if (account.username != null) {
			params.put("username", account.username);
			params.put("token", account.token);
			params.put("id", id);
			params.put("nonce", account.nonce);
		} else {
			params.put("username", sp.getString("username", "default"));
			params.put("token", sp.getString("password", "default"));
			params.put("id", id);
			params.put("nonce", sp.getString("nonce", "NONCE_PLACEHOLDER"));
		}
		try {
			// The signature covers every parameter, the nonce included; if signing throws, the
			// request still goes out without a signature.
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// The nonce is dropped only after signing, so the server receives a signature that depends
		// on a value it is not sent.
		params.remove("nonce");
		HttpRequests.getInstance().orderDetailApi(this, params, new HttpRequests.RequestCallBack() {
			@Override
			public void onSuccess(String json) {
				Gson gson = new Gson();
				// Gson returns null for an empty body; the screen then stays blank, while
				// onComplete still dismisses the dialog.
				orderInfo = gson.fromJson(json, new TypeToken<CarpoolingOrderDetail>() {
				}.getType());
				if (orderInfo == null) {
					return;
				}
				loadView(orderInfo);
			}

			@Override
			public void onFailure(String msg) {
				Utils.showToast(ActivityCarPoolOrder.this, msg);
				// When opened with extra push equal to "true", MainActivity is launched before
				// this screen closes; in every other case the screen only closes.
				if (getIntent().getExtras().getString("push", "false").equals("true")) {
					Utils.skipActivity(ActivityCarPoolOrder.this, MainActivity.class);
					finish();
				} else {
					finish();
				}
			}

			@Override
			public void onComplete() {
				Utils.dismissProgressDialog(ActivityCarPoolOrder.this);
			}
		});
	}

	/**
	 * Pops the fee rule dialog only when both expense_standard and quit_rule are non-empty, then
	 * flattens each list into one column of lines: every TitleItem adds its title followed by its
	 * children. For example, items {A, [a1, a2]} and {B, null} give [A, a1, a2, B]. An empty
	 * result hides both the list and its whole section.
	 */
	private void setFeeLayout() {
		// 如果有退减费标准就提示下
		if (orderInfo.expense_standard != null && orderInfo.expense_standard.size() > 0 && orderInfo.quit_rule != null
				&& orderInfo.quit_rule.size() > 0) {
			FeeRuleDialog dialog = new FeeRuleDialog(this, orderInfo.expense_standard, orderInfo.quit_rule);
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
		List<String> feeData = new ArrayList<>();
		if (orderInfo.expense_standard != null) {
			for (OrderBase.TitleItem titleItem : orderInfo.expense_standard) {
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
			includeListView.setVisibility(View.GONE);
			feeInfoLayout.setVisibility(View.GONE);
		}
		List<String> ruleList = new ArrayList<>();
		if (orderInfo.quit_rule != null) {
			for (OrderBase.TitleItem titleItem : orderInfo.quit_rule) {
				ruleList.add(titleItem.title);
				if (titleItem.child != null) {
					ruleList.addAll(titleItem.child);
				}
			}
		}
		if (ruleList.size() > 0) {
			unIncludeListView.setVisibility(View.VISIBLE);
			unIncludeListView.setAdapter(new OrderInforListAdapter(this, ruleList));
		} else {
			unIncludeListView.setVisibility(View.GONE);
			feeTuiInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The parameter shadows the field; the only caller passes the field itself, so both names
	 * refer to the same object.
	 */
	private void loadView(CarpoolingOrderDetail orderInfo) {
		setFeeLayout();
		boolean havePriced;
		// havePriced is true as soon as there is at least one bidder.
		if (orderInfo.bidder != null && orderInfo.bidder.size() != 0) {
			havePriced = true;
		} else {
			havePriced = false;
		}
		if (TextUtils.isEmpty(orderInfo.service_language)) {
			layoutServiceLanguage.setVisibility(View.GONE);
		} else {
			layoutServiceLanguage.setVisibility(View.VISIBLE);
			tv_service_language.setText(orderInfo.service_language);
		}
		// initBottom belongs to the parent class; it receives the bidding-related fields one by
		// one plus the whole order.
		initBottom(orderInfo.id, havePriced, orderInfo.urgent, orderInfo.needbid, orderInfo.roleprice, orderInfo.isblack,
				orderInfo.ifprice, orderInfo.bstatus, orderInfo.biduid, orderInfo.car, orderInfo.price, orderInfo.isgold,
				orderInfo.islevel, orderInfo.reward_score, orderInfo.bid_price, orderInfo);
		TextView extraTv = (TextView) findViewById(R.id.extra_tv);
		// subsidy must not be null; "0" hides the reward badge, and any other value, say "50",
		// shows "奖励\n50元".
		if (orderInfo.subsidy.equals("0")) {
			extraTv.setVisibility(View.GONE);
		} else {
			extraTv.setVisibility(View.VISIBLE);
			extraTv.setText("奖励\n" + orderInfo.subsidy + "元");
		}

		// The person list holds adults, children and babies in that order, and each is written
		// only if its index exists; a baby count of "0" hides both the number and its label. The
		// list itself must not be null.
		if (orderInfo.person.size() > 0) {
			tv_adultNum.setText(orderInfo.person.get(0));
		}
		if (orderInfo.person.size() > 1) {
			tv_childNum.setText(orderInfo.person.get(1));
		}
		if (orderInfo.person.size() > 2) {
			tv_babyNum.setText(orderInfo.person.get(2));
			if (TextUtils.equals("0", orderInfo.person.get(2))) {
				tv_babyNum.setVisibility(View.GONE);
				findViewById(R.id.baby_text).setVisibility(View.GONE);
			}
		}
		// Seat counts must be empty or numeric text; empty or a value at or below zero hides the
		// row, so "2" shows it with "2", while non-numeric text makes Integer.valueOf throw
		// NumberFormatException.
		if (TextUtils.isEmpty(orderInfo.child_seat) || Integer.valueOf(orderInfo.child_seat) <= 0) {
			layoutChildSeat.setVisibility(View.GONE);
		} else {
			tv_childseat.setText(orderInfo.child_seat);
			layoutChildSeat.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(orderInfo.baby_seat) || Integer.valueOf(orderInfo.baby_seat) <= 0) {
			layoutBabySeat.setVisibility(View.GONE);
		} else {
			tv_babyseat.setText(orderInfo.baby_seat);
			layoutBabySeat.setVisibility(View.VISIBLE);
		}
		tv_type.setText(orderInfo.type);
		tv_time.setText(orderInfo.time);
		tv_price.setText(orderInfo.price);
		// For example, seatnum "7" yields comfort level + "7人座" + car model.
		tv_seatNum.setText(orderInfo.getComfort_level() + orderInfo.seatnum + "人座" + orderInfo.getCar_model());
		tv_groupNum.setText(orderInfo.nums + "组");
		if (orderInfo.luggage == null || orderInfo.luggage == "") {
			findViewById(R.id.layout_lunage).setVisibility(View.GONE);
		}

		// With the "惠选服务" tag the remark section is hidden; without it, the section appears only
		// when uremarks is non-empty. When there are no tags at all, the remark section keeps
		// whatever visibility it already had.
		if (orderInfo.order_tags != null && orderInfo.order_tags.size() > 0) {
			TagGroupBeautyInverse.setVisibility(View.VISIBLE);
			TagGroupBeautyInverse.setTags(orderInfo.order_tags);
			if (orderInfo.order_tags.contains("惠选服务")) {
				remarkLayout.setVisibility(View.GONE);
			} else {
				remarkLayout.setVisibility(View.VISIBLE);
				//如果备注为空 则不显示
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

		mAdapter = new MyAdapter();
		mList.setAdapter(mAdapter);
		tv_title.setText(orderInfo.title);
		ScrollView sv = (ScrollView) findViewById(R.id.scroll_view);
		sv.smoothScrollTo(0, 20);

		TextView tvMyPrice = (TextView) findViewById(R.id.bottom_price_tv);
		// A missing bidder list is replaced with an empty one, so the adapter and the clear/add in
		// the price callback below always have a list to use.
		if (orderInfo.bidder == null)
			orderInfo.bidder = new ArrayList<Bidder>();
		mAdatper = new MyBidderListAdapter(this, orderInfo.bidder, mPriceLayout, canprice, tvMyPrice);
		myPriceListView.setAdapter(mAdatper);

		// s ends as the price of the last bidder, or "-1" when there are none, and is passed to
		// loadBottom.
		String s = "-1";
		for (Bidder price : orderInfo.bidder) {
			s = price.price;
		}
		// The bottom bar is loaded when ifprice is "1", unless urgent and isblack are both "1".
		// For example, ifprice "1", urgent "1" and isblack "0" still load it.
		if (orderInfo.ifprice.equals("1") && (!(orderInfo.urgent.equals("1") && orderInfo.isblack.equals("1")))) {
			loadBottom(orderInfo.car, orderInfo.price, s, orderInfo.id, new onPriceLinstener() {
				@Override
				public void onSuccess(Bidder bidder, String jumpType, String orderId) {
					// "order" opens ActivityMyCarPoolOrder with jumpType "-5" and the returned
					// order id, then closes this screen. "blist" shows a dialog that closes the
					// screen once confirmed. Any other value keeps the screen open and replaces
					// the bidder list with the single returned bidder.
					if (jumpType.equals("order")) {
						Bundle bundle = new Bundle();
						bundle.putString("jumpType", "-5");
						bundle.putString("id", orderId);
						Utils.skipActivity(ActivityCarPoolOrder.this, ActivityMyCarPoolOrder.class, bundle);
						setResult(bidded);
						finish();
					} else if (jumpType.equals("blist")) {
						setResult(bidded);
						Utils.showDialog(ActivityCarPoolOrder.this, "提示", "接单成功,请协助尽快指派司导", "我知道了", null,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}, null);
					} else {
						Intent data = new Intent();
						data.putExtra("price", bidder.price);
						setResult(bidding, data);
						orderInfo.bidder.clear();
						orderInfo.bidder.add(bidder);
						mAdatper.notifyDataSetChanged();
					}
				}
			}, new onRefuseLinstener() {
				@Override
				public void onSuccess() {
					// A refusal reloads the whole order through initData, which rebuilds every
					// adapter.
					initData();
				}
			});
		}
		// The erzhuan badge's background follows ifprice: extra_bg when it is "1", extra_bg_d
		// otherwise.
		if (orderInfo.iserzhuan.equals("1")) {
			TextView erzhuanTv = (TextView) findViewById(R.id.erzhuan_tv);
			erzhuanTv.setVisibility(View.VISIBLE);
			if (orderInfo.ifprice.equals("1")) {
				erzhuanTv.setBackgroundResource(R.drawable.extra_bg);
			} else {
				erzhuanTv.setBackgroundResource(R.drawable.extra_bg_d);
			}

		}
		if (orderInfo.urgent.equals("1")) {
			findViewById(R.id.detail_emergent_img).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds every view the loaders use and hides the order number, layout_one and luggage rows up
	 * front; it must run before initData's callback touches these fields.
	 */
	private void initOther() {
		remarkLayout = (LinearLayout) findViewById(R.id.remark_info_layout);
		remarkInfo = (TextView) findViewById(R.id.remark_info);
		feeTuiInfoLayout = (LinearLayout) findViewById(R.id.fee_tui_info_layout);

		feeInfoLayout = (LinearLayout) findViewById(R.id.fee_info_layout);
		includeListView = (FixedListView) findViewById(R.id.fee_info_lv);
		unIncludeListView = (FixedListView) findViewById(R.id.fee_tui_info_lv);

		TagGroupBeautyInverse = (TagCloudView) findViewById(R.id.tag_cloud_view);

		findViewById(R.id.layout_order_num).setVisibility(View.GONE);
		findViewById(R.id.layout_one).setVisibility(View.GONE);
		findViewById(R.id.layout_lunage).setVisibility(View.GONE);
		tv_service_language = (TextView) findViewById(R.id.service_language);
		layoutServiceLanguage = (LinearLayout) findViewById(R.id.layout_service_language);
		tv_type = (TextView) findViewById(R.id.detail_type_tv);
		tv_adultNum = (TextView) findViewById(R.id.adult_num);
		tv_childNum = (TextView) findViewById(R.id.child_num);
		tv_babyNum = (TextView) findViewById(R.id.baby_num);
		tv_time = (TextView) findViewById(R.id.using_car_time);
		tv_price = (TextView) findViewById(R.id.detail_money_tv);
		tv_title = (TextView) findViewById(R.id.detail_title_tv);
		tv_seatNum = (TextView) findViewById(R.id.car_tv);
		myPriceListView = (FixedListView) findViewById(R.id.myprice_lv);
		mPriceLayout = (LinearLayout) findViewById(R.id.my_price_layout);
		layoutGroupNum = (LinearLayout) findViewById(R.id.layout_group_num);
		layoutGroupNum.setVisibility(View.VISIBLE);
		tv_groupNum = (TextView) findViewById(R.id.passenger_tv);
		mList = (FixedListView) findViewById(R.id.list_passenger);
		mList = (FixedListView) findViewById(R.id.list_passenger);
		// Opens the tapped child order with canprice "no"; type "包车" goes to
		// ActivityCharteredOrder, and every other type goes to ActivityPickUpOrder. It relies on
		// orderInfo having loaded, because rows exist only after that.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("id", orderInfo.children.get(position).id);
				bundle.putString("canprice", "no");
				if (orderInfo.children.get(position).type.equals("包车")) {
					Utils.skipActivity(ActivityCarPoolOrder.this, ActivityCharteredOrder.class, bundle);
				} else {
					Utils.skipActivity(ActivityCarPoolOrder.this, ActivityPickUpOrder.class, bundle);
				}
			}
		});
		myPriceListView.setFocusable(false);
		mList.setFocusable(false);
		tv_childseat = (TextView) findViewById(R.id.tv_child_seat);
		tv_babyseat = (TextView) findViewById(R.id.tv_baby_seat);
		layoutChildSeat = (LinearLayout) findViewById(R.id.layout_child_seat);
		layoutBabySeat = (LinearLayout) findViewById(R.id.layout_baby_seat);
	}

	/**
	 * id is null when the extra is absent, and it is then sent as-is by initData.
	 */
	private void getArg() {
		id = getIntent().getExtras().getString("id");
		canprice = getIntent().getExtras().getString("canprice", "yes");
	}

	/**
	 * Reads orderInfo.children on each call instead of keeping a copy, so notifyDataSetChanged
	 * reflects any change to that list; it shows no rows when children is null.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orderInfo.children == null ? 0 : orderInfo.children.size();
		}

		@Override

		public Object getItem(int position) {
			// getItem and getItemId return placeholders; the click listener indexes
			// orderInfo.children by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Unlike the header, rows do not check sizes: every child's person list needs at least
			// three entries.
			MyCarpoolingChildOrder item = orderInfo.children.get(position);
			if (convertView == null) {
				// mLayoutInflater comes from the parent class; a new row is inflated only when
				// there is no recycled view to reuse.
				convertView = mLayoutInflater.inflate(R.layout.item_passenger_noconnect, null);
				holder = new ViewHolder();
				holder.groupNum = (TextView) convertView.findViewById(R.id.group_num);
				holder.adultNum = (TextView) convertView.findViewById(R.id.adult_num);
				holder.childNum = (TextView) convertView.findViewById(R.id.child_num);
				holder.babyNum = (TextView) convertView.findViewById(R.id.baby_num);
				holder.locationtv = (TextView) convertView.findViewById(R.id.location_tv);
				holder.locationtv2 = (TextView) convertView.findViewById(R.id.location_tv2);
				holder.locationTag1 = (TextView) convertView.findViewById(R.id.location_tag);
				holder.locationTag2 = (TextView) convertView.findViewById(R.id.location_tag2);
				holder.personName = (TextView) convertView.findViewById(R.id.name);
				holder.tel = (TextView) convertView.findViewById(R.id.tel);
				holder.wechat = (TextView) convertView.findViewById(R.id.wechat);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Labels are 1-based: position 0 shows "客人1组".
			holder.groupNum.setText("客人" + (position + 1) + "组");
			holder.adultNum.setText(item.person.get(0));
			holder.childNum.setText(item.person.get(1));
			holder.babyNum.setText(item.person.get(2));
			if (item.type.equals("包车")) {
				holder.locationtv.setText(item.address);
				holder.locationTag1.setText("接送地点");
				holder.locationtv2.setVisibility(View.GONE);
				holder.locationTag2.setVisibility(View.GONE);
			} else if (item.type.equals("接送机")) {
				holder.locationtv2.setVisibility(View.VISIBLE);
				holder.locationTag2.setVisibility(View.VISIBLE);
				// For otype "接机" the airport comes first and the hotel name and address second;
				// any other otype swaps the two rows and their tags.
				if (item.otype.equals("接机")) {
					holder.locationtv.setText(item.airport);
					holder.locationtv2.setText(item.hotel_name + "\n" + item.hotel_address);
					holder.locationTag1.setText("机场");
					holder.locationTag2.setText("送达酒店");
				} else {
					holder.locationtv2.setText(item.airport);
					holder.locationtv.setText(item.hotel_name + "\n" + item.hotel_address);
					holder.locationTag1.setText("酒店");
					holder.locationTag2.setText("送达机场");
				}
			}
			// For every type except "接送机", the first row shows address; for "包车" this repeats the
			// value set above.
			if (!item.type.equals("接送机")) {
				holder.locationtv.setText(item.address);
			}
			return convertView;
		}

		/**
		 * Holds a row's views in its tag, so recycled rows skip repeated findViewById lookups.
		 */
		class ViewHolder {
			TextView locationTag1;
			TextView locationTag2;
			TextView groupNum;
			TextView adultNum;
			TextView childNum;
			TextView babyNum;
			TextView personName;
			TextView locationtv;
			TextView locationtv2;
			TextView tel;
			TextView wechat;
		}
	}
}
