/*
 * Shows settlement notices grouped by day in an expandable list, loaded page by page from a JSON
 * API, and opens a matching detail screen when a notice is tapped. onCreateView reads the
 * settlement type from the arguments, wires the list in initView and loads page 1; pull-down
 * reloads page 1 and pull-up fetches the next page. initData builds a signed JSON body. Its
 * callback deserialises the "model" array into PriceOrder groups, replaces or extends mData,
 * refreshes MyAdapter and expands every group. MyAdapter and itemClickListener both index straight
 * into mData, so group and child positions must match its current contents.
 */
package com.lorrato.guide.module.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Activities;
import com.lorrato.guide.model.Messages;
import com.lorrato.guide.model.News;
import com.lorrato.guide.module.activity.ActivityItemActivies;
import com.lorrato.guide.module.activity.ActivityItemMessage;
import com.lorrato.guide.module.activity.ActivityItemNews;
import com.lorrato.guide.module.activity.ActivitySettlement;
import com.lorrato.guide.module.activity.orderdetail.ActivityCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityCharteredOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMixOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyCharteredOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyMixOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyPickUpOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityPickUpOrder;
import com.lorrato.guide.module.frame.BaseFragment;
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

/**
 * 货款结算
 */
public class FragmentSettlementMoney extends BaseFragment{
	
	private PullToRefreshExpandableListView mListView;
	private MyAdapter mAdapter;
	private List<PriceOrder> mData ;//获取到的数据
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Chooses the bizFrom value in initData: ACTIVITY (1) or ORDER (0); any other value sends no
	 * bizFrom field.
	 */
	private int type;//算钱类型
	private final int ACTIVITY = 1;
	private final int ORDER = 0;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_settlementmoney, container, false);
		mData = new ArrayList<PriceOrder>();
		// getArguments() must not be null here; a missing "type" reads as 0, which is ORDER.
		type = getArguments().getInt("type");
		initView();
		Utils.showProgressDialog(getActivity());
		initData(true);
		return mRoot;
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mListView = (PullToRefreshExpandableListView) mRoot.findViewById(R.id.list_message);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				initData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				initData(false);
			}
		});
		mAdapter = new MyAdapter();
		// The adapter and click listeners go on the inner ExpandableListView, not on the
		// pull-to-refresh wrapper.
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes group clicks, so groups cannot be collapsed; together
				// with the expansion after each load, this keeps every notice visible.
				return true;
			}
		});

		mListView.getRefreshableView().setOnChildClickListener(itemClickListener);
	}
	
	/**
	 * Maps a tapped notice to a screen by its mstype code, where each order pair such as "1"/"100"
	 * or "5"/"500" opens the same screen. The parsed msid and mstype are written back into the
	 * Messages object stored in mData.
	 */
	ExpandableListView.OnChildClickListener itemClickListener = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Messages item= mData.get(groupPosition).logs.get(childPosition);
			try {
				// The target id and mstype are read from the extras JSON. "msid", when present,
				// is read after "id", so its value replaces it.
				JSONObject Json = new JSONObject(item.extras);
				item.msid=Json.getString("id");
				item.mstype=Json.getString("mstype");
				item.msid=Json.optString("msid", item.msid);
			} catch (JSONException e) {
				// An unparsable extras string, or a missing "id" or "mstype", sets mstype to
				// "100", which opens ActivityMyCharteredOrder.
				item.mstype="100";
			}

			// This bundle, holding the target id and jumpType "-1", is used for codes 1 to 8 and
			// their hundreds; the other branches build their own bundle or pass none.
			Bundle bundle=new Bundle();
			bundle.putString("id", item.msid);
			bundle.putString("jumpType", "-1");
			if (item.mstype.equals("1")||item.mstype.equals("100")){
				Utils.skipActivity(getActivity(), ActivityMyCharteredOrder.class, bundle);
			}
			else if (item.mstype.equals("2")||item.mstype.equals("200")){
				Utils.skipActivity(getActivity(), ActivityMyPickUpOrder.class, bundle);
			}
			else if (item.mstype.equals("3")||item.mstype.equals("300")){
				Utils.skipActivity(getActivity(), ActivityMyCarPoolOrder.class, bundle);
			}
			else if (item.mstype.equals("4")||item.mstype.equals("400")){
				Utils.skipActivity(getActivity(), ActivityMyMixOrder.class, bundle);
			}
			else if (item.mstype.equals("5")||item.mstype.equals("500")){
				//包车订单详情
				Utils.skipActivity(getActivity(), ActivityCharteredOrder.class, bundle);
			}
			else if (item.mstype.equals("6")||item.mstype.equals("600")){
				//接送机详情
				Utils.skipActivity(getActivity(), ActivityPickUpOrder.class, bundle);
			}
			else if (item.mstype.equals("7")||item.mstype.equals("700")){
				//拼车详情
				Utils.skipActivity(getActivity(), ActivityCarPoolOrder.class, bundle);
			}
			else if (item.mstype.equals("8")||item.mstype.equals("800")){
				//综合订单详情
				Utils.skipActivity(getActivity(), ActivityMixOrder.class, bundle);
			}

			else if (item.mstype.equals("9")||item.mstype.equals("900")){
				// Codes 9 and 900 pass the whole Messages item rather than just its id.
				Bundle bundleNews=new Bundle();
				bundleNews.putSerializable("message", item);
				Utils.skipActivity(getActivity(), ActivityItemMessage.class, bundleNews);
			}
			else if (item.mstype.equals("1020")||item.mstype.equals("10")){
				Bundle bundleNews=new Bundle();
				// Only the id is filled in on this Activities object, as with the News object in
				// the next branch.
				Activities activies=new Activities();
				activies.id=item.msid;
				bundleNews.putSerializable("activies", activies);
				Utils.skipActivity(getActivity(), ActivityItemActivies.class, bundleNews);
			}
			else if (item.mstype.equals("1010")||item.mstype.equals("11")){
				Bundle bundleNews=new Bundle();
				News news=new News();
				news.id=item.msid;
				bundleNews.putSerializable("news",news);
				Utils.skipActivity(getActivity(), ActivityItemNews.class, bundleNews);
			}


			else if (item.mstype.equals("1200")){
				Utils.skipActivity(getActivity(), ActivitySettlement.class);
			}
			else if (item.mstype.equals("1210")){

			}


			// The click is reported as handled whichever branch ran.
			return true;
		}
	};
	
	/**
	 * 获取数据
	 * @param isFirst
	 */
	private void initData(final boolean isFirst){
		// Same paging rule as the other list: for example, page 2 plus a pull-up requests 3, a
		// failure or null list returns it to 2, and pull-down always resets to 1.
		if(isFirst)
			pageNo = 1;
		else
			pageNo = pageNo + 1;
		String timeNow = DataUtil.getTimeNowForParams();
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("version", "0.0.1");
			// Integer.parseInt throws NumberFormatException for a non-numeric uid. That is not a
			// JSONException, so it propagates out of initData before any request is sent.
			jobject.put("UserId", Integer.parseInt(LorratoApplication.account.uid));   //用户ID
			jobject.put("PageNo", pageNo);
			jobject.put("PageSize", pageSize);
			if(type == ACTIVITY){
				jobject.put("bizFrom", "活动结算通知");
			}else if(type == ORDER){
				jobject.put("bizFrom", "订单结算通知");
			}
			jobject.put("appKey", "YOUR_APP_KEY");
			// timeNow is both sent as timeStamp and signed into Sign, so the two fields share one
			// value.
			jobject.put("timeStamp", timeNow);
			jobject.put("executorID", Integer.parseInt(LorratoApplication.account.uid));
			try {
				// If signing throws, the body is sent without a Sign field.
				jobject.put("Sign", MD5.getSignature(timeNow, "YOUR_SIGN_SECRET"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestsNet.getInstance().getMessageListApi(getActivity(),  jobject.toString(), new HttpRequestsNet.DonetRequestCallBack() {

			@Override
			public void onSuccess(Object json) {
				String jsonStr = "";
				Gson gson = new Gson();
				try {
					// The callback hands over an object, so Gson serialises it back to JSON text
					// to pull out the "model" array.
					jsonStr = new JSONObject(gson.toJson(json)).getString("model");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				List<PriceOrder> list = gson.fromJson(jsonStr, new TypeToken<List<PriceOrder>>() {
				}.getType());
				if (list != null) {
					if (isFirst) {
						mData.clear();
					}
					mData.addAll(list);
					mAdapter.notifyDataSetChanged();
					// Every group is expanded after each load because group clicks are consumed
					// and cannot open them.
					for (int i = 0; i < mAdapter.getGroupCount(); i++) {
						mListView.getRefreshableView().expandGroup(i);
					}
				} else if (!isFirst) {
					pageNo = pageNo - 1;
				}
			}
			
			@Override
			public void onFailure(String msg) {
				if (!isFirst) {
					pageNo = pageNo - 1;
				}
				Utils.showToast(getActivity(), msg);
			}
			
			@Override
			public void onComplete() {
				Utils.dismissProgressDialog(getActivity());
				mListView.onRefreshComplete();
			}
		});
	}
	
	class MyAdapter extends BaseExpandableListAdapter{

		@Override
		public int getGroupCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group whose logs field is absent from the response shows no children.
			return mData.get(groupPosition).logs == null? 0 : mData.get(groupPosition).logs.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
				// A new TextView is built on each call, ignoring convertView. It shows the group's
				// day centred at 16sp, with 5dp of vertical padding converted to pixels.
				TextView tv = new TextView(getActivity());
				tv.setText(mData.get(groupPosition).day);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tv.setPadding(0, Utils.convertDIP2PX(getActivity(), 5), 0, Utils.convertDIP2PX(getActivity(), 5));
				tv.setGravity(Gravity.CENTER);
				return tv;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolderChild holder;
			if(convertView == null){
				holder = new ViewHolderChild();
				// Each row view is inflated once, and its child views are found once and kept in
				// the holder stored as its tag.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_notification_zhong, null);
				holder.typeTv = (TextView) convertView.findViewById(R.id.type_tv);
				holder.imgTag  = (ImageView) convertView.findViewById(R.id.img_notification_tag);
				holder.arror=(ImageView) convertView.findViewById(R.id.img_arrow);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolderChild)convertView.getTag();
			}
			Messages order = mData.get(groupPosition).logs.get(childPosition);
			try {
				// The arrow is hidden for 1210, whose click opens nothing. If extras fail to
				// parse, the arrow is shown, since the click still opens a screen.
				if(new JSONObject(order.extras).getString("mstype").equals("1210")){
					holder.arror.setVisibility(View.INVISIBLE);
				}else{
					holder.arror.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				holder.arror.setVisibility(View.VISIBLE);
			}

			if(order != null){
				// Every child uses the same settlement icon; only the text varies.
				holder.imgTag.setImageResource(R.drawable.icon_settlement_notification);
				holder.typeTv.setText(order.content);
			}
			
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable for itemClickListener to receive taps.
			return true;
		}
		
		class ViewHolderChild{
			TextView typeTv;
			ImageView imgTag;
			ImageView arror;
		}

	}
	
	/**
	 * One day's group, as deserialised by Gson from each element of the "model" array: day is the
	 * header text and logs holds the notices under it.
	 */
	class PriceOrder{
		String day;		//结账时间
		List<Messages> logs;	//结算通知
	}

}
