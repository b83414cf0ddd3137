/*
 * Shows a paged list of settlement entries, one row of content text each, with pull-down reloading
 * page 1 and pull-up fetching the next page. onCreateView inflates the layout and creates mData.
 * initView wires the pull listeners and the adapter, then a progress dialog is shown and the first
 * page is loaded. initData signs and sends the request, and its callback replaces or extends mData
 * and refreshes MyAdapter, which reads mData directly. pageNo is shared state: it is advanced
 * before each request and stepped back when a next-page load fails.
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
import com.lorrato.guide.model.SettleMoney;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算活动
 */
public class FragmentSettleActivity extends BaseFragment{

	private PullToRefreshListView mListView;
	
	private MyAdapter mAdapter;
	
	/**
	 * Created in onCreateView before the first load; initData clears it on page-1 loads and
	 * appends to it on later pages.
	 */
	private List<SettleMoney> mData ;//获取到的数据
	private int pageNo = 1;
	private int pageSize = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_message, container, false);
		mData = new ArrayList<SettleMoney>();
		initView();
		Utils.showProgressDialog(getActivity());
		initData(true);
		return mRoot;
	}

	/**
	 * 获取数据
	 * @param isFirst
	 */
	private void initData(final boolean isFirst){
		// pageNo changes before the request so the request carries the new value. For example, at
		// page 3 a pull-up asks for page 4, and if that fails or returns no list it drops back to
		// 3.
		if(isFirst)
			pageNo = 1;
		else
			pageNo = pageNo + 1;
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", LorratoApplication.account.username);
		params.put("token", LorratoApplication.account.token);
		params.put("nonce", LorratoApplication.account.nonce);
		params.put("pageNo", pageNo+"");
		params.put("pageSize", pageSize+"");
		try {
			// The signature is computed while nonce is still in the map, and nonce is removed
			// afterwards so it is not among the parameters handed to the request. If signing
			// throws, the map has no signature entry.
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		params.remove("nonce");
		HttpRequests.getInstance().getSettlementActivity(getActivity(), params, new HttpRequests.RequestCallBack() {
			@Override
			public void onSuccess(String json) {
				try {
					// On a parse error json keeps the full response text, and Gson then parses
					// that.
					json = new JSONObject(json).getString("list");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Gson gson = new Gson();
				List<SettleMoney> list = gson.fromJson(json, new TypeToken<List<SettleMoney>>() {}.getType());
				if(list != null){
					if(isFirst){
						mData.clear();
					}
					// A non-null but empty list leaves pageNo advanced, unlike a null list or a
					// failure.
					mData.addAll(list);
					mAdapter.notifyDataSetChanged();
				}else if(!isFirst){
					pageNo = pageNo - 1;
				}
			}
			
			@Override
			public void onFailure(String msg) {
				if(!isFirst)
					pageNo = pageNo - 1;
				Utils.showToast(getActivity(), msg);
			}
			
			@Override
			public void onComplete() {
				// Dismisses the dialog opened in onCreateView and resets the pull-to-refresh
				// indicator.
				Utils.dismissProgressDialog(getActivity());
				mListView.onRefreshComplete();
			}
		});
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mListView = (PullToRefreshListView) mRoot.findViewById(R.id.list_message);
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
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}
		
		@Override
		public void notifyDataSetChanged() {
			// With no rows, the list's empty view is cleared before the change is reported.
			if(mData.size() == 0){
				mListView.setEmptyView(null);
			}
			super.notifyDataSetChanged();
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
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_settlement, null);
				holder.settlementContent = (TextView) convertView.findViewById(R.id.settlement_content);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.settlementContent.setText(mData.get(position).content);
			return convertView;
		}
		
		class ViewHolder{
			TextView settlementContent;			
		}
		
	}

}
