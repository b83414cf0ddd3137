/*
 * Shows the member-benefits screen: a counter of used bids over total bids taken from the
 * logged-in account's vip_info, and a row that opens HuiyuanChooseDateActivity. The action bar
 * hides its custom button, shows a fixed title and closes the screen on back. Nothing is fetched
 * here; the counter reflects vip_info as held in LorratoApplication.account when the screen is
 * created.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.util.Utils;

public class HuiyuanActivity extends BaseActivity {

    TextView mTvTimes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huiyuan);
        initActionbar();
        mTvTimes = (TextView) findViewById(R.id.tv_times);
/*
    "vip_info": {
        "total_bid_num": 3,
        "last_bid_date": "",
        "active_date": "",
        "bid_num": 0,
        "vip_state": 1,
        "active_end_date": "",
        "active_start_date": ""
    },*/
        mTvTimes.setText(LorratoApplication.account.vip_info.bid_num + "/" + LorratoApplication.account.vip_info.total_bid_num);
        findViewById(R.id.layout_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date screen opens without any extras.
                Utils.skipActivity(HuiyuanActivity.this, HuiyuanChooseDateActivity.class);
            }
        });
    }

    private void initActionbar() {
        findViewById(R.id.ab_customer).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.ab_title);
        title.setText("会员权益");
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
