/*
 * Shows one complaint's details. onCreate reads the complaint id from the launching intent, binds
 * the text views, then requests that complaint from the server with a signed parameter map. The
 * JSON reply is parsed into a MyComplaint, and loadView copies it field by field into the views. A
 * progress dialog stays up from the start of the request until onComplete.
 */
package com.lorrato.guide.module.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.MyComplaint;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ActivityRecomplaintDetail extends Activity
{

	private TextView tvOrderId;
	private TextView tvComplaintId;
	private TextView tvComplaintContent;
	private TextView tvLevel;
	private TextView tvResult;
	
	private TextView tvCtype;
	private TextView tvDeductRecord;
	
	/**
	 * Taken from the intent extra "id" and sent to the server as the "complaintid" parameter.
	 */
	private String complaintid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_recomplaint_detail);
		
		// getExtras() returns null when the intent has no extras, so the caller must supply an
		// "id" extra.
		complaintid = getIntent().getExtras().getString("id");
		
		// The views must be bound before initData, because its callback writes into them.
		initView();
		initData();
	}

	private void initData()
	{
		Utils.showProgressDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		Account account = LorratoApplication.account;
		params.put("username", account.username);
		params.put("complaintid", complaintid);
		params.put("token", account.token);
		params.put("nonce", account.nonce);
		try
		{
			// The signature covers username, complaintid, token and nonce. On IOException the
			// stack trace is printed and the map is sent without a "signature" entry.
			params.put("signature", MD5.getSignatureByValue(params, ""));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// The nonce only feeds the signature and is removed before sending.
		params.remove("nonce");
		HttpRequests.getInstance().getComlaintDetail(this, params, new HttpRequests.RequestCallBack()
		{

			@Override
			public void onSuccess(String json)
			{
				Gson gson = new Gson();
				MyComplaint item = gson.fromJson(json, new TypeToken<MyComplaint>(){}.getType());
				loadView(item);
			}

			@Override
			public void onFailure(String msg)
			{
				Utils.showToast(ActivityRecomplaintDetail.this, msg);
			}

			@Override
			public void onComplete()
			{
				Utils.dismissProgressDialog(ActivityRecomplaintDetail.this);
			}
		});
	}

	private void loadView(MyComplaint item)
	{
		tvOrderId.setText(item.ordid);
		tvComplaintId.setText(item.complaintid);
		tvComplaintContent.setText(item.content);
		tvLevel.setText(item.violation_level);
		tvResult.setText(item.result);
		tvCtype.setText(item.ctype);
		// The deduction section is shown only for a non-empty log; a null or empty log hides it.
		if(item.deduct_money_log != null && item.deduct_money_log.length != 0)
		{
			findViewById(R.id.layout_deduct).setVisibility(View.VISIBLE);
			String result = "";
			for(String s : item.deduct_money_log)
			{
				result += s + "\n";
			}
			// Every entry gets a trailing newline, so the last one is cut off: ["a","b"] builds
			// "a\nb\n" and shows "a\nb". The non-empty check above means the string holds at least
			// one character.
			tvDeductRecord.setText(result.substring(0, result.length() - 1));
		}
		else
		{
			findViewById(R.id.layout_deduct).setVisibility(View.GONE);
		}
	}

	private void initView()
	{
		initActionBar();
		initOther();
	}

	private void initOther()
	{
		tvCtype = (TextView) findViewById(R.id.ctype);
		tvResult = (TextView) findViewById(R.id.tv_result);
		tvOrderId = (TextView) findViewById(R.id.tv_orderid);
		tvComplaintId = (TextView) findViewById(R.id.tv_id);
		tvComplaintContent = (TextView) findViewById(R.id.tv_content);
		tvLevel = (TextView) findViewById(R.id.tv_violation_level);
		tvDeductRecord = (TextView) findViewById(R.id.tv_deduct_record);
	}

	private void initActionBar()
	{
		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityRecomplaintDetail.this.finish();
			}
		});
		findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.ab_title)).setText("投诉详情");
	}
}
