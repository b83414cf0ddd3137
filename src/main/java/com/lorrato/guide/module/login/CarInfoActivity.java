/*
 * Collects a vehicle's details and submits them in two signed requests. Brand and type come from
 * CarModelListActivity and CarTypeListActivity, four photo URLs come from ActivityChoosePic, and
 * all of them return through onActivityResult, which uses the request code to choose the field to
 * fill. The year comes from a bottom wheel panel, and the plate number comes from an EditText. The
 * done button checks these fields in order, then calls addCar. When addCar succeeds, saveAuthInfo
 * runs, and its success stores hasCar and opens a web page.
 */
package com.lorrato.guide.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.crazydemon.imageloader.ImageLoader;

import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.module.activity.ActivityChoosePic;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.net.HttpRequests.RequestCallBack;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.util.pref.PreferenceManagers;
import com.lorrato.guide.widget.wheelview.WheelView;
import com.lorrato.guide.widget.wheelview.adapters.AbstractWheelTextAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CarInfoActivity extends BaseActivity {
	LinearLayout mLayoutCarModel;
	LinearLayout mLayoutCarType;
	LinearLayout mLayoutCarYear;
	TextView mCarYear;
	TextView mCarModel;
	TextView mCarType;
	TextView mCarSeat;
	TextView mCarluggage;
	EditText mCarNo;
	ImageView mCarBaoxian;
	ImageView mCarWaiguan;
	ImageView mCarSpace;
	ImageView mCarBackBox;
	/**
	 * onActivityResult fills these from the request 1111 result, except year, which the wheel's
	 * complete button sets. The done button checks only year and cartypeid from this group.
	 */
	String carmodel, carmodelid, cartypecn, cartypeen, seat, luggage,guest, year,cartypeid,carmodelen;
	private WheelView wheelView;
	/**
	 * Image URLs returned by the picker, one per photo slot. All four must be non-empty before
	 * submit, and they are sent as pic1 to pic4 in the order exterior, insurance, space, boot.
	 */
	String urlCarBaoxian,urlCarWaiguan,urlCarSpace,urlCarBackBox;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_info);
		initActionBar();

		
		mLayoutCarModel = (LinearLayout) findViewById(R.id.btn_car_model);
		mLayoutCarType = (LinearLayout) findViewById(R.id.btn_car_type);
		wheelView = (WheelView) findViewById(R.id.wv_selector);
		mLayoutCarModel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This activity's own launch extras are passed on to the model list. Both the
				// model list and the type list use request code 1111, so onActivityResult treats
				// their results the same way.
				startActivityForResult(new Intent(CarInfoActivity.this, CarModelListActivity.class).putExtras(getIntent().getExtras()), 1111);
			}
		});
		mLayoutCarType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A type can only be picked inside a chosen brand, so the type list gets
				// carmodelid and the country, and is blocked until a model result has set it.
				if(TextUtils.isEmpty(carmodelid)){
					Utils.showToast(CarInfoActivity.this, "请先选择车辆品牌!");
				}else{
					Bundle bundle=new Bundle();
					bundle.putString("carmodelid", carmodelid);
					// The country value comes from the extras that started this activity, not from
					// the model result.
					bundle.putString("country", getIntent().getExtras().getString("country"));
					Intent intent=new Intent(CarInfoActivity.this,CarTypeListActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent,1111);
				}				
			}
		});
		mLayoutCarYear = (LinearLayout) findViewById(R.id.btn_car_date);
		mCarYear = (TextView) findViewById(R.id.tv_car_date);
		mCarModel = (TextView) findViewById(R.id.tv_car_model);
		mCarType = (TextView) findViewById(R.id.tv_car_type);
		mCarSeat = (TextView) findViewById(R.id.tv_car_sit_num);
		mCarluggage = (TextView) findViewById(R.id.tv_car_bag_num);
		mCarNo=(EditText)findViewById(R.id.tv_num);
		mCarBaoxian=(ImageView)findViewById(R.id.car_baoxian);
		mCarWaiguan=(ImageView)findViewById(R.id.car_waiguan);
		mCarSpace=(ImageView)findViewById(R.id.car_space);
		mCarBackBox=(ImageView)findViewById(R.id.car_backbox);
		mLayoutCarYear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// detail_bottom is the year wheel panel. The complete button, the cancel button
				// and a tap on touch_view all hide it again.
				findViewById(R.id.detail_bottom).setVisibility(View.VISIBLE);
			}
		});

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		Date curDate = new Date(System.currentTimeMillis());
		String currentYear = formatter.format(curDate);

		
		List<String> list = new ArrayList<String>();

		// Builds the year list from 1990 up to the current year inclusive, so index 0 is 1990 and
		// the wheel holds (current year − 1989) entries.
		for (int i = 1990; i <= Integer.parseInt(currentYear); i++) {
			list.add(Integer.toString(i));

		}
		((TextView) findViewById(R.id.tv_get_order_now)).setText("选择车辆年份");
		wheelView.setViewAdapter(new SelectorVisaAdapter(CarInfoActivity.this, list));
		findViewById(R.id.tv_selector_complete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the adapter value at the wheel's current index. The cast to String holds
				// because SelectorVisaAdapter.getItemValue returns the list's String.
				CharSequence tvOption = wheelView.getViewAdapter().getItemValue(wheelView.getCurrentItem());
				mCarYear.setText(tvOption);
				year = (String) tvOption;
				findViewById(R.id.detail_bottom).setVisibility(View.GONE);

			}
		});

		findViewById(R.id.tv_selector_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.detail_bottom).setVisibility(View.GONE);
			}
		});
		mCarBaoxian=(ImageView)findViewById(R.id.car_baoxian);
		mCarWaiguan=(ImageView)findViewById(R.id.car_waiguan);
		mCarSpace=(ImageView)findViewById(R.id.car_space);
		mCarBackBox=(ImageView)findViewById(R.id.car_backbox);
		mCarBaoxian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each photo slot opens the same picker with its own request code (2222 to 5555),
				// so the returned URL reaches the matching field and ImageView.
				Intent intent = new Intent(CarInfoActivity.this, ActivityChoosePic.class);
				startActivityForResult(intent, 2222);
			}
		});
		
		mCarWaiguan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CarInfoActivity.this, ActivityChoosePic.class);
				startActivityForResult(intent, 3333);
			}
		});
		
		mCarSpace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CarInfoActivity.this, ActivityChoosePic.class);
				startActivityForResult(intent, 4444);
				
			}
		});
		
		mCarBackBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CarInfoActivity.this, ActivityChoosePic.class);
				startActivityForResult(intent, 5555);
				
			}
		});

		findViewById(R.id.btn_done).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the first missing item is reported, in this order: year, type, plate, then
				// the four photos. Nothing is sent until all of them are filled.
				if(TextUtils.isEmpty(year)){
					Utils.showToast(CarInfoActivity.this, "请选择车辆年限!");
				}else if(TextUtils.isEmpty(cartypeid)){
					Utils.showToast(CarInfoActivity.this, "请选择车型!");
				}else if(TextUtils.isEmpty(mCarNo.getText().toString())){
					Utils.showToast(CarInfoActivity.this, "请填写车牌号!");
				}else if(TextUtils.isEmpty(urlCarBaoxian)){
					Utils.showToast(CarInfoActivity.this, "请上传车辆保险照片!");
				}else if(TextUtils.isEmpty(urlCarWaiguan)){
					Utils.showToast(CarInfoActivity.this, "请上传车辆外观照片!");
				}else if(TextUtils.isEmpty(urlCarSpace)){
					Utils.showToast(CarInfoActivity.this, "请上传车辆内部空间照片!");
				}else if(TextUtils.isEmpty(urlCarBackBox)){
					Utils.showToast(CarInfoActivity.this, "请上传车辆后备箱照片!");
				}else{
					Utils.showProgressDialog(CarInfoActivity.this);
					HashMap<String, String> params = new HashMap<String, String>();
					// Username, token and nonce for this first request come from
					// UserStore.loadUserInfo(), which is called once for each value.
					params.put("username", UserStore.loadUserInfo().username);
					params.put("car_type_id", cartypeid);

					params.put("year", year);
					
					params.put("car_no", mCarNo.getText().toString());
					params.put("auth", "0");
					params.put("pic1", urlCarWaiguan);
					params.put("pic2", urlCarBaoxian);
					params.put("pic3", urlCarSpace);
					params.put("pic4", urlCarBackBox);
					params.put("token", UserStore.loadUserInfo().token);
					params.put("nonce", UserStore.loadUserInfo().nonce);
					try {
						// The signature is computed over every other entry, so it must be put
						// last. If getSignatureByValue throws, the map is sent without a
						// signature.
						String signature = MD5.getSignatureByValue(params, "");
						params.put("signature", signature);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// On success, a second request is chained that changes the registration
					// status. Each request has its own progress dialog handling.
					HttpRequests.getInstance().addCar(CarInfoActivity.this, params, new RequestCallBack() {
						@Override
						public void onSuccess(String json) {
							// car saved, now submit the registration for review
							Utils.showProgressDialog(CarInfoActivity.this);
							HashMap<String, String> params = new HashMap<String, String>();
							// The follow-up request takes its credentials from
							// LorratoApplication.account, not from UserStore as the first request
							// does.
							final Account account = LorratoApplication.account;
							params.put("username", account.username);
							params.put("token", account.token);
							// This request sends no car data, only the account credentials and the
							// status value.
							params.put("reg_status", "3");
							params.put("nonce", account.nonce);
							params.put("auth", "0");
							try {
								String signature = MD5.getSignatureByValue(params, "");
								params.put("signature", signature);
							} catch (IOException e) {
								e.printStackTrace();
							}
							HttpRequests.getInstance().saveAuthInfo(CarInfoActivity.this, params, new RequestCallBack() {
								@Override
								public void onSuccess(String json) {
									Utils.dismissProgressDialog(CarInfoActivity.this);
									// Success is stored as the hasCar preference set to "1", then
									// the page at account_des opens with type 5. This activity is
									// not finished here.
									PreferenceManagers.getInst().setKey("hasCar", "1");
									Intent intent=new Intent(CarInfoActivity.this,ActivityWebOthers.class);
									intent.putExtra("type", 5);
									intent.putExtra("url", LorratoApplication.account.account_des);
									startActivity(intent);
								}

								@Override
								public void onFailure(String msg) {
									Utils.dismissProgressDialog(CarInfoActivity.this);
									Utils.showToast(CarInfoActivity.this, msg);
								}

								@Override
								public void onComplete() {
								}
							});
						}

						@Override
						public void onComplete() {
							// The addCar dialog is dismissed in onComplete. The onSuccess above
							// shows the dialog again for the nested request, and that request
							// dismisses it in its own onSuccess or onFailure.
							Utils.dismissProgressDialog(CarInfoActivity.this);
						}

						@Override
						public void onFailure(String msg) {
							// No dismissal here; it is left to onComplete.
							Utils.showToast(CarInfoActivity.this, msg);
						}
					});
				}
				
			}
		});
		
		findViewById(R.id.touch_view).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.detail_bottom).setVisibility(View.GONE);
			}

		});
	}

	private void initActionBar() {
		findViewById(R.id.ab_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.ab_title)).setText("车辆信息");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// carmodel, carmodelid and carmodelen are replaced only when the returned value is
		// non-empty, so a result without them keeps the brand chosen earlier. The type fields
		// below are overwritten on every 1111 result, even with null.
		if (requestCode == 1111 && resultCode == RESULT_OK) {
			if(!TextUtils.isEmpty(data.getStringExtra("carmodel"))) 
				carmodel = data.getStringExtra("carmodel");
			if(!TextUtils.isEmpty(data.getStringExtra("carmodelid")))
				carmodelid = data.getStringExtra("carmodelid");
			if(!TextUtils.isEmpty(data.getStringExtra("carmodelen")))
				carmodelen=data.getStringExtra("carmodelen");
			luggage = data.getStringExtra("luggage");
			cartypecn = data.getStringExtra("cartypecn");
			cartypeen = data.getStringExtra("cartypeen");
			guest = data.getStringExtra("guest");
			seat = data.getStringExtra("seat");
			cartypeid = data.getStringExtra("cartypeid");

			// The year is shown again from the field, so a year picked on the wheel stays visible
			// after a model or type result.
			mCarYear.setText(year);
			mCarModel.setText(carmodel);
			mCarType.setText(cartypecn);
			mCarSeat.setText(seat);
			mCarluggage.setText(luggage);
		}
		
		
		// Each photo result carries its URL under the key "url". It is stored for submit and
		// loaded into the slot's ImageView as a preview.
		if (requestCode == 2222 && resultCode == RESULT_OK) {
			urlCarBaoxian=data.getExtras().getString("url");
			ImageLoader.loadImage(this,urlCarBaoxian,mCarBaoxian);
		}
		if (requestCode == 3333 && resultCode == RESULT_OK) {
			urlCarWaiguan=data.getExtras().getString("url");
			ImageLoader.loadImage(this,urlCarWaiguan,mCarWaiguan);
		}
		if (requestCode == 4444 && resultCode == RESULT_OK) {
			urlCarSpace=data.getExtras().getString("url");
			ImageLoader.loadImage(this,urlCarSpace,mCarSpace);
		}
		if (requestCode == 5555 && resultCode == RESULT_OK) {
			urlCarBackBox=data.getExtras().getString("url");
			ImageLoader.loadImage(this,urlCarBackBox,mCarBackBox);
		}
	}
	/**
	 * Wheel adapter over a plain string list. Item id, value and displayed text are all the same
	 * string, so the complete button can read the selected year back with getItemValue.
	 */
	private class SelectorVisaAdapter extends AbstractWheelTextAdapter {
		List<String> members;

		protected SelectorVisaAdapter(Context context, List<String> strings) {
			// Each row uses item_appoint_selector. NO_RESOURCE together with
			// setItemTextResource(R.id.flag) makes the base adapter write getItemText into the
			// flag TextView.
			super(context, R.layout.item_appoint_selector, NO_RESOURCE);

			setItemTextResource(R.id.flag);
			this.members = strings;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// The row view and its text come entirely from the base adapter.
			View view = super.getItem(index, cachedView, parent);

			TextView flagView = (TextView) view.findViewById(R.id.flag);
			return view;
		}

		@Override
		public String getItemId(int index) {
			// Returns the year string itself as the id, not a numeric position.
			return members.get(index);
		}

		@Override
		public String getItemValue(int index) {
			return members.get(index);
		}

		@Override
		public int getItemsCount() {
			// The wheel's length is the size of the list passed in, which for this activity is the
			// 1990-to-current-year list.
			return members.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return members.get(index);
		}

	}
}
