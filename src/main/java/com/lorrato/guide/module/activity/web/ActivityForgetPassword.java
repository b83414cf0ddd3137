/*
 * Shows the password-recovery web page from the configured HTTPS base URL in the base class's
 * WebView. A progress dialog covers the load until onPageFinished, which also puts the page title
 * in the action bar. The WebViewClient installed here replaces the base client, so it repeats the
 * certificate-error dialog with the same cancel-on-every-choice behaviour. initAcitonbar points
 * the customer view at customer service and replaces the base back listener with a plain finish.
 * The system back key still uses the base onBackPressed, which walks the WebView history first.
 */
package com.lorrato.guide.module.activity.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorrato.guide.Config;
import com.lorrato.guide.R;
import com.lorrato.guide.util.Utils;

public class ActivityForgetPassword extends ActivityBaseWeb {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		String mUrl = Config.getWEB_BASE_URL_HTTPS();
		Utils.showProgressDialog(this);
		// The page is requested before the client below is installed; the progress dialog shown
		// above is dismissed only in this client's onPageFinished.
		webView.loadUrl(mUrl + "user/fpasswd.html?hm=1");
		initAcitonbar( );

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Utils.dismissProgressDialog(ActivityForgetPassword.this);
				((TextView) findViewById(R.id.ab_title)).setText(view.getTitle());
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Do not continue when the certificate is invalid
				if (Build.VERSION.SDK_INT >= 21) {
					// Needs API 21; it blocks mixed content for this WebView from then on.
					webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
				}
				final SslErrorHandler mHandler = handler;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ActivityForgetPassword.this);
				builder.setMessage("ssl证书验证");
				builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mHandler.cancel();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mHandler.cancel();
					}
				});
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_UP
								&& keyCode == KeyEvent.KEYCODE_BACK) {
							mHandler.cancel();
							dialog.dismiss();
							return true;
						}
						return false;
					}
				});
				final AlertDialog dialog = builder.create();
				dialog.show();
			}

		});
	}

	/**
	 * 初始化actionbar
	 */
	private void initAcitonbar() {
		TextView tvTitleView = ((TextView) findViewById(R.id.ab_title));
		tvTitleView.setText("找回密码");
		// Replaces the base class's back listener, so the action-bar back closes the screen even
		// when the page has history.
		findViewById(R.id.ab_customer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Utils.connectCustomerService(ActivityForgetPassword.this);
			}
		});
		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
