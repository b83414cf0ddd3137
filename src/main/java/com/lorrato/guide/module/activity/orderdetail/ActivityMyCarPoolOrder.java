/*
 * Shows one of the user's carpool orders, which is made up of several passenger groups, each an
 * order of its own. onCreate sets the shared detail layout, then initView hides the sections that
 * carpools do not use and finds the views, and then loadOrderDetail starts loading. onOrderDetail
 * receives the JSON and stores the parsed order in orderInfo. loadView then fills the header and
 * hands orderInfo to the group list adapter and the base class's appoint and cancel views. Tapping
 * a group opens that child order in the chartered or pickup detail screen.
 */
package com.lorrato.guide.module.activity.orderdetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.MyCarpoolingChildOrder;
import com.lorrato.guide.model.MyCarpoolingOrderDetail;
import com.lorrato.guide.module.frame.ActivityMyOrder;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.FixedListView;

/**
 * 我的拼车订单详情
 *
 * 查看自己的拼车订单和其中各组客人, 指派司导和车辆, 取消或转单
 */
public class ActivityMyCarPoolOrder extends ActivityMyOrder {

	private FixedListView mList;

	private TextView tv_seatNum;
	private TextView tv_type;
	private TextView tv_time;
	private TextView tv_price;
	private TextView tv_title;
	private TextView tv_orderNum;
	private TextView tv_groupNum;
	private TextView tv_luanage;

	/**
	 * Stays null until onOrderDetail parses a response. The adapter and the row click handler both
	 * read it, and they are only attached or reachable after it is set.
	 */
	private MyCarpoolingOrderDetail orderInfo;
	private MyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before initView looks up its views.
		setContentView(R.layout.activity_my_order_detail);
		initOrderDetail();
		initView();
		loadOrderDetail();
	}

	private void initView() {
		initCommonView();
		initAppointView();

		// 拼车没有单一的地点、行程和服务标准
		findViewById(R.id.layout_one).setVisibility(View.GONE);
		findViewById(R.id.trip_lv).setVisibility(View.GONE);
		findViewById(R.id.layout_services).setVisibility(View.GONE);
		findViewById(R.id.layout_ju_pai_place).setVisibility(View.GONE);
		findViewById(R.id.layout_place_img).setVisibility(View.GONE);
		findViewById(R.id.layout_lunage).setVisibility(View.GONE);
		// Only the carpool detail shows the group count row; the other detail screens hide it.
		findViewById(R.id.layout_group_num).setVisibility(View.VISIBLE);

		tv_type = (TextView) findViewById(R.id.detail_type_tv);
		tv_time = (TextView) findViewById(R.id.using_car_time);
		tv_price = (TextView) findViewById(R.id.detail_money_tv);
		tv_title = (TextView) findViewById(R.id.detail_title_tv);
		tv_orderNum = (TextView) findViewById(R.id.order_num_tv);
		tv_seatNum = (TextView) findViewById(R.id.car_tv);
		tv_groupNum = (TextView) findViewById(R.id.passenger_tv);
		tv_luanage = (TextView) findViewById(R.id.using_luanage);
		mList = (FixedListView) findViewById(R.id.list_passenger);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 每组客人是自己的一张订单: 包车打开包车详情, 其余打开接送机详情
				Bundle bundle = new Bundle();
				// Row positions map directly onto orderInfo.children, because the adapter lists
				// the children in that order.
				bundle.putString("id", orderInfo.children.get(position).id);
				if ("包车".equals(orderInfo.children.get(position).type)) {
					Utils.skipActivity(ActivityMyCarPoolOrder.this, ActivityMyCharteredOrder.class, bundle);
				} else {
					Utils.skipActivity(ActivityMyCarPoolOrder.this, ActivityMyPickUpOrder.class, bundle);
				}
			}
		});
		mList.setFocusable(false);
	}

	@Override
	protected void onOrderDetail(String json) {
		// A null result, which Gson returns for empty input, leaves the screen unfilled rather
		// than calling loadView.
		orderInfo = new Gson().fromJson(json, new TypeToken<MyCarpoolingOrderDetail>() {
		}.getType());
		if (orderInfo != null) {
			loadView();
		}
	}

	private void loadView() {
		loadOrderInfo(orderInfo, orderInfo.person, orderInfo.uremarks);
		loadCommonView(orderInfo.isbid, orderInfo.islevel, orderInfo.reward_score, orderInfo);
		tv_type.setText(orderInfo.type);
		tv_time.setText(orderInfo.time);
		tv_price.setText(orderInfo.price);
		tv_title.setText(orderInfo.title);
		tv_orderNum.setText(orderInfo.ordid);
		tv_seatNum.setText(orderInfo.carinfo);
		// For example, nums "3" shows as "3组".
		tv_groupNum.setText(orderInfo.nums + "组");
		// The luggage row was hidden in initView and is shown only when luggage is non-empty.
		if (!TextUtils.isEmpty(orderInfo.luggage)) {
			findViewById(R.id.layout_lunage).setVisibility(View.VISIBLE);
			tv_luanage.setText(orderInfo.luggage);
		}

		// The adapter is created only now, because getCount reads orderInfo.children.
		mAdapter = new MyAdapter();
		mList.setAdapter(mAdapter);

		// 指派和取消
		loadAppointView(orderInfo.bstatus, orderInfo.group_member, orderInfo.bid_info, orderInfo.boid,
				orderInfo.urgent, orderInfo.isgold, orderInfo);
		loadCancelView(orderInfo, orderInfo.id);
	}

	/**
	 * 每组客人一行
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A missing children list gives zero rows instead of failing.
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
			ViewHolder holder;
			MyCarpoolingChildOrder item = orderInfo.children.get(position);
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_my_child_order, null);
				holder = new ViewHolder();
				holder.groupNum = (TextView) convertView.findViewById(R.id.group_num);
				holder.typeTv = (TextView) convertView.findViewById(R.id.item_type_tv);
				holder.adultNum = (TextView) convertView.findViewById(R.id.adult_num);
				holder.childNum = (TextView) convertView.findViewById(R.id.child_num);
				holder.babyNum = (TextView) convertView.findViewById(R.id.baby_num);
				holder.locationtv = (TextView) convertView.findViewById(R.id.start_content);
				holder.locationtv2 = (TextView) convertView.findViewById(R.id.arrive_content);
				holder.locationTag1 = (TextView) convertView.findViewById(R.id.start_tag);
				holder.locationTag2 = (TextView) convertView.findViewById(R.id.arrive_tag);
				// Every row hides mid_layout when it is inflated, so a recycled row is already in
				// the right state.
				convertView.findViewById(R.id.mid_layout).setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position is shown counting from one: position 0 shows "客人1组".
			holder.groupNum.setText("客人" + (position + 1) + "组");
			holder.typeTv.setText(item.otype);
			// person is read as adult, child and baby counts in that order, and is used only when
			// it has more than two entries.
			if (item.person != null && item.person.size() > 2) {
				holder.adultNum.setText(item.person.get(0));
				holder.childNum.setText(item.person.get(1));
				holder.babyNum.setText(item.person.get(2));
			}
			if ("包车".equals(item.type)) {
				holder.locationtv.setText(item.address);
				holder.locationTag1.setText("接送地点");
				holder.locationtv2.setVisibility(View.GONE);
				holder.locationTag2.setVisibility(View.GONE);
			} else {
				// These views are made visible again because a recycled row may have hidden them
				// while showing a charter group.
				holder.locationtv2.setVisibility(View.VISIBLE);
				holder.locationTag2.setVisibility(View.VISIBLE);
				// 接机从机场到酒店, 其余从酒店到机场
				if ("接机".equals(item.otype)) {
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
			return convertView;
		}

		class ViewHolder {
			TextView locationTag1;
			TextView locationTag2;
			TextView groupNum;
			TextView typeTv;
			TextView adultNum;
			TextView childNum;
			TextView babyNum;
			TextView locationtv;
			TextView locationtv2;
		}
	}
}
