/*
 * Shows the fleet screen and routes its three actions: opening the fleet order list, sharing an
 * invite link built from the "qrid" extra, and opening the add-member screen with the extras this
 * screen received.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lorrato.guide.Config;
import com.lorrato.guide.R;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.util.Utils;

/**
 * 我的车队
 * 
 * 
 */
public class ActivityFleetInfo extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_fleet_info);
	// Read once here and captured by the invite handler; the screen must be started with extras,
	// since getExtras is dereferenced directly.
	final String qrid = getIntent().getExtras().getString("qrid");
	initActionbar();
	findViewById(R.id.fleet_order).setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Utils.skipActivity(ActivityFleetInfo.this, ActivityFleetOrder.class);

	    }
	});
	findViewById(R.id.invite_fleet_member).setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		String mUrl = Config.getWEB_BASE_URL();
		// The shared link is the web base URL followed by "user/ctregister/code/", the qrid and
		// ".html".
		showShare(mUrl + "user/ctregister/code/" + qrid + ".html");
	    }
	});
	findViewById(R.id.add_fleet_member).setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Forwards the received extras unchanged, so the add-member screen gets the same qrid.
		Utils.skipActivity(ActivityFleetInfo.this, ActivityAddMember.class, getIntent().getExtras());
	    }
	});

    }

    private void initActionbar() {
	findViewById(R.id.ab_back).setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});
	((TextView) findViewById(R.id.ab_title)).setText("车队信息");
	findViewById(R.id.ab_customer).setVisibility(View.GONE);
    }

    /**
     * Hands the built link to ShareActivity under the "URL" key.
     */
    private void showShare(String json) {
	Bundle bundle = new Bundle();
	bundle.putString("URL", json);
	Utils.skipActivity(this, ShareActivity.class, bundle);

    }

}
