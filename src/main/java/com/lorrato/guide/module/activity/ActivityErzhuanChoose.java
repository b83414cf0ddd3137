/*
 * Offers two choices, each opening its own screen, plus a "规则" action bar button that links to a
 * rules page. initActionBar creates that button hidden, and it becomes visible and clickable only
 * after the signed request returns the ErzhuanInfo holding the rules URL. If the request fails,
 * the button stays hidden.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.ErzhuanInfo;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ActivityErzhuanChoose extends BaseActivity {

	TextView tvRules;
	/**
	 * Null until the request succeeds; loadView and its click handler read rule_url from it.
	 */
	ErzhuanInfo mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erzhuan);
		initActionBar();
		initViews();
		initData();
	}

	private void initData() {
		Map<String, String> params = new HashMap<String, String>();
		Account account = LorratoApplication.account;
		params.put("username", account.username);
		params.put("token", account.token);
		params.put("nonce", account.nonce);
		try {
			// The signature is computed while nonce is still in the map, then nonce is removed so
			// it is not sent.
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e) {
			e.printStackTrace();
		}
		params.remove("nonce");
		HttpRequests.getInstance().rewardDetail(ActivityErzhuanChoose.this,
				params, new HttpRequests.RequestCallBack() {

					@Override
					public void onSuccess(String jsonStr) {
						Gson gson = new Gson();
						mData = gson.fromJson(jsonStr,
								new TypeToken<ErzhuanInfo>() {
								}.getType());
						loadView();
					}

					// Failure and completion do nothing, so after a failed request the rules
					// button stays invisible.
					@Override
					public void onFailure(String msg) {

					}

					@Override
					public void onComplete() {
					}
				});
	}
	
	/**
	 * Called only after mData is set, so the click handler can read mData.rule_url.
	 */
	private void loadView(){
		tvRules.setVisibility(View.VISIBLE);
		tvRules.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Type 6 and the title go to the web screen together with the URL.
				bundle.putInt("type", 6);
				bundle.putString("name", "二转奖励规则");
				bundle.putString("url", mData.rule_url);
				Utils.skipActivity(ActivityErzhuanChoose.this, ActivityWebOthers.class, bundle);
			}
		});
		
	}

	private void initViews() {
		findViewById(R.id.layout_erzhuan_self).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.skipActivity(ActivityErzhuanChoose.this,
								ActivityMyErzhuan.class);
					}
				});
		findViewById(R.id.layout_erzhuan_system).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.skipActivity(ActivityErzhuanChoose.this,
								ActivityPercentageList.class);
					}
				});
	}

	private void initActionBar() {
		findViewById(R.id.ab_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		tvRules = (TextView) findViewById(R.id.ab_customer);
		tvRules.setText("规则");
		// INVISIBLE keeps its layout space while hidden until loadView shows it.
		tvRules.setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.ab_title)).setText("二转奖励");
	}

}
