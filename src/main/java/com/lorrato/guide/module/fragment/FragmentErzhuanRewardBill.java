/*
 * Shows the signed-in account's reward bill as a paged list. Pulling down reloads from page one,
 * and pulling up appends the next page. onCreateView reads the integer "type" argument, builds the
 * list and adapter through initView, then loads page one. Both pull gestures call initData, which
 * signs the request parameters and asks HttpRequests for a page. The callback parses the JSON
 * array into RewardBill objects held in mData, and MyAdapter reads mData for every row. pageNo is
 * shared between requests and is stepped back when a load-more request fails.
 */
package com.lorrato.guide.module.fragment;

import android.os.Bundle;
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
import com.lorrato.guide.model.RewardBill;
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

public class FragmentErzhuanRewardBill extends BaseFragment {
	PullToRefreshListView mListView;
	/**
	 * Selects the filter sent to the server: 0 sends "all", 1 sends "add" and 2 sends "lower". Any
	 * other value sends no type parameter.
	 */
	int type;
	List<RewardBill> mData;
	MyAdapter mAdapter;
	/**
	 * Page most recently requested. It is reset to 1 on reload and advanced before each load-more,
	 * so it must stay in step with the pages held in mData.
	 */
	private int pageNo = 1;
	private int pageSize = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_erzhuan_reward_bill, container, false);
		type = getArguments().getInt("type");
		mData = new ArrayList<>();
		// initView must run before initData, because the request callback uses mAdapter and
		// mListView, which are created there.
		initView();
		Utils.showProgressDialog(getActivity());
		initData(true);
		return mRoot;
	}

	/**
	 * Loads page one when isFirst is true, otherwise the next page. Example: after pages 1 and 2,
	 * pageNo is 2. Pulling up makes it 3, and if that request fails onFailure puts it back to 2,
	 * so the next pull asks for 3 again.
	 */
	private void initData(final boolean isFirst) {
		if (isFirst) {
			pageNo = 1;// 定为第一页
		} else {
			pageNo++;
		}
		Map<String, String> params = new HashMap<>();
		Account account = LorratoApplication.account;
		params.put("username", account.username);
		if (type == 0) {
			params.put("type", "all");
		} else if (type == 1) {
			params.put("type", "add");
		} else if (type == 2) {
			params.put("type", "lower");
		}
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		params.put("token", account.token);
		params.put("nonce", account.nonce);

		try {
			// The signature is computed over every parameter put so far, nonce included. The nonce
			// is then removed, so it goes into the signature but is not sent itself.
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e) {
			e.printStackTrace();
		}
		params.remove("nonce");
		// The dialog is shown for every request, pull gestures included, and onComplete dismisses
		// it.
		Utils.showProgressDialog(getActivity());
		HttpRequests.getInstance().rewardBillList(getActivity(), params, new HttpRequests.RequestCallBack() {
			@Override
			public void onSuccess(String json) {
                Gson gson = new Gson();
                List<RewardBill> list = gson.fromJson(json, new TypeToken<List<RewardBill>>(){}.getType());
				// A reload clears the old rows only after the new page has arrived, so a failed
				// reload leaves the current list on screen.
				if (isFirst)
					mData.clear();
				// A null or empty page adds nothing, but the adapter is still notified.
				if (list != null && list.size() != 0)
					mData.addAll(list);
				mAdapter.notifyDataSetChanged();   
			}

			@Override
			public void onFailure(String msg) {
				if (!isFirst)
					pageNo--;
				Utils.showToast(getActivity(), msg);
			}

			@Override
			public void onComplete() {
				// The pull animation and the dialog are ended here rather than in onSuccess or
				// onFailure.
				mListView.onRefreshComplete();
				Utils.dismissProgressDialog(getActivity());
			}
		});
	}

	private void initView() {
		mListView = (PullToRefreshListView) mRoot.findViewById(R.id.list);
		// BOTH enables pull-down and pull-up, which the listener below maps to reload and
		// load-next-page.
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
	 * 适配器 Adapter
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are looked up only when a row is first inflated. Recycled rows reuse the
			// holder stored in their tag.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_bill, null);
				holder.tvOrderid = (TextView) convertView.findViewById(R.id.tv_orderid);
				holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tvReward = (TextView) convertView.findViewById(R.id.tv_reward);
				holder.tvReason = (TextView) convertView.findViewById(R.id.tv_reason);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvOrderid.setText(mData.get(position).ordid);
			holder.tvType.setText("类型：" + mData.get(position).ls_type);
			holder.tvDate.setText(mData.get(position).date);
			holder.tvPrice.setText("订单金额：" + mData.get(position).price);
			holder.tvReward.setText(mData.get(position).reward);
			holder.tvReason.setText(mData.get(position).reason);
			// 隐藏空
			if (mData.get(position).reason == null || mData.get(position).reason.equals("")) {
				holder.tvReason.setVisibility(View.GONE);
			} else {
				holder.tvReason.setVisibility(View.VISIBLE);
			}
			if (mData.get(position).price == null || mData.get(position).price.equals("")) {
				holder.tvPrice.setVisibility(View.GONE);
			} else {
				holder.tvPrice.setVisibility(View.VISIBLE);
			}
			
			// Reward is parsed as a number. Zero or above uses main_color, and a negative value
			// such as "-5.00" uses main_color_blue.
			if (Double.parseDouble(mData.get(position).reward) >= 0) {// 收入
				holder.tvReward.setTextColor(getResources().getColor(R.color.main_color));
			} else {// 支出
				holder.tvReward.setTextColor(getResources().getColor(R.color.main_color_blue));
			}

			return convertView;
		}

		class ViewHolder {
			TextView tvOrderid, tvType, tvPrice, tvReward, tvDate, tvReason;
		}

	}
}
