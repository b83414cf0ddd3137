/*
 * Web screen for an order form that also fetches reward details for a rules button and requests a
 * share picture. initView loads either a default form URL carrying the user's guideId or a path
 * taken from the intent. It installs its own WebViewClient, which records the current URL as
 * shareUrl and pulls a product id from "jdetail" pages. initData signs a reward-detail request,
 * and when it returns, loadView gives the "规则" button its link. The share button sends a signed
 * request that includes the product id when one is known. onActivityResult handles contact choices
 * returned under the CONNECT request code before passing the result to the base class.
 */
package com.lorrato.guide.module.activity.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.Config;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.ErzhuanInfo;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ActivityErzhuan extends ActivityBaseWeb {
    TextView tvRules;
    /**
     * CONNECT is the request code checked in onActivityResult; WEICHAT, JINGNEI and JINGWAI are
     * the result codes that pick the contact action.
     */
    private final int CONNECT = 52;
    private final int WEICHAT = 101;
    private final int JINGNEI = 102;
    private final int JINGWAI = 103;


    /**
     * Hides the base class's webView field; initView looks up the same R.id.webview, so both
     * fields refer to one view.
     */
    private WebView webView;
    private String shareUrl;
    private String productTitle;
    private String productId;
    private TextView btnShare;
    /**
     * Stays null until the reward-detail request succeeds; only the rules click listener reads it,
     * and that listener exists only after mData is set.
     */
    ErzhuanInfo mData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The action bar's customer view is reused as the rules button; it shows at once but
        // responds to clicks only once loadView has run.
        tvRules = (TextView) findViewById(R.id.ab_customer);
        tvRules.setVisibility(View.VISIBLE);
        tvRules.setText("规则");

    }

    private void initData() {
        // The signature is computed over username, token and nonce. Then nonce is removed, so the
        // request sends only username, token and signature.
        final Map<String, String> params = new HashMap<>();
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("nonce", account.nonce);
        try {
            // If signing throws IOException the error is only logged and the request goes out
            // without a signature.
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.remove("nonce");
        HttpRequests.getInstance().rewardDetail(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                // The response body is parsed straight into ErzhuanInfo, and loadView runs only
                // after mData is assigned so the listener never sees an unset value.
                ErzhuanInfo erzhuanInfo = gson.fromJson(json, new TypeToken<ErzhuanInfo>() {
                }.getType());
                mData = erzhuanInfo;
                loadView();
            }

            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void loadView() {
        tvRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 6);
                bundle.putString("name", "二转奖励规则");
                // Opens the rule page from the server response in ActivityWebOthers, using type 6
                // and a fixed title.
                bundle.putString("url", mData.rule_url);
                Utils.skipActivity(ActivityErzhuan.this, ActivityWebOthers.class, bundle);
            }
        });

    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        webView = (WebView) findViewById(R.id.webview);
        btnShare = (TextView) findViewById(R.id.btn_share);

        String mUrl = Config.getHTTP_ERWEIMA();
        Utils.showProgressDialog(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Default form URL: the configured base plus the FaceOrderGet path with hide=1 and the
        // user's uid as guideId.
        String pageUrl = mUrl + "uu/DGuide/FaceOrderGet?RuntimeEnvironment=ANDROID&hide=1&miuapp=g" + "&guideId=" + LorratoApplication.account.uid;
        String pagePath = getIntent().getStringExtra("uuRRll");
        // A non-empty "uuRRll" extra replaces the whole path and query, so no guideId or hide flag
        // is added in that case.
        if (!TextUtils.isEmpty(pagePath)) {
            pageUrl = mUrl + pagePath;
        }
        // The reward-detail request starts before the page load; the two finish independently.
        initData();
        webView.loadUrl(pageUrl);
        ((TextView) findViewById(R.id.ab_title)).setText("订单信息填写");
        initAcitonbar();
        // Replaces the client set by the base class, so that class's certificate dialog does not
        // apply on this screen.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Utils.dismissProgressDialog(ActivityErzhuan.this);
                // The shared link drops the hide flag; for example
                // "…?RuntimeEnvironment=ANDROID&hide=1&miuapp=g" becomes
                // "…?RuntimeEnvironment=ANDROID&miuapp=g".
                shareUrl = url.replace("hide=1&", "");
                if (url.contains("jdetail")) {
                    // Takes the text after the first "id/" up to "/gcode":
                    // "…/jdetail/id/123/gcode/ab" yields "123".
                    productId = url.split("id/")[1].split("/gcode")[0];
                } else {
                    productId = "";
                }
                // The fixed title set during initView is replaced by the loaded page's own title.
                productTitle = view.getTitle();
                ((TextView) findViewById(R.id.ab_title)).setText(productTitle);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The same parsing runs at page start, so a share tap during loading already uses
                // the new page's URL and id.
                shareUrl = url.replace("hide=1&", "");
                if (url.contains("jdetail")) {
                    productId = url.split("id/")[1].split("/gcode")[0];
                } else {
                    productId = "";
                }
                super.onPageStarted(view, url, favicon);
            }

        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                final Map<String, String> params = new HashMap<>();
                Account account = LorratoApplication.account;
                params.put("username", account.username);
                // An empty productId, meaning the page is not a "jdetail" page, leaves "id" out of
                // the signed parameters.
                if (!productId.equals("")) {
                    params.put("id", productId);
                }
                params.put("token", account.token);
                params.put("nonce", account.nonce);
                try {
                    params.put("signature", MD5.getSignatureByValue(params, ""));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // As in initData, nonce is part of the signature but is not sent.
                params.remove("nonce");
                HttpRequests.getInstance().getSharePic(ActivityErzhuan.this, params, new HttpRequests.RequestCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        showShare(json);
                    }

                    @Override
                    public void onFailure(String msg) {
                        Utils.showToast(ActivityErzhuan.this, msg);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        });
    }

    private void showShare(String productPicUrl) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results of the CONNECT request are handled here; any other result code under
        // CONNECT is ignored.
        if (requestCode == CONNECT) {
            if (resultCode == JINGNEI) {
                TCAgent.onEvent(this, "联系客服-境外");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("联系客服");
                builder.setMessage("您即将拨打示例客服8600-00000000");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirmation this starts an ACTION_CALL intent for the number shown
                        // in the message; cancelling only dismisses the dialog.
                        Intent intent = new Intent(
                                "android.intent.action.CALL",
                                Uri.parse("tel:" + "8600-00000000"));
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else if (resultCode == JINGWAI) {
                TCAgent.onEvent(this, "联系客服-境内");


                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("联系客服");
                builder.setMessage("您即将拨打示例客服" + "4000-000-000");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                "android.intent.action.CALL",
                                Uri.parse("tel:" + "4000-000-000"));
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else if (resultCode == WEICHAT) {
                TCAgent.onEvent(this, "复制微信号");

                // Copies a fixed text to the clipboard and tells the user with a toast.
                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText("example_service");
                Utils.showToast(this, "微信号" + "已复制到剪切板");
            }
        }
        // Always delegated to the base class afterwards, which handles the picture picker's
        // request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化actionbar
     */
    private void initAcitonbar() {
        // Sets the same text as the line before it; the page title replaces it once loading
        // finishes.
        TextView tvTitleView = ((TextView) findViewById(R.id.ab_title));
        tvTitleView.setText("订单信息填写");
    }

}
