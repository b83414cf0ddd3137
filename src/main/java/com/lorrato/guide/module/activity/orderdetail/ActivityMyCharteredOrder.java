/*
 * Shows one of the user's chartered-car orders on the shared order detail layout. initView hides
 * the carpool-only rows, relabels the first detail row as the pickup place and finds the views.
 * onOrderDetail then parses the JSON into orderInfo and calls loadView. loadView fills the text,
 * the service-standard and route lists and the luggage row, then passes the order to the base
 * class's appoint and cancel views.
 */
package com.lorrato.guide.module.activity.orderdetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.adapter.OrderInforListAdapter;
import com.lorrato.guide.adapter.OrderLocationListAdapter;
import com.lorrato.guide.model.MyCharteredOrderDetail;
import com.lorrato.guide.module.frame.ActivityMyOrder;
import com.lorrato.guide.widget.FixedListView;

/**
 * 我的包车订单详情
 *
 * 查看自己的包车订单, 指派司导和车辆, 取消或转单
 */
public class ActivityMyCharteredOrder extends ActivityMyOrder {

	private TextView tv_price, tv_title, tv_time, tv_place, tv_orderNum;

	private FixedListView tripListView;

	private TextView tv_lunage, tv_seatNum, tv_orderOtype;

	private FixedListView serviceStandardListView;

	private MyCharteredOrderDetail orderInfo;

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

		// These rows belong to carpool orders and stay hidden here.
		findViewById(R.id.layout_group_num).setVisibility(View.GONE);
		findViewById(R.id.layout_lunage).setVisibility(View.GONE);
		findViewById(R.id.list_passenger).setVisibility(View.GONE);

		tv_orderOtype = (TextView) findViewById(R.id.detail_type_tv);
		tv_lunage = (TextView) findViewById(R.id.using_luanage);
		((TextView) findViewById(R.id.detail_one)).setText("接送地点");
		tv_price = (TextView) findViewById(R.id.detail_money_tv);
		tv_time = (TextView) findViewById(R.id.using_car_time);
		tv_title = (TextView) findViewById(R.id.detail_title_tv);
		tv_orderNum = (TextView) findViewById(R.id.order_num_tv);
		tv_place = (TextView) findViewById(R.id.detail_one_content);
		tv_seatNum = (TextView) findViewById(R.id.car_tv);
		tripListView = (FixedListView) findViewById(R.id.trip_lv);
		serviceStandardListView = (FixedListView) findViewById(R.id.service_standard);

		findViewById(R.id.layout_ju_pai_place).setVisibility(View.GONE);
		findViewById(R.id.layout_place_img).setVisibility(View.GONE);

		tripListView.setFocusable(false);
		serviceStandardListView.setFocusable(false);
	}

	@Override
	protected void onOrderDetail(String json) {
		// Gson returns null for empty input, and a null result skips loadView.
		orderInfo = new Gson().fromJson(json, new TypeToken<MyCharteredOrderDetail>() {
		}.getType());
		if (orderInfo != null) {
			loadView();
		}
	}

	private void loadView() {
		loadOrderInfo(orderInfo, orderInfo.person, orderInfo.uremarks);
		loadCommonView(orderInfo.isbid, orderInfo.islevel, orderInfo.reward_score, orderInfo);

		tv_price.setText(orderInfo.price);
		tv_title.setText(orderInfo.title);
		tv_time.setText(orderInfo.time);
		tv_place.setText(orderInfo.address);
		tv_orderNum.setText(orderInfo.ordid);

		// 订单业务
		if (!TextUtils.isEmpty(orderInfo.otype)) {
			tv_orderOtype.setText(orderInfo.otype);
		} else {
			tv_orderOtype.setText(orderInfo.type);
		}
		// Both branches set the visibility, so the row reflects the current order whatever state
		// it was in before.
		if (!TextUtils.isEmpty(orderInfo.luggage)) {
			findViewById(R.id.layout_lunage).setVisibility(View.VISIBLE);
			tv_lunage.setText(orderInfo.luggage);
		} else {
			findViewById(R.id.layout_lunage).setVisibility(View.GONE);
		}

		tv_seatNum.setText(orderInfo.carinfo);

		// The whole services section is hidden when the list is null or empty; otherwise its rows
		// come from OrderInforListAdapter.
		if (null != orderInfo.services && orderInfo.services.size() != 0) {
			serviceStandardListView.setAdapter(new OrderInforListAdapter(this, orderInfo.services));
		} else {
			findViewById(R.id.layout_services).setVisibility(View.GONE);
		}

		// With a null travel_route the route list gets no adapter and shows nothing.
		if (orderInfo.travel_route != null) {
			tripListView.setAdapter(new OrderLocationListAdapter(this, orderInfo.travel_route));
		}

		// 指派和取消
		loadAppointView(orderInfo.bstatus, orderInfo.group_member, orderInfo.bid_info, orderInfo.boid,
				orderInfo.urgent, orderInfo.isgold, orderInfo);
		loadCancelView(orderInfo, orderInfo.id);
	}
}
