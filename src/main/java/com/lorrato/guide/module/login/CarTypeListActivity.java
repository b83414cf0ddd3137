/*
 * Lists the car types for one brand and returns the tapped type to the caller. onCreate reads
 * carmodelid and country from the launching Intent and starts a signed request. Its result fills
 * mData, which the adapter renders. A tap packs that type's fields into a result Intent and
 * finishes with RESULT_OK.
 */
package com.lorrato.guide.module.login;

import android.content.Intent;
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
import com.lorrato.guide.R;
import com.lorrato.guide.model.CarTypeModel;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车辆型号列表
 *
 */
public class CarTypeListActivity extends BaseActivity {

	ListView mList;
	List<CarTypeModel> mData;
	CarTypeAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_type_list);
		mData = new ArrayList<CarTypeModel>();
		mList = (ListView) findViewById(R.id.city_list);
		mAdapter = new CarTypeAdapter();
		mList.setAdapter(mAdapter);
		initActionBar();
		// Extras must hold carmodelid and country, as sent by CarModelListActivity's child click.
		String carmodelId = getIntent().getExtras().getString("carmodelid");
		fetchCityList(carmodelId);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Sends luggage, Chinese and English names, guest, seat and id of the tapped row;
				// CarModelListActivity adds its brand fields to this same Intent.
				Intent data = new Intent();
				data.putExtra("luggage", mData.get(position).luggage);
				data.putExtra("cartypecn", mData.get(position).cn);
				data.putExtra("cartypeen", mData.get(position).en);
				data.putExtra("guest", mData.get(position).guest);
				data.putExtra("seat", mData.get(position).seat);
				data.putExtra("cartypeid", mData.get(position).id);
				setResult(RESULT_OK,data);
				finish();
			}
		});
	}

	private void fetchCityList(String carmodelId){
		Utils.showProgressDialog(this);
		HashMap<String,String> params = new HashMap<String,String>();
		// The brand id and country are put before the nonce and signature, so the signature sees
		// all three values.
		params.put("carmodel_id", carmodelId);
		//得到country
		params.put("country", getIntent().getExtras().getString("country"));
		params.put("nonce", "lorrato.xyz~");
		try {
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		HttpRequests.getInstance().fetchCarType(this, params, new HttpRequests.RequestCallBack() {
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				List<CarTypeModel> tempList = gson.fromJson(result, new TypeToken<List<CarTypeModel>>(){}.getType());
				// Results are appended to mData, and the change notice makes the list draw them.
				mData.addAll(tempList);
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String result) {
				Utils.showToast(CarTypeListActivity.this, result);
			}
			
			@Override
			public void onComplete() {
				// Closes the progress dialog opened at the start of the request.
				Utils.dismissProgressDialog(CarTypeListActivity.this);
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
		((TextView)findViewById(R.id.ab_title)).setText("车辆型号");
	}
	
	class CarTypeAdapter extends BaseAdapter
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
				convertView=LayoutInflater.from(CarTypeListActivity.this).inflate(R.layout.item_child_word,null);
				holder=new ViewHolderChild();
				holder.cityChinese = (TextView) convertView.findViewById(R.id.tv_citynamechinese);
				holder.cityEnglish = (TextView) convertView.findViewById(R.id.tv_citynameenglish);
				holder.line = convertView.findViewById(R.id.line_tag);
				convertView.setTag(holder);
			}else
				holder=(ViewHolderChild) convertView.getTag();
			holder.cityChinese.setText(mData.get(position).cn);
			// The second line summarizes capacity; for a type with seat 5, guest 4 and luggage 2
			// it reads "车座数:5 乘客数:4 行李数:2".
			holder.cityEnglish.setText("车座数:"+mData.get(position).seat+" 乘客数:"+mData.get(position).guest+" 行李数:"+mData.get(position).luggage);
			
			// Hides the divider on the last row only; recycled rows are set both ways, so a reused
			// last-row view regains its line elsewhere.
			if(position==mData.size()-1) holder.line.setVisibility(View.GONE);
			else holder.line.setVisibility(View.VISIBLE);
			
			return convertView;
		}
		
		class ViewHolderChild
		{
			TextView cityChinese;
			TextView cityEnglish;
			View line;
		}
	}
	
}
