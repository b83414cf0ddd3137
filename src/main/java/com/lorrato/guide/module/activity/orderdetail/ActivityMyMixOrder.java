/*
 * Shows one of the user's combined orders, which is made up of pickup and charter segments, each
 * with its own time, price, distance and extra charges. initView hides every single-order section
 * and finds the header views. onOrderDetail parses the JSON into orderInfo. loadView fills the
 * header and attaches MyAdapter, which builds one row per child order and appends its extra-charge
 * rows. Tapping a row opens that child in the chartered or pickup detail screen, chosen by its
 * type.
 */
package com.lorrato.guide.module.activity.orderdetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Chajia;
import com.lorrato.guide.model.MyMixChildOrder;
import com.lorrato.guide.model.MyMixOrderDetail;
import com.lorrato.guide.module.frame.ActivityMyOrder;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.FixedListView;

import java.util.List;

/**
 * 我的组合订单详情
 *
 * 查看自己的组合订单和其中各段行程(含补差价), 指派司导和车辆, 取消或转单
 */
public class ActivityMyMixOrder extends ActivityMyOrder {

	private FixedListView mList;

	private TextView tv_seatNum;
	private TextView tv_type;
	private TextView tv_price;
	private TextView tv_title;
	private TextView tv_orderNum;

	/**
	 * Null until a response is parsed; the adapter and the click handler read its children list.
	 */
	private MyMixOrderDetail orderInfo;
	private MyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_detail);
		initOrderDetail();
		initView();
		loadOrderDetail();
	}

	private void initView() {
		initCommonView();
		initAppointView();

		// 组合订单由各段子订单组成, 没有单一的地点、行程和服务标准
		findViewById(R.id.layout_one).setVisibility(View.GONE);
		findViewById(R.id.trip_lv).setVisibility(View.GONE);
		findViewById(R.id.layout_services).setVisibility(View.GONE);
		findViewById(R.id.layout_ju_pai_place).setVisibility(View.GONE);
		findViewById(R.id.layout_place_img).setVisibility(View.GONE);
		findViewById(R.id.layout_lunage).setVisibility(View.GONE);
		findViewById(R.id.layout_group_num).setVisibility(View.GONE);

		tv_type = (TextView) findViewById(R.id.detail_type_tv);
		// The time row is hidden because each segment row shows its own time.
		findViewById(R.id.layout_time).setVisibility(View.GONE);
		tv_price = (TextView) findViewById(R.id.detail_money_tv);
		tv_title = (TextView) findViewById(R.id.detail_title_tv);
		tv_orderNum = (TextView) findViewById(R.id.order_num_tv);
		tv_seatNum = (TextView) findViewById(R.id.car_tv);
		mList = (FixedListView) findViewById(R.id.list_passenger);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 每组客人是自己的一张订单: 包车打开包车详情, 其余打开接送机详情
				Bundle bundle = new Bundle();
				// Row positions index orderInfo.children directly.
				bundle.putString("id", orderInfo.children.get(position).id);
				if ("包车".equals(orderInfo.children.get(position).type)) {
					Utils.skipActivity(ActivityMyMixOrder.this, ActivityMyCharteredOrder.class, bundle);
				} else {
					Utils.skipActivity(ActivityMyMixOrder.this, ActivityMyPickUpOrder.class, bundle);
				}
			}
		});
		mList.setFocusable(false);
	}

	@Override
	protected void onOrderDetail(String json) {
		orderInfo = new Gson().fromJson(json, new TypeToken<MyMixOrderDetail>() {
		}.getType());
		if (orderInfo != null) {
			loadView();
		}
	}

	private void loadView() {
		// Combined orders pass remark where the other detail screens pass uremarks.
		loadOrderInfo(orderInfo, orderInfo.person, orderInfo.remark);
		loadCommonView(orderInfo.isbid, orderInfo.islevel, orderInfo.reward_score, orderInfo);
		tv_type.setText(orderInfo.type);
		tv_price.setText(orderInfo.price);
		tv_title.setText(orderInfo.title);
		tv_orderNum.setText(orderInfo.ordid);
		tv_seatNum.setText(orderInfo.carinfo);

		mAdapter = new MyAdapter();
		mList.setAdapter(mAdapter);

		// 指派和取消
		loadAppointView(orderInfo.bstatus, orderInfo.group_member, orderInfo.bid_info, orderInfo.boid,
				orderInfo.urgent, orderInfo.isgold, orderInfo);
		loadCancelView(orderInfo, orderInfo.id);
	}

	/**
	 * 每段子订单一行, 下面列出它的补差价
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A missing children list gives zero rows.
			return orderInfo.children == null ? 0 : orderInfo.children.size();
		}

		@Override
		public Object getItem(int position) {
			return orderInfo.children.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 每次新建一行: 补差价是追加进去的, 复用的行会重复追加
			View view = mLayoutInflater.inflate(R.layout.item_my_child_order, null);
			LinearLayout backgroundLayout = (LinearLayout) view.findViewById(R.id.background_layout);
			View midLayout = view.findViewById(R.id.mid_layout);
			TextView startTag = (TextView) view.findViewById(R.id.start_tag);
			TextView arriveTag = (TextView) view.findViewById(R.id.arrive_tag);
			TextView startContent = (TextView) view.findViewById(R.id.start_content);
			TextView arriveContent = (TextView) view.findViewById(R.id.arrive_content);
			TextView midNum = (TextView) view.findViewById(R.id.mid_num_tv);
			TextView midTag = (TextView) view.findViewById(R.id.mid_tag_tv);
			// Segment rows have no group number or passenger counts, so those parts of the shared
			// row layout are hidden.
			view.findViewById(R.id.group_num).setVisibility(View.GONE);
			view.findViewById(R.id.layout_item_person).setVisibility(View.GONE);
			MyMixChildOrder order = orderInfo.children.get(position);
			((TextView) view.findViewById(R.id.item_type_tv)).setText(order.otype);
			((TextView) view.findViewById(R.id.item_time_tv)).setText(order.time);
			((TextView) view.findViewById(R.id.price_tv)).setText("￥" + order.price);
			// Only the type values "接送机" and "包车" set the tags and content. Any other type keeps
			// the layout's own text.
			if ("接送机".equals(order.type)) {
				startTag.setText("出发地点");
				arriveTag.setText("到达地点");
				// 接机从机场出发, 送机到达机场
				if ("接机".equals(order.otype)) {
					startContent.setText(order.airport);
					arriveContent.setText(order.hotel_address + "\n" + order.hotel_name);
				} else if ("送机".equals(order.otype)) {
					arriveContent.setText(order.airport);
					startContent.setText(order.hotel_address + "\n" + order.hotel_name);
				}
				midTag.setText("预估路程");
			} else if ("包车".equals(order.type)) {
				arriveTag.setVisibility(View.GONE);
				arriveContent.setVisibility(View.GONE);
				startTag.setText("线路");
				startContent.setText(order.title);
				midTag.setText("服务标准");
			}
			// 没有路程("/"或空)时不显示中间一行
			if (TextUtils.isEmpty(order.mile) || order.mile.equals("/")) {
				midLayout.setVisibility(View.GONE);
			} else {
				midLayout.setVisibility(View.VISIBLE);
				midNum.setText(order.mile);
			}
			if (order.buchajia != null && order.buchajia.size() > 0) {
				addExtraView(order.buchajia, backgroundLayout);
			}
			return view;
		}

		/**
		 * Appends one inflated row per extra charge to background_layout, in list order, below the
		 * row content already there.
		 */
		private void addExtraView(List<Chajia> extras, LinearLayout backgroundLayout) {
			int len = extras.size();
			for (int i = 0; i < len; i++) {
				Chajia item = extras.get(i);
				View addView = mLayoutInflater.inflate(R.layout.item_my_gap_price, null);
				TextView title = (TextView) addView.findViewById(R.id.gap_price_title);
				TextView extraPrice = (TextView) addView.findViewById(R.id.gap_price);
				// 多于一项时编号: "补差价1 name"; 只有一项时: "补差价 name"
				if (len != 1) {
					title.setText("补差价" + (i + 1) + " " + item.name);
				} else {
					title.setText("补差价 " + item.name);
				}
				extraPrice.setText("￥" + item.price);
				backgroundLayout.addView(addView);
			}
		}
	}
}
