/*
 * Lists the signed-in account's messages in pages, reloading from page one on pull-down and
 * appending the next page on pull-up. initView wires the list, the adapter, the gestures and the
 * row click. initData signs the paging parameters and calls getMessagesList. Its callback takes
 * the array under the response's "list" key, parses it into Messages and stores it in mData, which
 * MyAdapter renders as title and content rows. pageNo is kept across calls and stepped back when a
 * load-more request fails.
 */
package com.lorrato.guide.module.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.Messages;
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
 * 消息界面
 */
public class FragmentMessage extends BaseFragment {
	private PullToRefreshListView mListView;
	private MyAdapter mAdapter;
	private int pageNo = 1;
	private int pageSize = 10;
	private List<Messages> mData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_message, container, false);
		mData = new ArrayList<Messages>();
		initView();
		// The dialog is dismissed in the request's onComplete.
		Utils.showProgressDialog(getActivity());// 第一次刷新时，显示一个加载框
		initData(true);
		return mRoot;
	}

	/**
	 * Reload resets pageNo to 1, and load-more advances it. Example: with pages 1 to 3 shown, a
	 * pull up requests page 4, and a failure returns pageNo to 3.
	 */
	private void initData(final boolean isFirst) {
		if (isFirst) {
			pageNo = 1;// 定为第一页
		} else {
			pageNo++;
		}
		Map<String, String> params = new HashMap<String, String>();
		Account account = LorratoApplication.account;
		params.put("username", account.username);
		params.put("token", account.token);
		params.put("nonce", account.nonce);
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		try {
			// The signature covers all parameters above, nonce included. The nonce is then removed
			// before sending.
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e) {
			e.printStackTrace();
		}
		params.remove("nonce");
		HttpRequests.getInstance().getMessagesList(getActivity(), params,
				new HttpRequests.RequestCallBack() {
					@Override
					public void onSuccess(String json) {
						// The response is read as an object whose "list" key holds the array. If
						// that fails, the exception is printed and the unchanged string is handed
						// to Gson.
						try {
							JSONObject jsonObj = new JSONObject(json);
							json = jsonObj.getString("list");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Gson gson = new Gson();
						List<Messages> list = gson.fromJson(json, new TypeToken<List<Messages>>() {}.getType());
						// A null parse result leaves mData as it was and skips the notification.
						// On a reload, old rows are cleared only here, after a successful parse.
						if (list != null) {
							if (isFirst)
								mData.clear();
							mData.addAll(list);
							mAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(String msg) {
						// Undoes the page advance so the same page is asked for again on the next
						// pull up.
						if (!isFirst)
							pageNo--;
						Utils.showToast(getActivity(), msg);
					}

					@Override
					public void onComplete() {
						Utils.dismissProgressDialog(getActivity());
						mListView.onRefreshComplete();
					}
				});
	}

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
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one from the clicked position to get the index into mData.
				Messages item = (Messages) mData.get(position - 1);
				Bundle bundle = new Bundle();
				bundle.putString("id", item.msid);
				bundle.putString("jumpType", "-1");
			}
		});
	}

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
		public void notifyDataSetChanged() {
			if (mData.size() == 0) {
				mListView.setEmptyView(null);
			}
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_messages, null);
				holder.mTitle = (TextView) convertView.findViewById(R.id.item_messages_title);
				holder.mContent = (TextView) convertView.findViewById(R.id.item_messages_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Content is made visible on every bind because rows are recycled.
			holder.mContent.setVisibility(View.VISIBLE);
			holder.mTitle.setText(mData.get(position).title);
			holder.mContent.setText(mData.get(position).content);
			return convertView;
		}

		class ViewHolder {
			TextView mTitle, mContent;
		}
	}
}
