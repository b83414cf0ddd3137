/*
 * Shows a choice for an order: transfer it, using one of the free transfers left this month, or
 * cancel it. The order id, the remaining-times text and the cancel tip arrive as intent extras.
 * The chosen action goes back to the caller as a RESULT_OK intent whose type extra is transfer or
 * cancel.
 */
package com.lorrato.guide.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.module.frame.BaseActivity;

public class CancelButtonActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before the layout is set and are final, so the click handlers can
        // echo them back to the caller.
        final String times = getIntent().getStringExtra("times");
        final String orderId = getIntent().getStringExtra("orderId");
        final String cancelTip = getIntent().getStringExtra("cancel_tip");
        setContentView(R.layout.activity_cancel_button);
        TextView tag = (TextView) findViewById(R.id.btn_tag);
        tag.setText("您本月还有" + times + "次免责转单机会");
        TextView transfer = (TextView) findViewById(R.id.btn_transfer);
        transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the order id and the remaining count, so the caller can go ahead with
                // the transfer.
                Intent data = new Intent();
                data.putExtra("type", "transfer");
                data.putExtra("orderId",orderId);
                data.putExtra("times",times);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        TextView cancel = (TextView) findViewById(R.id.btn_cancel_order);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the order id and the cancel tip, so the caller can go ahead with the
                // cancellation.
                Intent data = new Intent();
                data.putExtra("type", "cancel");
                data.putExtra("orderId", orderId);
                data.putExtra("cancel_tip",cancelTip);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        // A tap on the outer view closes without setResult, so the caller gets RESULT_CANCELED and
        // no intent.
        findViewById(R.id.all_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
