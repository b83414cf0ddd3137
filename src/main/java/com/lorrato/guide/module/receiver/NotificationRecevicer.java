/*
 * Relays each broadcast it receives to the listener passed to its constructor, handing over only
 * the intent's "notification" string extra, which is null when that extra is absent.
 */
package com.lorrato.guide.module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationRecevicer extends BroadcastReceiver {
	private OnReceiveListener onReceiveListener;
	public NotificationRecevicer(OnReceiveListener onReceiveListener) {
		this.onReceiveListener = onReceiveListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String notification = intent.getStringExtra("notification");
		onReceiveListener.onListener(notification);
	}

	public interface OnReceiveListener {
		public void onListener(String notification);
	}
}
