/*
 * Shows a web page in a WebView and lets its JavaScript drive native screens through the object
 * registered as "JsToNative". The url comes from the intent; after each load the action-bar title
 * shows the page title unless script has set one through setTittle, which records it in mTitle.
 * Urls containing the order-detail path also get a share button that sends the url to a WeChat
 * chat. Bridge methods that touch views post their work to the UI thread.
 */
package com.lorrato.guide.module.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.util.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ErzhuanWebActivity extends BaseActivity {

    String url;
	protected WebView webView;
	TextView tv;
	/**
	 * Set by script through setTittle; once non-empty, page loads no longer overwrite the title.
	 */
	String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eactivityr);
        url = getIntent().getExtras().getString("url");
        
        findViewById(R.id.ab_customer).setVisibility(View.GONE);
		init();
	}

    private void init() {
		tv = (TextView) findViewById(R.id.ab_title);
		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Exposes JavaScriptInterface to page script as window.JsToNative; only its
		// @JavascriptInterface methods are callable.
		webView.addJavascriptInterface(new JavaScriptInterface(this),
				"JsToNative");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// A title set by script wins over the document title.
				if (TextUtils.isEmpty(mTitle))
					tv.setText(view.getTitle());
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view,
					final SslErrorHandler handler, SslError error) {
				// On Lollipop and above, mixed http content on an https page is blocked from then
				// on.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					webView.getSettings().setMixedContentMode(
							WebSettings.MIXED_CONTENT_NEVER_ALLOW);
				}
				final SslErrorHandler mHandler = handler;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ErzhuanWebActivity.this);
				builder.setMessage("ssl证书验证");
				builder.setPositiveButton("继续",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mHandler.cancel();
							}
						});

				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mHandler.cancel();
							}
						});

				// Releasing the back key while the dialog shows cancels the pending load and
				// closes the dialog; returning true consumes the key.
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if ((event.getAction() == KeyEvent.ACTION_UP)
								&& (keyCode == KeyEvent.KEYCODE_BACK)) {
							mHandler.cancel();
							dialog.dismiss();
							return true;
						}
						return false;
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(url);

        // The share button is only shown for order-detail pages.
        if (url.contains("/DGuide/OrderDetail")){
            View layoutShare = findViewById(R.id.layout_share);
            layoutShare.setVisibility(View.VISIBLE);
            layoutShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareWeChat();
                }
            });
        }
    }

    private void shareWeChat(){

        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");

        WXWebpageObject webPage = new WXWebpageObject();
        // The suffix is joined with "&", so it extends a query string already present in url.
        webPage.webpageUrl = url + "&userpay=1";
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = "蜜柚订单";
        msg.description = "您的订单已提交,请及时支付!";
        // The thumbnail is the bundled share icon encoded as PNG bytes.
        Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
        byte [] bitmapArray = Bitmap2Bytes(bit);
        msg.thumbData = bitmapArray;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each request's transaction tag distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends the link to a chat rather than to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);

    }

    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }


    /**
     * Methods called by page script; WebView invokes them on a background thread, not the UI
     * thread.
     */
    public class JavaScriptInterface {

		Activity mContext = null;

		public JavaScriptInterface(Activity context) {
			this.mContext = context;
		}

		@JavascriptInterface
		public void jump(String url, String param) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 6);
            bundle.putString("url", url);
            Utils.skipActivity(ErzhuanWebActivity.this, ActivityWebOthers.class, bundle);
		}


		@JavascriptInterface
		public void openNativePage(String object) {
			try {
				JSONObject jsonObject = new JSONObject(object);
				String url = jsonObject.optString("url");
				String title = jsonObject.optString("title");
				int isbackconfirm = jsonObject.optInt("isbackconfirm");
				int isneedlogin = jsonObject.optInt("isneedlogin");
				Bundle bundle = new Bundle();
				bundle.putInt("type", 6);
				bundle.putString("name", title);
				// Adds the app query parameters with "?" or "&" as needed, e.g. "/a" becomes
				// "/a?RuntimeEnvironment=ANDROID&hide=1&miuapp=g&guideId=<uid>" and "/a?x=1"
				// becomes "/a?x=1&RuntimeEnvironment=...".
				if (url.contains("?")){
                    bundle.putString("url", url + "&RuntimeEnvironment=ANDROID&hide=1&miuapp=g&guideId="+LorratoApplication.account.uid);
                }else {
                    bundle.putString("url", url + "?RuntimeEnvironment=ANDROID&hide=1&miuapp=g&guideId="+LorratoApplication.account.uid);
                }
				
				Utils.skipActivity(ErzhuanWebActivity.this, ErzhuanWebActivity.class, bundle);
			} catch (JSONException e) {
				// Malformed JSON is only logged and no page opens.
				e.printStackTrace();
			}
		}

		// Called from JS to go back in the page history, or close the page
		@JavascriptInterface
		public void nativeBack(){
			// WebView must be used on the UI thread, so the back step is posted there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (webView.canGoBack()) {
						webView.goBack();

					}else {
						finish();
					}
				}
			});
		}
		
		@JavascriptInterface
		public void setTittle(final String title){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv.setText(title);
					// Stored so onPageFinished stops replacing this title on later loads.
					mTitle = title;
				}
			});
		}

	}
}
