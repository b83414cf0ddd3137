/*
 * Loads app pages in a WebView, adding environment, hide, user id and token query parameters, and
 * exposes a JavaScript bridge named "JsToNative" through which page scripts open further pages in
 * WebViewActivity, start login, finish the hosting activity, set the title and toggle a bottom
 * bar. Every constructor casts its context to Activity and calls init(), which applies settings,
 * installs a WebViewClient that shows a progress dialog when a page starts and dismisses it when
 * the page finishes or fails, and registers the bridge. The loadUrl variants record mType, which
 * the bridge's jump methods read to choose between storing an order id and opening a new page. The
 * listeners, pos and mOrderId are shared between callers and bridge calls.
 */
package com.lorrato.guide.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrato.guide.model.Configs;
import com.lorrato.guide.module.activity.ActivityLogin;
import com.lorrato.guide.module.activity.newAcitivity.WebViewActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MiuWebView extends WebView {
    /**
     * Set with isJumpLogin by jumpNeedLogin and by openNativePage when login is needed;
     * isJumpLogin stays true only when the login screen was started, and nothing in this class
     * reads either back.
     */
    public String mJumpUrl;
    public boolean isJumpLogin = false;
    public int confirmed = 0;
    /**
     * Request code used when starting ActivityLogin for a result, so the result arrives in the
     * hosting activity's onActivityResult.
     */
    public static final int LOGIN_SKIP = 1101;
    public static final int QUOTE_SKIP = 1102;

    /**
     * Page type of the last load; loadUrl(int, String) and loadUrl(String, boolean) leave it
     * unchanged. A value of 4 makes the bridge's jump methods store order data instead of
     * navigating.
     */
    int mType;
    /**
     * Sent back as the "position" extra by nativeEvaluateSuccess.
     */
    int pos;
    OnSetTitleListener mListener;
    /**
     * The constructors cast to Activity, so creating this view with a context that is not an
     * Activity throws ClassCastException.
     */
    Activity mContext;
    public String mOrderId;
    OnWebViewListener mWebViewListner;
    public MiuWebView(Context context) {
        super(context);
        // Assigned before init() because initSetting needs it for the geolocation path and the
        // client uses it for dialogs.
        mContext = (Activity) context;
        init();
    }

    public MiuWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (Activity) context;
        init();
    }

    public MiuWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = (Activity) context;
        init();
    }

    /**
     * A need-login page's URL with the signed-in user's id added as a query parameter.
     */
    public static String withUserId(String url) {
        return url + (url.contains("?") ? "&" : "?") + "UserId=" + LorratoApplication.account.userId;
    }

    /**
     * Builds the HTTPS base URL plus the path Configs maps to the type; uid and token are appended
     * only when a user is logged in.
     */
    public void loadUrl(int type) {
        mType = type;
        if (UserStore.isUserLogin()) {
            super.loadUrl((Configs.getHTML_BASE_URL_HTTPS() + Configs.getPathByType(type) + "?RuntimeEnvironment=ANDROID&" + "hide=" + 1 + "&uid=" + LorratoApplication.account.userId + "&" + "hide=" + 1 + "&token=" + LorratoApplication.account.token).trim().toString());
        } else {
            super.loadUrl(Configs.getHTML_BASE_URL_HTTPS() + Configs.getPathByType(type) + "?RuntimeEnvironment=ANDROID&" + "hide=" + 1);
        }
    }

    /**
     * Adds uid and token whatever the login state, with the order id placed in the path.
     */
    public void loadUrlOfTypeDate(int type, String orderId) {
        mType = type;
        super.loadUrl(("https://testm.service-site.example/service/order/id/" + orderId + "/t/" + 3 + ".html" + "?uid=" + LorratoApplication.account.userId + "&" + "hide=" + 1 + "&token=" + LorratoApplication.account.token).trim().toString());
    }

    /**
     * Uses the other base URL getter and appends param as Key without URL encoding.
     */
    public void loadUrl(int type, String param) {
        super.loadUrl(Configs.getHTML_BASE_URL() + Configs.getPathByType(type) + "?RuntimeEnvironment=ANDROID&" + "hide=" + 1 + "&Key=" + param);
    }

    @Override
    public void loadUrl(String url) {
        mType = Configs.getTypeByPath(url);
        if (mType != 6) {
            if (UserStore.isUserLogin()) {
                if (url.contains("?")) {
                    super.loadUrl((url + "&RuntimeEnvironment=ANDROID&" + "hide=" + 1 + "&uid=" + LorratoApplication.account.userId + "&token=" + LorratoApplication.account.token).trim().toString());
                } else {
                    super.loadUrl((url + "?RuntimeEnvironment=ANDROID&" + "hide=" + 1 + "&uid=" + LorratoApplication.account.userId + "&token=" + LorratoApplication.account.token).trim().toString());
                }

            } else {
                if (url.contains("?")) {
                    super.loadUrl(url + "&RuntimeEnvironment=ANDROID&" + "hide=" + 1);
                } else {
                    super.loadUrl(url + "?RuntimeEnvironment=ANDROID&" + "hide=" + 1);
                }
            }
        } else {
            if (UserStore.isUserLogin()) {
                if (url.contains("?")) {
                    super.loadUrl((url + "&RuntimeEnvironment=ANDROID&" + "hide=" + 1 + "&uid=" + LorratoApplication.account.userId + "&" + "token=" + LorratoApplication.account.token).trim().toString());
                } else {
                    super.loadUrl((url + "?RuntimeEnvironment=ANDROID&" + "hide=" + 1 + "&uid=" + LorratoApplication.account.userId + "&" + "token=" + LorratoApplication.account.token).trim().toString());
                }

            } else {
                if (url.contains("?")) {
                    super.loadUrl(url + "&RuntimeEnvironment=ANDROID&" + "hide=" + 1);
                } else {
                    super.loadUrl(url + "?RuntimeEnvironment=ANDROID&" + "hide=" + 1);
                }
            }
        }
    }

    /**
     * Loads the URL exactly as given, through super, so no parameters are added.
     */
    public void loadUrl(String url, boolean javascript) {
        super.loadUrl(url);
    }

    /**
     * Takes the type from the caller instead of deriving it from the path, and loads the URL
     * unchanged.
     */
    public void loadUrl(String url, int type) {
        mType = type;
        super.loadUrl(url);
    }

    // 给webview做设置，可以打开网络的连接，设置多窗口，可以运行JS，可以网络定位数据库
    private void initSetting() {
        // Called once from init, before the client and bridge are registered.
        WebSettings webSettings = getSettings();
        // 设置 schema 方式访问本地文件，使得 ajax 方式加载的 file 类型的 html 文件支持 ajax 请求
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        // 设置多窗口
        webSettings.setSupportMultipleWindows(true);

        // 去掉缩放按钮
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }

        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLoadsImagesAutomatically(true);// 加载图片

        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // The geolocation database goes in the app-private "database" directory, resolved through
        // the application context.
        String dbPath = mContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dbPath);
        webSettings.setGeolocationEnabled(true);// 地理位置
        webSettings.setDomStorageEnabled(true);// DOM
        // Every load fetches from the network; cached copies are not used.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 设置字体大小
        webSettings.setDefaultFontSize(15);
        // setMixedContentMode exists only from API 21, so older versions skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        // 支持缩放
        webSettings.setSupportZoom(true);
        // 设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        // Wide viewport together with overview mode scales the page out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
    }

    @SuppressLint("JavascriptInterface")
    private void init() {
        initSetting();
        getSettings().setJavaScriptEnabled(true);

        getSettings().setBlockNetworkImage(false);// 显示网页图片
        if (Build.VERSION.SDK_INT >= 21) {// 禁止http与https混合内容
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // The progress dialog opened in onPageStarted relies on the finish and error callbacks
        // below to close it.
        this.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Utils.showProgressDialog(mContext);
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default result is false, so links load inside this same view.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
                Utils.dismissProgressDialog();
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Utils.dismissProgressDialog();
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // 证书有问题的页面不继续加载
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Every path out of the dialog, both buttons and the back key, calls
                // handler.cancel(), so a page with a certificate error is not loaded.
                Utils.dismissProgressDialog();
                if (Build.VERSION.SDK_INT >= 21) {// 禁止http与https混合内容
                    view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("ssl证书验证");
                builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Reacting only to ACTION_UP keeps the back press from cancelling twice;
                        // returning true consumes the event.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                            handler.cancel();
                            dialog.dismiss();

                            return true;
                        }
                        return false;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Utils.dismissProgressDialog();
                // UNSPECIFIED specs let the view measure itself to its content once the page has
                // loaded.
                int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                measure(w, h);
                super.onPageFinished(view, url);
            }

        });
        // This bridge has no json, so htmlCallJava returns null until setToJsJson replaces it.
        MiuWebView.this.addJavascriptInterface(new JavaScriptInterface(mContext), "JsToNative");
        MiuWebView.this.setWebChromeClient(new WebChromeClient());
    }

    /**
     * @function 向JS 提供方法
     */
    private String toJsJson;

    /**
     * Registers a new bridge under the same name, replacing the earlier one; per the WebView API,
     * a newly added interface is visible to scripts only after the next page load.
     */
    public void setToJsJson(Activity mContext, String toJsJson) {
        this.toJsJson = toJsJson;
        MiuWebView.this.addJavascriptInterface(new JavaScriptInterface(mContext, toJsJson), "JsToNative");
    }


    public void setTitleListener(OnSetTitleListener listener) {
        mListener = listener;
    }

    public void setWebViewListener(OnWebViewListener listener) {
        mWebViewListner = listener;
    }

    public int getType() {
        return mType;
    }

    public void setPosition(int position) {
        pos = position;
    }

    /**
     * Called by showOrderDetailMenu, and by the three-argument jump when the type is 4.
     */
    public interface OnWebViewListener {
        void onShowBottombar(boolean isShow);
    }

    /**
     * The bridge's setTittle always passes 0 as privilegeType.
     */
    public interface OnSetTitleListener {
        public void onSetTitle(String title, int privilegeType);
    }

    /**
     * js 类
     *
     */
    public class JavaScriptInterface {
        Activity mContext;
        private String json;
        String params;

        public JavaScriptInterface(Activity context, String json) {
            mContext = context;
            this.json = json;
        }
        public JavaScriptInterface(Activity context) {
            mContext = context;

        }
        /**
         * Returns the json string this instance was built with.
         */
        @JavascriptInterface
        public String htmlCallJava() {// js调用java
            return json;

        }
        @JavascriptInterface
        public void jumpToWeb(String url){

            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("key_web_url", url);
            intent.putExtra("key_web_title", "服务评价");
            mContext.startActivity(intent);
        }
        @JavascriptInterface
        public void jump(String url,String param) {
            if (mType == 4) {
                mOrderId   = param;
            } else {
                Bundle mBundle = new Bundle();
                mBundle.putString("key_web_url", url);
                Utils.skipActivity(mContext, WebViewActivity.class, mBundle);
            }
        }
        @JavascriptInterface
        public void bookOrder(String params) {
            if (UserStore.isUserLogin()) {
                this.params   = params;

                String orderid   = mOrderId;
                Bundle mBundle = new Bundle();
                String urlDate  = Configs.getHTML_BASE_URL().replace("uu/", "")  +"service/order/id/"+orderid+"/t/3"+"?hide=1"+"&uid=" + LorratoApplication.account.userId + "&token=" + LorratoApplication.account.token + params;
                mBundle.putString("key_web_url", urlDate);
                Utils.skipActivity(getContext(), WebViewActivity.class, mBundle);
            } else {
                Utils.skipActivity(getContext(), ActivityLogin.class);
            }
        }

        @JavascriptInterface
        public void jump(String url,String orderId,String params) {
            if (mType == 4) {
                mOrderId   = orderId;
                this.params   = params;

                if (mWebViewListner != null) {
                    mWebViewListner.onShowBottombar(true);
                }
            } else {
                Bundle mBundle = new Bundle();
                mBundle.putString("key_web_url", url);
                Utils.skipActivity(mContext, WebViewActivity.class, mBundle);
            }
        }

        @JavascriptInterface
        public void nativeEvaluateSuccess() {
            Intent i = new Intent();
            i.putExtra("position", pos);
            mContext.setResult(Activity.RESULT_OK, i);
            mContext.finish();
        }

        @JavascriptInterface
        public void nativePay(int orderId) {   //android调用后 参数是int型
            Bundle bundle = new Bundle();
            bundle.putInt("key_order_id", orderId);
            mContext.finish();
        }

        @JavascriptInterface
        public void jumpNeedLogin(String url) {
            mJumpUrl = url;
            isJumpLogin = true;
            if (!UserStore.isUserLogin()) {
                ((Activity) getContext()).startActivityForResult(new Intent(getContext(), ActivityLogin.class), LOGIN_SKIP);
            } else {
                isJumpLogin = false;
                Bundle bundle = new Bundle();
                bundle.putString("key_web_url", withUserId(url));
                Utils.skipActivity(getContext(), WebViewActivity.class, bundle);
            }
        }

        // 导航接口
        @JavascriptInterface
        public void openNativePage(String object) {
            try {
                JSONObject jsonObject = new JSONObject(object);
                String url = jsonObject.optString("url");
                String title = jsonObject.optString("title");
                int isbackconfirm = jsonObject.optInt("isbackconfirm");
                int isneedlogin = jsonObject.optInt("isneedlogin");
                // Follows the same login-gated path as jumpNeedLogin, additionally passing the
                // title and backconfirm flag.
                if (isneedlogin ==  1) {
                    mJumpUrl = url;
                    isJumpLogin = true;
                    if (!UserStore.isUserLogin()) {
                        ((Activity) getContext()).startActivityForResult(new Intent(getContext(), ActivityLogin.class), LOGIN_SKIP);
                    } else {
                        isJumpLogin = false;
                        Bundle bundle = new Bundle();
                        bundle.putString("key_web_title", title);
                        bundle.putInt("backconfirm", isbackconfirm);
                        bundle.putString("key_web_url", withUserId(url));
                        Utils.skipActivity(getContext(), WebViewActivity.class, bundle);
                    }
                } else {

                    // A URL containing "DistanceTraffic/Index" only shows a toast; no page opens.
                    if (url.indexOf("DistanceTraffic/Index") != -1) {
                        Utils.showToast(mContext,"接送机");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("key_web_title", title);
                        bundle.putInt("backconfirm", isbackconfirm);
                        bundle.putString("key_web_url", url);
                        Utils.skipActivity(mContext, WebViewActivity.class, bundle);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void nativeBack() {
            ((Activity) getContext()).finish();
        }

        @JavascriptInterface
        public void setTittle(String title) {
            // mListener is used without a null check, so setTitleListener must have been called
            // before the page calls this.
            mListener.onSetTitle(title, 0);
        }

        @JavascriptInterface
        public void showOrderDetailMenu(String isShow) {

            if (mWebViewListner != null) {
                // Only the exact string "1" shows the bar; any other value hides it, and nothing
                // happens when no listener is set.
                if (isShow.equals("1")) {
                    mWebViewListner.onShowBottombar(true);
                } else {
                    mWebViewListner.onShowBottombar(false);

                }
            }
        }
    }
}
