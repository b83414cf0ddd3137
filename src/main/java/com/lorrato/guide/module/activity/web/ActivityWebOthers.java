/*
 * Generic web page host driven by the integer "type" extra, which holds one of the TAG constants.
 * Account pages load under Config.getWEB_BASE_URL() with uid and token from the shared account.
 * TAG_OTHER and TAG_SERVICE_RULE load a caller-supplied url and name, and any tag with no case
 * falls to the default branches. initAcitonbar runs before loading and sets fixed titles and back
 * behaviour. For TAG_USER_PAY there is also a rules button, which opens another instance of this
 * activity, and a done button, which saves reg_status 4 and then routes by the guide_auth field of
 * the account summary.
 */
package com.lorrato.guide.module.activity.web;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorrato.guide.Config;
import com.lorrato.guide.MainActivity;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.Constants;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.module.login.VerifyFailedActivity;
import com.lorrato.guide.module.login.VerifyingActivity;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.AccountUtil;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.util.pref.PreferenceManagers;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWebOthers extends ActivityBaseWeb {
    /**
     * Values of the "type" extra. TAG_SERVICE_RULE and TAG_NEWS have no case in either switch, and
     * TAG_INFO has none in initAcitonbar, so they take the default branches there.
     */
    static final int TAG_OTHER = 0;
    static final int TAG_CAR_INDEX = 1;
    static final int TAG_USER_AUTH = 2;
    static final int TAG_USER_BASEINFO = 3;
    static final int TAG_SETUP_INDEX = 4;
    static final int TAG_USER_PAY = 5;
    static final int TAG_SERVICE_RULE = 6;
    static final int TAG_NEWS = 7;
    static final int TAG_INFO = 8;
    private String url;
    private int tag;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is dereferenced directly, so callers must always pass a bundle. A missing
        // "type" key reads as 0, which is TAG_OTHER.
        tag = getIntent().getExtras().getInt("type");
        if (tag == TAG_SERVICE_RULE || tag == TAG_OTHER) {
            name = getIntent().getExtras().getString("name");
            url = getIntent().getExtras().getString("url", "www.tourguide.example");
        }
        // initView runs first so the page is loading before the pay-only done button, inherited
        // from the base class, is shown and wired.
        initView();
        if (tag == TAG_USER_PAY) {
            // REG_TYPE is "3" while the pay page is open and becomes "4" once the save below
            // succeeds.
            Constants.REG_TYPE = "3";
            btnDone.setVisibility(View.VISIBLE);
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.showProgressDialog(ActivityWebOthers.this);
                    HashMap<String, String> params = new HashMap<String, String>();
                    Account account = LorratoApplication.account;
                    params.put("username", account.username);
                    params.put("token", account.token);
                    // Unlike the register login, the account's nonce is sent along with the
                    // signature here, not removed after signing.
                    params.put("reg_status", "4");
                    params.put("nonce", account.nonce);
                    params.put("auth","1");

                    try {
                        // If signing throws, the exception is only printed and the save request
                        // goes out without a signature field.
                        params.put("signature", MD5.getSignatureByValue(params, ""));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    HttpRequests.getInstance().saveAuthInfo(ActivityWebOthers.this, params, new HttpRequests.RequestCallBack() {
                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSuccess(String json) {
                            try {
                                // The cached hasCar preference is cleared before the summary is
                                // fetched.
                                PreferenceManagers.getInst().deleteKey("hasCar");
                                Constants.REG_TYPE = "4";
                                AccountUtil.getSummery(ActivityWebOthers.this, new HttpRequests.RequestCallBack() {
                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onSuccess(String json) {
                                        try {
                                            JSONObject sum = new JSONObject(json);
                                            String auth = sum.optString("guide_auth");
                                            // guide_auth "3" opens the failed screen, "2" the
                                            // pending screen and "1" MainActivity. optString gives
                                            // "" for a missing field, which matches none of these,
                                            // yet the activity still finishes below without
                                            // opening anything.
                                            if (auth.equals("3")) {
                                                Utils.skipActivity(ActivityWebOthers.this, VerifyFailedActivity.class);
                                            } else if (auth.equals("2")) {
                                                Utils.skipActivity(ActivityWebOthers.this, VerifyingActivity.class);
                                            } else if (auth.equals("1")) {
                                                Utils.skipActivity(ActivityWebOthers.this, MainActivity.class);
                                            }
                                            // Reached for every summary that parses as JSON,
                                            // whatever its guide_auth value.
                                            finish();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        Utils.showToast(ActivityWebOthers.this, msg);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The progress dialog is dismissed as soon as the summary request
                            // starts, not when it returns.
                            Utils.dismissProgressDialog(ActivityWebOthers.this);
                        }

                        @Override
                        public void onFailure(String msg) {
                            Utils.dismissProgressDialog(ActivityWebOthers.this);
                            Utils.showToast(ActivityWebOthers.this, msg);
                        }

                    });

                }
            });
        }
    }

    private void initView() {
        // This uses the plain base URL rather than the HTTPS base used by the register and verify
        // screens.
        String mUrl = Config.getWEB_BASE_URL();
        // The action bar is set up before loading, so fixed titles show during load.
        // onPageFinished may replace them later.
        initAcitonbar();
        Utils.showProgressDialog(this);
        switch (tag) {
            case TAG_CAR_INDEX:
                webView.loadUrl(mUrl + "car/index?hm=1" + "&uid=" + LorratoApplication.account.uid + "&token=" + LorratoApplication.account.token);
                break;
            case TAG_USER_AUTH:
                webView.loadUrl(mUrl + "user/auth?hm=1" + "&uid=" + LorratoApplication.account.uid + "&token=" + LorratoApplication.account.token);
                break;
            case TAG_INFO:
                webView.loadUrl(mUrl + "user/info?hm=1" + "&uid=" + LorratoApplication.account.uid + "&token=" + LorratoApplication.account.token);
                break;
            case TAG_USER_BASEINFO:
                webView.loadUrl(mUrl + "user/baseinfo?hm=1" + "&uid=" + LorratoApplication.account.uid + "&token=" + LorratoApplication.account.token);
                break;
            case TAG_SETUP_INDEX:
                webView.loadUrl(mUrl + "setup/index?hm=1" + "&uid=" + LorratoApplication.account.uid + "&token=" + LorratoApplication.account.token);
                break;
            case TAG_USER_PAY:
                webView.loadUrl(mUrl + "user/pay?hm=1" + "&uid=" + LorratoApplication.account.uid + "&token=" + LorratoApplication.account.token);
                break;
            default:
                webView.loadUrl(url);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Utils.dismissProgressDialog(ActivityWebOthers.this);
                // name is set only for TAG_OTHER and TAG_SERVICE_RULE. For every other tag it is
                // null, so each finished page replaces the fixed title with the page's own title.
                if (TextUtils.isEmpty(name)) {
                    ((TextView) findViewById(R.id.ab_title)).setText(webView.getTitle());
                }
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler handler, SslError error) {
            }
        });

    }

    private void initAcitonbar() {
        // Hidden by default with a customer-service click handler. Only TAG_USER_PAY shows it and
        // swaps in the rules handler.
        findViewById(R.id.ab_customer).setVisibility(View.GONE);
        findViewById(R.id.ab_customer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.connectCustomerService(ActivityWebOthers.this);
            }
        });
        switch (tag) {
            case TAG_CAR_INDEX:
                findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On any URL containing "car/index" the back arrow closes the screen. On
                        // other pages it steps back through web history first and closes only when
                        // no history is left.
                        if (!webView.getUrl().toString().contains("car/index")) {
                            if (webView.canGoBack()) {
                                webView.goBack();
                            } else {
                                finish();
                            }
                        }else {
                            finish();
                        }
                    }
                });
                ((TextView) findViewById(R.id.ab_title)).setText("车辆管理");
                break;
            case TAG_USER_AUTH:
                ((TextView) findViewById(R.id.ab_title)).setText("我的认证");
                break;
            case TAG_USER_BASEINFO:
                ((TextView) findViewById(R.id.ab_title)).setText("我的资料");
                break;
            case TAG_SETUP_INDEX:
                ((TextView) findViewById(R.id.ab_title)).setText("设置");
                break;
            case TAG_USER_PAY:
                ((TextView) findViewById(R.id.ab_title)).setText("我的结算账户");
                findViewById(R.id.ab_customer).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ab_customer)).setText("规则说明");
                findViewById(R.id.ab_customer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", TAG_SERVICE_RULE);
                        bundle.putString("name", "规则说明");
                        // A null account_des becomes the Bundle default url in the new instance's
                        // onCreate.
                        bundle.putString("url", LorratoApplication.account.account_des);
                        Utils.skipActivity(ActivityWebOthers.this, ActivityWebOthers.class, bundle);
                    }
                });
                break;
            // Covers TAG_OTHER, TAG_SERVICE_RULE, TAG_NEWS and TAG_INFO. The last two have no
            // name, so the title stays empty until onPageFinished fills in the page title.
            default:
                ((TextView) findViewById(R.id.ab_title)).setText(name);
        }
    }
}
