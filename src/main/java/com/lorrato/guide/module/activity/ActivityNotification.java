/*
 * Shows a menu of notification categories and opens the matching screen when a row is tapped. One
 * shared click listener dispatches on the tapped view's id. The customer-message row goes to
 * UserStore.goToKefu, and the settlement row opens ActivitySettlement. Every other row opens
 * ActivityMessage with an int "type" extra taken from the codes below. The action bar's back
 * button finishes the screen, and its customer button is hidden.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.Utils;

public class ActivityNotification extends BaseActivity {

	/**
	 * Category codes are sent to ActivityMessage as the int extra "type". Codes 2 and 3 hold the
	 * same values as the constants ActivityNotificationList switches on.
	 */
	private static final int BIDDED_NOTIFICATION = 1;
	private static final int CARPOOLLING_NOTIFICATION = 2;
	private static final int CANCEL_NOTIFICATION = 3;
	private static final int SETTLEMENT_NOTIFICATION = 4;
	private static final int NEWS_ACTIVITY_NOTIFICATION = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		initView();
	}

	private void initView() {
		initActionBar();
		initEvent();
	}

	private void initEvent() {
		// One listener serves all six rows and dispatches on the clicked view's id. A fresh Bundle
		// is built on every tap, so no extras carry over from an earlier tap.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				switch (v.getId()) {
				case R.id.layout_cutomer_message:
					UserStore.goToKefu(ActivityNotification.this);
					break;
				case R.id.layout_bidded_notification:
					bundle.putInt("type", BIDDED_NOTIFICATION);
					Utils.skipActivity(ActivityNotification.this, ActivityMessage.class, bundle);
					break;
				case R.id.layout_carpoolling_notification:
					bundle.putInt("type", CARPOOLLING_NOTIFICATION);
					Utils.skipActivity(ActivityNotification.this, ActivityMessage.class, bundle);
					break;
				case R.id.layout_cancel_notification:
					bundle.putInt("type", CANCEL_NOTIFICATION);
					Utils.skipActivity(ActivityNotification.this, ActivityMessage.class, bundle);
					break;
				case R.id.layout_settlement_notification:
					bundle.putInt("type", SETTLEMENT_NOTIFICATION);
					Utils.skipActivity(ActivityNotification.this, ActivitySettlement.class);
					break;
				case R.id.layout_news_activity_notification:
					bundle.putInt("type", NEWS_ACTIVITY_NOTIFICATION);
					Utils.skipActivity(ActivityNotification.this, ActivityMessage.class, bundle);
					break;
				default:
					break;
				}
			}
		};
		findViewById(R.id.layout_cutomer_message).setOnClickListener(clickListener);
		findViewById(R.id.layout_bidded_notification).setOnClickListener(clickListener);
		findViewById(R.id.layout_carpoolling_notification).setOnClickListener(clickListener);
		findViewById(R.id.layout_cancel_notification).setOnClickListener(clickListener);
		findViewById(R.id.layout_settlement_notification).setOnClickListener(clickListener);
		findViewById(R.id.layout_news_activity_notification).setOnClickListener(clickListener);
	}

	private void toChatActivity() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
					LorratoApplication.notificationCount.customUnread = 0;
			}
		});
	}

	private void initActionBar() {
		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// INVISIBLE hides the customer button but keeps the space it takes in the action bar
		// layout.
		findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.ab_title)).setText("通知");
	}
}
