/*
 * Shows one of the user's airport pickup or drop-off orders on the shared order detail layout.
 * initView hides the carpool rows and finds the views, including the pickup-sign section.
 * onOrderDetail parses the JSON into orderInfo, calls loadView, and then sets the sign label and
 * time label according to otype. loadView fills the text, builds the two-stop route and the
 * service list, and shows the pickup description and photo entry only when there is data for them.
 * The photo entry opens ActivityJupaiImg with the description and the URL array.
 */
package com.lorrato.guide.module.activity.orderdetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.adapter.OrderInforListAdapter;
import com.lorrato.guide.adapter.OrderLocationListAdapter;
import com.lorrato.guide.model.MyPickUpOrderDetail;
import com.lorrato.guide.module.activity.ActivityJupaiImg;
import com.lorrato.guide.module.frame.ActivityMyOrder;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.FixedListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的接送机订单详情
 *
 * 查看自己的接机/送机订单, 指派司导和车辆, 取消或转单
 */
public class ActivityMyPickUpOrder extends ActivityMyOrder {

	private TextView tv_price, tv_title, tv_time, tv_airport, tv_orderNum;

	private FixedListView tripListView;

	private TextView tv_lunage, tv_seatNum, tv_orderOtype;

	private FixedListView serviceStandardListView;

	/**
	 * These three views belong to the pickup-sign section; loadView shows or hides each one from
	 * the order data.
	 */
	private TextView mJupaiInfo;
	private LinearLayout mLayoutJupaiPlace;
	private RelativeLayout mLayoutJupaiImg;

	private MyPickUpOrderDetail orderInfo;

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

		findViewById(R.id.layout_group_num).setVisibility(View.GONE);
		findViewById(R.id.layout_lunage).setVisibility(View.GONE);
		findViewById(R.id.list_passenger).setVisibility(View.GONE);

		tv_orderOtype = (TextView) findViewById(R.id.detail_type_tv);
		tv_lunage = (TextView) findViewById(R.id.using_luanage);
		((TextView) findViewById(R.id.detail_one)).setText("航 班 号");
		tv_price = (TextView) findViewById(R.id.detail_money_tv);
		tv_time = (TextView) findViewById(R.id.using_car_time);
		tv_title = (TextView) findViewById(R.id.detail_title_tv);
		tv_orderNum = (TextView) findViewById(R.id.order_num_tv);
		tv_airport = (TextView) findViewById(R.id.detail_one_content);
		tv_seatNum = (TextView) findViewById(R.id.car_tv);
		tripListView = (FixedListView) findViewById(R.id.trip_lv);
		serviceStandardListView = (FixedListView) findViewById(R.id.service_standard);

		mLayoutJupaiPlace = (LinearLayout) findViewById(R.id.layout_ju_pai_place);
		mLayoutJupaiImg = (RelativeLayout) findViewById(R.id.layout_place_img);
		mJupaiInfo = (TextView) findViewById(R.id.jupai_place);

		tripListView.setFocusable(false);
		serviceStandardListView.setFocusable(false);
	}

	@Override
	protected void onOrderDetail(String json) {
		orderInfo = new Gson().fromJson(json, new TypeToken<MyPickUpOrderDetail>() {
		}.getType());
		if (orderInfo != null) {
			// loadView runs first so that the sign label and time_tag are set after the shared
			// views are filled. time_tag is changed only for 接机 orders.
			loadView();
			// 接机显示举牌, 送机显示协助
			if ("接机".equals(orderInfo.otype)) {
				setJupaiTag(getResources().getString(R.string.detail_ju_pai));
				((TextView) findViewById(R.id.time_tag)).setText(orderInfo.time_desc);
			} else {
				setJupaiTag(getResources().getString(R.string.detail_xiezhu));
			}
		}
	}

	private void loadView() {
		loadOrderInfo(orderInfo, orderInfo.person, orderInfo.uremarks);
		loadCommonView(orderInfo.isbid, orderInfo.islevel, orderInfo.reward_score, orderInfo);

		tv_price.setText(orderInfo.price);
		tv_title.setText(orderInfo.title);
		tv_time.setText(orderInfo.time);
		// The flight number and airport are joined with no separator: "CA123" and "PEK" give
		// "CA123PEK". A null airport shows the flight number alone.
		if (null != orderInfo.airport)
			tv_airport.setText(orderInfo.flight_no + orderInfo.airport);
		else
			tv_airport.setText(orderInfo.flight_no);
		tv_orderNum.setText(orderInfo.ordid);

		// 订单业务
		if (!TextUtils.isEmpty(orderInfo.otype)) {
			tv_orderOtype.setText(orderInfo.otype);
		} else {
			tv_orderOtype.setText(orderInfo.type);
		}
		if (!TextUtils.isEmpty(orderInfo.luggage)) {
			findViewById(R.id.layout_lunage).setVisibility(View.VISIBLE);
			tv_lunage.setText(orderInfo.luggage);
		} else {
			findViewById(R.id.layout_lunage).setVisibility(View.GONE);
		}

		tv_seatNum.setText(orderInfo.carinfo);

		if (null != orderInfo.services && orderInfo.services.size() != 0) {
			serviceStandardListView.setAdapter(new OrderInforListAdapter(this, orderInfo.services));
		} else {
			findViewById(R.id.layout_services).setVisibility(View.GONE);
		}

		// 接机: 机场在前, 酒店在后; 送机相反
		List<String> tripList = new ArrayList<String>();
		if ("接机".equals(orderInfo.otype)) {
			tripList.add(orderInfo.airport);
			tripList.add(orderInfo.hotel_name + "\n" + orderInfo.hotel_address);
		} else {
			tripList.add(orderInfo.hotel_name + "\n" + orderInfo.hotel_address);
			tripList.add(orderInfo.airport);
		}
		tripListView.setAdapter(new OrderLocationListAdapter(this, tripList));

		// The pickup description row is shown only when the text is non-empty; both branches set
		// the visibility.
		if (!TextUtils.isEmpty(orderInfo.pick_up_location_desc)) {
			mLayoutJupaiPlace.setVisibility(View.VISIBLE);
			mJupaiInfo.setText(orderInfo.pick_up_location_desc);
		} else {
			mLayoutJupaiPlace.setVisibility(View.GONE);
		}
		// The photo entry appears only when there is at least one URL. Its click passes the
		// description and URLs under the "location" and "img" keys that ActivityJupaiImg reads.
		if (orderInfo.pick_up_location_img_url != null && orderInfo.pick_up_location_img_url.length != 0) {
			mLayoutJupaiImg.setVisibility(View.VISIBLE);
			mLayoutJupaiImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// orderInfo is read when the click happens, so the data passed is whatever
					// order was parsed last.
					bundle.putString("location", orderInfo.pick_up_location_desc);
					bundle.putStringArray("img", orderInfo.pick_up_location_img_url);
					Utils.skipActivity(ActivityMyPickUpOrder.this, ActivityJupaiImg.class, bundle);
				}
			});
		} else {
			mLayoutJupaiImg.setVisibility(View.GONE);
		}

		// 指派和取消
		loadAppointView(orderInfo.bstatus, orderInfo.group_member, orderInfo.bid_info, orderInfo.boid,
				orderInfo.urgent, orderInfo.isgold, orderInfo);
		loadCancelView(orderInfo, orderInfo.id);
	}
}
