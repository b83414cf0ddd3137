/*
 * Shows the signed-in account's commission orders for one status, in pages. It also passes three
 * commission totals from each response up to the hosting ActivityPercentageList. onCreateView
 * reads the integer "type" argument, sets up the list through initView and loads page one;
 * pull-down reloads and pull-up appends, both through initData. Each response is parsed into the
 * nested Percentage class: its list feeds mData, and its three totals go to setTopTextView. pageNo
 * is shared across requests and undone when a load-more request fails.
 */
package com.lorrato.guide.module.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.PercentageItem;
import com.lorrato.guide.module.activity.ActivityPercentageList;
import com.lorrato.guide.module.frame.BaseFragment;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPercentageList extends BaseFragment {
	/**
	 * Zero-based status index. It is sent as jstatus = type + 1, so type 0 requests jstatus 1.
	 */
	private int type;
	private PullToRefreshListView mListView;
	private MyAdapter mAdapter;
	private List<PercentageItem> mData;
	private int pageNo = 1;
	private int pageSize = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_percentage, container, false);
		type = getArguments().getInt("type");
		mData = new ArrayList<PercentageItem>();
		initView();
		Utils.showProgressDialog(getActivity());
		initData(true);
		return mRoot;
	}

	/**
	 * 请求提成列表以及金额
	 * 
	 * @param isFirst
	 *            是否刷新
	 */
	private void initData(final boolean isFirst) {
		// Unlike the other lists here, this callback ends the pull animation in onSuccess and
		// onFailure, and onComplete only dismisses the dialog.
		HttpRequests.RequestCallBack callback = new HttpRequests.RequestCallBack() {
			@Override
			public void onSuccess(String json) {
				mListView.onRefreshComplete();
				Gson gson = new Gson();
				// The activity is cast to ActivityPercentageList, so this fragment must be hosted
				// there. js_0, js_1 and js_2 are passed in that order.
				Percentage item = gson.fromJson(json, new TypeToken<Percentage>(){}.getType());
				((ActivityPercentageList) getActivity()).setTopTextView(item.js_0, item.js_1, item.js_2);
				// A reload drops the old rows and clears the empty view before the new page is
				// added.
				if (isFirst) {
					mData.clear();
					mListView.setEmptyView(null);
				}
				mData.addAll(item.list);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String msg) {
				mListView.onRefreshComplete();
				if (!isFirst)
					pageNo--;
				Utils.showToast(getActivity(), msg);
			}

			@Override
			public void onComplete() {
				Utils.dismissProgressDialog(getActivity());
			}
		};

		// 按对应的状态请求提成列表，返回结果包含列表以及三种状态的提成
		Map<String, String> params = new HashMap<String, String>();
		Account account = LorratoApplication.account;
		// Only a reload shows the dialog and resets to page 1. Load-more advances the page, for
		// example from 2 to 3, and onFailure steps it back.
		if (isFirst) {
			Utils.showProgressDialog(getActivity());
			pageNo = 1;
		} else
			pageNo++;
		params.put("username", account.username);
		params.put("token", account.token);
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		int jstatus = type+1;
		params.put("jstatus", "" + jstatus);
		params.put("nonce", account.nonce);
		try {
			// The signature covers every parameter above, jstatus and nonce included. The nonce is
			// then removed before sending.
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e) {
			e.printStackTrace();
		}
		params.remove("nonce");
		HttpRequests.getInstance().percentageListApi(getActivity(), params, callback);
	}

	private void initView() {
		mListView = (PullToRefreshListView) mRoot.findViewById(R.id.list_percentage);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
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
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 用于解析json数据
	 */
	class Percentage {
		String js_0;
		String js_1;
		String js_2;
		List<PercentageItem> list;
	}

	/**
	 * 提成订单数据适配器
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the real item and uses the position as its id.
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_percentage, null);
				holder.mArraveTime = (TextView) convertView.findViewById(R.id.route_content);// 执行时间
				holder.mOrderNo = (TextView) convertView.findViewById(R.id.order_id_tv);// orderid
				holder.mTitle = (TextView) convertView.findViewById(R.id.order_title_tv);// 标题
				holder.mState = (TextView) convertView.findViewById(R.id.order_state_tv);// 状态
				holder.mUseCarTime = (TextView) convertView.findViewById(R.id.start_content);// 用车时间
				holder.mOrderPrice = (TextView) convertView.findViewById(R.id.arrive_content);// 订单金额
				holder.mPercentage = (TextView) convertView.findViewById(R.id.order_jiesuan_price);// 提成
				holder.mFirstPercentage = (TextView) convertView.findViewById(R.id.order_my_price);// 原提成
				holder.mFirstPercentageTag = (TextView) convertView.findViewById(R.id.order_my_price_tag);// 原提成
				holder.mBackMoneyTag = (TextView) convertView.findViewById(R.id.back_money_tag);// 返利
				holder.mBackMoney = (TextView) convertView.findViewById(R.id.back_money);// 返利
				holder.mPercentageTag = (TextView) convertView.findViewById(R.id.order_jiesuan_price_tag);// 提成
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PercentageItem item = mData.get(position);

			holder.mArraveTime.setText(item.create_time);
			holder.mOrderNo.setText(item.ordid);
			holder.mTitle.setText(item.title);
			holder.mState.setText(item.status);
			holder.mUseCarTime.setText(item.use_time);
			holder.mPercentage.setText("￥" + item.commission);
			holder.mOrderPrice.setText("￥" + item.price);

			// No rebate (empty or "0"): the rebate and original-commission views are hidden and
			// the label reads "提成:". INVISIBLE keeps their space in the row layout.
			if (TextUtils.isEmpty(item.rebates) || item.rebates.equals("0")) {
				holder.mBackMoneyTag.setVisibility(View.INVISIBLE);
				holder.mBackMoney.setVisibility(View.INVISIBLE);
				holder.mPercentageTag.setText("提成:");
				holder.mFirstPercentageTag.setVisibility(View.INVISIBLE);
				holder.mFirstPercentage.setVisibility(View.INVISIBLE);
			} else {
				// The original commission shows only when it is set, is not "0" and differs from
				// commission. Example: commission "80", original "100", rebates "20" shows ￥100 as
				// original, ￥20 as rebate and the label "现提成:". With original "80" the original is
				// hidden.
				if (TextUtils.isEmpty(item.original_commission) || item.original_commission.equals("0")||item.original_commission.equals(item.commission)) {
					holder.mFirstPercentageTag.setVisibility(View.INVISIBLE);
					holder.mFirstPercentage.setVisibility(View.INVISIBLE);
				} else {
					holder.mFirstPercentage.setVisibility(View.VISIBLE);
					holder.mFirstPercentageTag.setVisibility(View.VISIBLE);
					holder.mFirstPercentage.setText("￥" + item.original_commission);
				}
				holder.mPercentageTag.setText("现提成:");
				holder.mBackMoney.setVisibility(View.VISIBLE);
				holder.mBackMoneyTag.setVisibility(View.VISIBLE);
				holder.mBackMoney.setText("￥" + item.rebates);
			}
			return convertView;
		}

		public class ViewHolder {
			TextView mArraveTime;// 执行时间
			TextView mOrderNo;// 订单号
			TextView mTitle;// 订单标题
			TextView mState;// 状态
			TextView mUseCarTime;// 用车时间
			TextView mOrderPrice;// 订单金额
			TextView mFirstPercentage;// 原提成
			TextView mFirstPercentageTag;// 原提成
			TextView mBackMoneyTag;// 返利
			TextView mBackMoney;// 返利
			TextView mPercentage;// 提成
			TextView mPercentageTag;// 提成
		}
	}
}
