/*
 * Shows a web page in a WebView and links it to native screens through two JavaScript bridges.
 * init wires the views, turns on JavaScript and DOM storage, and registers
 * MTVerityWebViewController and JsToNative. It also installs a WebViewClient that answers
 * certificate errors with a dialog. Page scripts can ask for a picture: ShowUploadView saves
 * typeId and opens ActivityChoosePic, and onActivityResult passes the chosen URL and that typeId
 * back through a javascript: call. The back button, the action-bar back view and nativeBack all go
 * back in the WebView history first and leave the screen only when there is no history.
 */
package com.lorrato.guide.module.activity.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.lorrato.guide.module.activity.ActivityChoosePic;
import com.lorrato.guide.module.activity.ErzhuanWebActivity;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBaseWeb extends BaseActivity {
    protected WebView webView;
    protected TextView btnDone;

    /**
     * Set by the page in ShowUploadView and read in onActivityResult, so it must be stored before
     * the picker opens; it keeps its last value between uploads.
     */
    protected String typeId;
    /**
     * Request code that onActivityResult uses to tell the picker's reply apart from other results,
     * including those handled by subclasses.
     */
    private final int REQUEST_CODE_CHOOSE_ACTIVITY = 911;
    private TextView btnShare;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        init();
    }

    private void init() {
        btnDone = (TextView) findViewById(R.id.btn_done);
        // Hidden by default; this class never makes it visible again.
        btnDone.setVisibility(View.GONE);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings setting = webView.getSettings();
        // JavaScript must be on, or neither of the bridge objects registered below can be reached
        // by page scripts.
        setting.setJavaScriptEnabled(true);

        // The second argument of each addJavascriptInterface call is the global name page scripts
        // use, so renaming it breaks every page that calls these bridges.
        MTVerityWebViewControllersk mtvVerityWebViewControllersk = new MTVerityWebViewControllersk();
        webView.addJavascriptInterface(mtvVerityWebViewControllersk, "MTVerityWebViewController");
        webView.addJavascriptInterface(new JavaScriptInterface(this), "JsToNative");
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());




        // Action-bar back: steps back in the page history first, so a page reached by links is
        // left one step at a time before the activity closes.
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        // Subclasses that call setWebViewClient again replace this client, and the certificate
        // handling below then no longer applies.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // setMixedContentMode exists only from API 21; it stays in force for this WebView
                // after the dialog closes.
                if (Build.VERSION.SDK_INT >= 21) {
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                final SslErrorHandler mHandler = handler;
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ActivityBaseWeb.this);
                builder.setMessage("ssl证书验证");
                // Each way out of the dialog calls cancel on the handler, either button or the
                // back key, so the load that hit the certificate error is stopped in every case.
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
                // Acts only on ACTION_UP of the back key and returns true to consume it; other
                // keys return false and keep their default behaviour.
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
        btnShare = (TextView) findViewById(R.id.btn_share);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to the picker's request code with RESULT_OK; a cancelled pick leaves the
        // page untouched.
        if (requestCode == REQUEST_CODE_CHOOSE_ACTIVITY && resultCode == RESULT_OK) {
            String uri = data.getExtras().getString("url");
            // Calls the page function uploadImage with the picked URL and the saved typeId; for
            // example url "a.jpg" and typeId "3" give javascript:uploadImage('a.jpg','3').
            String call = "javascript:uploadImage('" + uri + "','" + typeId + "')";
            webView.loadUrl(call);
        }
        // Called after the local handling, so subclasses that override this method and call super
        // still get the upload path.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Bridge exposed to page scripts as MTVerityWebViewController; its one method starts the
     * picture-pick flow.
     */
    public class MTVerityWebViewControllersk {

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void ShowUploadView(String id) {
            // Saved first, because onActivityResult reads it when the picker returns.
            typeId = id;
            // The new activity is started from a Runnable posted to this Handler rather than
            // directly from the bridge call.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(ActivityBaseWeb.this, ActivityChoosePic.class);
                    startActivityForResult(intent, REQUEST_CODE_CHOOSE_ACTIVITY);
                }
            });
        }
    }

    public class JavaScriptInterface {
        Activity mContext;

        public JavaScriptInterface(Activity context) {
            mContext = context;
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void jump(final String name, final String json) {
            Bundle bundle = new Bundle();
            bundle.putString("url", name);
            Utils.skipActivity(ActivityBaseWeb.this, ErzhuanWebActivity.class, bundle);
        }


        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void openNativePage(String object) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(object);
                String url = jsonObject.optString("url");
                String title = jsonObject.optString("title");
                jsonObject.optInt("isbackconfirm");
                int isneedlogin = jsonObject.optInt("isneedlogin");

                // Only an isneedlogin value other than 1, including a missing key, reaches the
                // branch that opens ErzhuanWebActivity.
                if(1 == isneedlogin){

                }else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 6);

                    bundle.putString("name", title);
                    if (url.contains("?")) {
                        bundle.putString("url", url + "&device=android&RuntimeEnvironment=ANDROID&hide=1&miuapp=g" + "&guideId=" + LorratoApplication.account.uid );
                    } else {
                        bundle.putString("url", url + "?device=android&RuntimeEnvironment=ANDROID&hide=1&miuapp=g" + "&guideId=" + LorratoApplication.account.uid );
                    }

                    Utils.skipActivity(ActivityBaseWeb.this, ErzhuanWebActivity.class, bundle);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void nativeBack() {
            // Bridge methods are called off the UI thread, so the WebView history and finish are
            // handled inside runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            });
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void setTittle(final String title) {
            // The title view is changed inside runOnUiThread for the same reason, since views may
            // only be touched on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView tvTitleView = ((TextView) findViewById(R.id.ab_title));
                    tvTitleView.setText(title);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // System back follows the same rule as the action-bar back view: WebView history first,
        // then the default finish.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
