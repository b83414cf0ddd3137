/*
 * Shows one ledger entry, passed in the "cash" extra as a Serializable WithDraw, by copying its
 * fields into the detail rows under an action bar with only a back button.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.model.WithDraw;
import com.lorrato.guide.module.frame.BaseActivity;

public class WithDrawDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_draw_detail);

		// Assumed non-null, since every row below reads its fields.
		WithDraw cash = (WithDraw) getIntent().getSerializableExtra("cash");

		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.ab_title)).setText("明细");
		findViewById(R.id.ab_customer).setVisibility(View.GONE);

		TextView money = (TextView) findViewById(R.id.money);
		money.setText(cash.fee);

		TextView snValue = (TextView) findViewById(R.id.sn_value);
		snValue.setText(cash.serial_number);

		TextView snTypeValue = (TextView) findViewById(R.id.sn_type_value);
		snTypeValue.setText(cash.type);

		TextView jyDateValue = (TextView) findViewById(R.id.jy_date_value);
		jyDateValue.setText(cash.time);

		TextView orderIdValue = (TextView) findViewById(R.id.order_id_value);
		// The theme is wrapped in parentheses before the order id, so theme "A" and order id "123"
		// show as "(A)123".
		orderIdValue.setText("(" + cash.theme + ")" + cash.ordid);

		TextView dateValue = (TextView) findViewById(R.id.date_value);
		dateValue.setText(cash.date);

		TextView remarkValue = (TextView) findViewById(R.id.remark_value);
		remarkValue.setText(cash.remark);

		// entries without an order hide the order-related rows
		if (TextUtils.isEmpty(cash.ordid)) {
			// TextUtils.isEmpty treats both a null and an empty order id as having no order.
			findViewById(R.id.layout_order_id).setVisibility(View.GONE);
			findViewById(R.id.layout_chuxing).setVisibility(View.GONE);
		}
	}

}
