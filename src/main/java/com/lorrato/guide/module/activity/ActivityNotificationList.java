/*
 * Lists one category of notifications in a pull-to-refresh list, 20 rows per page. The category
 * comes from the int extra "type": 2 for carpooling, 3 for cancellation. onCreate shows a progress
 * dialog, asks the server through clearCount to mark the category as read, then loads page 1
 * through initData. Pulling down reloads from page 1, and pulling up fetches the next page. Each
 * response's "model" payload is parsed into PriceOrder, its rows go into mData, and MyAdapter
 * draws them. Tapping a row opens an order detail screen chosen by the category and the row's type
 * text.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Notification;
import com.lorrato.guide.module.activity.orderdetail.ActivityCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityCharteredOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMixOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityPickUpOrder;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequestsNet;
import com.lorrato.guide.util.DataUtil;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNotificationList extends BaseActivity {
	private static final int CARPOOLLING_NOTIFICATION = 2;
	private static final int CANCEL_NOTIFICATION = 3;
	private PullToRefreshListView mListView;
	private List<Notification> mData;
	private MyAdapter mAdapter;
	private int type;
	/**
	 * pageNo is the last page requested. initData moves it forward, and onFailure rolls back a
	 * failed next-page step.
	 */
	private int pageSize = 20;
	private int pageNo = 1;
	/**
	 * Holds the flag of the latest initData call. The success callback reads it to decide whether
	 * to replace the rows or append to them.
	 */
	private boolean isFrist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_list2);
		// getExtras() must be non-null here, so the screen needs a "type" extra. Any value other
		// than 2 or 3 sends no bizFrom filter and leaves the rows and the title without category
		// text.
		type = getIntent().getExtras().getInt("type");
		mData = new ArrayList<Notification>();
		initView();
		Utils.showProgressDialog(this);
		clearCount();
		initData(true);
	}

	private void initView() {
		initActionBar();
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		// BOTH enables pull-down to refresh from page 1 and pull-up to load the next page.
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
		mListView.setOnItemClickListener(itemClickListener);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (type) {
			case CARPOOLLING_NOTIFICATION: {
				// The pull-to-refresh list puts a header row ahead of the data, so the clicked
				// position is one past the row's index in mData.
				String typeValue = mData.get(position - 1).type;
				Bundle bundle = new Bundle();
				bundle.putString("id", mData.get(position - 1).id);
				Utils.skipActivity(ActivityNotificationList.this, ActivityMyCarPoolOrder.class, bundle);
			}
				break;
			case CANCEL_NOTIFICATION:
				// The row's type text picks ActivityCharteredOrder, ActivityCarPoolOrder or
				// ActivityMixOrder. Any other value, including null-free unexpected text, falls
				// through to ActivityPickUpOrder. Every branch sends "canprice" set to "no" along
				// with the row id.
				String jumpTo = mData.get(position - 1).type;
				Bundle bundle = new Bundle();
				bundle.putString("canprice", "no");
				bundle.putString("id", mData.get(position - 1).id);
				if (jumpTo.equals("包车")) {
					Utils.skipActivity(ActivityNotificationList.this, ActivityCharteredOrder.class, bundle);
				} else if (jumpTo.equals("拼车")) {
					Utils.skipActivity(ActivityNotificationList.this, ActivityCarPoolOrder.class, bundle);
				} else if (jumpTo.equals("组合")) {
					Utils.skipActivity(ActivityNotificationList.this, ActivityMixOrder.class, bundle);
				} else {
					Utils.skipActivity(ActivityNotificationList.this, ActivityPickUpOrder.class, bundle);

				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Asks the server to clear this category's notifications, with flashAll set to true. On
	 * success it zeroes the matching counter in the app-wide LorratoApplication.notificationCount,
	 * and on failure it only shows the message as a toast.
	 */
	private void clearCount() {
		String timeNow = DataUtil.getTimeNowForParams();
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("version", "0.0.1");
			jobject.put("UserId", Integer.parseInt(LorratoApplication.account.uid));
			if (type == CARPOOLLING_NOTIFICATION) {
				jobject.put("bizFrom", "拼车通知");
			} else if (type == CANCEL_NOTIFICATION) {
				jobject.put("bizFrom", "中标订单取消");
			}
			jobject.put("flashAll", true);
			jobject.put("appKey", "YOUR_APP_KEY");
			jobject.put("timeStamp", timeNow);
			jobject.put("executorID", Integer.parseInt(LorratoApplication.account.uid));
			// The signature is computed from the same timeNow value that is sent as timeStamp. If
			// signing throws IOException, the request still goes out without a Sign field.
			try {
				jobject.put("Sign", MD5.getSignature(timeNow, "YOUR_APP_SECRET"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestsNet.getInstance().clearNotification(this, jobject.toString(), new HttpRequestsNet.DonetRequestCallBack() {

			@Override
			public void onSuccess(Object json) {
				if (type == CARPOOLLING_NOTIFICATION) {
					LorratoApplication.notificationCount.carpooling = 0;
				} else if (type == CANCEL_NOTIFICATION) {
					LorratoApplication.notificationCount.zhongCancel = 0;
				}
			}

			@Override
			public void onFailure(String msg) {
				Utils.showToast(ActivityNotificationList.this, msg);
			}

			@Override
			public void onComplete() {
			}
		});
	}

	/**
	 * isFirst true restarts at page 1; this covers the first load and pull-down. false advances
	 * one page: for example, pageNo 2 becomes 3. If that load fails, onFailure sets it back to 2
	 * so the next pull-up asks for page 3 again.
	 */
	public void initData(final boolean isFirst) {
		isFrist = isFirst;
		if (isFirst) {
			pageNo = 1;
		} else {
			pageNo++;
		}
		String timeNow = DataUtil.getTimeNowForParams();
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("version", "0.0.1");
			jobject.put("UserId", Integer.parseInt(LorratoApplication.account.uid));
			Log.i("testuser", LorratoApplication.account.uid);
			jobject.put("PageNo", pageNo);
			jobject.put("PageSize", pageSize);
			if (type == CARPOOLLING_NOTIFICATION) {
				jobject.put("bizFrom", "拼车通知");
			} else if (type == CANCEL_NOTIFICATION) {
				jobject.put("bizFrom", "中标订单取消");
			}
			jobject.put("appKey", "YOUR_APP_KEY");
			jobject.put("timeStamp", timeNow);
			jobject.put("executorID", Integer.parseInt(LorratoApplication.account.uid));
			try {
				jobject.put("Sign", MD5.getSignature(timeNow, "YOUR_APP_SECRET"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestsNet.getInstance().getMessageListApi(this, jobject.toString(), new HttpRequestsNet.DonetRequestCallBack() {

			@Override
			public void onSuccess(Object json) {
				String jsonStr = "";
				Gson gson = new Gson();
				try {
					// The response object is turned back into JSON with Gson so its "model" field
					// can be read as a string. If that fails, jsonStr stays empty, and Gson's
					// fromJson returns null for empty input, which leads to the early return
					// below.
					jsonStr = new JSONObject(gson.toJson(json)).getString("model");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PriceOrder item = gson.fromJson(jsonStr, new TypeToken<PriceOrder>() {
				}.getType());
				// An empty or missing page returns early. On a refresh, an empty page first drops
				// the old rows.
				if (item == null || item.list == null || item.list.size() == 0) {
					if (isFrist && item != null) {
						mData.clear();
						mAdapter.notifyDataSetChanged();
					}
					return;
				}
				// On a refresh the old rows are dropped only once the response arrives, so the
				// list never flashes empty while loading.
				if (isFrist) {
					mData.clear();
					mListView.setEmptyView(null);
				}
				mData.addAll(item.list);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String msg) {
				// This uses the isFirst captured by this call, not the shared field, so only a
				// failed next-page load rolls pageNo back.
				if (!isFirst) {
					pageNo--;
				}
				Utils.showToast(ActivityNotificationList.this, msg);
			}

			@Override
			public void onComplete() {
				// Stops the pull animation and dismisses the progress dialog shown in onCreate.
				mListView.onRefreshComplete();
				Utils.dismissProgressDialog(ActivityNotificationList.this);
			}
		});
	}

	/**
	 * Gson target for the "model" payload, with fields matched by name. Only list is read in this
	 * class.
	 */
	class PriceOrder {
		String count;
		List<Notification> list;
	}

	/**
	 * Draws mData rows using the ViewHolder pattern. A row view is inflated only when no recycled
	 * view is passed in, and its child views are looked up once and cached in the view's tag.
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
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.item_notification, null);
				holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
				holder.cancelReason = (TextView) convertView.findViewById(R.id.reason_tv);
				holder.cancelTime = (TextView) convertView.findViewById(R.id.canceltime_tv);
				holder.imgTag = (ImageView) convertView.findViewById(R.id.img_notification_tag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Notification order = mData.get(position);
			if (order != null) {
				holder.titleTv.setText(order.title);
				// The labels and icon depend on the screen's category. For any other type, only
				// the title is set.
				switch (type) {
				case CARPOOLLING_NOTIFICATION:
					// The reason field is shown as the added user for carpool rows and as the
					// cancel reason for cancellation rows, each with its own label.
					holder.cancelReason.setText("新增用户:" + order.reason);
					holder.imgTag.setImageResource(R.drawable.icon_carpooling_notification);
					holder.cancelTime.setText("新增时间:" + order.create_date);
					break;
				case CANCEL_NOTIFICATION:
					holder.cancelReason.setText("取消原因:" + order.reason);
					holder.imgTag.setImageResource(R.drawable.icon_cancel_notification);
					holder.cancelTime.setText("取消时间:" + order.create_date);
					break;
				}
			}
			return convertView;
		}

		class ViewHolder {
			ImageView imgTag;
			TextView titleTv;
			TextView cancelReason;
			TextView cancelTime;
		}
	}

	private void initActionBar() {
		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
		// The title follows the category. For other types, the title text from the layout is left
		// as it is.
		switch (type) {
		case CARPOOLLING_NOTIFICATION:
			((TextView) findViewById(R.id.ab_title)).setText("拼车通知");
			break;
		case CANCEL_NOTIFICATION:
			((TextView) findViewById(R.id.ab_title)).setText("取消通知");
			break;
		}
	}

}
