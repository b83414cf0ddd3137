/*
 * Shows the detail of one ticket order. The order id comes from the launching intent, a signed
 * request is sent for that id, the JSON reply is parsed into a MyTicketOrderInfo, and six text
 * views are filled from it. onCreate runs getArg, then initView, then initData, because the
 * request needs the id and its success callback writes into the views that initView looks up.
 */
package com.lorrato.guide.module.activity.orderdetail;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.MainActivity;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.MyTicketOrderInfo;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ActivityMyTicket extends Activity {

	/**
	 * Looked up once in initView and written only by loadView, so they must be bound before any
	 * reply arrives.
	 */
	private TextView tv_title, tv_remark, tv_orderNum, tv_startTime, tv_personName, tv_personTel;

	private String id;

	private MyTicketOrderInfo orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_detail_ticket_food);
		getArg();
		initView();
		initData();
	}

	private void getArg() {
		// Assumes the intent carries extras; a missing "id" leaves the field null, and the null is
		// still put into the request map.
		id = getIntent().getExtras().getString("id");
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.detail_title_tv);
		tv_orderNum = (TextView) findViewById(R.id.detail_ordernum_tv);
		tv_startTime = (TextView) findViewById(R.id.start_time_tv);
		tv_personName = (TextView) findViewById(R.id.person_name_tv);
		tv_personTel = (TextView) findViewById(R.id.person_tel_tv);
		tv_remark = (TextView) findViewById(R.id.remark_tv);
		initActionbar();
	}

	private void initActionbar() {
		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ab_customer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.connectCustomerService(ActivityMyTicket.this);
			}
		});
	}

	private void initData() {

		Utils.showProgressDialog(ActivityMyTicket.this);

		// Fallback source of credentials, read only when the in-memory account has no username.
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		final Map<String, String> params = new HashMap<String, String>();
		Account account = LorratoApplication.account;
		// Uses the live account when it has a username; otherwise each value comes from the
		// "userinfo" preferences, with a fixed default per key.
		if (account.username != null) {
			params.put("username", account.username);
			params.put("token", account.token);
			params.put("id", id);
			params.put("nonce", account.nonce);
		} else {
			params.put("username", sp.getString("username", "default"));
			params.put("token", sp.getString("password", "default"));
			params.put("id", id);
			params.put("nonce", sp.getString("nonce", "lorrato.xyz~"));
		}
		try {
			// The signature is computed while "nonce" is still in the map. If signing throws
			// IOException, the trace is printed and the request goes out with no "signature" key.
			params.put("signature", MD5.getSignatureByValue(params, ""));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// The nonce takes part in the signature but is not sent as a parameter.
		params.remove("nonce");

		HttpRequests.getInstance().myOrderDetailApi(this, params, new HttpRequests.RequestCallBack() {
			@Override
			public void onSuccess(String json) {

				Gson gson = new Gson();
				orderInfo = gson.fromJson(json, new TypeToken<MyTicketOrderInfo>() {
				}.getType());
				// A null parse result leaves every view untouched.
				if (null != orderInfo)
					loadView(orderInfo);
			}

			@Override
			public void onFailure(String msg) {
				Utils.showToast(ActivityMyTicket.this, msg);
				// When the activity was opened with push "true", MainActivity is started before
				// this one closes. Otherwise the activity just closes.
				if (getIntent().getExtras().getString("push", "false").equals("true")) {
					Utils.skipActivity(com.lorrato.guide.module.activity.orderdetail.ActivityMyTicket.this, MainActivity.class);
					finish();
				} else
					finish();
			}

			@Override
			public void onComplete() {
				// Runs after either outcome, so the dialog opened at the start of initData is
				// closed.
				Utils.dismissProgressDialog(com.lorrato.guide.module.activity.orderdetail.ActivityMyTicket.this);
			}
		});
	}

	private void loadView(MyTicketOrderInfo orderInfo) {

		tv_startTime.setText(orderInfo.date);
		tv_personName.setText(orderInfo.uname);
		tv_personTel.setText(orderInfo.umobile);
		tv_remark.setText(orderInfo.uremarks);
		tv_title.setText(orderInfo.title);
		tv_orderNum.setText(orderInfo.ordid);

	}

}
