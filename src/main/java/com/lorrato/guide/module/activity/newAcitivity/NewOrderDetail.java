/*
 * Shows one order's details. onCreate binds the views, reads the order number from the launching
 * intent and posts it in the order-preview request. On success the response's share link is kept
 * in shareUrl, and its "order" object is parsed with Gson into detail. loadView then copies detail
 * into the text views and the QR image. loadView attaches the tap handlers only after that, so the
 * itinerary popup (bottomWindow, setButtonListener) and the share screen (showShare) always read a
 * filled detail and shareUrl.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lorrato.guide.R;
import com.lorrato.guide.model.OrderDetail;
import com.lorrato.guide.module.activity.ShareActivity;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class NewOrderDetail extends BaseActivity {

	@BindView(R.id.ab_back)
	ImageView abBack;
	@BindView(R.id.ab_title)
	TextView abTitle;
	@BindView(R.id.ab_customer)
	TextView abCustomer;
	@BindView(R.id.img_right)
	ImageView imgRight;
	@BindView(R.id.tv_trip_title)
	TextView tvTripTitle;
	@BindView(R.id.tv_car_type)
	TextView tvCarType;
	@BindView(R.id.price)
	TextView price;
	@BindView(R.id.tv_service_type)
	TextView tvServiceType;
	@BindView(R.id.tv_person_num)
	TextView tvPersonNum;
	@BindView(R.id.look_detail)
	TextView lookDetail;
	@BindView(R.id.name)
	TextView name;
	@BindView(R.id.phone)
	TextView phone;
	@BindView(R.id.email)
	TextView email;
	@BindView(R.id.weixin)
	TextView weixin;
	@BindView(R.id.order_no)
	TextView orderNo;
	@BindView(R.id.order_time)
	TextView orderTime;
	@BindView(R.id.order_num)
	TextView orderNum;
	@BindView(R.id.order_price)
	TextView orderPrice;
	@BindView(R.id.er_wei_ma)
	ImageView erWeiMa;
	@BindView(R.id.share_layout)
	RelativeLayout shareLayout;

	/**
	 * Replaced in onCreate by the "orderNo" intent extra before initData sends it; it becomes null
	 * if the launching intent has no such extra.
	 */
	String orderNoStr = "";
	/**
	 * Filled from the response's "fxLink" before loadView runs; the share tap handler that reads
	 * it is attached only by loadView.
	 */
	private String shareUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_order_detail);
		ButterKnife.bind(this);
		initActionBar();
		// Must be read before initData, which copies it into the request body.
		orderNoStr=  getIntent().getStringExtra("orderNo");
		initData();
	}

	/**
	 * Back closes the screen; the right-hand image and the customer view are hidden, since this
	 * screen uses neither.
	 */
	private void initActionBar()
	{
		abBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		abTitle.setText("订单详情");
		imgRight.setVisibility(View.GONE);
		abCustomer.setVisibility(View.GONE);
	}
	/**
	 * Set in onSuccess just before loadView; setButtonListener reads it each time the popup opens.
	 */
	private OrderDetail detail;
	private void initData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("orderNo", orderNoStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The progress dialog shown here is dismissed in each of the three callbacks, so it closes
		// whichever of them the request reports.
		Utils.showProgressDialog(this);
		HttpRequests.getInstance().DmfOrderPreview(this, jsonObject, new HttpRequests.RequestCallBack() {
			@Override
			public void onSuccess(String s) {
				Utils.dismissProgressDialog();
				try {
					JSONObject obj=new JSONObject(s);
					// getString throws JSONException when "fxLink" is missing; the catch then
					// skips the Gson parse and loadView, leaving the screen unfilled.
					shareUrl=obj.getString("fxLink");
					Gson gson = new Gson();
					// Only the nested "order" object is mapped onto OrderDetail; apart from fxLink
					// the rest of the response is not read.
					OrderDetail mOrderDetail = gson.fromJson(obj.optJSONObject("order").toString(), OrderDetail.class);
					detail = mOrderDetail;
					loadView(mOrderDetail);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String s) {
				// The failure text from the request is shown to the user as a toast.
				Utils.showToast(NewOrderDetail.this, s);
				Utils.dismissProgressDialog();
			}

			@Override
			public void onComplete()
			{

				Utils.dismissProgressDialog();

			}

		});
	}

	private void loadView(OrderDetail orderDetail) {
		// The handler is attached here rather than in onCreate, so the popup cannot open before
		// detail has been assigned.
		lookDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bottomWindow(view);
			}
		});
		tvTripTitle.setText(orderDetail.slug);
		tvCarType.setText("车型：" + orderDetail.car_models);
		price.setText("￥"+orderDetail.price);
		tvServiceType.setText("服务语言：" + orderDetail.servicelanguage);
		tvPersonNum.setText("x" + orderDetail.number);
		name.setText(orderDetail.uname);
		phone.setText(orderDetail.umobile);
		email.setText(orderDetail.uemail);
		weixin.setText(orderDetail.uweixin);
		orderNo.setText(orderDetail.ordid);
		orderTime.setText(orderDetail.atime);
		orderNum.setText(orderDetail.days);
		// Shows the same detail.price as the price line above, with the same currency sign.
		orderPrice.setText("￥" + orderDetail.price);
		// Glide fetches the QR image from qrcode_url and sets it on erWeiMa when it arrives.
		Glide.with(this).load(orderDetail.qrcode_url).into(erWeiMa);
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showShare();
			}
		});
	}


	private void showShare() {
		showShare(shareUrl);
	}

	/**
	 * Kept so that bottomWindow and the two close handlers can check whether the current popup is
	 * still showing.
	 */
	PopupWindow popupWindow;
	private void bottomWindow(View view) {
		// A new popup is built only when none exists or the last one is closed. A second tap while
		// it is open does nothing, and each reopening inflates and fills a fresh layout.
		if (null == popupWindow || !popupWindow.isShowing()) {
			LinearLayout linearLayout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.bottom_layout, null);
			popupWindow = new PopupWindow(linearLayout,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			// A non-null (transparent) background together with outside-touchable lets a tap
			// outside the popup dismiss it; focusable lets it take key input such as back.
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			int[] location = new int[2];
			// location[1] is the tapped view's top on screen; its negation becomes the y offset
			// from the bottom-left anchor, e.g. a view at y 900 gives an offset of -900.
			view.getLocationOnScreen(location);
			popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0,
					-location[1]);
			// Fills and wires the layout that is already on screen.
			setButtonListener(linearLayout);
		}
	}

	private void setButtonListener(LinearLayout layout) {
		ImageView imageView = (ImageView) layout.findViewById(R.id.close);
		View topView = (View) layout.findViewById(R.id.top_view);
		TextView time = (TextView) layout.findViewById(R.id.time);
		TextView flyNo = (TextView) layout.findViewById(R.id.fly_no);
		TextView tripType = (TextView) layout.findViewById(R.id.trip_type);
		TextView tripName = (TextView) layout.findViewById(R.id.trip_name);
		TextView tripTime = (TextView) layout.findViewById(R.id.trip_time);
		TextView tripJiuDianName = (TextView) layout
				.findViewById(R.id.trip_jiudian_name);
		TextView tripAddress = (TextView) layout
				.findViewById(R.id.trip_address);
		TextView tripPersonNum = (TextView) layout
				.findViewById(R.id.trip_person_num);
		TextView tripLugger = (TextView) layout
				.findViewById(R.id.trip_lugger_num);

		// The airport-transfer fields are written first; the travel_route branch below overwrites
		// or hides some of them.
		time.setText(detail.eTA);
		tripTime.setText("用车时间：" + detail.eTA);
		tripType.setText("接送机类型：" + detail.trafficType);
		tripPersonNum.setText("出行人数：" + detail.person);
		tripName.setText("机场名称：" + detail.starting);
		tripJiuDianName.setText("酒店名称：" + detail.ending);
		// The luggage row is hidden rather than shown with an empty count.
		if (!TextUtils.isEmpty(detail.luggage)) {
			tripLugger.setText("行李数：" + detail.luggage);
		} else {
			tripLugger.setVisibility(View.GONE);
		}
		tripAddress.setText("酒店地址：" + detail.trafficAddress);
		// The flight-number row is hidden when there is no flight number.
		if (TextUtils.isEmpty(detail.trafficNum)) {
			flyNo.setVisibility(View.GONE);
		} else {
			flyNo.setText("航班号：" + detail.trafficNum);
		}
		// A non-empty travel_route switches the popup to a route view. The header shows
		// detail.date instead of eTA, five transfer rows are hidden, and the address view shows
		// the route rendered from HTML.
		if (!TextUtils.isEmpty(detail.travel_route)) {
			time.setText(detail.date);
			tripType.setVisibility(View.GONE);
			tripName.setVisibility(View.GONE);
			tripTime.setVisibility(View.GONE);
			tripJiuDianName.setVisibility(View.GONE);
			tripPersonNum.setVisibility(View.GONE);
			tripLugger.setVisibility(View.GONE);
			tripAddress.setText(Html.fromHtml(detail.travel_route));
		}

		// The close icon and top_view below both dismiss the same popup.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		topView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != popupWindow && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
	}



	/**
	 * Opens ShareActivity with the link under "URL" and a fixed description under "desc".
	 */
	private void showShare(String URL) {
		Bundle bundle = new Bundle();
		bundle.putString("URL", URL);
		bundle.putString("desc", "订单详情");
		Utils.skipActivity(NewOrderDetail.this, ShareActivity.class, bundle);
	}
}
