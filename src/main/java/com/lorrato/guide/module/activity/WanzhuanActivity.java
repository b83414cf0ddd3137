/*
 * Shows a fixed grid of six guide tiles under an action bar with a customer-service link, a title
 * and a back button. onCreate builds the views first, then starts a signed request for a rules
 * list; the parsed result is kept in mData. Tiles 0–3 open ActivityServiceRule with a type string
 * and need no network data. Tiles 4 and 5 open ActivityWebOthers with the name and url of mData
 * entries 1 and 0, and do nothing until that list has loaded with enough entries.
 */
package com.lorrato.guide.module.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.ServiceRule;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WanzhuanActivity extends Activity {

	

	GridView gvGuide;
	/**
	 * Null until onSuccess of the rules request assigns it, and it stays null if the request
	 * fails; the click handler reads it, so its checks cover taps made before a successful load.
	 */
	List<ServiceRule> mData;

	private MyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_guide);

		initView();
		initData();
	}

	/**
	 * Builds the request parameters from the current account, signs them and posts them;
	 * onComplete closes the progress dialog whether the call succeeded or failed.
	 */
	private void initData() {

		Utils.showProgressDialog(this);

		Map<String, String> requestParams = new HashMap<>();
		Account account = LorratoApplication.account;

		// LorratoApplication.account is read without a null check, so this screen assumes a
		// logged-in account.
		requestParams.put("username", account.username);
		requestParams.put("type", "5");
		requestParams.put("token", account.token);
		requestParams.put("nonce", account.nonce);

		try {
			// The signature is computed over all four parameters, nonce included; if signing
			// throws IOException the trace is printed and the request is sent without a signature
			// key.
			requestParams.put("signature", MD5.getSignatureByValue(requestParams, ""));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Removing the nonce after signing means the signature covers it, but it is not sent among
		// the parameters.
		requestParams.remove("nonce");

		Utils.showProgressDialog(this);

		HttpRequests.getInstance().getRulesList(this, requestParams, new HttpRequests.RequestCallBack() {

			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				// Gson maps the JSON array to a list of ServiceRule; the grid is not refreshed
				// because its tiles are fixed and never read mData.
				mData = gson.fromJson(result, new TypeToken<List<ServiceRule>>() {
				}.getType());
			}

			@Override
			public void onFailure(String msg) {
				Utils.showToast(WanzhuanActivity.this, msg);
			}

			@Override
			public void onComplete() {
				Utils.dismissProgressDialog(WanzhuanActivity.this);
			}
		});

	}

	private void initView() {
		TextView tvCustomer = (TextView) findViewById(R.id.ab_customer);
		tvCustomer.setText("客服");
		tvCustomer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.connectCustomerService(WanzhuanActivity.this);
			}
		});

		TextView tvTitle = (TextView) findViewById(R.id.ab_title);
		tvTitle.setText("玩转蜜柚");

		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		gvGuide = (GridView) findViewById(R.id.gridview);

		mAdapter = new MyAdapter();
		gvGuide.setAdapter(mAdapter);
		gvGuide.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match the tile order drawn by MyAdapter.getView, so a change to one
				// switch has to be mirrored in the other.
				switch (position) {
				case 0:
					Bundle bundle0 = new Bundle();
					bundle0.putString("type", "1");
					Utils.skipActivity(WanzhuanActivity.this, ActivityServiceRule.class, bundle0);
					break;

				case 1:
					Bundle bundle1 = new Bundle();
					bundle1.putString("type", "2");
					Utils.skipActivity(WanzhuanActivity.this, ActivityServiceRule.class, bundle1);
					break;

				case 2:
					Bundle bundle5 = new Bundle();
					bundle5.putString("type", "4");
					Utils.skipActivity(WanzhuanActivity.this, ActivityServiceRule.class, bundle5);
					break;
				case 3:
					Bundle bundle6 = new Bundle();
					bundle6.putString("type", "peixun");
					Utils.skipActivity(WanzhuanActivity.this, ActivityServiceRule.class, bundle6);
					break;
				case 4:
					// Needs at least two entries because it reads index 1; with a one-entry list
					// this tile does nothing, while tile 5 still opens entry 0.
					if (mData != null && mData.size() > 1) {
						Bundle bundle4 = new Bundle();
						bundle4.putInt("type", 6);
						bundle4.putString("name", mData.get(1).name);
						bundle4.putString("url", mData.get(1).url);
						Utils.skipActivity(WanzhuanActivity.this, ActivityWebOthers.class, bundle4);
					}
					break;
				case 5:
					if (mData != null && mData.size() != 0) {
						Bundle bundle3 = new Bundle();
						bundle3.putInt("type", 6);
						bundle3.putString("name", mData.get(0).name);
						bundle3.putString("url", mData.get(0).url);
						Utils.skipActivity(WanzhuanActivity.this, ActivityWebOthers.class, bundle3);
					}
					break;
				}
			}
		});

	}

	/**
	 * Reports a constant six tiles and draws each one from its position alone; getItem and
	 * getItemId return placeholders because the click handler works only on position.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 6;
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
			// Inflates the tile layout and caches its child views in a ViewHolder on first use; a
			// recycled view reuses the holder stored in its tag.
			if (convertView == null) {

				convertView = LayoutInflater.from(WanzhuanActivity.this).inflate(R.layout.item_play_lorrato, null);
				holder = new ViewHolder();

				holder.imgHot = (ImageView) convertView.findViewById(R.id.img_hot);
				holder.imgGuide = (ImageView) convertView.findViewById(R.id.img_guide);
				holder.tvGuide = (TextView) convertView.findViewById(R.id.tv_guide);
				holder.tvCommingSoon = (TextView) convertView.findViewById(R.id.tv_comingsoon);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// Each case sets all four views, including the hot badge and the coming-soon label, so
			// a recycled view never keeps the state of the tile it showed before; the badge is
			// visible only on tiles 2 and 3.
			switch (position) {
			case 0:
				holder.imgHot.setVisibility(View.INVISIBLE);
				holder.imgGuide.setImageResource(R.drawable.guide_servicestandard);
				holder.tvGuide.setText(getString(R.string.guide_servicestandard));
				holder.tvCommingSoon.setVisibility(View.GONE);

				break;
			case 1:
				holder.imgHot.setVisibility(View.INVISIBLE);
				holder.imgGuide.setImageResource(R.drawable.guide_jiangcheng);
				holder.tvGuide.setText(getString(R.string.guide_jiangcheng));
				holder.tvCommingSoon.setVisibility(View.GONE);
				break;
			case 2:
				holder.imgHot.setVisibility(View.VISIBLE);
				holder.imgGuide.setImageResource(R.drawable.guide_level);
				holder.tvGuide.setText(getString(R.string.guide_level));
				holder.tvCommingSoon.setVisibility(View.GONE);
				break;
			case 3:
				holder.imgHot.setVisibility(View.VISIBLE);
				holder.imgGuide.setImageResource(R.drawable.guide_peixun);
				holder.tvGuide.setText(getString(R.string.guide_peixun));
				holder.tvCommingSoon.setVisibility(View.GONE);
				break;
			case 4:
				holder.imgHot.setVisibility(View.INVISIBLE);
				holder.imgGuide.setImageResource(R.drawable.guide_erzhuan);
				holder.tvGuide.setText(getString(R.string.guide_erzhuan));
				holder.tvCommingSoon.setVisibility(View.GONE);
				break;
			case 5:
				holder.imgHot.setVisibility(View.INVISIBLE);
				holder.imgGuide.setImageResource(R.drawable.guide_yellow);
				holder.tvGuide.setText(getString(R.string.guide_yellow));
				holder.tvCommingSoon.setVisibility(View.GONE);

				break;

			default:
				break;
			}

			return convertView;
		}

		public class ViewHolder {
			ImageView imgHot;
			ImageView imgGuide;
			TextView tvGuide;
			TextView tvCommingSoon;
		}
	}

}
