/*
 * Lists either rule documents or training entries in one ListView, chosen by the intent string
 * extra "type". The values "1", "2" and "4" fetch through serviceRuleApi and show only names with
 * MyAdapter. "peixun" fetches through trainRuleApi and shows image, title, subtitle and date with
 * MyAdapterPeixun. Both adapters and the item click listener read the shared mData list, which
 * each non-empty reply replaces completely. Tapping a row opens ActivityWebOthers with that item's
 * name and url, and initView runs before the fetch so the adapter exists when the reply arrives.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.crazydemon.imageloader.ImageLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.ServiceRule;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务标准/奖惩规则/司导分级
 */
public class ActivityServiceRule extends BaseActivity
{
	
	private ListView mList;
	
	private MyAdapter mAdapter;
	private MyAdapterPeixun mAdapterP;
	
	/**
	 * Shared by both adapters and the click listener, and filled only by the request callbacks.
	 */
	private List<ServiceRule> mData;
	String type; //1服务标准  2奖惩规则  4司导分级  peixun培训中心

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_service_rule);
	
		mData = new ArrayList<ServiceRule>();
		// type must be non-null, because equals is called on it in onCreate, initActionBar and
		// initOther.
		type = getIntent().getStringExtra("type");
		
		initView();
		if (!type.equals("peixun"))
		{
			initData();
		}else
		{
			initDataPeixun();
		}
		
		
	}
	

	
	/**
	 * Training variant of initData: it builds the same signed map but without a "type" entry and
	 * sends it to trainRuleApi.
	 */
	private void initDataPeixun()
	{
		Map<String, String> params = new HashMap<String, String>();
		Account acc = LorratoApplication.account;
		params.put("username", acc.username);
		params.put("token", acc.token);
		params.put("nonce", acc.nonce);
		try
		{
			params.put("signature", MD5.getSignatureByValue(params, ""));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// The nonce is part of the signature but is not sent itself.
		params.remove("nonce");
		
		HttpRequests.getInstance().trainRuleApi(this, params, new HttpRequests.RequestCallBack()
		{
			@Override
			public void onSuccess(String json)
			{
				Gson gson = new Gson();
				List<ServiceRule> list = gson.fromJson(json, new TypeToken<List<ServiceRule>>(){}.getType());
				// A null or empty reply leaves the rows already shown in place.
				if(list == null || list.size() == 0)
				{
					return;
				}
				mData.clear();
				mData.addAll(list);
				// This method runs only when type is "peixun", so the second branch is the one
				// taken; mAdapter was never created on this path.
				if (!type.equals("peixun"))
				{
					mAdapter.notifyDataSetChanged();
				}else
				{
					mAdapterP.notifyDataSetChanged();
				}
				
			}

			@Override
			public void onFailure(String msg)
			{
				
			}

			@Override
			public void onComplete()
			{
				
			}
		});
	}

	private void initData()
	{
		Map<String, String> params = new HashMap<String, String>();
		Account acc = LorratoApplication.account;
		params.put("username", acc.username);
		// type is among the signed values, so it is added before the signature is computed.
		params.put("type", type);
		params.put("token", acc.token);
		params.put("nonce", acc.nonce);
		try
		{
			params.put("signature", MD5.getSignatureByValue(params, ""));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		params.remove("nonce");
		
		HttpRequests.getInstance().serviceRuleApi(this, params, new HttpRequests.RequestCallBack()
		{
			@Override
			public void onSuccess(String json)
			{
				Gson gson = new Gson();
				List<ServiceRule> list = gson.fromJson(json, new TypeToken<List<ServiceRule>>(){}.getType());
				if(list == null || list.size() == 0)
				{
					return;
				}
				mData.clear();
				mData.addAll(list);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String msg)
			{
				
			}

			@Override
			public void onComplete()
			{
				
			}
		});
	}

	private void initView()
	{
		initActionBar();
		initOther();
	}

	private void initActionBar()
	{
		TextView tvTitle = (TextView) findViewById(R.id.ab_title);
		// Any type other than "1", "2" or "4", "peixun" included, gets the training-center title.
		if(type.equals("1"))
		{
			tvTitle.setText("服务标准");
		}
		else if(type.equals("2"))
		{
			tvTitle.setText("奖惩规则");
		}
		else if(type.equals("4"))
		{
			tvTitle.setText("司导分级");
		}else
		{
			tvTitle.setText("培训中心");
		}
		findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityServiceRule.this.finish();
			}
		});
	}

	private void initOther()
	{
		mList = (ListView) findViewById(R.id.list);
		// Only the adapter that matches type is created and the other field stays null, so every
		// notify call must choose its adapter by type.
		if (!type.equals("peixun"))
		{
			mAdapter = new MyAdapter();
			mList.setAdapter(mAdapter);
		}else
		{
			mAdapterP = new MyAdapterPeixun();
			mList.setAdapter(mAdapterP);
		}
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("type", 6);
				// For training rows, name is filled from title by MyAdapterPeixun.getView, which
				// has already run for any row that can be tapped.
				bundle.putString("name", mData.get(position).name);
				bundle.putString("url", mData.get(position).url);
				Utils.skipActivity(ActivityServiceRule.this, ActivityWebOthers.class, bundle);
			}
		});
	}
	


/**
 * One-line rows over mData showing each item's name; rows are recycled through the ViewHolder
 * stored as the view tag.
 */
class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if(convertView == null)
			{
				convertView = mLayoutInflater.inflate(R.layout.item_service_rule, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(mData.get(position).name);
			return convertView;
		}
		
		class ViewHolder
		{
			TextView name;
		}
		
	}
/**
 * Training rows over mData, each showing image, title, description and date, recycled the same way
 * as MyAdapter.
 */
class MyAdapterPeixun extends BaseAdapter
{

	@Override
	public int getCount()
	{
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.item_service_rule_peixun, null);
			holder = new ViewHolder();
			holder.imgPeixun= (ImageView) convertView.findViewById(R.id.img_peixun);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_peixun);
			holder.tvSubTitle = (TextView) convertView.findViewById(R.id.tv_subtitle_peixun);
			holder.tvDate= (TextView) convertView.findViewById(R.id.tv_date_peixun);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// image must be non-null; an empty string clears the picture instead of loading one.
		if (!mData.get(position).image.equals(""))
		{
			ImageLoader.loadImage(ActivityServiceRule.this, mData.get(position).image, holder.imgPeixun);
		}
		else
		{
			holder.imgPeixun.setImageDrawable(null);
		}
		holder.tvTitle.setText(mData.get(position).title);
		holder.tvSubTitle.setText(mData.get(position).description);
		holder.tvDate.setText(mData.get(position).date);
		
		// Copies title into name, because the click listener reads name when it passes the page
		// title to ActivityWebOthers.
		mData.get(position).name = mData.get(position).title;
		
		return convertView;
	}
	
	class ViewHolder
	{
		ImageView imgPeixun;
		TextView tvTitle;
		TextView tvSubTitle;
		TextView tvDate;
	}
	
}
}
