/*
 * Lets the user pick a city from a list fetched from the server and hands the choice back to the
 * calling screen. An empty query loads the grouped view: cities are bucketed by their first-pinyin
 * key into an always-expanded ExpandableListView. That view has a hot-city grid header, an
 * optional history grid header and a letter index. A typed query loads a flat ListView of matches
 * instead. A tap either returns the city as the activity result, or, in choose-address mode, opens
 * TransferAddress with request 1234 and passes its OK result through. Cities picked in bao-car
 * mode are saved as JSON in preferences and shown as history next time.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.widget.MyLetterListView;
import com.lorrato.guide.model.CityList;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.ToastUtil;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.util.pref.PreferenceManagers;
import com.lorrato.guide.widget.MiuGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaoCarChooseCityActivity extends BaseActivity {

	ExpandableListView mBaoList;
	ListView mBaoListList;
	BaoAdapter mAdapter;

	/**
	 * Group keys in display order; an index here is a group position in mBaoList. When hot cities
	 * exist, "热门" is put in at index 0 with no entry in cityList.
	 */
	List<String> keys = new ArrayList<String>();
	/**
	 * Maps each group key to its cities. It is swapped for a key-sorted LinkedHashMap after
	 * loading, but lookups go by key, so the on-screen order comes from keys.
	 */
	Map<String, List<CityList>> cityList = new HashMap<String, List<CityList>>();
	TextView addressTextView;
	CityAdapter mHistoryAdapter;
	private MyLetterListView letterListView;
	EditText mSearchCity;
	/**
	 * Preference key under which the history list is stored as a Gson JSON array.
	 */
	private static final String LOCAL_KEY = "BaohistoryCity";

	View mHeaderHot;
	View mHeaderHistory;
	CityAdapter mHotCityAdapter;
	CityAdapter2 mAdapter2;
	MiuGridView mGridViewHot;
	MiuGridView mGridViewHistory;
	List<CityList> mHots = new ArrayList<CityList>();
	/**
	 * Starts empty and is replaced by the parsed stored list when stored history exists. The
	 * history grid adapter holds this same reference.
	 */
	List<CityList> historyList = new ArrayList<CityList>();
	/**
	 * When true, a picked city opens TransferAddress instead of being returned straight away.
	 */
	boolean isChooseAddress = false;
	String mTitle;
	boolean isJiesong = false;
	boolean isOversea = false;
	boolean yue = false;

	/**
	 * When set, it is sent as "cityid" in the grouped query. It also hides addressTextView,
	 * changes the search hint and keeps the country visible in search results.
	 */
	String cityname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bao_car_choose_city);
		letterListView = (MyLetterListView) findViewById(R.id.countryLetterListView);
		mSearchCity = (EditText) findViewById(R.id.search_city);
		// Without extras every flag stays false and mTitle and cityname stay null.
		if (null != this.getIntent().getExtras()) {
			isChooseAddress = this.getIntent().getExtras()
					.getBoolean("choose_city");
			isJiesong = this.getIntent().getExtras().getBoolean("jie");
			isOversea = this.getIntent().getExtras().getBoolean("overseas");
			mTitle = this.getIntent().getExtras().getString("title");
			yue = this.getIntent().getExtras().getBoolean("yue");
			cityname = this.getIntent().getExtras().getString("cityname");
		}
		addressTextView = (TextView) findViewById(R.id.addressTextView);
		// The jie and yue flags can each show the hint view; the cityname check further down runs
		// later and can hide it again.
		if (isJiesong) {
			addressTextView.setVisibility(View.VISIBLE);
		} else {
			addressTextView.setVisibility(View.GONE);
		}
		if (yue) {
			addressTextView.setVisibility(View.VISIBLE);
		}

		addressTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.show("请选择目的地城市");
			}
		});

		initActionBar();
		// The IME search action reloads with the trimmed text; empty text goes back to the grouped
		// view. Returning true consumes the action.
		mSearchCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isOk = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					initData(mSearchCity.getText().toString().trim());
					isOk = true;
				}
				return isOk;
			}
		});
		// Headers are inflated without a parent and must be added to mBaoList before setAdapter.
		// The history header is added first, so it sits above the hot header.
		mHeaderHot = LayoutInflater.from(this).inflate(
				R.layout.start_city_header, null);
		mHeaderHistory = LayoutInflater.from(this).inflate(
				R.layout.history_city_header, null);
		mGridViewHistory = (MiuGridView) mHeaderHistory
				.findViewById(R.id.history_grid);
		mGridViewHot = (MiuGridView) mHeaderHot.findViewById(R.id.grid);
		mHotCityAdapter = new CityAdapter();
		mGridViewHot.setAdapter(mHotCityAdapter);
		mBaoList = (ExpandableListView) findViewById(R.id.baoche_city);
		mBaoListList = (ListView) findViewById(R.id.baoche_city_list);
		mAdapter = new BaoAdapter();

		final boolean is_bao_car = this.getIntent().getBooleanExtra(
				"is_bao_car", false);
		if (is_bao_car) {
			// History applies only in bao-car mode; the empty default means no history header is
			// added.
			String historyCity = PreferenceManagers.getInst().getKeyString(LOCAL_KEY, "");
			if (!TextUtils.isEmpty(historyCity)) {
				mBaoList.addHeaderView(mHeaderHistory);
				historyList = new Gson().fromJson(historyCity,
						new TypeToken<List<CityList>>() {
						}.getType());
				mHistoryAdapter = new CityAdapter();

				mGridViewHistory.setAdapter(mHistoryAdapter);
				mHistoryAdapter.setData(historyList);

				mGridViewHistory
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								if (historyList.size() == 0)
									return;

								// The grid position indexes historyList directly, because the
								// adapter was given that same list.
								CityList model = historyList.get(position);
								Intent data = new Intent();
								// The same set of extras is returned from every direct pick: name,
								// code, child-seat flag, image, and the whole CityList as "city".
								data.putExtra("city_name", model.getCityname());
								data.putExtra("city_id", model.getCitycode());
								data.putExtra("allow",
										model.getAllowchildseat());
								data.putExtra("image", model.getImage());
								data.putExtra("city", model);
								setResult(Activity.RESULT_OK, data);
								finish();
							}
						});
			}
		}
		((TextView) mHeaderHot.findViewById(R.id.groupHead)).setText("热门城市");
		if (!TextUtils.isEmpty(cityname)) {
			addressTextView.setVisibility(View.GONE);
			mSearchCity.setHint("输入到达城市");
		}
		mBaoList.addHeaderView(mHeaderHot);
		mBaoList.setAdapter(mAdapter);
		mAdapter2 = new CityAdapter2();
		mBaoListList.setAdapter(mAdapter2);
		// Consuming group clicks stops users from collapsing groups; onSuccess expands all of
		// them.
		mBaoList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		mBaoListList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mAdapter2.getData().size() == 0)
					return;
				if (isChooseAddress) {
					Intent intent = new Intent(BaoCarChooseCityActivity.this,
							TransferAddress.class);
					Bundle bundle = new Bundle();
					// A title of "选择出发地城市" is translated into the "选择出发地" title for
					// TransferAddress; other titles send none.
					if ("选择出发地城市".equals(mTitle)) {
						bundle.putString("title", "选择出发地");
					}
					bundle.putInt("isHaveFlyNumberInfo", 1);
					CityList model = mAdapter2.getData().get(position);
					bundle.putSerializable("cityListModel", model);
					intent.putExtras(bundle);
					// Request code 1234 is the one onActivityResult checks before passing the
					// result through.
					startActivityForResult(intent, 1234);
				} else {
					CityList model = mAdapter2.getData().get(position);
					Intent data = new Intent();
					data.putExtra("city_name", model.getCityname());
					data.putExtra("city_id", model.getCitycode());
					data.putExtra("allow", model.getAllowchildseat());
					data.putExtra("image", model.getImage());
					data.putExtra("city", model);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
		});
		mBaoList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (isChooseAddress) {
					Intent intent = new Intent(BaoCarChooseCityActivity.this,
							TransferAddress.class);
					Bundle bundle = new Bundle();
					if ("选择出发地城市".equals(mTitle)) {
						bundle.putString("title", "选择出发地");
					}
					bundle.putInt("isHaveFlyNumberInfo", 1);
					// The city is found by the group's key, then the child index. The hot group
					// has no children, so it never reaches here.
					CityList model = cityList.get(
							keys.get(groupPosition)).get(childPosition);
					bundle.putSerializable("cityListModel", model);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1234);
				} else {

					CityList model = cityList.get(
							keys.get(groupPosition)).get(childPosition);
					if (is_bao_car) {
						// Duplicates are detected by city name; TextUtils.equals tolerates nulls.
						boolean isSame = false;
						for (CityList city : historyList) {
							if (TextUtils.equals(city.getCityname(),
									model.getCityname())) {
								isSame = true;
							}
						}
						if (!isSame) {
							historyList.add(model);
							// The whole list is re-serialized and overwrites the stored JSON.
							// Example: stored [A], pick B, and [A,B] is saved; picking A later
							// saves nothing.
							String str = new Gson().toJson(historyList);
							PreferenceManagers.getInst().setKey(LOCAL_KEY, str);
						}
					}
					Intent data = new Intent();
					data.putExtra("city_name", model.getCityname());
					data.putExtra("city_id", model.getCitycode());
					data.putExtra("allow", model.getAllowchildseat());
					data.putExtra("image", model.getImage());
					data.putExtra("city", model);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
				return true;
			}
		});
		mGridViewHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mHots is the list the hot grid adapter displays, so the position maps straight
				// into it.
				CityList model = mHots.get(position);

				if (isChooseAddress) {
					Intent intent = new Intent(BaoCarChooseCityActivity.this,
							TransferAddress.class);
					Bundle bundle = new Bundle();
					bundle.putInt("isHaveFlyNumberInfo", 1);
					if ("选择出发地城市".equals(mTitle)) {
						bundle.putString("title", "选择出发地");
					}

					CityList city = new CityList();
					city.setCityname(model.getCityname());
					bundle.putSerializable("cityListModel", model);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1234);
				} else {
					if (is_bao_car) {
						boolean isSame = false;
						// Unlike the child-click path, this one tolerates a null historyList and
						// creates it before appending.
						if (historyList != null) {
							for (CityList city : historyList) {
								if (TextUtils.equals(city.getCityname(),
										model.getCityname())) {
									isSame = true;
								}
							}
						}
						if (!isSame) {
							if (historyList == null) {
								historyList = new ArrayList<>();
							}
							historyList.add(model);
							String str = new Gson().toJson(historyList);
							PreferenceManagers.getInst().setKey(LOCAL_KEY, str);
						}
					}
					Intent data = new Intent();
					data.putExtra("city_name", model.getCityname());
					data.putExtra("city_id", model.getCitycode());
					data.putExtra("allow", model.getAllowchildseat());
					data.putExtra("image", model.getImage());
					data.putExtra("city", model);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
		});
		// The first load uses an empty name, which selects the grouped view.
		initData("");
	}

	/**
	 * Sends the city query and fills whichever list matches the mode. The progress dialog shown
	 * here is dismissed in onComplete. The body carries name, an optional cityid and
	 * isChina=false.
	 */
	private void initData(final String name) {
		Utils.showProgressDialog(this);
		JSONObject jsonObject = new JSONObject();
		try {
			// Grouped mode shows the hot header and letter index, and adds cityid only when
			// cityname is set; search mode hides both.
			if (TextUtils.isEmpty(name)) {
				jsonObject.put("name", "");
				mHeaderHot.setVisibility(View.VISIBLE);
				letterListView.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(cityname)) {
					jsonObject.put("cityid", cityname);
				}
			} else {
				jsonObject.put("name", name);
				mHeaderHot.setVisibility(View.GONE);
				letterListView.setVisibility(View.GONE);
			}
			jsonObject.put("isChina", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequests.RequestCallBack callBack = new HttpRequests.RequestCallBack() {
			@Override
			public void onSuccess(String json) {
				// The mode is taken from the name captured when the request was made, not from the
				// current search text.
				if (TextUtils.isEmpty(name)) {
					mBaoListList.setVisibility(View.GONE);
					mBaoList.setVisibility(View.VISIBLE);
					try {
						JSONObject object = new JSONObject(json);
						String modelsStr = object.optJSONArray("models")
								.toString();
						List<CityList> models = new Gson().fromJson(modelsStr,
								new TypeToken<List<CityList>>() {
								}.getType());
						// Both structures are cleared before grouping. Example: keys B, A, B
						// become keys [B,A] and cityList {B:[b1,b2], A:[a1]}; after the sort
						// below, keys is [A,B].
						keys.clear();
						cityList.clear();
						for (int i = 0; i < models.size(); i++) {
							CityList subObject = models.get(i);
							String firstpinyin = subObject.getFirstpinyin();
							if (keys.contains(firstpinyin)) {
								List<CityList> list = cityList.get(firstpinyin);
								list.add(subObject);
							} else {
								keys.add(firstpinyin);
								List<CityList> list = new ArrayList<CityList>();
								list.add(subObject);
								cityList.put(firstpinyin, list);
							}
						}

						// sortMapByValue returns null for an empty map, so this guard keeps
						// cityList non-null.
						if (!cityList.isEmpty())
							cityList = sortMapByValue(cityList);
						// 排序(实现了从A到Z的排序)
						Collections.sort(keys, new Comparator<String>() {
							@Override
							public int compare(String arg0, String arg1) {
								return arg0.compareTo(arg1);
							}
						});
						mAdapter.notifyDataSetChanged();

						// The hot grid is filled from the "overseas" array when isOversea is set,
						// otherwise from "hot".
						String hotStr = null;
						if (isOversea) {
							hotStr = object.optJSONArray("overseas").toString();
						} else {
							hotStr = object.optJSONArray("hot").toString();
						}
						List<CityList> hots = new Gson().fromJson(hotStr,
								new TypeToken<List<CityList>>() {
								}.getType());
						mHots.clear();
						mHots.addAll(hots);
						mHotCityAdapter.setData(mHots);
						mHotCityAdapter.notifyDataSetChanged();
						if (mHots.size() > 0) {
							// The hot group goes in only after the sort, so it
							// always sits at index 0. It has no entry in cityList, so it has zero
							// children. Its cities show through the mHeaderHot grid instead.
							keys.add(0, "热门");
						}

					} catch (JSONException e) {
						// A parse error is only logged; keys, cityList and mHots keep whatever was
						// built before the failure.
						e.printStackTrace();
					}

					// Collapsing and then expanding every group leaves all groups open after each
					// reload.
					mAdapter.notifyDataSetChanged();
					for (int i = 0; i < keys.size(); i++) {
						mBaoList.collapseGroup(i);
						mBaoList.expandGroup(i);
					}
					// The index gets the same keys list, hot label included, so a touched index
					// position equals a group position.
					letterListView.setData(keys);
					letterListView
							.setOnTouchingLetterChangedListener(new LetterListViewListener());
				} else {
					mBaoListList.setVisibility(View.VISIBLE);
					mBaoList.setVisibility(View.GONE);
					try {
						JSONObject object = new JSONObject(json);
						String modelsStr = object.optJSONArray("models")
								.toString();
						List<CityList> models = new Gson().fromJson(modelsStr,
								new TypeToken<List<CityList>>() {
								}.getType());
						// Search results replace the flat adapter's list outright.
						mAdapter2.setData(models);
						mAdapter2.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(String msg) {
			}

			@Override
			public void onComplete() {
				// onComplete dismisses the dialog shown at the start of initData.
				Utils.dismissProgressDialog();
			}
		};
		// The jie flag picks the transfer endpoint; otherwise the bao-car endpoint is used.
		if (isJiesong) {
			HttpRequests.getInstance().transferCityList(this, jsonObject,
					callBack);
		} else {
			HttpRequests.getInstance().fetchBaoCity(this, jsonObject, callBack);
		}
	}

	/**
	 * The back button just finishes. The title falls back to "出发城市" when no title extra was given,
	 * so this must run after the extras are read.
	 */
	private void initActionBar() {
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		TextView tv = (TextView) findViewById(R.id.tv_title);
		if (TextUtils.isEmpty(mTitle))
			tv.setText("出发城市");
		else
			tv.setText(mTitle);
	}

	/**
	 * 按key对Map进行排序，空Map返回null
	 */
	public static Map<String, List<CityList>> sortMapByValue(
			Map<String, List<CityList>> map) {
		if (map == null || map.isEmpty()) {
			return null;
		}
		// A LinkedHashMap keeps insertion order, so putting entries in sorted order makes
		// iteration follow sorted key order.
		Map<String, List<CityList>> sortedMap = new LinkedHashMap<String, List<CityList>>();
		List<Map.Entry<String, List<CityList>>> entryList = new ArrayList<Map.Entry<String, List<CityList>>>(
				map.entrySet());
		Collections.sort(entryList, new MapKeyComparator());

		Iterator<Map.Entry<String, List<CityList>>> iter = entryList.iterator();
		Map.Entry<String, List<CityList>> tmpEntry = null;
		while (iter.hasNext()) {
			tmpEntry = iter.next();
			sortedMap.put(tmpEntry.getKey(), tmpEntry.getValue());
		}
		return sortedMap;
	}

	/**
	 * Orders map entries by their String key only, using natural String order.
	 */
	public static class MapKeyComparator implements
			Comparator<Map.Entry<String, List<CityList>>> {
		@Override
		public int compare(Map.Entry<String, List<CityList>> lhs,
				Map.Entry<String, List<CityList>> rhs) {
			return lhs.getKey().compareTo(rhs.getKey());
		}
	}

	/**
	 * Groups are the entries of keys and children are the cityList entries for each key.
	 * getGroup/getChild return null and every id is 0, so callers work from positions.
	 */
	class BaoAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return keys.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The hot key has no map entry and therefore reports zero children.
			String key = keys.get(groupPosition);
			List<CityList> list = cityList.get(key);
			return list == null ? 0 : list.size();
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
			ViewHolderGroup holderGroup = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(BaoCarChooseCityActivity.this)
						.inflate(
								R.layout.activity_transfer_startcity_listgrouphead,
								null);
				holderGroup = new ViewHolderGroup();
				holderGroup.mKey = (TextView) convertView
						.findViewById(R.id.groupHead);
				holderGroup.mLayoutKey = (LinearLayout) convertView
						.findViewById(R.id.layout_key);
				convertView.setTag(holderGroup);
			} else {
				holderGroup = (ViewHolderGroup) convertView.getTag();
			}

			holderGroup.mKey.setText(keys.get(groupPosition));
			// A group with no children has its header row hidden, so the hot group shows only
			// through the hot grid header.
			if (getChildrenCount(groupPosition) == 0) {
				holderGroup.mLayoutKey.setVisibility(View.GONE);
			} else {
				holderGroup.mLayoutKey.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolderChild viewHolderChild = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(BaoCarChooseCityActivity.this)
						.inflate(R.layout.layout_bao_city, null);
				viewHolderChild = new ViewHolderChild();

				viewHolderChild.mCity = (TextView) convertView
						.findViewById(R.id.city);
				viewHolderChild.mCountry = (TextView) convertView
						.findViewById(R.id.country);
				convertView.setTag(viewHolderChild);
			} else {
				viewHolderChild = (ViewHolderChild) convertView.getTag();
			}
			List<CityList> list = cityList.get(
					keys.get(groupPosition));
			if (list != null && list.size() > 0) {
				viewHolderChild.mCity.setText(list.get(childPosition)
						.getCityname());
				// In jie or yue mode the country line is hidden; otherwise it shows the city's
				// country name.
				if (isJiesong || yue) {
					viewHolderChild.mCountry.setVisibility(View.GONE);
				} else {
					viewHolderChild.mCountry.setText(list.get(childPosition)
							.getCountryname());
				}
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ViewHolderChild {
			TextView mCity;
			TextView mCountry;
		}

		class ViewHolderGroup {
			TextView mKey;
			LinearLayout mLayoutKey;
		}
	}

	// 快速索引Listener
	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(int position) {
			// Position 0 scrolls to the very top so the history and hot headers come into view;
			// other positions select the matching group.
			if (position == 0) {
				mBaoList.setSelection(position);
			} else {
				mBaoList.setSelectedGroup(position);
			}
		}
	}

	/**
	 * Used by both the hot grid and the history grid. It keeps the list reference it is given
	 * rather than a copy.
	 */
	public class CityAdapter extends BaseAdapter {
		private List<CityList> mData;

		/**
		 * setData refreshes the view right away; later changes to the same list show on the next
		 * notify.
		 */
		public void setData(List<CityList> data) {
			mData = data;
			notifyDataSetChanged();
		}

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
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(BaoCarChooseCityActivity.this)
						.inflate(R.layout.hot_city_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.city_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(mData.get(position).getCityname());
			return convertView;
		}

		class ViewHolder {
			TextView name;
		}
	}

	/**
	 * Adapter for the flat search-result list. The click handler reads the same list back through
	 * getData.
	 */
	public class CityAdapter2 extends BaseAdapter {
		private List<CityList> mData;

		public void setData(List<CityList> data) {
			mData = data;
			notifyDataSetChanged();
		}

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
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(BaoCarChooseCityActivity.this)
						.inflate(R.layout.layout_bao_city, null);
				holder = new ViewHolder();
				holder.city = (TextView) convertView.findViewById(R.id.city);
				holder.country = (TextView) convertView
						.findViewById(R.id.country);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.city.setText(mData.get(position).getCityname());
			holder.country.setText(mData.get(position).getCountryname());
			// yue hides the country, but a non-empty cityname shows it again, so cityname wins
			// when both are set.
			if (yue) {
				holder.country.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(cityname)) {
				holder.country.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		public List<CityList> getData() {
			return mData;
		}

		class ViewHolder {
			TextView city;
			TextView country;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from TransferAddress is handed unchanged to this activity's caller and the
		// screen closes. Other results leave the picker open.
		if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
}
