/*
 * Shows the HTTPS registration page in the shared web view and lets that page hand the new account
 * back to the app through a JavaScript bridge. When the page calls the bridge with a user id and
 * password, the bridge sends a signed login request. On success it copies the returned session
 * fields onto the shared LorratoApplication.account, records them through AccountUtil, and opens
 * ActivityVerify with type "register". The activity adds itself to ActivitysManager as a step
 * activity on create and removes itself in finish(). While the URL contains "register", the action
 * bar hides the customer button, and its title follows whichever page has loaded.
 */
package com.lorrato.guide.module.activity.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.Config;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.module.frame.ActivitysManager;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.AccountUtil;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

public class ActivityRegister extends ActivityBaseWeb {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with finishStepActivity in finish(), so every way out of this screen, whether the
        // back arrow or a successful auto-login, removes it from the manager's step list again.
        ActivitysManager.getInstance().addStepActivity(this);
        initView();
    }

    private void initView() {
        String mUrl = Config.getWEB_BASE_URL_HTTPS();
        Utils.showProgressDialog(this);
        // The progress dialog shown just above is dismissed only by onPageFinished in the client
        // set below, so the client must be installed before any page can finish.
        webView.loadUrl(mUrl + "user/register.html?hm=1");

        ActivityRegister.MTVerityWebViewControllersk mtvVerityWebViewControllersk = new ActivityRegister.MTVerityWebViewControllersk();
        // Script on the loaded pages reaches the bridge as window.MTVerityWebViewController, so
        // this name must match what the registration page calls.
        webView.addJavascriptInterface(mtvVerityWebViewControllersk, "MTVerityWebViewController");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Utils.dismissProgressDialog(ActivityRegister.this);
                TextView tv = (TextView) findViewById(R.id.ab_customer);
                // Any URL containing "register", such as the initial user/register.html, hides the
                // customer button, and every other page the site moves to shows it again.
                if (url.contains("register")) {
                    tv.setVisibility(View.INVISIBLE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                }
                ((TextView) findViewById(R.id.ab_title)).setText(view.getTitle());
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler handler, SslError error) {

                // The mixed content setting exists only from API 21, so older devices skip it.
                if (Build.VERSION.SDK_INT >= 21) {
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                final SslErrorHandler mHandler = handler;
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRegister.this);
                builder.setMessage("ssl证书验证");
                builder.setPositiveButton("继续",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mHandler.cancel();
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mHandler.cancel();
                            }
                        });
                // Closing the dialog with the back key also calls cancel() on the handler.
                // Returning true consumes the key, so the dialog is not dismissed a second time by
                // default handling.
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
        ((TextView) findViewById(R.id.ab_customer)).setVisibility(View.INVISIBLE);
        initAcitonbar();
    }

    private void initAcitonbar() {
        ((TextView) findViewById(R.id.ab_title)).setText("注册");
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All web view cookies are cleared before leaving, so a session set by the
                // registration pages does not carry into the next web page the app opens.
                CookieSyncManager.createInstance(ActivityRegister.this);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Runs before super.finish(), so the manager drops this step whether finish comes from the
        // back arrow, the login callback or elsewhere.
        ActivitysManager.getInstance().finishStepActivity(this);
        super.finish();
    }

    public class MTVerityWebViewControllersk {

        /**
         * Invoked by the page with the credentials it just registered. It runs on a web view
         * thread rather than the UI thread, and it starts the login request from there.
         */
        @JavascriptInterface
        public void AutoLoginWithAccount_Pwd_(final String uid, final String password) {


            final String username = uid;
            final String passwords = password;

            HashMap<String, String> params = new HashMap<>();

            params.put("username", uid);
            params.put("passwd", password);
            params.put("type", "android");
            // A missing account or an empty imei is replaced by a new Account with imei "default".
            // As a result, devicetoken is never empty, and onSuccess always finds a non-null
            // account to write into.
            if (LorratoApplication.account == null || TextUtils.isEmpty(LorratoApplication.account.imei)) {
                LorratoApplication.account = new Account();
                LorratoApplication.account.imei = "default";
            }
            params.put("devicetoken", LorratoApplication.account.imei);

            // the nonce only feeds the signature and is not sent
            params.put("nonce", "SIGNATURE_NONCE_PLACEHOLDER");
            try {
                // The signature covers every param, including the nonce. If signing throws, the
                // exception is only printed and the request is sent without a signature field.
                params.put("signature", MD5.getSignatureByValue(params, ""));
            } catch (IOException e) {
                e.printStackTrace();
            }
            params.remove("nonce");

            HttpRequests.getInstance().userLoginApi(ActivityRegister.this, params, new HttpRequests.RequestCallBack() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onSuccess(String json) {
                    Gson gson = new Gson();
                    Account item = gson.fromJson(json, new TypeToken<Account>() {
                    }.getType());

                    // Only these fields are copied from the parsed reply onto the existing account
                    // object, so the imei set above survives instead of being replaced by the
                    // parsed Account.
                    LorratoApplication.account.username = username;
                    LorratoApplication.account.password = passwords;
                    LorratoApplication.account.token = item.token;
                    LorratoApplication.account.nonce = item.nonce;
                    LorratoApplication.account.city = item.city;
                    LorratoApplication.account.uid = item.uid;
                    LorratoApplication.account.rongtoken = item.rongtoken;

                    AccountUtil.recodeUserName(ActivityRegister.this, LorratoApplication.account);

                    Bundle bundle = new Bundle();
                    bundle.putString("type", "register");
                    Utils.skipActivity(ActivityRegister.this, ActivityVerify.class, bundle);
                    // finish() does not end this method, so the push alias below is still
                    // registered after the verify screen is started.
                    finish();

                    String enviroment = Config.getJpushEnv();

                    // The alias joins "notice", the uid and the push environment; for example, uid
                    // 42 with environment "dev" gives "notice42dev". The callback ignores the
                    // result.
                    JPushInterface.setAlias(ActivityRegister.this, "notice" + item.uid + enviroment, new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {

                        }
                    });
                }

                @Override
                public void onFailure(String msg) {
                    // On failure the user stays on the registration page with the message as a
                    // toast.
                    Utils.showToast(ActivityRegister.this, msg);
                }

            });


        }

    }
}
