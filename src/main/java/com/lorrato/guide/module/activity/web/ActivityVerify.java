/*
 * Hosts the guide verification web page, choosing the page by the "type" extra. "register" loads
 * the step2 info page, while any other or missing value loads the auth page, passing uid and token
 * from LorratoApplication.account. The back arrow is hidden, so the hardware back key (two presses
 * within 2 seconds closes every activity and exits the process) and the logout button are the only
 * ways out. Logout asks for confirmation before calling AccountUtil.logout.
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
import com.lorrato.guide.module.frame.ActivitysManager;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.util.AccountUtil;
import com.lorrato.guide.util.Utils;

public class ActivityVerify extends ActivityBaseWeb {
    /**
     * Set to "other" both when there are no extras and when the extras lack the key, so the equals
     * check in initView never sees null.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getString("type", "other");
        } else {
            type = "other";
        }
        initView();
    }

    /*todo 没有判断网络连接*/
    private void initView() {
        String mUrl = Config.getWEB_BASE_URL_HTTPS();
        Utils.showProgressDialog(this);
        if (type.equals("register")) {
            webView.loadUrl(mUrl + "user/info/ac/step2.html");
        } else {
            // This branch reads uid and token from LorratoApplication.account, so the shared
            // account must be non-null before this screen opens with any type other than
            // "register".
            webView.loadUrl(mUrl + "user/auth.html?hm=1&uid=" + LorratoApplication.account.uid + "&token=" + LorratoApplication.account.token);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Utils.dismissProgressDialog(ActivityVerify.this);
                ((TextView) findViewById(R.id.ab_title)).setText(view.getTitle());
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler handler, SslError error) {

                // Mixed content mode exists only from API 21; older devices skip the setting.
                if (Build.VERSION.SDK_INT >= 21) {
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                final SslErrorHandler mHandler = handler;
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityVerify.this);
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
        initAcitonbar();
    }

    /**
     * Time of the last back press that showed the hint. It starts at 0, so the first press always
     * shows the toast.
     */
    private long mClickTime;

    @Override
    public void onBackPressed() {
        // For example, a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms
        // is 1500 ms later, not over 2000, so the app exits. A press at 12500 ms instead would be
        // 2500 ms later, so it would show the toast again.
        if (System.currentTimeMillis() - mClickTime > 2000) {
            Utils.showToast(this, "再按一次返回键退出程序");
            mClickTime = System.currentTimeMillis();
        } else {
            ActivitysManager.getInstance().finishAllActivity();
            // Every managed activity is finished first, then the whole process is terminated.
            System.exit(0);
        }
    }

    private void initAcitonbar() {
        // Hiding the back arrow leaves double back and logout as the only ways off this screen.
        findViewById(R.id.ab_back).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.ab_title)).setText("司导认证");
        TextView logout = (TextView) findViewById(R.id.ab_customer);
        logout.setText("登出");
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showDialog(ActivityVerify.this, "确认登出", "登出后您将不再接收推送消息,\n无该账号的自动登录状态,\n 确认登出?", "登出", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button logs out; the other one just closes the dialog.
                        AccountUtil.logout(ActivityVerify.this);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }
}
