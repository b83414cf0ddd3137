/*
 * Lets the user pick countries from a server list grouped under letter keys. Without "multi", one
 * country is picked and then one of its cities; with "multi", several countries are picked. The
 * list is fetched once on create into mData, after which every group is expanded and a side letter
 * bar jumps to groups while flashing the letter in an overlay. In single choice, a tap stores the
 * country in chosen and starts the city screen, whose result is merged with chosen into this
 * screen's result. In multi choice, taps toggle checked flags and the done button collects them.
 */
package com.lorrato.guide.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.CountryList;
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
 * 国家列表 选择: single choice (then the city of that country, by CitySelectActivity), or with
 * "multi" several countries. Hands back "country", "countryEn", "countrycode" (and in single
 * choice "city", "cityEn").
 */
public class CountrySelectActivity extends BaseActivity {

	/**
	 * Request code for the city screen; onActivityResult acts only on this code.
	 */
	private static final int REQUEST_CITY = 1;

	boolean multiSelect = false;
	ExpandableListView mCountryList;
	List<CountryList> mData;
	CountryListAdapter mAdapter;
	private MyLetterListView letterListView;
	private TextView overlay;
	private Handler handler;
	/** The country tapped in single choice, while its city is being chosen. */
	private CountryList.Country chosen;

	/**
	 * Kept as one instance so a new letter touch can cancel the pending hide before posting it
	 * again.
	 */
	private final Runnable hideOverlay = new Runnable() {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_select);
		initActionBar();
		mData = new ArrayList<CountryList>();
		mCountryList = (ExpandableListView) findViewById(R.id.country_list);
		letterListView = (MyLetterListView) findViewById(R.id.countryLetterListView);
		overlay = (TextView) findViewById(R.id.overlay);
		// Hidden until the first letter touch.
		overlay.setVisibility(View.INVISIBLE);
		handler = new Handler();
		mAdapter = new CountryListAdapter();
		mCountryList.setAdapter(mAdapter);
		multiSelect = getIntent().getBooleanExtra("multi", false);

		// Consuming group clicks keeps every group expanded; the header rows only show their
		// letter.
		mCountryList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		mCountryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				CountryList.Country country = mData.get(groupPosition).list.get(childPosition);
				if (multiSelect) {
					// In multi choice a tap only flips the flag; the result is built when done is
					// pressed.
					country.checked = !country.checked;
					mAdapter.notifyDataSetChanged();
				} else {
					// Remembered so the city result can be paired with this country; the country's
					// English name goes to the city screen as "en".
					chosen = country;
					Bundle bundle = new Bundle();
					bundle.putString("en", country.en);
					bundle.putBoolean("multi", false);
					Intent intent = new Intent(CountrySelectActivity.this, CitySelectActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CITY);
				}
				return true;
			}
		});

		if (multiSelect) {
			findViewById(R.id.tv_done).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					List<String> names = new ArrayList<String>();
					List<String> namesEn = new ArrayList<String>();
					List<String> codes = new ArrayList<String>();
					// Walks groups and rows in display order, so the three lists stay aligned
					// index by index; two checked countries give "cn1,cn2" in country, with the
					// same order in countryEn and countrycode.
					for (CountryList group : mData) {
						for (CountryList.Country item : group.list) {
							if (item.checked) {
								names.add(item.cn);
								namesEn.add(item.en);
								codes.add(item.no);
							}
						}
					}
					// With nothing checked, the screen stays open and shows a toast.
					if (names.isEmpty()) {
						Utils.showToast(CountrySelectActivity.this, "请至少选择一个国家!");
						return;
					}
					Intent data = new Intent();
					data.putExtra("country", TextUtils.join(",", names));
					data.putExtra("countryEn", TextUtils.join(",", namesEn));
					data.putExtra("countrycode", TextUtils.join(",", codes));
					setResult(RESULT_OK, data);
					finish();
				}
			});
		} else {
			findViewById(R.id.tv_done).setVisibility(View.GONE);
		}
		fetchCountryList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled city pick, or a result with no chosen country, leaves this screen open so
		// another country can be picked.
		if (requestCode == REQUEST_CITY && resultCode == RESULT_OK && chosen != null) {
			Intent result = new Intent();
			result.putExtra("country", chosen.cn);
			result.putExtra("countryEn", chosen.en);
			result.putExtra("countrycode", chosen.no);
			// The city names come straight from the city screen's result extras.
			result.putExtra("city", data.getStringExtra("city"));
			result.putExtra("cityEn", data.getStringExtra("cityEn"));
			setResult(RESULT_OK, result);
			finish();
		}
	}

	private void fetchCountryList() {
		// The progress dialog is closed in onComplete.
		Utils.showProgressDialog(this);
		HashMap<String, String> params = new HashMap<String, String>();
		String areaId = getIntent().getStringExtra("areaId");
		// areaid is sent only when the caller passes a non-empty "areaId" extra.
		if (!TextUtils.isEmpty(areaId)) {
			params.put("areaid", areaId);
		}
		// A fixed nonce is signed together with the optional areaid, and it stays among the
		// parameters passed.
		params.put("nonce", "lorrato.xyz~");
		try {
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpRequests.getInstance().fetchCountryList(this, params, new HttpRequests.RequestCallBack() {
			@Override
			public void onSuccess(String result) {
				List<CountryList> tempList = new Gson().fromJson(result, new TypeToken<List<CountryList>>() {
				}.getType());
				if (tempList != null) {
					// Appends rather than replaces, as the fetch runs only from onCreate.
					mData.addAll(tempList);
				}
				mAdapter.notifyDataSetChanged();
				// Every group is expanded once the data is in, since group clicks cannot open
				// them.
				for (int i = 0; i < mAdapter.getGroupCount(); i++) {
					mCountryList.expandGroup(i);
				}
				letterListView.setData(mData);
				letterListView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(int position) {
						// The letter bar reports a group index, and the list jumps to that group
						// while the overlay shows its key; each change restarts the 1500 ms timer,
						// so a quick sweep keeps the overlay up until 1.5 s after the last letter
						// change.
						mCountryList.setSelectedGroup(position);
						overlay.setText(mData.get(position).key);
						overlay.setVisibility(View.VISIBLE);
						handler.removeCallbacks(hideOverlay);
						handler.postDelayed(hideOverlay, 1500);
					}
				});
			}

			@Override
			public void onFailure(String result) {
				Utils.showToast(CountrySelectActivity.this, result);
			}

			@Override
			public void onComplete() {
				Utils.dismissProgressDialog(CountrySelectActivity.this);
			}
		});
	}

	private void initActionBar() {
		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.ab_title)).setText("选择国家");
	}

	class CountryListAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return mData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group whose list is null counts as having no rows.
			return mData.get(groupPosition).list == null ? 0 : mData.get(groupPosition).list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mData.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mData.get(groupPosition).list.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are positions, which is why hasStableIds returns false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CountrySelectActivity.this).inflate(R.layout.item_key, null);
			}
			((TextView) convertView.findViewById(R.id.tv_keyword)).setText(mData.get(groupPosition).key);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CountrySelectActivity.this).inflate(R.layout.item_child_word, null);
			}
			CountryList.Country country = mData.get(groupPosition).list.get(childPosition);
			((TextView) convertView.findViewById(R.id.tv_citynamechinese)).setText(country.cn);
			((TextView) convertView.findViewById(R.id.tv_citynameenglish)).setText(country.en);
			// The divider is hidden under the last country of each group.
			convertView.findViewById(R.id.line_tag).setVisibility(isLastChild ? View.GONE : View.VISIBLE);
			((ImageView) convertView.findViewById(R.id.img_checked)).setVisibility(country.checked ? View.VISIBLE : View.GONE);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
