/*
 * Shows a read-only detail screen for one withdrawal record passed as the serializable "cash"
 * extra: its fee, theme and order id, date and remark, with a back button that finishes the screen
 * and the action bar's customer view hidden.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.model.WithDraw;
import com.lorrato.guide.module.frame.BaseActivity;

public class NoWithDrawActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_with_draw);

		final WithDraw cash=(WithDraw) getIntent().getSerializableExtra("cash");
		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.ab_title)).setText("明细");
		findViewById(R.id.ab_customer).setVisibility(View.GONE);

		TextView money=(TextView)findViewById(R.id.money);
		money.setText(cash.fee);
		TextView orderIdValue=(TextView)findViewById(R.id.order_id_value);
		// Puts the theme in parentheses before the order id; for example theme "A" and ordid "123"
		// show "(A)123".
		orderIdValue.setText("("+cash.theme+")"+cash.ordid);
		TextView dateValue=(TextView)findViewById(R.id.date_value);
		dateValue.setText(cash.date);
		TextView remarkValue=(TextView)findViewById(R.id.remark_value);
		remarkValue.setText(cash.remark);
	}


}
