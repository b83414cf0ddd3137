/*
 * Shows car brands grouped under header keys in an always-expanded list, with a side letter bar
 * that jumps to a group, and returns the chosen brand together with the chosen car type. onCreate
 * builds the views and starts a signed request for the country passed in the launching Intent. The
 * response fills mData, which the adapter and the letter bar both read. Tapping a brand opens
 * CarTypeListActivity for a result. When that screen returns RESULT_OK, the brand fields are added
 * to its Intent and both are passed back to this screen's caller.
 */
package com.lorrato.guide.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.CarModelList;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.MyLetterListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车辆品牌列表
 */
public class CarModelListActivity extends BaseActivity {

	private MyLetterListView letterListView;// 自定义字符索引条
	private Handler handler;
	private OverlayThread overlayThread;// 隐藏首字母提示框
	private TextView overlay;// 对话框首字母textview
	/**
	 * Chinese name of the last tapped brand; it is saved and restored with carModelId and
	 * carModelEn so onActivityResult can still attach all three if the activity was recreated
	 * while the type screen was open.
	 */
	private String carModel;//车辆品牌型号选择
	private String carModelId;
	private String carModelEn;
	
	ExpandableListView mCarModelList;
	/**
	 * Each entry is one group: key is its header text and list holds its brands; an index into
	 * this list is both the adapter's group position and the letter bar position.
	 */
	List<CarModelList> mData;
	CarModelListAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the brand picked before recreation; on a fresh start the three fields stay null
		// until a child is tapped.
		if(savedInstanceState!=null){
			carModel = savedInstanceState.getString("carmodel");
			carModelId = savedInstanceState.getString("carmodelid");
			carModelEn = savedInstanceState.getString("carmodelen");
		}
		setContentView(R.layout.activity_car_model_list);
		initActionBar();
		mData = new ArrayList<CarModelList>();
		mCarModelList = (ExpandableListView) findViewById(R.id.carModel_list);
		letterListView = (MyLetterListView)findViewById(R.id.carModelLetterListView);
		mAdapter=new CarModelListAdapter();
		handler=new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
		mCarModelList.setAdapter(mAdapter);
		
		// Returning true consumes group clicks, so headers cannot collapse the groups that are
		// expanded after loading.
		mCarModelList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		mCarModelList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				Bundle bundle = new Bundle();
				// Passes the tapped brand's id and the incoming country on, so the type screen can
				// build its own signed request.
				bundle.putString("carmodelid", mData.get(groupPosition).list.get(childPosition).id);
				//得到country
				bundle.putString("country", getIntent().getExtras().getString("country"));
				Intent intent = new Intent(CarModelListActivity.this,CarTypeListActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent,1111);
				// The brand fields are stored right after the launch call; they are only read when
				// the result comes back.
				carModel = mData.get(groupPosition).list.get(childPosition).cn;
				carModelId = mData.get(groupPosition).list.get(childPosition).id;
				carModelEn = mData.get(groupPosition).list.get(childPosition).en;
				return true;
			}
		});
		
		fetchCarModelList();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("carmodel", carModel);
		outState.putString("carmodelid", carModelId);
		outState.putString("carmodelen", carModelEn);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only handles the type screen's request code 1111 with RESULT_OK; its Intent is reused,
		// so the caller gets the type fields plus carmodel, carmodelid and carmodelen in one
		// result. A cancelled type screen leaves this list open.
		if(RESULT_OK == resultCode && requestCode==1111){
			data.putExtra("carmodel", carModel);
			data.putExtra("carmodelid", carModelId);
			data.putExtra("carmodelen", carModelEn);
			setResult(RESULT_OK,data);
			finish();
		}
	}

	/**
	 * Shows a progress dialog and sends the country, nonce and signature; the callback then fills
	 * the list and hides the dialog.
	 */
	private void fetchCarModelList(){
		Utils.showProgressDialog(this);
		HashMap<String,String> params = new HashMap<String,String>();
		//得到country
		params.put("country", getIntent().getExtras().getString("country"));
		params.put("nonce", "lorrato.xyz~");
		try {
			// The signature is added last, so the map it is computed from already holds country
			// and nonce.
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		HttpRequests.getInstance().fetchCarModel(this, params, new HttpRequests.RequestCallBack() {
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				List<CarModelList> tempList = gson.fromJson(result, new TypeToken<List<CarModelList>>(){}.getType());
				// A null parse result leaves the list as it was; results are appended to mData,
				// not swapped in.
				if(tempList!=null){
					mData.addAll(tempList);
				}
				mAdapter.notifyDataSetChanged();
				// Expands every group after the change notice, so all brands show under their
				// headers.
				for(int i=0;i<mAdapter.getGroupCount();i++)
					mCarModelList.expandGroup(i);
				// The letter bar gets the same list, and its listener is attached only once data
				// has arrived.
				letterListView.setData(mData);
				letterListView.setOnTouchingLetterChangedListener(new  LetterListViewListener());
			}
			
			@Override
			public void onFailure(String result) {
				Utils.showToast(CarModelListActivity.this, result);
			}
			
			@Override
			public void onComplete() {
				// Dismisses the progress dialog opened in fetchCarModelList.
				Utils.dismissProgressDialog(CarModelListActivity.this);
			}
		});
	}
	
	// 初始化返回
	private void initActionBar(){
		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.ab_title)).setText("车辆品牌");
	}
	
	 // 初始化汉语拼音首字母弹出提示框
	private void initOverlay() {
		overlay = (TextView) findViewById(R.id.overlay);
		overlay.setVisibility(View.INVISIBLE);
	}
	
	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			// Posted through handler by the letter listener; it hides the overlay once the delay
			// has passed.
			overlay.setVisibility(View.GONE);
		}

	}
	
	// 设置字母列表监听器
	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		/**
		 * Takes the touched letter's position as a group index into mData, scrolls to it, and
		 * shows that group's key in the overlay. Any pending hide is removed before a new one is
		 * posted, so the overlay disappears 1.5 s after the last letter change, not the first.
		 */
		@Override
		public void onTouchingLetterChanged(int position) {
			// 滚动到监听到首字副所在的项
			if(position==0)
				mCarModelList.setSelection(position);
			else
				mCarModelList.setSelectedGroup(position);
			// 显示中间弹出的首字母提示框
			overlay.setText(mData.get(position).key);
			// 设置显示
			overlay.setVisibility(View.VISIBLE);
			// 移除其他线程
			handler.removeCallbacks(overlayThread);
			// 延时隐藏提示框
			handler.postDelayed(overlayThread, 1500);
		}

	}
	
	
	/**
	 * Reads mData directly, so notifyDataSetChanged must follow any change to it; group count
	 * equals mData.size() and child count equals each group's list size.
	 */
	class CarModelListAdapter extends BaseExpandableListAdapter
	{

		@Override
		public int getGroupCount() {
			return mData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mData.get(groupPosition).list.size();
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
		public android.view.View getGroupView(int groupPosition,
				boolean isExpanded, android.view.View convertView,
				ViewGroup parent) {
			ViewHolderGroup holder=null;
			if(convertView==null)
			{
				// Rows are inflated only when no recycled view is offered; otherwise the holder
				// stored in the tag is reused.
				convertView=LayoutInflater.from(CarModelListActivity.this).inflate(R.layout.item_key,null);
				holder=new ViewHolderGroup();
				holder.word = (TextView) convertView.findViewById(R.id.tv_keyword);
				convertView.setTag(holder);
			}else
				holder=(ViewHolderGroup) convertView.getTag();
			holder.word.setText(mData.get(groupPosition).key);
			
			return convertView;
		}

		@Override
		public android.view.View getChildView(int groupPosition,
				int childPosition, boolean isLastChild,
				android.view.View convertView, ViewGroup parent) {
			ViewHolderChild holder=null;
			if(convertView==null)
			{
				convertView=LayoutInflater.from(CarModelListActivity.this).inflate(R.layout.item_child_word,null);
				holder=new ViewHolderChild();
				holder.cityChinese = (TextView) convertView.findViewById(R.id.tv_citynamechinese);
				holder.cityEnglish = (TextView) convertView.findViewById(R.id.tv_citynameenglish);
				holder.line = convertView.findViewById(R.id.line_tag);
				convertView.setTag(holder);
			}else
				holder=(ViewHolderChild) convertView.getTag();
			holder.cityChinese.setText(mData.get(groupPosition).list.get(childPosition).cn);
			holder.cityEnglish.setText(mData.get(groupPosition).list.get(childPosition).en);
			
			// Hides the divider under the last brand of each group, so a group's rows end without
			// a line before the next header.
			if(isLastChild) holder.line.setVisibility(View.GONE);
			else holder.line.setVisibility(View.VISIBLE);
			
			return convertView;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		class ViewHolderGroup
		{
			TextView word;
		}
		class ViewHolderChild
		{
			TextView cityChinese;
			TextView cityEnglish;
			View line;
		}
	}
	
}
