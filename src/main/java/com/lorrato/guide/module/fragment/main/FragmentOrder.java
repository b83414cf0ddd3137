/*
 * Shows the signed-in guide's orders in a pull-to-refresh list that can be filtered by order type
 * and by settlement status. Every fetch goes through initData. A pull-down, a filter choice or
 * creating the view reloads page 1, while a pull-up asks for the next page. The success callback
 * either replaces or appends to mData before the adapter redraws. The filter fields, the page
 * counter and the server-issued bidTime are shared state read on each request, and tapping a row
 * opens a detail screen chosen by the order's type text.
 */
package com.lorrato.guide.module.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.MyOrderListItem;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCharteredOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyMixOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyPickUpOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyTicket;
import com.lorrato.guide.module.frame.BaseFragment;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.OrderTypePopuWindow;
import com.lorrato.guide.widget.SettlementPopuWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Title: FragmentOrder.java
 * @Description: 订单界面
 */
public class FragmentOrder extends BaseFragment {
	private PullToRefreshListView mList;
	private List<MyOrderListItem> mData;
	private MyAdapter mAdapter;
	/**
	 * Taken from the latest first-page reply and sent back unchanged with each load-more request;
	 * it stays null until a first load succeeds.
	 */
	String bidTime;

	private OrderTypePopuWindow mPopOrder;
	private SettlementPopuWindow mPopSettlement;

	private LinearLayout mLayoutFilter;
	private RelativeLayout mLayoutOrderType, mLayoutSettlement;
	private TextView mOrderType, mSettlementStatus;
	private ImageView mOrderTypeImg, mSettlementStatusImg, imgBackTop;

	private String pageSize = "20";
	/**
	 * Page last requested: set to 1 by a reload, raised before each load-more request and lowered
	 * again if that request fails.
	 */
	private int pageNo;
	/**
	 * Sent as "theme" and "jstatus"; the empty theme and "0" status select the all-orders view,
	 * and the popup handlers overwrite them before reloading.
	 */
	private String orderType = "", settlementType = "0";// 默认为"全部订单"

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Init the TabRoot
		mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_order_list, null);

		initView();

		// Created after initView has attached the adapter, which is why MyAdapter.getCount
		// tolerates a null list; it must exist before initData's callback adds rows to it.
		mData = new ArrayList<MyOrderListItem>();
		initData(true);
		return mRoot;
	}

	/**
	 * 获取数据
	 */
	private void initData(final boolean isFirst) {
		HttpRequests.RequestCallBack callback = new HttpRequests.RequestCallBack() {

			@Override
			public void onSuccess(String json) {
				// Stops the refresh indicator for both reload and load-more replies before the
				// reply is parsed.
				mList.onRefreshComplete();
				Gson gson = new Gson();
				AllOrder item = gson.fromJson(json,
						new TypeToken<AllOrder>() {
						}.getType());
				// A reload replaces the list: it stores the new bidtime and clears the old rows,
				// so a filter change never mixes in rows from the previous filter; a load-more
				// reply is simply appended.
				if (isFirst) {
					// 统一bidtime值
					bidTime = item.bidtime;
					mData.clear();
					mList.setEmptyView(null);
				}
				mData.addAll(item.list);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String msg) {
				mList.onRefreshComplete();
				// A failed load-more undoes the increment so the next pull-up asks for the same
				// page again, e.g. a request for page 3 fails, pageNo drops back to 2, and the
				// retry requests 3; a failed reload leaves pageNo at 1.
				if (!isFirst) {
					pageNo--;
				}
				Utils.showToast(getActivity(), msg);
			}

			@Override
			public void onComplete() {
				// Runs after either outcome and closes the progress dialog, which only reloads
				// open.
				Utils.dismissProgressDialog(getActivity());
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		Account account = LorratoApplication.account;
		// A reload resets paging to 1 and shows a blocking progress dialog; a load-more raises
		// pageNo and adds bidtime, which reload requests never carry.
		if (isFirst) {
			// 是下拉刷新
			Utils.showProgressDialog(getActivity());
			pageNo = 1;
		} else {
			// 是上拉加载更多
			pageNo++;
			params.put("bidtime", bidTime);// 加载更多需要传入上一次bidtime
		}
		params.put("username", account.username);
		params.put("token", account.token);
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", pageSize);
		// 结算信息
		params.put("jstatus", settlementType);
		// 订单类型
		params.put("theme", orderType);
		// Every request field, nonce included, has to be in the map before signing, since the
		// signature is computed from the map's values.
		params.put("nonce", account.nonce);

		try {
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The nonce only feeds the signature and is removed so it is not sent with the request.
		params.remove("nonce");

		HttpRequests.getInstance().allOrderListApi(getActivity(), params,
				callback);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mRoot.findViewById(R.id.ab_customer).setVisibility(View.GONE);
		TextView tvTitle = (TextView) mRoot.findViewById(R.id.ab_title);

		mLayoutFilter = (LinearLayout) mRoot.findViewById(R.id.layout_filter);
		mSettlementStatus = (TextView) mRoot
				.findViewById(R.id.settlement_status_tv);
		mSettlementStatusImg = (ImageView) mRoot
				.findViewById(R.id.settlement_status_img);
		mOrderType = (TextView) mRoot.findViewById(R.id.order_type_tv);
		mOrderTypeImg = (ImageView) mRoot.findViewById(R.id.order_type_img);

		tvTitle.setText("订单");

		// setFillAfter keeps each arrow at its rotated end position. The pop-in rotation runs when
		// a popup opens, and the pop-out rotation runs from the dismiss listener, so the arrow
		// turns back however the popup closes.
		final Animation animationPopIn = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_pop_in_img);
		animationPopIn.setFillAfter(true);
		final Animation animationPopOut = AnimationUtils.loadAnimation(
				getActivity(), R.anim.rotate_pop_out_img);
		animationPopOut.setFillAfter(true);

		mPopOrder = new OrderTypePopuWindow(getActivity());
		mLayoutOrderType = (RelativeLayout) mRoot
				.findViewById(R.id.layout_order_type);

		mLayoutOrderType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header cell toggles the popup, and an opened popup is anchored below the
				// whole filter bar rather than below this cell.
				if (mPopOrder.isShowing()) {
					mPopOrder.dismiss();
				} else {
					mPopOrder.showAsDropDown(mLayoutFilter);
					mOrderTypeImg.startAnimation(animationPopIn);
				}
			}
		});

		mPopOrder.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mOrderTypeImg.startAnimation(animationPopOut);
			}
		});

		mPopOrder.setOnButtonListener(new OrderTypePopuWindow.OnButtonListener() {

			@Override
			public void onClick(int id) {
				// Each choice sets the header label and the theme value sent to the server, then
				// reloads from page 1; an id not listed here leaves the filter and the list
				// unchanged.
				switch (id) {
				case R.id.pop_order_type_car_all:
					mOrderType.setText("车类订单/全部");
					orderType = "";
					initData(true);
					break;
				case R.id.pop_order_type_plane:
					mOrderType.setText("接送机");
					orderType = "traffic";
					initData(true);
					break;
				case R.id.pop_order_type_chartered:
					mOrderType.setText("包车");
					orderType = "car";
					initData(true);
					break;
				case R.id.pop_order_type_carpoolling:
					mOrderType.setText("组合/拼车");
					orderType = "merge";
					initData(true);
					break;
				case R.id.pop_order_type_other_all:
					mOrderType.setText("其他订单/全部");
					orderType = "mpall";
					initData(true);
					break;
				case R.id.pop_order_type_food:
					mOrderType.setText("美食娱乐");
					orderType = "ticket";
					initData(true);
					break;
				case R.id.pop_order_type_ticket:
					mOrderType.setText("门票");
					orderType = "mp";
					initData(true);
					break;
				}
			}
		});

		mPopSettlement = new SettlementPopuWindow(getActivity());
		mLayoutSettlement = (RelativeLayout) mRoot
				.findViewById(R.id.layout_settlement_status);

		mLayoutSettlement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopSettlement.isShowing()) {
					mPopSettlement.dismiss();
				} else {
					mPopSettlement.showAsDropDown(mLayoutFilter);
					mSettlementStatusImg.startAnimation(animationPopIn);
				}
			}
		});

		mPopSettlement.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mSettlementStatusImg.startAnimation(animationPopOut);
			}
		});

		mPopSettlement.setOnButtonListener(new SettlementPopuWindow.OnButtonListener() {

			@Override
			public void onClick(int id) {
				// Maps the four settlement choices to jstatus values "0" to "3", updates the label
				// from resources and reloads from page 1.
				switch (id) {
				case R.id.pop_settlement_all:
					mSettlementStatus.setText(getResources().getString(
							R.string.pop_settlement_all));
					settlementType = "0";
					initData(true);
					break;
				case R.id.pop_settlement_will_settlement:
					mSettlementStatus.setText(getResources().getString(
							R.string.pop_settlement_will_settlement));
					settlementType = "1";
					initData(true);
					break;
				case R.id.pop_settlement_settlementting:
					mSettlementStatus.setText(getResources().getString(
							R.string.pop_settlement_settlementting));
					settlementType = "2";
					initData(true);
					break;
				case R.id.pop_settlement_settlemented:
					mSettlementStatus.setText(getResources().getString(
							R.string.pop_settlement_settlemented));
					settlementType = "3";
					initData(true);
					break;
				}
			}
		});

		imgBackTop = (ImageView) mRoot.findViewById(R.id.img_up_to_top);
		// Scrolls to list position 1, the first order row below the pull-to-refresh header at
		// position 0, ending 20 pixels below the top edge.
		imgBackTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ListView) mList.getRefreshableView())
						.smoothScrollToPositionFromTop(1, 20);
			}
		});

		mList = (PullToRefreshListView) mRoot.findViewById(R.id.order_listview);
		// Mode BOTH enables pull-down and pull-up, which call initData(true) for a reload and
		// initData(false) for the next page.
		mList.setMode(PullToRefreshBase.Mode.BOTH);
		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				initData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				initData(false);
			}
		});
		mAdapter = new MyAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(itemClickListener);
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Shows the back-to-top button once seven or more rows, counting the refresh
				// header, have scrolled above the visible area, and hides it otherwise.
				if (firstVisibleItem > 6) {
					imgBackTop.setVisibility(View.VISIBLE);
				} else {
					imgBackTop.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Renders mData into rows; positions here are indices into mData, unlike the ListView's click
	 * positions, which also count the refresh header.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then reused; the ViewHolder kept in the view's tag saves
			// repeating the lookups for recycled rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_order, null);
				holder.orderIdTv = (TextView) convertView
						.findViewById(R.id.order_id_tv);
				holder.typeTv = (TextView) convertView
						.findViewById(R.id.order_type_tv);
				holder.timeTv = (TextView) convertView
						.findViewById(R.id.order_time_tv);
				holder.settlementStatusTv = (TextView) convertView
						.findViewById(R.id.order_state_tv);
				holder.myPriceTv = (TextView) convertView
						.findViewById(R.id.order_my_price);
				holder.settlementPriceTv = (TextView) convertView
						.findViewById(R.id.order_jiesuan_price);
				holder.refundTag = (TextView) convertView
						.findViewById(R.id.tv_refundtag);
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
				holder.myPriceTvTag = (TextView) convertView
						.findViewById(R.id.order_my_price_tag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MyOrderListItem order = mData.get(position);
			if (order != null) {
				// 复用的条目可能之前隐藏了价格
				holder.myPriceTv.setVisibility(View.VISIBLE);
				holder.myPriceTvTag.setVisibility(View.VISIBLE);
				// The type text picks the layout. Airport transfers show a start and arrival pair,
				// with the airport first for a pickup and the hotel first otherwise. Chartered,
				// carpool and combined orders show one line with their title. Any other type also
				// shows the title but hides my price.
				if (order.type.equals("接送机")) {
					holder.typeTv.setText(order.otype);
					holder.layoutRoute.setVisibility(View.GONE);
					holder.layoutStartArrive.setVisibility(View.VISIBLE);
					holder.startTag.setText("出发:");
					holder.arriveTag.setText("到达:");

					if (order.otype.equals("接机")) {
						holder.startContent.setText(order.airport);
						holder.arriveContent.setText(order.hotel_name);
					} else {
						holder.startContent.setText(order.hotel_name);
						holder.arriveContent.setText(order.airport);
					}
				} else if (order.type.equals("包车")) {
					holder.typeTv.setText(order.type);
					holder.layoutRoute.setVisibility(View.VISIBLE);
					holder.layoutStartArrive.setVisibility(View.GONE);
					holder.routeTag.setText("线路:");
					holder.routeContent.setText(order.title);
				} else if (order.type.equals("拼车")) {
					holder.typeTv.setText(order.type);
					holder.layoutRoute.setVisibility(View.VISIBLE);
					holder.layoutStartArrive.setVisibility(View.GONE);
					holder.routeTag.setText("线路:");
					holder.routeContent.setText(order.title);
				} else if (order.type.equals("组合")) {
					holder.typeTv.setText(order.type);
					holder.layoutRoute.setVisibility(View.VISIBLE);
					holder.layoutStartArrive.setVisibility(View.GONE);
					holder.routeTag.setText("服务:");
					holder.routeContent.setText(order.title);
				} else {
					holder.typeTv.setText(order.type);
					holder.myPriceTv.setVisibility(View.INVISIBLE);
					holder.myPriceTvTag.setVisibility(View.INVISIBLE);
					holder.layoutRoute.setVisibility(View.VISIBLE);
					holder.layoutStartArrive.setVisibility(View.GONE);
					holder.routeTag.setText("内容:");
					holder.routeContent.setText(order.title);
				}

				// The refund tag is shown only for a non-empty refundtip and hidden otherwise, so
				// a recycled row never keeps an earlier order's tag.
				if (order.refundtip != null && !order.refundtip.equals("")) {
					holder.refundTag.setVisibility(View.VISIBLE);
					holder.refundTag.setText(order.refundtip);
				} else {
					holder.refundTag.setVisibility(View.GONE);
				}

				// "0" shows as pending and "1" as in progress, both in orange, and "2" shows as
				// settled in the main text color; null or any other value leaves the status blank.
				if (order.jstatus != null) {
					if (order.jstatus.equals("0")) {
						holder.settlementStatusTv.setText("待结算");
						holder.settlementStatusTv.setTextColor(getResources()
								.getColor(R.color.main_color_orange));
					} else if (order.jstatus.equals("1")) {
						holder.settlementStatusTv.setText("结算中");
						holder.settlementStatusTv.setTextColor(getResources()
								.getColor(R.color.main_color_orange));
					} else if (order.jstatus.equals("2")) {
						holder.settlementStatusTv.setText("已结算");
						holder.settlementStatusTv.setTextColor(getResources()
								.getColor(R.color.text_color_main));
					} else {
						holder.settlementStatusTv.setText("");
					}
				} else {
					holder.settlementStatusTv.setText("");
				}

				holder.timeTv.setText(order.time);
				holder.orderIdTv.setText(order.ordid);
				// Both amounts are shown as received, prefixed with the fullwidth yen sign.
				holder.myPriceTv.setText("\uffe5" + order.myprice);
				holder.settlementPriceTv.setText("\uffe5" + order.payfee);
			}
			return convertView;
		}

		/**
		 * Holds a row's child views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView orderIdTv, settlementPriceTv, myPriceTv, typeTv, timeTv,
					settlementStatusTv, refundTag, startContent,
					arriveContent, myPriceTvTag;
			TextView startTag, arriveTag, routeTag, routeContent;
			RelativeLayout layoutRoute, layoutStartArrive;
		}
	}

	/**
	 * ListView条目点击事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// ListView positions count the refresh header as 0, so position - 1 is the index into
			// mData. The type text picks the detail screen and the order id is passed under "id";
			// any unmatched type opens the ticket screen.
			String jumpTo = mData.get(position - 1).type;

			Bundle bundle = new Bundle();
			bundle.putString("id", mData.get(position - 1).id);
			if (jumpTo.equals("包车")) {
				Utils.skipActivity(getActivity(), ActivityMyCharteredOrder.class,
						bundle);
			} else if (jumpTo.equals("拼车")) {
				Utils.skipActivity(getActivity(), ActivityMyCarPoolOrder.class,
						bundle);
			} else if (jumpTo.equals("组合")) {
				Utils.skipActivity(getActivity(), ActivityMyMixOrder.class,
						bundle);
			} else if (jumpTo.equals("接送机")) {
				Utils.skipActivity(getActivity(),
						ActivityMyPickUpOrder.class, bundle);
			} else {
				Utils.skipActivity(getActivity(), ActivityMyTicket.class,
						bundle);
			}
		}
	};

	/**
	 * Gson target for the order list reply: bidtime feeds bidTime on reloads, and list holds one
	 * page of rows.
	 */
	class AllOrder {
		String bidtime, count;
		List<MyOrderListItem> list;
	}
}
