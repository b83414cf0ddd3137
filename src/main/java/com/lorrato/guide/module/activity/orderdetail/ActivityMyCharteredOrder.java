package com.lorrato.guide.module.activity.orderdetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.adapter.OrderInforListAdapter;
import com.lorrato.guide.adapter.OrderLocationListAdapter;
import com.lorrato.guide.model.MyCharteredOrderDetail;
import com.lorrato.guide.module.frame.ActivityMyOrder;
import com.lorrato.guide.widget.FixedListView;

import me.next.tagview.TagCloudView;

/**
 * 我的包车订单详情
 *
 * 查看自己的包车订单, 指派司导和车辆, 取消或转单
 */
public class ActivityMyCharteredOrder extends ActivityMyOrder {

	private TextView tv_adultNum, tv_childNum, tv_babyNum, tv_price, tv_title, tv_time, tv_place, tv_orderNum;

	private FixedListView tripListView;

	private TextView tv_lunage, tv_seatNum, tv_orderOtype;

	private TagCloudView TagGroupBeautyInverse;// 标签显示区域

	private TextView remarkInfo;// 备注信息

	private LinearLayout remarkLayout;// 备注布局

	private FixedListView includeListView, unIncludeListView, serviceStandardListView;
	private LinearLayout feeTuiInfoLayout, feeInfoLayout;// 费用布局

	private TextView tv_service_language;
	private LinearLayout layoutServiceLanguage;

	private LinearLayout layoutBabySeat;
	private TextView tv_babyseat;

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

		remarkLayout = (LinearLayout) findViewById(R.id.remark_info_layout);
		remarkInfo = (TextView) findViewById(R.id.remark_info);
		feeTuiInfoLayout = (LinearLayout) findViewById(R.id.fee_tui_info_layout);
		feeInfoLayout = (LinearLayout) findViewById(R.id.fee_info_layout);
		includeListView = (FixedListView) findViewById(R.id.fee_info_lv);
		unIncludeListView = (FixedListView) findViewById(R.id.fee_tui_info_lv);
		TagGroupBeautyInverse = (TagCloudView) findViewById(R.id.tag_cloud_view);

		findViewById(R.id.layout_group_num).setVisibility(View.GONE);
		findViewById(R.id.layout_lunage).setVisibility(View.GONE);
		findViewById(R.id.list_passenger).setVisibility(View.GONE);

		tv_service_language = (TextView) findViewById(R.id.service_language);
		layoutServiceLanguage = (LinearLayout) findViewById(R.id.layout_service_language);
		tv_orderOtype = (TextView) findViewById(R.id.detail_type_tv);
		tv_lunage = (TextView) findViewById(R.id.using_luanage);
		tv_adultNum = (TextView) findViewById(R.id.adult_num);
		tv_childNum = (TextView) findViewById(R.id.child_num);
		tv_babyNum = (TextView) findViewById(R.id.baby_num);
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
		includeListView.setFocusable(false);
		unIncludeListView.setFocusable(false);
		serviceStandardListView.setFocusable(false);

		tv_babyseat = (TextView) findViewById(R.id.tv_baby_seat);
		layoutBabySeat = (LinearLayout) findViewById(R.id.layout_baby_seat);
	}

	@Override
	protected void onOrderDetail(String json) {
		orderInfo = new Gson().fromJson(json, new TypeToken<MyCharteredOrderDetail>() {
		}.getType());
		if (orderInfo != null) {
			loadView();
		}
	}

	private void loadView() {
		setFeeLayout(orderInfo, includeListView, feeInfoLayout, unIncludeListView, feeTuiInfoLayout);
		loadCommonView(orderInfo.isbid, orderInfo.islevel, orderInfo.reward_score, orderInfo);

		if (TextUtils.isEmpty(orderInfo.service_language)) {
			layoutServiceLanguage.setVisibility(View.GONE);
		} else {
			layoutServiceLanguage.setVisibility(View.VISIBLE);
			tv_service_language.setText(orderInfo.service_language);
		}

		if (orderInfo.person != null) {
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
		tv_place.setText(orderInfo.address);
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

		if (null != orderInfo.order_tags && orderInfo.order_tags.size() > 0) {
			TagGroupBeautyInverse.setVisibility(View.VISIBLE);
			TagGroupBeautyInverse.setTags(orderInfo.order_tags);
		} else {
			TagGroupBeautyInverse.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(orderInfo.uremarks)) {
			remarkLayout.setVisibility(View.VISIBLE);
			remarkInfo.setText(orderInfo.uremarks);
		} else {
			remarkLayout.setVisibility(View.GONE);
		}

		tv_seatNum.setText(orderInfo.carinfo);

		if (null != orderInfo.services && orderInfo.services.size() != 0) {
			serviceStandardListView.setAdapter(new OrderInforListAdapter(this, orderInfo.services));
		} else {
			findViewById(R.id.layout_services).setVisibility(View.GONE);
		}

		if (orderInfo.travel_route != null) {
			tripListView.setAdapter(new OrderLocationListAdapter(this, orderInfo.travel_route));
		}

		// 指派和取消
		loadAppointView(orderInfo.bstatus, orderInfo.group_member, orderInfo.bid_info, orderInfo.boid,
				orderInfo.urgent, orderInfo.isgold, orderInfo);
		loadCancelView(orderInfo, orderInfo.id);
	}
}
