/*
 * Hosts a MiuWebView page whose content and surrounding chrome are chosen from the launching
 * intent's extras. onCreate first wires the web view's title and bottom-bar callbacks, then loads
 * content from the URL and type extras, then reads mWebView.getType() to inflate a matching action
 * bar (plus a buy/call bottom bar for type 4) into the fixed containers. mTitle, mBackButton and
 * needConfirmed are shared between the switch and the title callback, which can later replace the
 * back button's behaviour. onStart reopens the page the web view was sending the user to once they
 * return logged in.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.model.Configs;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.MiuWebView;
import com.tendcloud.tenddata.TCAgent;

/**
 * Activity that wraps the web view; several pages of the app (search, search results, goods
 * detail, order submission and generic pages) are all opened through it by varying the intent
 * extras.
 */
public class WebViewActivity extends BaseActivity {

    MiuWebView mWebView;
    RelativeLayout mActionBar;
    RelativeLayout mBottomBar;
    TextView mTitle;
    ImageView mBackButton;
    /**
     * Set from the "isShare" extra; when true the action bar's right image is shown with the share
     * icon.
     */
    boolean isShare;
    /**
     * Read from the "backconfirm" extra, default 0; only the value 1 makes the generic back button
     * ask for confirmation before finishing.
     */
    int needConfirmed = 0;
    String url;
    String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mWebView = (MiuWebView) findViewById(R.id.webview);
        // The web view may call this before any action bar exists, hence the mTitle null check;
        // the update is posted with runOnUiThread so the views are touched on the UI thread.
        mWebView.setTitleListener(new MiuWebView.OnSetTitleListener() {

            @Override
            public void onSetTitle(final String title, final int isConfirmed) {
                if (mTitle != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When the page reports isConfirmed as 1, the back button is rebound
                            // so that tapping it shows a confirm dialog, and only the positive
                            // button finishes the activity.
                            if (isConfirmed == 1) {
                                mBackButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Utils.showDialog(WebViewActivity.this, "温馨提示", "返回信息需要重新填写，是否确定", "确定", "取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                WebViewActivity.this.finish();
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                    }
                                });
                            }
                            mTitle.setText(title);
                        }
                    });
                }
            }
        });
        mActionBar = (RelativeLayout) findViewById(R.id.layout_actionbar);
        mBottomBar = (RelativeLayout) findViewById(R.id.layout_bottombar);
        // The web page decides whether the bottom bar is visible; hidden uses GONE, so the bar
        // takes no layout space.
        mWebView.setWebViewListener(new MiuWebView.OnWebViewListener() {
            @Override
            public void onShowBottombar(final boolean isShow) {
                WebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isShow)
                            mBottomBar.setVisibility(View.VISIBLE);
                        else
                            mBottomBar.setVisibility(View.GONE);
                    }
                });
            }
        });

        // getExtras() is dereferenced directly, so the activity expects to be started with a
        // Bundle of extras; the other keys fall back to the defaults given here.
        isShare = getIntent().getExtras().getBoolean("isShare");
        url = getIntent().getExtras().getString("key_web_url", "");
        int type = getIntent().getExtras().getInt("key_web_type", -1);
        String title = getIntent().getExtras().getString("key_web_title", "");
        needConfirmed = getIntent().getExtras().getInt("backconfirm", 0);
        String orderId = getIntent().getExtras().getString("key_order_id","");
        int pos = getIntent().getExtras().getInt("position", -1);
        // A position of -1 means none was passed, and the web view keeps whatever position it
        // already has.
        if (pos != -1) mWebView.setPosition(pos);
        // These checks are independent, so more than one load can run. For example, url "x" with
        // type 6 calls loadUrl("x", 6) and then loadUrlOfTypeDate(6, orderId); an empty url with
        // type 3 calls only loadUrl(3); an empty url with type -1 calls both loadUrl("") and
        // loadUrl(-1).
        if (!TextUtils.isEmpty(url) && type != -1) mWebView.loadUrl(url, type);
        if (type == -1) mWebView.loadUrl(url);
        if (type == 6) mWebView.loadUrlOfTypeDate(type,orderId);
        if (TextUtils.isEmpty(url)) mWebView.loadUrl(type);
        // The "home" flag triggers one more load of the same url through the boolean overload,
        // after the type-based loads above.
        if (getIntent().getBooleanExtra("home", false))
            mWebView.loadUrl(url, false);
        View actionbar = null;
        // The switch runs on the web view's own type after loading rather than on the raw extra,
        // so the action bar matches the type the web view ended up with.
        switch (mWebView.getType()) {
            case 2:
                actionbar = LayoutInflater.from(this).inflate(R.layout.layout_actionbar_normal, null);
                mTitle = (TextView) actionbar.findViewById(R.id.tv_title);
                mTitle.setText("搜索结果");
                ImageView backButton= (ImageView) actionbar.findViewById(R.id.img_back);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewActivity.this.finish();
                    }
                });
                mActionBar.addView(actionbar);
                break;
            // Search mode shows a search field instead of a title, and mTitle stays null here, so
            // later title callbacks are ignored.
            case 1: {
                actionbar = LayoutInflater.from(this).inflate(R.layout.layout_actionbar_search, null);
                actionbar.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewActivity.this.finish();
                    }
                });
                final EditText etSearch = (EditText) actionbar.findViewById(R.id.et_search);
                etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        boolean f = false;
                        // Only the IME search action is handled and consumed by returning true;
                        // other editor actions return false and keep their default handling.
                        if (i == EditorInfo.IME_ACTION_SEARCH) {
                            Bundle bundle = new Bundle();
                            // Only space, '&' and '#' are escaped, so "a b&c" becomes
                            // Key=a%20b%26c; other characters are passed as typed. The new
                            // activity gets only a URL, so it takes the type -1 path and calls
                            // loadUrl(url).
                            bundle.putString("key_web_url", Configs.getHTML_BASE_URL() + "Search/Result?Key=" + etSearch.getText().toString().replace(" ", "%20").replace("&", "%26").replace("#", "%23"));
                            Utils.skipActivity(WebViewActivity.this, WebViewActivity.class, bundle);
                            f = true;
                        }
                        return f;
                    }
                });
                mActionBar.addView(actionbar);
            }
            break;
            // Goods detail: normal action bar plus a bottom bar holding buy and call buttons,
            // which is added to mBottomBar.
            case 4: {
                actionbar = LayoutInflater.from(this).inflate(R.layout.layout_actionbar_normal, null);
                mTitle = (TextView) actionbar.findViewById(R.id.tv_title);
                mTitle.setText("商品详情");
                actionbar.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewActivity.this.finish();
                    }
                });
                mActionBar.addView(actionbar);

                View bottombar = LayoutInflater.from(this).inflate(R.layout.layout_bottombar_detail, null);
                TextView tvBuyNow = (TextView) bottombar.findViewById(R.id.btn_buy_now);
                // JavaScript and a chrome client are enabled here because the buy button drives
                // the page by calling a script function.
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.setWebChromeClient(new WebChromeClient());
                tvBuyNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The buy button calls the page's showSkuSelectTip() through a javascript:
                        // URL, using the boolean overload of loadUrl.
                        mWebView.loadUrl("javascript:showSkuSelectTip()",true);
                    }
                });
                RelativeLayout layoutCall = (RelativeLayout) bottombar.findViewById(R.id.layout_call);
                layoutCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dialling happens only after the user confirms; the negative button just
                        // dismisses the dialog.
                        Utils.showDialog(WebViewActivity.this, "拨打电话", "是否拨打400-555-0100?", "确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            @SuppressLint("MissingPermission")
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Utils.callPhone(WebViewActivity.this, "4005550100");
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                    }
                });
                mBottomBar.addView(bottombar);
            }
            break;
            // Order submission shows a fixed title, and its back button finishes the activity with
            // no confirmation.
            case 6: {
                actionbar = LayoutInflater.from(this).inflate(R.layout.layout_actionbar_normal, null);
                mTitle = (TextView) actionbar.findViewById(R.id.tv_title);
                mTitle.setText("提交订单");
                actionbar.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewActivity.this.finish();
                    }
                });
                mActionBar.addView(actionbar);
            }
            break;
            // Generic page: when no title extra was given, the title comes from the loaded page,
            // and a progress dialog covers each load.
            default: {
                actionbar = LayoutInflater.from(this).inflate(R.layout.layout_actionbar_normal, null);
                mTitle = (TextView) actionbar.findViewById(R.id.tv_title);
                if (TextUtils.isEmpty(title)) {
                    mWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                            // Shown at every page start and dismissed on a resource error, an HTTP
                            // error, an SSL error or page finish.
                            Utils.showProgressDialog(WebViewActivity.this);
                            super.onPageStarted(webView, s, bitmap);
                        }

                        @Override
                        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                            Utils.dismissProgressDialog();
                            super.onReceivedError(webView, webResourceRequest, webResourceError);
                        }

                        @Override
                        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                            Utils.dismissProgressDialog();
                            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                        }

                        // The progress dialog is closed before the certificate prompt so the two
                        // dialogs don't stack.
                        @Override
                        public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
                            Utils.dismissProgressDialog();
                            // setMixedContentMode exists only from Lollipop (API 21), so older
                            // devices skip the call.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                            }
                            final SslErrorHandler mHandler = sslErrorHandler;
                            final AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                            builder.setMessage("ssl证书验证");
                            // Both buttons and the back key call cancel on the handler, so the
                            // page with the certificate error is not loaded whichever option is
                            // chosen.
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
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    boolean f = false;
                                    // Acting only on ACTION_UP handles each back press once, not
                                    // for both the down and the up event.
                                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                                        mHandler.cancel();
                                        dialog.dismiss();
                                        f = true;
                                    }
                                    return f;
                                }
                            });
                            final AlertDialog dialog = builder.create();
                            dialog.show();
                        }

                        @Override
                        public void onPageFinished(WebView webView, String s) {
                            Utils.dismissProgressDialog();
                            // The action bar title follows the document title of each finished
                            // page, including pages reached by links.
                            mTitle.setText(webView.getTitle());
                            super.onPageFinished(webView, s);
                        }
                    });
                } else mTitle.setText(title);
                // mBackButton is assigned only in this branch, and the title callback relies on it
                // when it rebinds the back button.
                mBackButton= (ImageView) actionbar.findViewById(R.id.img_back);
                mBackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With confirmation on, the first tap swaps in a listener that shows the
                        // dialog, and performClick fires it at once; later taps go straight to the
                        // dialog.
                        if(needConfirmed==1) {
                            mBackButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Utils.showDialog(WebViewActivity.this, "温馨提示", "返回信息需要重新填写，是否确定", "确定", "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            WebViewActivity.this.finish();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                }
                            });
                            mBackButton.performClick();
                        } else WebViewActivity.this.finish();
                    }
                });
                mActionBar.addView(actionbar);
            }
            break;


        }
        // actionbar is whichever view the switch inflated; every branch inflates one, and each
        // layout is expected to contain right_image.
        if (isShare) {
            ImageView rightImage = (ImageView) actionbar.findViewById(R.id.right_image);
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setImageResource(R.drawable.share_icon);
            rightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }



        // title is the extra (empty by default, never null), so these checks fire only when the
        // caller passed exactly one of these two titles, and each reports a matching event through
        // TCAgent.
        if(title.equals("优惠券")){
            TCAgent.onEvent(this, "我的优惠券");
        }
        if(title.equals("帮助")){
            TCAgent.onEvent(this, "帮助");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * The login check runs in onStart, which also runs when the user comes back from the login
     * screen the web view opened.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mWebView != null && mWebView.isJumpLogin) {
            // The flag is cleared before the login check, so a cancelled login is not retried on
            // later starts.
            mWebView.isJumpLogin = false;
            if (UserStore.isUserLogin()) {
                Utils.showToast(this, "登录成功!");
                Bundle bundle = new Bundle();
                // The pending jump URL is rebuilt with MiuWebView.withUserId, and a new
                // WebViewActivity opens it; this activity stays on the back stack.
                bundle.putString("key_web_url", MiuWebView.withUserId(mWebView.mJumpUrl));
                Utils.skipActivity(this, WebViewActivity.class, bundle);
            }
        }


    }


}
