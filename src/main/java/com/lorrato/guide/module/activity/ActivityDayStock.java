/*
 * Shows one day's orders in a list and opens the matching detail screen when an order is tapped.
 * The year, month and day come from the launching intent's extras. onCreate builds the views and
 * adapter before it sends the signed order request, so the callback can fill the shared mData list
 * and refresh the adapter. MyAdapter renders each MyOrderListItem with a layout chosen by its type
 * string, and MyOrder is the shape Gson parses the response into.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.MyOrderListItem;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCharteredOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyMixOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyPickUpOrder;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.StringUtil;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityDayStock extends BaseActivity {

	/**
	 * Created in initView before the request starts, so onSuccess always has an adapter to notify.
	 */
	private MyAdapter mAdapter;
	ListView mList;
	String year;
	String month;
	String day;
	/**
	 * Shared by the adapter, the click listener and the request callback; it only grows, through
	 * addAll on success.
	 */
	private List<MyOrderListItem> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_stock);
		mData = new ArrayList<MyOrderListItem>();
		year = getIntent().getExtras().getString("year");
		month = getIntent().getExtras().getString("month");
		day = getIntent().getExtras().getString("day");
		// initView runs first, so the title uses the month and day before initData pads them; a
		// month of "3" shows as 3 in the title but is sent as "03".
		initView();
		initData();
	}

	private void initData() {
		Map<String, String> params = new HashMap<String, String>();
		Account account = LorratoApplication.account;
		Utils.showProgressDialog(ActivityDayStock.this);
		// Pads one-digit parts so the date parameter is always year-MM-dd, e.g. month "7" and day
		// "9" become "07" and "09".
		if(month.length() == 1){
			month = "0" + month;
		}
		if(day.length() == 1){
			day = "0" + day;
		}
		params.put("date", year + "-" + month + "-" + day);
		params.put("username", account.username);
		params.put("token", account.token);
		params.put("nonce", account.nonce);
		try {
			// The signature is computed while nonce is still in the map; if this throws, the
			// request is sent without a signature.
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The nonce only feeds the signature and is not sent with the request.
		params.remove("nonce");
		HttpRequests.getInstance().allOrderListApi(ActivityDayStock.this,
				params, new HttpRequests.RequestCallBack() {

					@Override
					public void onSuccess(String jsonStr) {
						Gson gson = new Gson();
						MyOrder item = gson.fromJson(jsonStr,
								new TypeToken<MyOrder>() {
								}.getType());
						// Appends rather than replaces, so rows add up if this callback runs more
						// than once.
						mData.addAll(item.list);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String msg) {
						Utils.showToast(ActivityDayStock.this, msg);
					}

					@Override
					public void onComplete() {
						// Runs after either outcome, so the dialog opened at the start of initData
						// is always closed.
						Utils.dismissProgressDialog(ActivityDayStock.this);
					}
				});
	}

	private void initView() {
		findViewById(R.id.ab_customer).setVisibility(View.GONE);
		TextView tvTitle = (TextView) findViewById(R.id.ab_title);
		tvTitle.setText(year + "年" + month + "月" + day + "日订单");
		findViewById(R.id.ab_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mList = (ListView) findViewById(R.id.list);
		mAdapter = new MyAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Dispatches on the type string: "拼车", "组合" and "包车" each have their own detail
				// screen, and any other type falls through to the pick-up order screen.
				int jumpType = mData.get(position).jumpType;
				String type = mData.get(position).type;
				Bundle bundle = new Bundle();
				bundle.putString("id", mData.get(position).id);
				bundle.putString("date", mData.get(position).time);
				bundle.putString("type", type);
				// The detail screen gets a fixed jumpType of -1, not the item's own value.
				bundle.putInt("jumpType", -1);
				if (type.equals("拼车")) {
					Utils.skipActivity(ActivityDayStock.this,
							ActivityMyCarPoolOrder.class, bundle);
				} else if (type.equals("组合")) {
					Utils.skipActivity(ActivityDayStock.this,
							ActivityMyMixOrder.class, bundle);
				} else if (type.equals("包车")) {
					Utils.skipActivity(ActivityDayStock.this,
							ActivityMyCharteredOrder.class, bundle);
				} else {
					Utils.skipActivity(ActivityDayStock.this,
							ActivityMyPickUpOrder.class, bundle);
				}
			}
		});
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 while mData is null, so the list draws empty instead of throwing.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position).userid[0];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_my_order_2,
						null);
				holder = new ViewHolder();
				holder.mType = (TextView) convertView
						.findViewById(R.id.item_type_tv);
				holder.mTime = (TextView) convertView
						.findViewById(R.id.item_time_tv);
				holder.startContent = (TextView) convertView
						.findViewById(R.id.start_content);
				holder.arriveContent = (TextView) convertView
						.findViewById(R.id.arrive_content);
				holder.routeTag = (TextView) convertView
						.findViewById(R.id.route_tag);
				holder.routeContent = (TextView) convertView
						.findViewById(R.id.route_content);
				holder.startTag = (TextView) convertView
						.findViewById(R.id.start_tag);
				holder.arriveTag = (TextView) convertView
						.findViewById(R.id.arrive_tag);
				holder.layoutRoute = (RelativeLayout) convertView
						.findViewById(R.id.layout_route);
				holder.layoutStartArrive = (RelativeLayout) convertView
						.findViewById(R.id.layout_start_arrive);
				holder.paiText = (TextView) convertView.findViewById(R.id.pai_text);
				holder.paiBtnText = (TextView) convertView.findViewById(R.id.pai_btn_text);
				holder.line = convertView.findViewById(R.id.line_type1);
				holder.layoutButtom = (LinearLayout) convertView.findViewById(R.id.layout_item_center);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled rows may keep an earlier state, so these extra views are hidden on every
			// bind.
			holder.paiText.setVisibility(View.GONE);
			holder.paiBtnText.setVisibility(View.GONE);
			holder.layoutButtom.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
			MyOrderListItem item = mData.get(position);
			if (item.type.equals("组合")) {// 组合
				holder.layoutRoute.setVisibility(View.VISIBLE);
				holder.layoutStartArrive.setVisibility(View.GONE);
				holder.routeTag.setText("服务:");
				holder.routeContent.setText(item.title);
				holder.mType.setText(StringUtil.addSpaceBetweenChars(item.type));
			} else if (item.type.equals("接送机")) {// 接送机
				holder.layoutRoute.setVisibility(View.GONE);
				holder.layoutStartArrive.setVisibility(View.VISIBLE);
				holder.mType.setText(StringUtil.addSpaceBetweenChars(item.otype));
				
				// For "接机" the airport is the start and the hotel the arrival; any other otype
				// swaps them.
				if (item.otype.equals("接机")) {
					holder.startContent.setText(item.airport);
					holder.arriveContent.setText(item.hotel_name);
				} else {
					holder.startContent.setText(item.hotel_name);
					holder.arriveContent.setText(item.airport);
				}
			} else if (item.type.equals("包车")) {//包车
				holder.layoutRoute.setVisibility(View.VISIBLE);
				holder.layoutStartArrive.setVisibility(View.GONE);
				holder.routeTag.setText("线路:");
				holder.routeContent.setText(item.title);
				holder.mType.setText(StringUtil.addSpaceBetweenChars(item.otype));
			} else {
				holder.layoutRoute.setVisibility(View.VISIBLE);
				holder.layoutStartArrive.setVisibility(View.GONE);
				holder.routeTag.setText("线路:");
				holder.routeContent.setText(item.title);
				holder.mType.setText(StringUtil.addSpaceBetweenChars(item.type));
			}
			holder.mTime.setText(item.time);
			return convertView;
		}

		public class ViewHolder {
			TextView mType, mTime, arriveContent, startContent, routeContent,
					routeTag, startTag, arriveTag, paiText, paiBtnText;
			RelativeLayout layoutRoute, layoutStartArrive;
			LinearLayout layoutButtom;
			View line;
		}
	}
	
	/**
	 * Gson target for the response; its list field is filled from the JSON "list" array.
	 */
	class MyOrder {
		List<MyOrderListItem> list;
	}

}
