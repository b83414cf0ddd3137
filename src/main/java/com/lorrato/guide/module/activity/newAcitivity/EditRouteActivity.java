/*
 * Lets the user build a multi-day chauffeured-car itinerary, one RouteDetail per day, starting
 * from the city, day count, start date, passenger count and child-seat count passed in the
 * launching intent. The day list is loaded from UserStore's saved itinerary, padded with
 * placeholder days and drawn by RouteAdapter with an "add day" footer. Tapping a day opens
 * EditRouteDetailActivity with request code 1, and onActivityResult writes the chosen type, city,
 * car line, airport, flight and address back into that day and adjusts the days after it. Results
 * and deletions are saved back to UserStore at once. The Next button turns the finished list into
 * a BaoCarRequest of Schedule entries and hands it to TransferOrderBaoCarActivity.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Airport;
import com.lorrato.guide.model.BaoCarRequest;
import com.lorrato.guide.model.CarLine;
import com.lorrato.guide.model.CityList;
import com.lorrato.guide.model.MTTransferListModel;
import com.lorrato.guide.model.MTTransferSearchCityModel;
import com.lorrato.guide.model.RouteDetail;
import com.lorrato.guide.model.Schedule;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.DataUtil;
import com.lorrato.guide.util.ToastUtil;
import com.lorrato.guide.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Each day's integer type drives the code below. Going by the titles drawn in getView, 1 is an
 * in-city charter, 2 around the city, 3 a cross-city trip, 4 a half day in the city, 5 no car that
 * day, 7 airport pickup plus a half day, 8 pickup, 10 a half day plus drop-off and 11 drop-off.
 * Range checks treat 6 to 8 as pickup days and 9 and above as drop-off days.
 */
public class EditRouteActivity extends BaseActivity {
	TextView mTvDate;
	ImageView mBackground;
	ListView mRoutes;
	RouteAdapter mAdapter;
	/**
	 * Base city of the trip: day 0's departure, the background image and the request's city.
	 * onActivityResult replaces it when day 0 gets a new city with a type other than cross-city.
	 */
	CityList mCity;
	/**
	 * Most recently chosen city. It is the fallback for the "city" and "curCity" extras and is
	 * assigned to the day just edited.
	 */
	CityList mLastCity;
	/**
	 * Day count used for the header range and the lastDay flag; the add-day and delete handlers
	 * change it together with the list.
	 */
	int mDays;
	int mPeople;
	int mSeat;
	/**
	 * Trip start; day N is this date plus N days. It is replaced by the planned flight arrival
	 * time when a pickup is returned.
	 */
	Date mDate;
	ArrayList<RouteDetail> mRouteTypes;
	String dateStr="";
	boolean isPrePos = false;
	TextView mNext;
	TextView mBtnRouteList;
	/**
	 * Type of a day with nothing chosen; item clicks and Next refuse to move past such a day.
	 */
	static final int ROUTE_NOT_PLAN = -4;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_route);

		this.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// All of these extras must be present; "days" arrives as a string and is parsed, so a
		// non-numeric value throws here.
		mCity = (CityList) this.getIntent().getExtras().getSerializable("city");
		mLastCity = mCity;
		mDays = Integer.parseInt(this.getIntent().getExtras().getString("days"));
		mDate = (Date) this.getIntent().getExtras().getSerializable("date");
		dateStr=(String) this.getIntent().getExtras().getString("dateStr");
		mPeople = this.getIntent().getExtras().getInt("people");
		mSeat = this.getIntent().getExtras().getInt("seat");

		mTvDate = (TextView) this.findViewById(R.id.date);
		mBackground = (ImageView) this.findViewById(R.id.background);
		mNext = (TextView) this.findViewById(R.id.next);
		Glide.with(this).load(mCity.getImage()).into(mBackground);

		mRouteTypes = new ArrayList<RouteDetail>();

		// A saved itinerary replaces the fresh list; a saved list longer than mDays is kept as it
		// is.
		mRouteTypes = UserStore.getBaocheInfo();

		// With nothing saved and mDays 3, three placeholders are built; with one saved day, the
		// next branch appends two.
		if (mRouteTypes == null) {
			mRouteTypes = new ArrayList<RouteDetail>();
			for (int i = 0; i<mDays ;i++) {
				RouteDetail t = new RouteDetail();
				t.type = ROUTE_NOT_PLAN;
				t.title="选择游玩范围";
				mRouteTypes.add(t);
			}
		} else if(mRouteTypes!=null && mDays>mRouteTypes.size()){
			int size = mRouteTypes.size();
			for (int i = 0; i<mDays - size ;i++) {
				RouteDetail t = new RouteDetail();
				t.type = ROUTE_NOT_PLAN;
				t.title="选择游玩范围";
				mRouteTypes.add(t);
			}
		}

		setDateTitle();

		mRoutes = (ListView) this.findViewById(R.id.list_route);

		// The footer sits after the last day's row, so list positions 0 to size-1 map directly
		// onto mRouteTypes indexes.
		@SuppressLint("InflateParams") ViewGroup mLayoutAddDay = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_route_add_day, null);
		mRoutes.addFooterView(mLayoutAddDay);

		mAdapter = new RouteAdapter();
		mRoutes.setAdapter(mAdapter);

		mLayoutAddDay.findViewById(R.id.add_day).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDays ++;
				RouteDetail t = new RouteDetail();
				t.type = ROUTE_NOT_PLAN;
				// A drop-off day stops being the last day once another day is appended, so it is
				// reset to unplanned and must be chosen again.
				if(mRouteTypes.get(mRouteTypes.size()-1).type>=9){
					mRouteTypes.get(mRouteTypes.size()-1).type = ROUTE_NOT_PLAN;
				}
				mRouteTypes.add(t);
				setDateTitle();
				mAdapter.notifyDataSetChanged();
			}
		});


		mRoutes.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
				// Day 0 cannot be deleted; the long-click position is used directly as the list
				// index.
				if (position>=1) {
					Utils.showDialog(EditRouteActivity.this, "提示", "确定删除?", "确定", "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Count and list shrink together, and the list is saved at once so a
							// reload sees the deletion.
							mDays--;
							mRouteTypes.remove(position);
							UserStore.saveBaocheInfo(mRouteTypes);
							setDateTitle();
							mAdapter.notifyDataSetChanged();

						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
				return true;
			}
		});

		mRoutes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// Days must be planned in order: tapping position N is refused while position N-1
				// is still a placeholder. The toast's "第N天" is that blocking previous day in
				// 1-based terms, e.g. tapping position 2 names day 2, which is position 1.
				if (position>0) {
					if (mRouteTypes.get(position-1).type==ROUTE_NOT_PLAN) {
						Utils.showToast(EditRouteActivity.this, "请选择第"+position+"天包车游玩范围");
						return;
					}
				}
				Intent intent = new Intent(EditRouteActivity.this, EditRouteDetailActivity.class);
				Bundle bundle = new Bundle();


				intent.putExtra("position", position);
				// "city" is where the chosen day starts: the base city for day 0, otherwise the
				// previous day's city, then this day's own city, then mLastCity.
				if (position == 0){
					intent.putExtra("city", mCity);
				}else if (mRouteTypes.get(position-1).city != null){
					intent.putExtra("city", mRouteTypes.get(position-1).city);
				}  else if (mRouteTypes.get(position).city != null){
					intent.putExtra("city", mRouteTypes.get(position).city);
				}else{
					intent.putExtra("city", mLastCity);
				}
				
				if (mRouteTypes.get(position).city != null){
					intent.putExtra("curCity", mRouteTypes.get(position).city);
				}  else {
					intent.putExtra("curCity", mLastCity);
				}
				
				// Default date is the start plus position days. For drop-off days it is replaced
				// by the stored songjiDate; if that fails to parse, the default stays.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(mDate);
				calendar.add(Calendar.DATE, position);
				intent.putExtra("date", calendar.getTime());
				if (mRouteTypes.get(position).type>=9) {
					try {
						Date date = DataUtil.getDateBySting(mRouteTypes.get(position).songjiDate, "yyyy-MM-dd HH:mm");
						intent.putExtra("date", date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// The last day is judged by mDays, not by the list size.
				if (position == mDays-1) {
					intent.putExtra("lastDay", true);
					if (mRouteTypes.get(position).airport != null) {
						bundle.putSerializable("airport", mRouteTypes.get(position).airport);
					}
				}
				intent.putExtra("type", mRouteTypes.get(position).type);
				MTTransferListModel model=mRouteTypes.get(position).mJiejiModel;
				// Pickup and drop-off days (type 6 and up) send their saved flight and address
				// back so the detail screen can show them for editing.
				if (mRouteTypes.get(position).type>=6) {
					if (model!=null) {
						bundle.putSerializable("flightdata", model);
					}
					MTTransferSearchCityModel cityModel=mRouteTypes.get(position).addressModel;
					if (cityModel!=null) {
						bundle.putSerializable("SearchCityModel", cityModel);
					}
				}
				// Flags a two-day trip that opens with a pickup when its second day is tapped.
				if (position==1&&mRouteTypes.get(0).type==8&&mRouteTypes.size()==2) {
					bundle.putBoolean("bubaoche", true);
				}
				boolean bubaoche=false;
				// Flags the final day of a trip of three or more days that opens with a pickup
				// when every day in between is no-car (5) or unplanned (-4). Types 8,5,5,x set the
				// flag; 8,1,5,x do not, because day 1 has a charter.
				if (mRouteTypes.size()>=3&&position==mRouteTypes.size()-1&&mRouteTypes.get(0).type==8) {
					for (int i = 1;i< mRouteTypes.size()-1; i++) {
						RouteDetail routeDetail=mRouteTypes.get(i);
						if (routeDetail.type!=5&&routeDetail.type!=-4) {
							bubaoche=true;
						}
					}
					if (!bubaoche) {
						bundle.putBoolean("songjitishi", true);
					}
				}
				intent.putExtras(bundle);
				// Request code 1 is the only code onActivityResult handles.
				EditRouteActivity.this.startActivityForResult(intent, 1);
			}
		});
		mBtnRouteList = (TextView) findViewById(R.id.btn_route_list);
		mBtnRouteList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current list is saved before the itinerary screen opens.
				UserStore.saveBaocheInfo(mRouteTypes);
				Bundle b = new Bundle();
				b.putString("city", mCity.getCityname());
				Utils.skipActivity(EditRouteActivity.this, RouteItineraryActivity.class, b);
			}
		});
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rejects itineraries that are only airport transfers: a lone pickup, pickup then
				// drop-off, or pickup, a no-car day and a drop-off.
				if (mRouteTypes.size()==1 && mRouteTypes.get(0).type==8) {
					ToastUtil.show("如果您仅需要接机/送机，请到首页选择境外接送机");
					return;
				}else if (mRouteTypes.size()==2 && mRouteTypes.get(0).type==8&&mRouteTypes.get(1).type==11) {
					ToastUtil.show("如果您仅需要接机/送机，请到首页选择境外接送机 ");
					return;
				}else if(mRouteTypes.size()==3 && mRouteTypes.get(0).type>=6 && mRouteTypes.get(2).type>=9&&mRouteTypes.get(1).type==5){
					ToastUtil.show("如果您仅需要接机/送机，请到首页选择境外接送机 ");
					return;
				}
				
				BaoCarRequest request = new BaoCarRequest();
				request.client = "目的地司导分销";
				request.cityId = mCity.getRecordid();
				request.userId = LorratoApplication.account.uid;

				request.people = mPeople;
				request.countryName = mCity.getCountryname();
				request.countryName_En = mCity.getCountrycode();
				request.cityNameEn = mCity.getCityname_en();
				request.childseat = mSeat;
				request.useDuration = mDays;
				request.scheduleList = new ArrayList<Schedule>();
				// Counts planned days. Any unplanned day aborts the loop, so on completion this
				// equals the list size and replaces mDays as useDuration.
				int realDay = 0;
				for (int i = 0; i < mRouteTypes.size(); i++) {
					RouteDetail t = mRouteTypes.get(i);
					Schedule schedule = new Schedule();
					// t.date holds the label getView last wrote for that row, or the date string
					// stored from the detail screen.
					schedule.date = t.date;
					schedule.days = i + 1;
					// 判断行程是否完整
					if (mRouteTypes.get(i).type == ROUTE_NOT_PLAN) {
						ToastUtil.show("请填写第" + schedule.days+"天行程");
						return;
					}
					
					// Types 1 to 4 start from the previous day's city (the base city on day 0) and
					// end in this day's city. Types 1 to 3 differ in useType and in which carLine
					// length fills nearByLenght.
					if (t.type == 1){
						schedule.lineType = 1;
								schedule.useType = 1;
							if(i==0) {
								schedule.departCityName = mCity.getCityname();
								schedule.departCityId=mCity.getRecordid();
							}else {
								schedule.departCityName = mRouteTypes.get(i-1).city.getCityname();
								schedule.departCityId = mRouteTypes.get(i-1).city.getRecordid();
							}
						schedule.nearByLenght = t.carLine.incity_length;
						schedule.arriveCityName = t.city.getCityname();
						schedule.arriveCityId = t.city.getRecordid();
					}else if (t.type == 2){
						schedule.lineType = 1;
						schedule.useType = 2;
						if(i==0) {
							schedule.departCityName = mCity.getCityname();
							schedule.departCityId=mCity.getRecordid();
						}else {
							schedule.departCityName = mRouteTypes.get(i-1).city.getCityname();
							schedule.departCityId = mRouteTypes.get(i-1).city.getRecordid();
						}
						schedule.nearByLenght = t.carLine.nearbylength;
						schedule.arriveCityName = t.city.getCityname();
						schedule.arriveCityId = t.city.getRecordid();
					}else if (t.type == 3){
						schedule.lineType = 1;
						schedule.useType = 3;
						if(i==0) {
							schedule.departCityName = mCity.getCityname();
							schedule.departCityId=mCity.getRecordid();
						}else {
							schedule.departCityName = mRouteTypes.get(i-1).city.getCityname();
							schedule.departCityId = mRouteTypes.get(i-1).city.getRecordid();
						}
						schedule.nearByLenght = t.carLine.acrosscity_length;
						schedule.arriveCityName = t.city.getCityname();
						schedule.arriveCityId = t.city.getRecordid();
					}else if (t.type == 5){
						schedule.lineType = 4;
						schedule.arriveCityName = t.city.getCityname();
						schedule.departCityName = t.city.getCityname();
					}else if (t.type == 4){
						schedule.lineType = 5;
						schedule.useType = 1;
						if(i==0) {
							schedule.departCityName = mCity.getCityname();
							schedule.departCityId=mCity.getRecordid();
						}else {
							schedule.departCityName = mRouteTypes.get(i-1).city.getCityname();
							schedule.departCityId = mRouteTypes.get(i-1).city.getRecordid();
						}
						schedule.arriveCityName = t.city.getCityname();
						schedule.arriveCityId = t.city.getRecordid();
					}else if (t.type == 8){
						schedule.lineType = 2;
						schedule.arriveCityName=t.mJiejiModel.flightArr;
						schedule.departCityName=t.mJiejiModel.flightDep;
						schedule.trafficAddress=t.addressModel.placeDescription;
						schedule.trafficAddressDetail=t.addressModel.placeAddress;
						schedule.trafficCity = t.city.getCityname();
						schedule.trafficLocation = t.addressModel.placeLat+","+t.addressModel.placeLng;
						schedule.pickUpTime = t.mJiejiModel.flightArrtimePlanDate;
						schedule.airportCode = t.mJiejiModel.flightArrcode;
					}else if (t.type == 7){
						schedule.lineType = 6;
						schedule.useType = 1;
						schedule.arriveCityName=t.mJiejiModel.flightArr;
						schedule.departCityName=t.mJiejiModel.flightDep;
						schedule.trafficAddress=t.addressModel.placeDescription;
						schedule.trafficAddressDetail=t.addressModel.placeAddress;
						schedule.trafficCity = t.city.getCityname();
						schedule.trafficLocation = t.addressModel.placeLat+","+t.addressModel.placeLng;
						schedule.pickUpTime = t.mJiejiModel.flightArrtimePlanDate;
						schedule.nearByLenght=150;
						schedule.useType = 1;
						schedule.arriveCityName = t.city.getCityname();
						schedule.departCityName = t.city.getCityname();
						schedule.airportNum=t.mJiejiModel.flightNo;
						schedule.airportCode=t.mJiejiModel.flightArrcode;
						schedule.airportName=t.mJiejiModel.flightArrAirport;
					}else if (t.type == 11){
						schedule.lineType = 3;
						schedule.airportCode = t.airport.code;
						schedule.trafficAddress=t.addressModel.placeDescription;
						schedule.trafficAddressDetail=t.addressModel.placeAddress;
						schedule.trafficCity = t.city.getCityname();
						schedule.trafficLocation = t.addressModel.placeLat+","+t.addressModel.placeLng;
						schedule.pickUpTime = t.songjiDate;
						schedule.trafficCityLocation=t.airport.citylocation;
					}else if (t.type == 10){//市内半日包车+送机
						schedule.lineType = 7;
						schedule.airportCode = t.airport.code;
						schedule.trafficAddress=t.addressModel.placeDescription;
						schedule.trafficAddressDetail=t.addressModel.placeAddress;
						schedule.trafficCity = t.city.getCityname();
						schedule.trafficCityLocation=t.airport.citylocation;
						schedule.trafficLocation = t.addressModel.placeLat+","+t.addressModel.placeLng;
						schedule.pickUpTime = t.songjiDate;
						schedule.nearByLenght=150;
						schedule.useType = 1;
						schedule.arriveCityName = t.city.getCityname();
						schedule.departCityName = t.city.getCityname();
					}

					request.scheduleList.add(schedule);
					if (t.type != ROUTE_NOT_PLAN) {
						realDay ++;
					}
				}
				// The list is saved before the request is handed on.
				UserStore.saveBaocheInfo(mRouteTypes);
				request.useDuration = realDay;
				request.cityName = mCity.getCityname();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// mDate may by now be a flight arrival time rather than the originally chosen
				// start.
				request.useDate = formatter.format(mDate);

				Bundle bundle = new Bundle();
				bundle.putSerializable("request", request);
				Utils.skipActivity(EditRouteActivity.this, TransferOrderBaoCarActivity.class, bundle);
			}
		});

	}

	/**
	 * Builds the header from mDate and mDays. The end is the start plus mDays-1 days, with
	 * Calendar.add handling month rollover: 3 days starting on the 30th of a 30-day month end on
	 * the 2nd of the next month. MONTH is zero-based, hence the +1, and a one-day trip shows only
	 * the start.
	 */
	private void setDateTitle() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mDate);
		int sm = calendar.get(Calendar.MONTH) + 1;
		int sd = calendar.get(Calendar.DATE);
		int smd=calendar.get(Calendar.DAY_OF_WEEK);
		String weekStr=getWeekStrByType(smd);
		calendar.add(Calendar.DATE, mDays - 1);
		int em = calendar.get(Calendar.MONTH) + 1;
		int ed = calendar.get(Calendar.DATE);
		int emd=calendar.get(Calendar.DAY_OF_WEEK);
		String weekStr1=getWeekStrByType(emd);
		// This local shadows the dateStr field, which is left unchanged.
		String dateStr;
		if (mDays == 1) {
			dateStr= sm + "月" + sd + "日 "+weekStr + " (" + mDays + "天)";
		}else
			dateStr= sm + "月" + sd + "日 "+weekStr + " － " + em + "月" + ed + "日 "+weekStr1+" (" + mDays + "天)";
		mTvDate.setText(dateStr);
	}
	/**
	 * Maps Calendar.DAY_OF_WEEK (1 is Sunday through 7 is Saturday) to Chinese weekday names; any
	 * value outside 1 to 7 falls back to Sunday.
	 */
	private String getWeekStrByType(int weekType) {
		String weekStr="周日";
		switch (weekType) {
			case 1:
				weekStr="周日";
			break;
			case 2:
				weekStr="周一";
			break;
			case 3:
				weekStr="周二";
			break;
			case 4:
				weekStr="周三";
			break;
			case 5:
				weekStr="周四";
			break;
			case 6:
				weekStr="周五";
			break;
			case 7:
				weekStr="周六";
			break;
		}
		return weekStr;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results from the detail screen started with code 1 are applied; cancelled results
		// change nothing.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			int position = data.getIntExtra("position", 0);
			CarLine line = (CarLine) data.getSerializableExtra("carline");
			Date date = (Date)data.getSerializableExtra("date");
			Airport airport = (Airport)data.getSerializableExtra("airport");
			CityList city = (CityList)data.getSerializableExtra("otherCity");
			MTTransferListModel jiejimodel=(MTTransferListModel) data.getSerializableExtra("jiejimodel");
			MTTransferSearchCityModel addressModel=(MTTransferSearchCityModel) data.getSerializableExtra("addressModel");

			// A missing detailType gives 0, which matches none of the type branches used in Next
			// or getView.
			int type = data.getIntExtra("detailType", 0);
			mRouteTypes.get(position).type=type;

			if (city != null){//城市
				// A city chosen for day 0 spreads to every day that is not cross-city. It also
				// becomes the base city unless day 0 itself is a cross-city trip.
				if (position == 0){
					if (type != 3) {
						mCity = city;
						UserStore.saveBaocheInfoTitle(city);
					}
					for(RouteDetail routeDetail:mRouteTypes){
						if (routeDetail.type!=3) {
							routeDetail.city = city;
							routeDetail.carLine = line;
						}
					}

				}else{
					// For a later day, the city and line overwrite that day and every day after
					// it.
					for (int i = position; i < mRouteTypes.size(); i++) {
						RouteDetail t = mRouteTypes.get(i);
						t.city = city;
						t.carLine = line;
					}
				}
				if (city != null) {
					if(TextUtils.equals(city.getCityname(), mLastCity.getCityname()) && type==3){
						mRouteTypes.get(position).type=1;
					}else {
						mRouteTypes.get(position).type=type;
					}
				}
			}
			// This assignment runs in every case, so it settles the day's type: a day-0 cross-city
			// trip to the base city itself is stored as in-city (1); otherwise the returned type
			// stands.
			if(position==0&& city != null && TextUtils.equals(city.getCityname(), mCity.getCityname())&&type==3){
				mRouteTypes.get(position).type=1;
			}else {
				mRouteTypes.get(position).type=type;
			}
			// A cross-city day shifts the location of the days after it. Later drop-off days are
			// reset to unplanned, and a later cross-city day whose city now equals the previous
			// day's becomes in-city. With day 1 set to a cross-city trip to B, day 2, a cross-city
			// trip, was just given B as well and so becomes 1.
			if (type==3 && position + 1 < mRouteTypes.size()) {//行程为跨城游玩时
				for (int  i = position + 1; i < mRouteTypes.size(); i++) {
					RouteDetail t =mRouteTypes.get(i);
					if (t.type>=9) {
						t.type = ROUTE_NOT_PLAN;
					}
					//判断后面一天如果是跨城并且选择了当前天的地点，则后面一天为市内包车
					if (t.type ==3 && TextUtils.equals(t.city.getCityname(), mRouteTypes.get(i-1).city.getCityname())) {
						t.type=1;
					}
				}
			}
			// When no city is returned, the edited day takes the previous mLastCity.
			if (city != null)
				mLastCity = city;

			mRouteTypes.get(position).carLine = line;
			mRouteTypes.get(position).city = mLastCity;
			mRouteTypes.get(position).airport = airport;
			mRouteTypes.get(position).mJiejiModel=jiejimodel;
			mRouteTypes.get(position).addressModel=addressModel;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Both fields take "yyyy-MM-dd HH:mm"; songjiDate is what item clicks parse and
			// getView splits for its time.
			if (date!=null) {
				mRouteTypes.get(position).songjiDate=formatter.format(date);
				mRouteTypes.get(position).date=formatter.format(date);
			}
			// A returned flight moves the trip start to its planned arrival. The arrival must
			// parse as "yyyy-MM-dd HH:mm"; otherwise mDate is left unchanged. The new start is
			// persisted and the header is redrawn.
			if (jiejimodel!=null) {
				try {
					mDate=formatter.parse(jiejimodel.flightArrtimePlanDate);
					mRouteTypes.get(position).date=jiejimodel.flightArrtimePlanDate;
					UserStore.saveBaocheDate(mDate);
					setDateTitle();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			//第一天接机、第二天送机时，第二天改为市内半日包车+送机
			if(mRouteTypes.size()==2 && mRouteTypes.get(0).type==8&&mRouteTypes.get(1).type==11){
				mRouteTypes.get(1).type=10;
			}

			// Every applied result is saved and redrawn.
			UserStore.saveBaocheInfo(mRouteTypes);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Draws one row per day and writes each row's date label and title back into its RouteDetail,
	 * so drawing changes the data that Next later sends.
	 */
	class RouteAdapter extends BaseAdapter {
		Calendar c;
		@Override
		public int getCount() {
			return mRouteTypes==null? 1 : mRouteTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return mRouteTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(EditRouteActivity.this).inflate(R.layout.route_per_day, null);
				viewHolder = new ViewHolder();
				viewHolder.mDay = (TextView) convertView.findViewById(R.id.day);
				viewHolder.mDate = (TextView) convertView.findViewById(R.id.date);
				viewHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The row's date is the start plus position days; adding days keeps mDate's time of
			// day, which pickup rows show.
			c = Calendar.getInstance();
			c.setTime(mDate);
			c.add(Calendar.DATE, position);
			int m = c.get(Calendar.MONTH);
			int d = c.get(Calendar.DATE);
			int dayNo=c.get(Calendar.DAY_OF_WEEK);
			String cityName=mCity.getCityname();
			if (mRouteTypes.get(position).city!=null) {
				String cityNameTemp= mRouteTypes.get(position).city.getCityname();
				if (!TextUtils.isEmpty(cityNameTemp)) {
					cityName=cityNameTemp;
				}
			}
			String dateStr= (m + 1)+"月"+ d+"日 "+getWeekStrByType(dayNo)+" "+cityName;
			// Drop-off rows show the text after the first space of songjiDate, such as "14:30".
			// Pickup rows zero-pad mDate's hour and minute, so 9:05 becomes "09:05".
			if(mRouteTypes.get(position).type>=9){//送机
				dateStr=  (m + 1)+"月"+ d+"日 "+getWeekStrByType(dayNo)+" "+mRouteTypes.get(position).songjiDate.split(" ")[1]+" "+cityName;
			}else if(mRouteTypes.get(position).type>=6&&mRouteTypes.get(position).type<9) {//接机
				int h = c.get(Calendar.HOUR_OF_DAY);
				String hours=h+"";
				if (h<10) {
					hours="0"+h;
				}
				int minute = c.get(Calendar.MINUTE);
				String minutes=minute+"";
				if(minute<10){
					minutes="0"+minute;
				}
				dateStr=  (m + 1)+"月"+ d+"日 "+getWeekStrByType(dayNo)+" "+hours+":"+minutes+" "+cityName;
			}
			viewHolder.mDate.setText(dateStr);
			// This overwrites any date stored from the detail screen with the displayed label.
			mRouteTypes.get(position).date=dateStr;
			viewHolder.mDay.setText("D" + (position + 1));
			int type = mRouteTypes.get(position).type;
			// Unplanned days get the dark day badge and the prompt title; other types get titles
			// built from their city.
			if (type==ROUTE_NOT_PLAN) {
				viewHolder.mDay.setBackgroundResource(R.drawable.bg_route_day_dark);
				viewHolder.mTitle.setText("选择游玩范围");
			}else {
				viewHolder.mDay.setBackgroundResource(R.drawable.bg_route_day);
				if (type >= 6 && type <= 8) {//接机
					if (type == 8) {
						viewHolder.mTitle.setText(mRouteTypes.get(position).city.getCityname() + "接机");
					}
					if (type == 7) {
						viewHolder.mTitle.setText("接机＋"+mRouteTypes.get(position).city.getCityname() + "市内半日包车");
					}

				} else if(type >= 9){//送机
					if (type == 11) {
						viewHolder.mTitle.setText(mRouteTypes.get(position).city.getCityname() + "送机");
					}
					if (type == 10) {
						viewHolder.mTitle.setText(mRouteTypes.get(position).city.getCityname() + "市内半日包车+送机");
					}

				}else if (type == 1) {
					viewHolder.mTitle.setText(mRouteTypes.get(position).city.getCityname() + "市内包车");
				} else if (type == 2) {
					viewHolder.mTitle.setText(mRouteTypes.get(position).city.getCityname() + "市周边包车");
				} else if (type == 5) {
					viewHolder.mTitle.setText("今日不包车");
				} else if (type == 3) {
					if (position == 0) {
						viewHolder.mTitle.setText(mCity.getCityname() + "-" + mRouteTypes.get(position).city.getCityname() + "游玩");
					} else {
						viewHolder.mTitle.setText(mRouteTypes.get(position-1).city.getCityname() + "-" + mRouteTypes.get(position).city.getCityname() + "游玩");
					}
				} else if (type == 4) {
					viewHolder.mTitle.setText(mRouteTypes.get(position).city.getCityname() + "市内半日包车");
				}

			}
			// The shown title is stored back on the day.
			mRouteTypes.get(position).title=viewHolder.mTitle.getText().toString();
			return convertView;
		}

		class ViewHolder {
			TextView mDate, mDay, mTitle;
			ImageView mDel;
			
		}
		
	}
}
