/*
 * Shows the signed-in account's reward summary. onCreate inflates the layout and binds the views,
 * then initData sends a signed request through HttpRequests.rewardDetail with a progress dialog
 * showing. On success the JSON is parsed with Gson into mData and loadView fills the text views,
 * shows or hides the rules block based on isopen, and attaches the navigation click listeners. A
 * failed request shows the message as a toast, and onComplete always dismisses the dialog.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.ErzhuanInfo;
import com.lorrato.guide.module.activity.web.ActivityErzhuan;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的兴趣奖励
 */
public class ActivityMyErzhuan extends BaseActivity {

	private TextView tvSurplusReward;/*剩余奖励*/
	
	private TextView tvTotalReward;/*总奖励*/
	
	private TextView tvDoneErzhuan;/*已完成兴趣*/
	
	private TextView tvRewarded;/*已提现*/
	
	private TextView tvRewardPercent;/*兴趣奖励比例*/
	
	private TextView tvRuleDetail;/*规则详情*/
	
	private TextView tvScaleTip;/*兴趣下方红色tip*/
	
	private TextView tvRewardDateRange;/*兴趣奖励比例日期有效期*/
	
	private TextView tvCountryLimit;/*国家单日奖励上限值*/
	
	private TextView tvMeLimit;/*个人/团队单日奖励上限值*/
	
	private TextView tvCountryLimitReachedTag;/*国家单日限额已达上限tag*/
	
	private TextView tvMeLimitReachedTag;/*个人/团队单日限额已达上限tag*/
	
	private TextView tvMeLimitTag;/*个人/团队单日限额tag*/
	
	private RelativeLayout layout_PayFTF;/*面对面支付*/
	
	/**
	 * Set only by the success callback, so it stays null until a response arrives; loadView
	 * depends on it being filled first.
	 */
	ErzhuanInfo mData;
	
	private LinearLayout layoutRrzhuanAndReward;
	
	private RelativeLayout layoutTop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because every findViewById there searches
        // this content view.
        setContentView(R.layout.activity_my_erzhuan);

        // initView runs before initData because loadView writes to the fields that initOther
        // assigns.
        initView();

        initData();
    }

    /**
     * 获取数据
     */
    private void initData() {
    	Map<String, String> params = new HashMap<String, String>();
		Account account = LorratoApplication.account;
		params.put("username", account.username);
		params.put("token", account.token);
		params.put("nonce", account.nonce);
		try {
			// The signature is computed over username, token and nonce with an empty second
			// argument. An IOException is only logged, so the request then goes out without a
			// signature entry.
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// nonce is an input to the signature but is taken out of the map before the map is passed
		// to rewardDetail.
		params.remove("nonce");
		Utils.showProgressDialog(this);
		HttpRequests.getInstance().rewardDetail(this, params, new HttpRequests.RequestCallBack() {
			
			@Override
			public void onSuccess(String json) {
				Gson gson = new Gson();
				mData = gson.fromJson(json, new TypeToken<ErzhuanInfo>(){}.getType());
				// The views are only filled after a successful parse. On failure they keep
				// whatever the layout defines.
				loadView();
			}
			
			@Override
			public void onFailure(String msg) {
				Utils.showToast(ActivityMyErzhuan.this, msg);
			}
			
			@Override
			public void onComplete() {
				// Pairs with the showProgressDialog call before the request, so the dialog closes
				// on both success and failure.
				Utils.dismissProgressDialog(ActivityMyErzhuan.this);
			}
		});
	}

	private void loadView() {
		tvSurplusReward.setText(mData.surplus_reward);
		tvTotalReward.setText(mData.erzhuan_reward);
		tvDoneErzhuan.setText(mData.done_erzhuan);
		tvRewarded.setText(mData.used_reward);
		// These two views are looked up on every loadView call instead of being held in fields.
		RelativeLayout layoutRuleDetail = (RelativeLayout) findViewById(R.id.layout_disappear_if_not_open);
		TextView tvNotOpenTag = (TextView) findViewById(R.id.tv_not_open_tag);
		// Only the exact string "1" counts as open. A null or any other value shows the not-open
		// tag and hides the whole rules block.
		if (mData.isopen != null && mData.isopen.equals("1")) {
			tvNotOpenTag.setVisibility(View.GONE);
			layoutRuleDetail.setVisibility(View.VISIBLE);
			tvRewardPercent.setText(mData.reward_rules_detail.reward_percent);
			tvScaleTip.setText(mData.reward_rules_detail.reward_tip);
			// The start and end dates are format arguments of the string resource, in that order.
			tvRewardDateRange.setText(getString(R.string.myerzhuan_date_range_content, mData.reward_rules_detail.date_start, mData.reward_rules_detail.date_end));
			tvCountryLimit.setText(mData.reward_rules_detail.country_reward_upper_limit);
			if (mData.reward_rules_detail.country_reached_limit.equals("1")) {//国家单日奖励已达上限
				tvCountryLimitReachedTag.setVisibility(View.VISIBLE);
			} else {
				tvCountryLimitReachedTag.setVisibility(View.GONE);
			}
			tvMeLimit.setText(mData.reward_rules_detail.me_reward_upper_limit);
			if (mData.reward_rules_detail.me_reached_limit.equals("1")) {//个人奖励已达上限
				tvMeLimitReachedTag.setVisibility(View.VISIBLE);
			} else {
				tvMeLimitReachedTag.setVisibility(View.GONE);
			}
			// show_group "1" labels the limit as a group limit. Any other value labels it as a
			// personal limit.
			if (mData.reward_rules_detail.show_group.equals("1")) {//团队兴趣
				tvMeLimitTag.setText(getString(R.string.myerzhuan_group_limit));
			} else {
				tvMeLimitTag.setText(getString(R.string.myerzhuan_self_limit));
			}
		} else {
			tvNotOpenTag.setVisibility(View.VISIBLE);
			layoutRuleDetail.setVisibility(View.GONE);
		}
		
		// Click listeners are attached here, after a successful response. If the request fails,
		// these layouts never get a listener.
		layout_PayFTF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//面对面赚兴趣协议
				Utils.skipActivity(ActivityMyErzhuan.this, ActivityErzhuan.class);
			}
		});
		
		//兴趣账单、奖励记录
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.skipActivity(ActivityMyErzhuan.this,
						ActivityErzhuanRewardBill.class);//兴趣账单、奖励记录
			}
		};
		// One listener is shared, so both the summary layout and the top layout open the same bill
		// and reward screen.
		layoutRrzhuanAndReward.setOnClickListener(clickListener);
		layoutTop.setOnClickListener(clickListener);
	}

	private void initView() {
		initActionBar();
		initOther();
	}

	private void initOther() {
		tvSurplusReward = (TextView) findViewById(R.id.tv_surplus_reward);
		tvTotalReward = (TextView) findViewById(R.id.tv_total_reward);
		tvDoneErzhuan = (TextView) findViewById(R.id.tv_done_erzhuan);
		tvRewarded = (TextView) findViewById(R.id.tv_rewarded);
		tvRewardPercent = (TextView) findViewById(R.id.tv_erzhuan_scale);
		tvScaleTip = (TextView) findViewById(R.id.tv_erzhuan_scale_tip);
		tvRewardDateRange = (TextView) findViewById(R.id.tv_erzhuan_scale_date_range);
		tvCountryLimit = (TextView) findViewById(R.id.tv_country_upper_limit_money);
		tvMeLimit = (TextView) findViewById(R.id.tv_team_or_self_upper_limit_money);
		tvCountryLimitReachedTag = (TextView) findViewById(R.id.tv_reached_upper_limit_country);
		tvMeLimitReachedTag = (TextView) findViewById(R.id.tv_reached_upper_limit_team_or_self);
		tvMeLimitTag = (TextView) findViewById(R.id.tv_self_tag);
		tvRuleDetail = (TextView) findViewById(R.id.tv_rule_detail);
		layout_PayFTF = (RelativeLayout) findViewById(R.id.layout_to_pay_facetoface);
		layoutRrzhuanAndReward = (LinearLayout) findViewById(R.id.layout_erzhuan_and_reward);
		layoutTop = (RelativeLayout) findViewById(R.id.layout_my_erzhuan_top);
	}

	private void initActionBar() {
		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The customer button in the shared action bar is hidden on this screen.
		findViewById(R.id.ab_customer).setVisibility(View.GONE);
		((TextView) findViewById(R.id.ab_title)).setText("自己奖励");
	}
}
