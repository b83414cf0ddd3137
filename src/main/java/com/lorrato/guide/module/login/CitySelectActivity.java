/*
 * Lets the user pick one or several cities of a country and returns them to the caller. onCreate
 * reads the multi flag and the country's en value from the launching Intent, then starts a signed
 * request whose result fills mData. In single mode a tap returns that city at once. In multi mode
 * taps toggle each CityModel's checked flag, and the done button joins every checked city into
 * comma-separated strings before finishing with RESULT_OK.
 */
package com.lorrato.guide.module.login;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.CityModel;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 城市列表 选择
 */
public class CitySelectActivity extends BaseActivity {

	/**
	 * Read from the launching Intent before the tap listener and the done button are set up; both
	 * branch on it.
	 */
	boolean multiSelect = false;
	ListView mList;
	List<CityModel> mData;
	CityAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_select);
		
		mData = new ArrayList<CityModel>();
		mList = (ListView) findViewById(R.id.city_list);
		mAdapter = new CityAdapter();
		mList.setAdapter(mAdapter);
		initActionBar();
		
		// Without a multi extra this falls back to single selection.
		multiSelect = getIntent().getExtras().getBoolean("multi", false);
		
		String countryEn = getIntent().getExtras().getString("en");
		fetchCityList(countryEn);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Single mode finishes on the first tap with city and cityEn from that row.
				if(!multiSelect){
					Intent data = new Intent();
					data.putExtra("city", mData.get(position).cn);
					data.putExtra("cityEn", mData.get(position).en);
					setResult(RESULT_OK,data);
					finish();
				}else{
					// Checks both INVISIBLE and GONE because getView hides unchecked marks with
					// GONE while this handler uses INVISIBLE. The model flag is updated along with
					// the icon, so recycled rows redraw the right state.
					View iv = view.findViewById(R.id.img_checked);
					int vi = iv.getVisibility();
					if(vi==View.INVISIBLE || vi==View.GONE){
						iv.setVisibility(View.VISIBLE);
						mData.get(position).checked = true;
					}
					else{
						iv.setVisibility(View.INVISIBLE);
						mData.get(position).checked = false;
					}
				}
			}
		});
		
		if(multiSelect){
			findViewById(R.id.tv_done).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Both strings are built in mData order; for checked cities with en values A
					// and B, citiesEn becomes "A,B," before trimming.
					String cities="";
					String citiesEn="";
					for(CityModel item:mData){
						if(item.checked){
							cities += item.cn + ",";
							citiesEn += item.en + ",";
						}
					}
					// With nothing checked, cities stays empty; a toast asks for at least one city
					// and the screen stays open.
					if(TextUtils.isEmpty(cities)){
						Utils.showToast(CitySelectActivity.this, "请至少选择一个城市!");
						return;
					}
					// 去掉最后一个逗号
					cities = cities.substring(0, cities.length()-1);
					// The trailing comma is removed from each string, giving "A,B"; the empty
					// check above guarantees a length of at least one, so the substring is safe.
					citiesEn = citiesEn.substring(0, citiesEn.length()-1);
					Intent data = new Intent();
					data.putExtra("city", cities);
					data.putExtra("cityEn", citiesEn);
					setResult(RESULT_OK,data);
					finish();
				}
			});
		}else{
			findViewById(R.id.tv_done).setVisibility(View.GONE);
		}
	}

	private void fetchCityList(String countryEn){
		Utils.showProgressDialog(this);
		HashMap<String,String> params = new HashMap<String,String>();
		// The country comes from the en extra, and the signature is added after it and the nonce.
		params.put("country", countryEn);
		params.put("nonce", "lorrato.xyz~");
		try {
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		HttpRequests.getInstance().fetchCityList(this, params, new HttpRequests.RequestCallBack() {
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				List<CityModel> tempList = gson.fromJson(result, new TypeToken<List<CityModel>>(){}.getType());
				// Appends the parsed cities; each starts with its checked flag as the parser
				// leaves it.
				mData.addAll(tempList);
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String result) {
				Utils.showToast(CitySelectActivity.this, result);
			}
			
			@Override
			public void onComplete() {
				Utils.dismissProgressDialog(CitySelectActivity.this);
			}
		});
	}
	
	private void initActionBar(){
		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.ab_title)).setText("选择城市");
	}
	
	class CityAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return mData.size();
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
			ViewHolderChild holder=null;
			if(convertView==null)
			{
				convertView=LayoutInflater.from(CitySelectActivity.this).inflate(R.layout.item_child_word,null);
				holder=new ViewHolderChild();
				holder.cityChinese = (TextView) convertView.findViewById(R.id.tv_citynamechinese);
				holder.cityEnglish = (TextView) convertView.findViewById(R.id.tv_citynameenglish);
				holder.line = convertView.findViewById(R.id.line_tag);
				holder.checked = (ImageView) convertView.findViewById(R.id.img_checked);
				convertView.setTag(holder);
			}else
				holder=(ViewHolderChild) convertView.getTag();
			holder.cityChinese.setText(mData.get(position).cn);
			holder.cityEnglish.setText(mData.get(position).en);
			
			if(position==mData.size()-1) holder.line.setVisibility(View.GONE);
			else holder.line.setVisibility(View.VISIBLE);
			
			// The check mark follows the model flag on every bind, so a recycled row never keeps
			// another city's mark.
			if(mData.get(position).checked){
				holder.checked.setVisibility(View.VISIBLE);
			}else{
				holder.checked.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		class ViewHolderChild
		{
			TextView cityChinese;
			TextView cityEnglish;
			View line;
			ImageView checked;
		}
	}
	
}
