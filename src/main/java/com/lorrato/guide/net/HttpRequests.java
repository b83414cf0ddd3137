/*
 * Sends the app's HTTP POST requests through one shared AsyncHttpClient and turns each server
 * reply into calls on a RequestCallBack. Each public endpoint method only builds a URL, with
 * processUrl over Config.getAPI_BASE_URL or processLogUrl over Config.getAPI_BASE_URL_DONET1, and
 * passes it to one of the private post overloads. Map parameters go as form fields, a File is
 * added as a multipart part, and JSONObject parameters go as a JSON body after account, language,
 * client and signing fields are added. Every post checks connectivity first and delivers replies
 * on the main looper. Some server error codes do not reach the callback as failures; they sign the
 * user out through loginOut or open a login-flow screen, which needs the Context to be an
 * Activity.
 */
package com.lorrato.guide.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.lorrato.guide.Config;
import com.lorrato.guide.model.Configs;
import com.lorrato.guide.model.TravelFormField;
import com.lorrato.guide.module.activity.ActivityLogin;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.module.login.AppointActivity;
import com.lorrato.guide.module.login.TestSuccessActivity;
import com.lorrato.guide.module.login.UserInfoActivity;
import com.lorrato.guide.module.login.VerifySuccessActivity;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.DataUtil;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.UnsupportedCharsetException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holder of the client. The constructor is private, so getInstance is the only way to
 * get an instance, and every caller shares mClient and whatever requests are running on it.
 */
public class HttpRequests {
    /**
     * Log tag for every Log.d call in this class.
     */
    private final String TAG = "HttpRequests";

    /**
     * Receives the result of one request. In the post methods, onSuccess or onFailure is followed
     * by onComplete on the paths that finish normally. The special error codes call neither
     * onSuccess nor onFailure.
     */
    public interface RequestCallBack {
        /**
         * data is the reply's data field as text on the form paths, the body object's JSON text on
         * the JSON path, or the whole reply text when the URL contains .php.
         */
        public void onSuccess(String data);

        /**
         * msg is the server's err_msg or errMsg, a fixed offline or network text, an exception's
         * text, or, for err_code 1007 on the plain form path, the code itself as text.
         */
        public void onFailure(String msg);

        public void onComplete();
    }

    /**
     * The one client used by every post, cancel and getAsyncHttpClient call. It is set once in the
     * constructor and never replaced.
     */
    private AsyncHttpClient mClient;

    /**
     * Filled lazily by getInstance and then reused for the life of the process.
     */
    private static HttpRequests mInstance = null;

    /**
     * The first check skips the lock once the instance exists. The second check inside the lock
     * stops two threads that both saw null from each building a client.
     */
    public static HttpRequests getInstance() {
        if (mInstance == null) {
            synchronized (HttpRequests.class) {
                if (mInstance == null) {
                    mInstance = new HttpRequests();
                }
            }
        }
        return mInstance;
    }

    final X509TrustManager trustAllCert = new X509TrustManager() {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    /**
     * Builds the shared client over the scheme registry from getSchemeRegistry, then sets its
     * https socket factory.
     */
    private HttpRequests() {

        mClient = newClient();
        // Sets the https socket factory to the default SSLSocketFactory, the same factory
        // getSchemeRegistry registers for port 443.
        mClient.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
    }

    /**
     * The client of this class and HttpRequestsNet. Its requests run at once, and the library
     * keeps each one's connection in the context it is given, so each gets its own context over
     * the client's shared one (which still holds the cookie store).
     */
    static AsyncHttpClient newClient() {
        return new AsyncHttpClient(getSchemeRegistry()) {
            @Override
            protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                    HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
                // A BasicHttpContext built over a parent looks up missing attributes in the parent
                // and stores new ones locally. Each request therefore reads the client's shared
                // attributes, while its own connection state stays in the child and does not mix
                // with concurrent requests.
                return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
                        contentType, responseHandler, context);
            }
        };
    }

    /**
     * Registers plain sockets for http on port 80 and the default SSLSocketFactory for https on
     * port 443. Any exception is swallowed: if it is thrown before the registry is created, null
     * is returned, and if it is thrown later, the partly filled registry is returned.
     */
    public static SchemeRegistry getSchemeRegistry() {
        SchemeRegistry registry = null;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 10000);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, String.valueOf(StandardCharsets.UTF_8));
            registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

        } catch (Exception e) {
        }
        return registry;
    }

	/**
	 * Returns the shared client, so requests sent on it directly share its state and are also
	 * cancelled by cancelAllRequest.
	 */
	public AsyncHttpClient getAsyncHttpClient() {
		return mClient;
	}

    //transfer
    public void OrderDmfOperEarning(Context context, JSONObject params, RequestCallBack callBack) {
        // JSON endpoints start here. processLogUrl builds the URL under the DONET1 base, and the
        // JSONObject overload of post sends it. The label string passed along does not appear in
        // the request, the logs or the failure text on that path.
        String url = processLogUrl("Order", "OrderDmfOperEarning");
        post(context, url, "transferFlyList", params, callBack);
    }

    public void DmfOrderPreview(Context context, JSONObject params, RequestCallBack callBack) {
        // Path Order/DmfOrderPreview, which shares the transferFlyList label with the method
        // above; only the URL tells the two apart.
        String url = processLogUrl("Order", "DmfOrderPreview");
        post(context, url, "transferFlyList", params, callBack);
    }

    public void baocheBaojia(Context context, JSONObject params, RequestCallBack callBack) {
        // Path CarquoteScheme/UserQuery. The caller's JSONObject is changed in place, because post
        // adds its fields to the same object.
        String url = processLogUrl("CarquoteScheme", "UserQuery");
        post(context, url, "baocheBaojia", params, callBack);
    }

    public void fetchLastUserInfo(Context context, JSONObject params, RequestCallBack callBack) {
        // Path User/LatestOrderInfo under the DONET1 base.
        String url = processLogUrl("User", "LatestOrderInfo");
        post(context, url, "fetchLastUserInfo", params, callBack);
    }

    public void fetchBaoLine(Context context, JSONObject params, RequestCallBack callBack) {
        // Path Area/GetCarLine. The fetchBaoLine label is reused by the next three methods, and
        // since that label is not used on the JSON path, only the URL tells them apart.
        String url = processLogUrl("Area", "GetCarLine");
        post(context, url, "fetchBaoLine", params, callBack);
    }

    public void fetchBaoDistance(Context context, JSONObject params, RequestCallBack callBack) {
        // Path Area/GetCityDistance.
        String url = processLogUrl("Area", "GetCityDistance");
        post(context, url, "fetchBaoLine", params, callBack);
    }

    public void getTrafficLength(Context context, JSONObject params, RequestCallBack callBack) {
        // Path Area/GetTrafficLength.
        String url = processLogUrl("Area", "GetTrafficLength");
        post(context, url, "fetchBaoLine", params, callBack);
    }

    public void inviteFriend(Context context, JSONObject params, RequestCallBack callBack) {
        String url = processLogUrl("NewMember", "MyInvite");
        // Path NewMember/MyInvite, sent through the same JSON post as the Area calls.
        post(context, url, "fetchBaoLine", params, callBack);
    }
    //查询全部机接的报价列表

    public void chaxunbaojia(Context context, JSONObject params, RequestCallBack callBack) {
        // Path QuteTraffic/GetList.
        String url = processLogUrl("QuteTraffic", "GetList");
        post(context, url, "transferFlyList", params, callBack);
    }

    public void getRecord(Context context, JSONObject params, RequestCallBack callBack) {
        // Path CarquoteRecord/Get.
        String url = processLogUrl("CarquoteRecord", "Get");
        post(context, url, "transferFlyList", params, callBack);
    }

    public void getOption(Context context, JSONObject params, RequestCallBack callBack) {
        // Path QuteRecord/GetOption.
        String url = processLogUrl("QuteRecord", "GetOption");
        post(context, url, "transferFlyList", params, callBack);
    }

    public void chaxunSingleBaoBaojia(Context context, JSONObject params, RequestCallBack callBack) {
        // Path QuteSingleCar/GetList.
        String url = processLogUrl("QuteSingleCar", "GetList");
        post(context, url, "chaxunSingleBaoBaojia", params, callBack);
    }

    public void createOrderSingleBao(Context context, JSONObject params, RequestCallBack callBack) {
        // Path Order/DmfQuteSingleCar. On success the callback receives the reply's body object as
        // JSON text.
        String url = processLogUrl("Order", "DmfQuteSingleCar");
        post(context, url, "DmfQuteSingleCar", params, callBack);
    }

    public void createOrder(Context context, JSONObject params, RequestCallBack callBack) {
        // Path Order/DmfQuteTrafficV2.
        String url = processLogUrl("Order", "DmfQuteTrafficV2");
        post(context, url, "DmfQuteTrafficV2", params, callBack);
    }

    public void createOrderBao(Context context, JSONObject params, RequestCallBack callBack) {
        // Path Order/DmfQuteCarV2.
        String url = processLogUrl("Order", "DmfQuteCarV2");
        post(context, url, "DmfQuteCarV2", params, callBack);
    }

    public void transferCityList(Context context, JSONObject params, RequestCallBack callBack) {
        // Path Area/GetFlightCity.
        String url = processLogUrl("Area", "GetFlightCity");
        post(context, url, "transferCityList", params, callBack);
    }

    public void getPhoneCodeList(Context context, JSONObject params, RequestCallBack callBack) {
        // Path mobilecode/GetList, whose module segment is lower case as written; the URL is built
        // exactly from these strings.
        String url = processLogUrl("mobilecode", "GetList");
        post(context, url, "transferCityList", params, callBack);
    }

    /**
     * Appends the module, a slash and the api to the DONET1 base, with nothing inserted between
     * the base and the module. For example, base B with ("Order", "DmfOrderPreview") gives
     * "BOrder/DmfOrderPreview". In this class only the JSONObject wrappers use it.
     */
    private String processLogUrl(String module, String api) {
        String url = Config.getAPI_BASE_URL_DONET1();
        StringBuilder builder = new StringBuilder(url);
        builder.append(module);
        builder.append("/" + api);
        return builder.toString();
    }

    public void transferSearchByKey(Context context, JSONObject params, RequestCallBack callBack) {
        // Path QuteTraffic/Address.
        String url = processLogUrl("QuteTraffic", "Address");
        post(context, url, "transferSearchByKey", params, callBack);
    }

    public void fetchAirPort(Context context, JSONObject params, RequestCallBack callBack) {
        // Path QuteTraffic/Airport.
        String url = processLogUrl("QuteTraffic", "Airport");
        post(context, url, "fetchAirPort", params, callBack);
    }

    public void fetchBaoCity(Context context, JSONObject params, RequestCallBack callBack) {
        // Path Area/GetCarCity, the last of the DONET1 JSON wrappers.
        String url = processLogUrl("Area", "GetCarCity");
        post(context, url, "fetchBaoCity", params, callBack);
    }

	/**
     * 获取配置信息
     *
     * @param context
     * @param callBack
     */
    public void getConfigs(Context context, final RequestCallBack callBack) {

        // Form endpoints start here. processUrl builds the URL under Config.getAPI_BASE_URL, and
        // the Map overload of post sends the entries as form fields.
        String url = processUrl("api", "config");
        Map<String, String> map = new HashMap<>();

        // An empty map, so the request carries no form fields and the server gets only the URL.
        post(context, url, "getConfigs", map, callBack);
    }

    /**
     * 取消订单
     *
     * @param context
     * @param params
     * @param callBack
     */
    public void cancelOrder(Context context, final Map<String, String> params, final RequestCallBack callBack) {

        // Base + "order/cannel", built exactly from these strings.
        String url = processUrl("order", "cannel");
        post(context, url, "cancelOrder", params, callBack);

    }

    /**
     * 导游登录
     *
     * @param context
     * @param params
     * @param callBack
     */
    public void userLoginApi(Context context, final Map<String, String> params,
                             final RequestCallBack callBack) {
        // Base + "user/login". Every entry of params is sent as a form field except one keyed
        // nonce.
        String url = processUrl("user", "login");
        post(context, url, "userLoginApi", params, callBack);
    }

    /**
     * 添加车队成员
     *
     * @param context
     * @param params
     * @param callBack
     */
    public void addFleetMember(Context context, final Map<String, String> params,
                               final RequestCallBack callBack) {
        // Base + "user/addcaptainmember".
        String url = processUrl("user", "addcaptainmember");
        post(context, url, "addFleetMember", params, callBack);
    }

    /**
     * 注册
     *
     * @param params
     * @param callBack
     */
    public void register(Context context, final Map<String, String> params, final RequestCallBack callBack) {
        // Base + "user/register".
        String url = processUrl("user", "register");
        post(context, url, "register", params, callBack);
    }

    /**
     * 发送验证码
     *
     * @param params
     * @param callBack
     */
    public void sendMCode(Context context, final Map<String, String> params, final RequestCallBack callBack) {
        // Base + "user/sendmcode".
        String url = processUrl("user", "sendmcode");
        post(context, url, "sendMCode", params, callBack);
    }

    /**
     * 添加汽车
     */
    public void addCar(Context context, final Map<String, String> params, final RequestCallBack callBack) {
        // Base + "car/add".
        String url = processUrl("car", "add");
        post(context, url, "addCar", params, callBack);
    }

    /**
     * 订单转让接口
     *
     * @param params
     * @param callBack
     */
    public void transference(Context context, final Map<String, String> params, final RequestCallBack callBack) {
        // Base + "order/transference".
        String url = processUrl("order", "transference");
        post(context, url, "transference", params, callBack);
    }

    /**
     * 获取用户信息
     */
    public void userSummaryApi(Context context, final Map<String, String> params, final RequestCallBack callBack) {
        // Base + "user/summary".
        String url = processUrl("user", "summary");
        post(context, url, "userSummaryApi", params, callBack);
    }

    /**
     * 获取首页广告位API
     *
     * @param context
     * @param params
     * @param callBack
     */
    public void getAdsApi(Context context, final Map<String, String> params,
                          final RequestCallBack callBack) {
        // Base + "bidding/banner".
        String url = processUrl("bidding", "banner");
        post(context, url, "getAdsApi", params, callBack);
    }

    /**
     * 分成比例列表
     *
     * @param context
     * @param params
     * @param callBack
     */
    public void percentageListApi(Context context, final Map<String, String> params,
                                  final RequestCallBack callBack) {
        // Base + "order/commission".
        String url = processUrl("order", "commission");
        post(context, url, "percentageListApi", params, callBack);
    }

    /**
     * 车队订单列表
     *
     * @param context
     * @param params
     * @param callBack
     */
    public void fleetOrderListApi(Context context, final Map<String, String> params,
                                  final RequestCallBack callBack) {
        // Base + "order/captainlist", the same URL as allCaptainOrderListApi; the two differ only
        // in the label used in logs and parse-error text.
        String url = processUrl("order", "captainlist");
        post(context, url, "fleetOrderListApi", params, callBack);
    }

    /**
     * 派安账号信息
     *
     * @param context
     * @param params
     * @param callBack
     */
    public void payoneerAccount(Context context, final Map<String, String> params,
                                final RequestCallBack callBack) {
        // Base + "account/payoneer".
        String url = processUrl("account", "payoneer");
        post(context, url, "payoneerAccount", params, callBack);
    }

    /**
     * 查询面试可预约时段
     */
    public void getInterviewBookTime(Context context, final Map<String, String> params,
                                     final RequestCallBack callBack) {
        // Base + "user/getInterviewBookTime".
        String url = processUrl("user", "getInterviewBookTime");
        post(context, url, "getInterviewBookTime", params, callBack);
    }

    /**
     * 修改用户头像
     */
    public void saveUserAvatarUrl(Context context, final Map<String, String> params,
                                  final RequestCallBack callBack) {
        // Base + "user/info". The saveUserAvatarUrl label is also used by delPic below.
        String url = processUrl("user", "info");
        post(context, url, "saveUserAvatarUrl", params, callBack);
    }

    /**
     * 删除图片
     */
    public void delPic(Context context, final Map<String, String> params,
                       final RequestCallBack callBack) {
        String url = processUrl("user", "delPhoto");
        // Base + "user/delPhoto". A parse error here produces a failure text that starts with
        // saveUserAvatarUrl, because that is the label passed.
        post(context, url, "saveUserAvatarUrl", params, callBack);
    }

    /**
     * 获取报价区订单
     *
     * @param params
     * @param callBack
     */
    public void orderListApi(Context context, final Map<String, String> params,
                             final RequestCallBack callBack) {
        // Base + "bidding/blist".
        String url = processUrl("bidding", "blist");
        post(context, url, "orderListApi", params, callBack);
    }

    /**
     * 获取积分收益列表
     *
     * @param params
     * @param callBack
     */
    public void rewardBillList(Context context, final Map<String, String> params,
                               final RequestCallBack callBack) {
        // Base + "reward/rlist".
        String url = processUrl("reward", "rlist");
        post(context, url, "rewardBillList", params, callBack);
    }

    /**
     * 获取首页订单列表
     *
     * @param params
     * @param callBack
     */
    public void homePage(Context context, final Map<String, String> params,
                         final RequestCallBack callBack) {
        // Base + "user/index".
        String url = processUrl("user", "index");
        post(context, url, "homePage", params, callBack);
    }

    /**
     * 获取休息日
     */
    public void getRestDay(Context context, Map<String, String> params, RequestCallBack callBack) {
        // Base + "restdate/datelist".
        String url = processUrl("restdate", "datelist");
        post(context, url, "getRestDay", params, callBack);
    }

    /**
     * 设置休息日
     */
    public void saveRestDay(Context context, Map<String, String> params, RequestCallBack callBack) {
        // Base + "restdate/save".
        String url = processUrl("restdate", "save");
        post(context, url, "saveRestDay", params, callBack);
    }

    /**
     * 增加银行卡
     */
    public void addBankAccount(Context context, Map<String, String> params, RequestCallBack callBack) {
        // Base + "account/addBank".
        String url = processUrl("account", "addBank");
        post(context, url, "addBankAccount", params, callBack);
    }

    /**
     * 删除银行卡
     */
    public void delTixianAccount(Context context, Map<String, String> params, RequestCallBack callBack) {
        // Base + "account/delAccountNumber".
        String url = processUrl("account", "delAccountNumber");
        post(context, url, "delTixianAccount", params, callBack);
    }

    /**
     * 设置会员日期
     */
    public void setHuiyuanDate(Context context, Map<String, String> params, RequestCallBack callBack) {
        // Base + "user/vipdates".
        String url = processUrl("user", "vipdates");
        post(context, url, "setHuiyuanDate", params, callBack);
    }

    /**
     * 保存实名认证
     */
    public void saveAuthInfo(Context context, Map<String, String> params, RequestCallBack callBack) {
        // Base + "user/saveauthinfo".
        String url = processUrl("user", "saveauthinfo");
        post(context, url, "saveAuthInfo", params, callBack);
    }

    /**
     * 忘记密码
     */
    public void forgetPassword(Context context, Map<String, String> params, RequestCallBack callBack) {
        String url = processUrl("user", "fpasswd");
        // Base + "user/fpasswd", logged and reported under the saveAuthInfo label.
        post(context, url, "saveAuthInfo", params, callBack);
    }

    /**
     * 我的订单-报价中
     *
     * @param params
     * @param callBack
     */
    public void priceOrderListApi(Context context, final Map<String, String> params,
                                  final RequestCallBack callBack) {
        // Base + "order/plist".
        String url = processUrl("order", "plist");
        post(context, url, "priceOrderListApi", params, callBack);
    }

    /**
     * 我的订单-全部订单
     *
     * @param params
     * @param callBack
     */
    public void allOrderListApi(Context context, final Map<String, String> params,
                                final RequestCallBack callBack) {
        // Base + "order/alllist".
        String url = processUrl("order", "alllist");
        post(context, url, "allOrderListApi", params, callBack);
    }

    /**
     * 车队-全部订单
     *
     * @param params
     * @param callBack
     */
    public void allCaptainOrderListApi(Context context, final Map<String, String> params,
                                       final RequestCallBack callBack) {
        // Same URL as fleetOrderListApi, with its own label.
        String url = processUrl("order", "captainlist");
        post(context, url, "allCaptainOrderListApi", params, callBack);
    }

    /**
     * 查候选导游详情信息
     */
    public void getAuthInfo(Context context, Map<String, String> params, RequestCallBack callBack) {
        // Base + "user/getauthinfo".
        String url = processUrl("user", "getauthinfo");
        post(context, url, "getAuthInfo", params, callBack);
    }

    /**
     * 赏金订单列表
     *
     * @param params
     * @param callBack
     */
    public void rewardListApi(Context context, final Map<String, String> params,
                              final RequestCallBack callBack) {
        // Base + "bidding/rlist". The module differs from rewardBillList, which uses reward/rlist.
        String url = processUrl("bidding", "rlist");
        post(context, url, "rewardListApi", params, callBack);
    }

    /**
     * 获取新手订单列表
     *
     * @param params
     * @param callBack
     */
    public void newGuiderOrderListApi(Context context, final Map<String, String> params,
                                      final RequestCallBack callBack) {
        // Base + "bidding/practicallist".
        String url = processUrl("bidding", "practicallist");
        post(context, url, "newGuiderOrderListApi", params, callBack);
    }

    /**
     * 报价
     *
     * @param params
     * @param callBack
     */
    public void bidingbid(Context context, final Map<String, String> params,
                          final RequestCallBack callBack) {
        // Base + "bidding/bid".
        String url = processUrl("bidding", "bid");
        post(context, url, "bidingbid", params, callBack);
    }

    /**
     * 自由行(打包)订单 获取列表
     *
     * @param params
     * @param callBack
     */
    public void byTheWayApi(Context context, final Map<String, String> params,
                            final RequestCallBack callBack) {
        // Base + "bidding/bythewaylist".
        String url = processUrl("bidding", "bythewaylist");
        post(context, url, "byTheWayApi", params, callBack);
    }

    /**
     * 转让订单列表api
     *
     * @param params
     * @param callBack
     */
    public void exchangeListApi(Context context, final Map<String, String> params,
                                final RequestCallBack callBack) {
        // Base + "bidding/transferlist".
        String url = processUrl("bidding", "transferlist");
        post(context, url, "exchangeListApi", params, callBack);
    }

    /**
     * 积分兑换记录
     */
    public void fetchWithDrawList(Context context, Map<String, String> params, RequestCallBack callBack) {
        // Base + "account/record".
        String url = processUrl("account", "record");
        post(context, url, "fetchWithDrawList", params, callBack);
    }

    /**
     * 被冻结积分兑换记录
     */
    public void fetchFrozenWithDrawList(Context context, Map<String, String> params, RequestCallBack callBack) {
        // Base + "account/frozenRecord".
        String url = processUrl("account", "frozenRecord");
        post(context, url, "fetchFrozenWithDrawList", params, callBack);
    }

    /**
     * 不可兑换的积分记录
     */
    public void fetchNoWithDrawList(Context context, Map<String, String> params, RequestCallBack callBack) {
        String url = processUrl("account", "noWithdrawCashRecord");
        // Base + "account/noWithdrawCashRecord", logged under the fetchFrozenWithDrawList label.
        post(context, url, "fetchFrozenWithDrawList", params, callBack);
    }

    /**
     * 服务中的接机订单
     *
     * @param params
     * @param callBack
     */
    public void myOrderListServing(Context context, final Map<String, String> params,
                                   final RequestCallBack callBack) {
        // Base + "order/inlist".
        String url = processUrl("order", "inlist");
        post(context, url, "myOrderListServing", params, callBack);
    }

    /**
     * 我的订单-即将服务中的订单
     *
     * @param params
     * @param callBack
     */
    public void myOrderListWillService(Context context, final Map<String, String> params,
                                       final RequestCallBack callBack) {
        // Base + "order/prelist".
        String url = processUrl("order", "prelist");
        post(context, url, "myOrderListWillService", params, callBack);
    }

    /**
     * 我的订单-待车队确认订单
     *
     * @param params
     * @param callBack
     */
    public void myOrderListAppointService(Context context, final Map<String, String> params,
                                          final RequestCallBack callBack) {
        // Base + "order/assignlist".
        String url = processUrl("order", "assignlist");
        post(context, url, "myOrderListAppointService", params, callBack);
    }

    /**
     * 订单标签
     *
     * @param params
     * @param callBack
     */
    public void orderTags(Context context, final Map<String, String> params,
                          final RequestCallBack callBack) {
        // Base + "order/orderTags".
        String url = processUrl("order", "orderTags");
        post(context, url, "orderTags", params, callBack);
    }

    /**
     * 检查剩余库存
     *
     * @param params
     * @param callBack
     */
    public void checkStock(Context context, final Map<String, String> params,
                           final RequestCallBack callBack) {
        // Base + "order/checkstock".
        String url = processUrl("order", "checkstock");
        post(context, url, "checkStock", params, callBack);
    }

    /**
     * 检查行程时间
     *
     * @param params
     * @param callBack
     */
    public void checkTravelTime(Context context, final Map<String, String> params,
                                final RequestCallBack callBack) {
        // Base + "bidding/cktraveltime".
        String url = processUrl("bidding", "cktraveltime");
        post(context, url, "checkTravelTime", params, callBack);
    }

    /**
     * 夜接是否可报价接口
     */
    public void cknighttraffic(Context context,
                               final Map<String, String> params, RequestCallBack callBack) {
        String url = processUrl("bidding", "cknighttraffic");
        // Base + "bidding/cknighttraffic", logged under the checkTravelTime label.
        post(context, url, "checkTravelTime", params, callBack);
    }

    /**
     * 指派订单
     *
     * @param params
     * @param callBack
     */
    public void appointOrder(Context context, final Map<String, String> params,
                             final RequestCallBack callBack) {
        String url = processUrl("order", "bidder");
        // Base + "order/bidder", logged under the checkStock label.
        post(context, url, "checkStock", params, callBack);
    }

    /**
     * 获取城市列表
     *
     * @param params
     * @param callBack
     */
    public void fetchCityList(Context context, final Map<String, String> params,
                              final RequestCallBack callBack) {
        // Base + "config/city". The config module calls that follow differ only in the last path
        // segment.
        String url = processUrl("config", "city");
        post(context, url, "fetchCityList", params, callBack);
    }

    /**
     * 获取银行列表
     *
     * @param params
     * @param callBack
     */
    public void fetchBankList(Context context, final Map<String, String> params,
                              final RequestCallBack callBack) {
        String url = processUrl("config", "bank");
        // Base + "config/bank".
        post(context, url, "fetchBankList", params, callBack);
    }

    /**
     * 获取国籍列表
     *
     * @param params
     * @param callBack
     */
    public void fetchCountryList(Context context, final Map<String, String> params,
                                 final RequestCallBack callBack) {
        String url = processUrl("config", "country");
        // Base + "config/country".
        post(context, url, "fetchCountryList", params, callBack);
    }

    /**
     * 获取车型
     *
     * @param params
     * @param callBack
     */
    public void fetchCarModel(Context context, final Map<String, String> params,
                              final RequestCallBack callBack) {
        String url = processUrl("config", "carmodel");
        // Base + "config/carmodel".
        post(context, url, "fetchCarModel", params, callBack);
    }

    /**
     * 获取车体类型
     *
     * @param params
     * @param callBack
     */
    public void fetchCarType(Context context, final Map<String, String> params,
                             final RequestCallBack callBack) {
        String url = processUrl("config", "cartype");
        // Base + "config/cartype".
        post(context, url, "fetchCarType", params, callBack);
    }

    /**
     * 车辆颜色
     *
     * @param params
     * @param callBack
     */
    public void getCarColors(Context context, final Map<String, String> params,
                             final RequestCallBack callBack) {
        String url = processUrl("config", "carcolors");
        // Base + "config/carcolors".
        post(context, url, "getCarColors", params, callBack);
    }

    /**
     * 银行地址
     */
    public void fetchBankArea(Context context, final Map<String, String> params,
                              final RequestCallBack callBack) {
        String url = processUrl("config", "provinceDistrict");
        // Base + "config/provinceDistrict".
        post(context, url, "fetchBankArea", params, callBack);
    }

    /**
     * 获取订单详情
     */
    public void orderDetailApi(Context context, final Map<String, String> params,
                               final RequestCallBack callBack) {
        String url = processUrl("bidding", "detail");
        // Base + "bidding/detail". The module differs from myOrderDetailApi, which uses
        // order/detail.
        post(context, url, "orderDetailApi", params, callBack);
    }

    /**
     * 我的订单详情
     */
    public void myOrderDetailApi(Context context, final Map<String, String> params,
                                 final RequestCallBack callBack) {
        String url = processUrl("order", "detail");
        // Base + "order/detail".
        post(context, url, "myOrderDetailApi", params, callBack);
    }

    /**
     * 获取确认函
     */
    public void letterOfConfirmation(Context context, final Map<String, String> params,
                                     final RequestCallBack callBack) {
        String url = processUrl("order", "letterOfConfirmation");
        // Base + "order/letterOfConfirmation", logged under the myOrderDetailApi label.
        post(context, url, "myOrderDetailApi", params, callBack);
    }

    /**
     * 订单报价
     */
    public void setMyPriceApi(Context context, final Map<String, String> params,
                              final RequestCallBack callBack) {
        String url = processUrl("bidding", "price");
        // Base + "bidding/price".
        post(context, url, "setMyPriceApi", params, callBack);
    }

    /**
     * 删除报价
     */
    public void deletePriceApi(Context context, final Map<String, String> params,
                               final RequestCallBack callBack) {
        String url = processUrl("bidding", "delprice");
        // Base + "bidding/delprice".
        post(context, url, "deletePriceApi", params, callBack);
    }

    /**
     * 拒绝报价
     */
    public void refuseOrderApi(Context context, final Map<String, String> params,
                               final RequestCallBack callBack) {
        String url = processUrl("bidding", "rejective");
        // Base + "bidding/rejective".
        post(context, url, "refuseOrderApi", params, callBack);
    }


    /**
     * 获取评论列表
     */
    public void getCommentList(Context context, final Map<String, String> params,
                               final RequestCallBack callBack) {
        String url = processUrl("order", "reviews");
        // Base + "order/reviews".
        post(context, url, "getCommentList", params, callBack);
    }

    /**
     * 获取三性详情列表
     */
    public void getExpDetailList(Context context, final Map<String, String> params,
                                 final RequestCallBack callBack) {
        String url = processUrl("user", "explist");
        // Base + "user/explist", logged under the getCommentList label.
        post(context, url, "getCommentList", params, callBack);
    }

    /**
     * 获取服务准则信息列表
     */
    public void getRulesList(Context context, final Map<String, String> params,
                             final RequestCallBack callBack) {
        String url = processUrl("standard", "index");
        // Base + "standard/index", the same URL that serviceRuleApi sends.
        post(context, url, "getRulesList", params, callBack);
    }


    /**
     * 获取结算中的活动
     */
    public void getSettlementActivity(Context context, final Map<String, String> params,
                                      final RequestCallBack callBack) {
        String url = processUrl("activity", "jlist");
        // Base + "activity/jlist".
        post(context, url, "getSettlementActivity", params, callBack);
    }

    /**
     * 获取最新资料列表
     */
    public void getNewsList(Context context, final Map<String, String> params,
                            final RequestCallBack callBack) {
        String url = processUrl("news", "nlist");
        // Base + "news/nlist".
        post(context, url, "getNewsList", params, callBack);
    }

    /**
     * 获取最新资料详情
     */
    public void getNewsDetails(Context context, final Map<String, String> params,
                               final RequestCallBack callBack) {
        String url = processUrl("news", "detail");
        // Base + "news/detail", logged under the getActivitiesDetails label.
        post(context, url, "getActivitiesDetails", params, callBack);
    }


    /**
     * 获取活动列表
     */
    public void getActivitiesList(Context context, final Map<String, String> params,
                                  final RequestCallBack callBack) {
        String url = processUrl("activity", "alist");
        // Base + "activity/alist".
        post(context, url, "getActivitiesList", params, callBack);
    }

    /**
     * 获取活动详情
     */
    public void getActivitiesDetails(Context context, final Map<String, String> params,
                                     final RequestCallBack callBack) {
        String url = processUrl("activity", "detail");
        // Base + "activity/detail".
        post(context, url, "getActivitiesDetails", params, callBack);
    }

    /**
     * 获取系统推送消息
     */
    public void getMessagesList(Context context, final Map<String, String> params,
                                final RequestCallBack callBack) {
        String url = processUrl("user", "messagelist");
        // Base + "user/messagelist".
        post(context, url, "getMessagesList", params, callBack);
    }

    /**
     * 我的投诉 列表
     */
    public void getMyComlaintList(Context context, final Map<String, String> params,
                                  final RequestCallBack callBack) {
        String url = processUrl("complain", "complainlist");
        // Base + "complain/complainlist".
        post(context, url, "getMyComlaintList", params, callBack);
    }


    /**
     * 投诉详情
     */
    public void getComlaintDetail(Context context, final Map<String, String> params,
                                  final RequestCallBack callBack) {
        String url = processUrl("complain", "complaindetail");
        // Base + "complain/complaindetail".
        post(context, url, "getComlaintDetail", params, callBack);
    }

    /**
     * 积分详情
     */
    public void rewardDetail(Context context, final Map<String, String> params,
                             final RequestCallBack callBack) {
        String url = processUrl("reward", "detail");
        // Base + "reward/detail".
        post(context, url, "rewardDetail", params, callBack);
    }

    /**
     * 黄牌列表
     *
     * @param params
     * @param callBack
     */
    public void getYellowCardList(Context context, final Map<String, String> params, final RequestCallBack callBack) {
        String url = processUrl("user", "yellowcard");
        // Base + "user/yellowcard".
        post(context, url, "getYellowCardList", params, callBack);
    }

    /**
     * 匹配导游发送消息
     *
     * @param params
     * @param callBack
     */
    public void sendMessage(Context context, final Map<String, String> params, final RequestCallBack callBack) {
        String url = processUrl("user", "msend");
        // Base + "user/msend", logged under the getYellowCardList label.
        post(context, url, "getYellowCardList", params, callBack);
    }

    /**
     * 获取常见问题列表
     */
    public void getFAQ(Context context, final Map<String, String> params,
                       final RequestCallBack callBack) {
        String url = processUrl("standard", "faq");
        // Base + "standard/faq".
        post(context, url, "getFAQ", params, callBack);
    }

    /**
     * 面试题
     */
    public void interviewQuestion(Context context, final Map<String, String> params,
                                  final RequestCallBack callBack) {
        String url = processUrl("config", "interviewQuestion");
        // Base + "config/interviewQuestion".
        post(context, url, "interviewQuestion", params, callBack);
    }

    /**
     * 子导游
     */
    public void saveSidaoStatus(Context context,
                                final Map<String, String> params, RequestCallBack callBack) {
        String url = processUrl("user", "updateExpandInfo");
        // Base + "user/updateExpandInfo".
        post(context, url, "saveSidaoStatus", params, callBack);
    }

    /**
     * 预约面试
     */
    public void yuyuemianshi(Context context, final Map<String, String> params,
                             final RequestCallBack callBack) {
        String url = processUrl("user", "bookInterview");
        // Base + "user/bookInterview".
        post(context, url, "yuyuemianshi", params, callBack);
    }

    /**
     * 正式/预备抢单 接单
     *
     * @param params
     * @param callBack
     */
    public void getOrderOrRefuse(Context context, final Map<String, String> params,
                                 final RequestCallBack callBack) {
        String url = processUrl("bidding", "raccept");
        // Base + "bidding/raccept".
        post(context, url, "getOrderOrRefuse", params, callBack);
    }

    /**
     * 试导抢单 接单
     *
     * @param params
     * @param callBack
     */
    public void getOrderOrRefuseShixi(Context context, final Map<String, String> params,
                                      final RequestCallBack callBack) {
        String url = processUrl("bidding", "practicalac");
        // Base + "bidding/practicalac".
        post(context, url, "getOrderOrRefuseShixi", params, callBack);
    }

    /**
     * 自由行接单
     */
    public void byTheWayAccept(Context context, final Map<String, String> params,
                               final RequestCallBack callBack) {
        String url = processUrl("bidding", "bythewayac");
        // Base + "bidding/bythewayac".
        post(context, url, "byTheWayAccept", params, callBack);
    }

    /**
     * 抢转让订单
     */
    public void exchangeAccept(Context context, final Map<String, String> params,
                               final RequestCallBack callBack) {
        String url = processUrl("bidding", "transferac");
        // Base + "bidding/transferac", logged under the byTheWayAccept label.
        post(context, url, "byTheWayAccept", params, callBack);
    }

    /**
     * 我的订单-拼车订单
     *
     * @param params
     * @param callBack
     */
    public void carpoolInsertListApi(Context context, final Map<String, String> params,
                                     final RequestCallBack callBack) {
        String url = processUrl("order", "alist");
        // Base + "order/alist".
        post(context, url, "carpoolInsertListApi", params, callBack);
    }

    /**
     * 账户主页
     *
     * @param params
     * @param callBack
     */
    public void fetchAccountMain(Context context, final Map<String, String> params,
                                 final RequestCallBack callBack) {
        String url = processUrl("account", "index");
        // Base + "account/index", logged under the carpoolInsertListApi label.
        post(context, url, "carpoolInsertListApi", params, callBack);
    }

    /**
     * 积分提现
     *
     * @param params
     * @param callBack
     */
    public void withdrawCash(Context context, final Map<String, String> params,
                             final RequestCallBack callBack) {
        String url = processUrl("account", "withdrawCash");
        // Base + "account/withdrawCash", logged under the carpoolInsertListApi label.
        post(context, url, "carpoolInsertListApi", params, callBack);
    }

    /**
     * 意见提交
     */
    public void addFeedback(Context context, final Map<String, String> params,
                            final RequestCallBack callBack) {
        String url = processUrl("user", "feedback");
        // Base + "user/feedback".
        post(context, url, "addFeedback", params, callBack);
    }

    /**
     * 我的信息分
     *
     * @param params
     * @param callBack
     */
    public void getMyLevelInfo(Context context, final Map<String, String> params,
                               final RequestCallBack callBack) {
        String url = processUrl("user", "mylevel");
        // Base + "user/mylevel".
        post(context, url, "getMyLevelInfo", params, callBack);
    }

    /**
     * 签核订单列表
     *
     * @param params
     * @param callBack
     */
    public void signinFlowListApi(Context context, final Map<String, String> params,
                                  final RequestCallBack callBack) {
        String url = processUrl("order", "signinlist");
        // Base + "order/signinlist".
        post(context, url, "signinFlowListApi", params, callBack);
    }

    /**
     * 签核订单
     *
     * @param params
     * @param callBack
     */
    public void signInApi(Context context, final Map<String, String> params, final RequestCallBack callBack) {
        String url = processUrl("order", "signin");
        // Base + "order/signin".
        post(context, url, "signInApi", params, callBack);
    }

    /**
     * 上报司机位置
     *
     * @param params
     * @param callBack
     */
    public void getDriverLocation(Context context, final Map<String, String> params, final RequestCallBack callBack) {
        String url = processUrl("order", "getDriverLocation");
        // Base + "order/getDriverLocation".
        post(context, url, "getDriverLocation", params, callBack);
    }

    /**
     * 清除订单的签到记录
     *
     * @param params
     * @param callBack
     */
    public void clearsignin(Context context, final Map<String, String> params, final RequestCallBack callBack) {
        String url = processUrl("order", "clearsignin");
        // Base + "order/clearsignin".
        post(context, url, "clearsignin", params, callBack);
    }

    /**
     * 司机位置记录
     *
     * @param params
     * @param callBack
     */
    public void driverlocationlist(Context context, final Map<String, String> params, final RequestCallBack callBack) {
        String url = processUrl("order", "driverlocationlist");
        // Base + "order/driverlocationlist".
        post(context, url, "driverlocationlist", params, callBack);
    }

    /**
     * 获取当前时间和水印地址
     *
     * @param params
     * @param callBack
     */
    public void getLocationTimeAndAddress(Context context, final Map<String, String> params, final RequestCallBack callBack) {
        String url = processUrl("order", "getLocationTimeAndAddress");
        // Base + "order/getLocationTimeAndAddress".
        post(context, url, "getLocationTimeAndAddress", params, callBack);
    }

    /**
     * 服务准则
     *
     * @param params
     * @param callBack
     */
    public void serviceRuleApi(Context context, final Map<String, String> params,
                               final RequestCallBack callBack) {
        String url = processUrl("standard", "index");
        // Base + "standard/index", the same URL as getRulesList.
        post(context, url, "serviceRuleApi", params, callBack);
    }

    /**
     * 获取试导条款
     *
     * @param params
     * @param callBack
     */
    public void trainRuleApi(Context context, final Map<String, String> params,
                             final RequestCallBack callBack) {
        String url = processUrl("standard", "training");
        // Base + "standard/training", logged under the serviceRuleApi label.
        post(context, url, "serviceRuleApi", params, callBack);
    }

    /**
     * 查询个人提现账号
     */
    public void fetchTixianAccount(Context context, Map<String, String> params, RequestCallBack callBack) {
        String url = processUrl("account", "accountNumber");
        // Base + "account/accountNumber".
        post(context, url, "fetchTixianAccount", params, callBack);
    }

    /**
     * 查询评论详情
     */
    public void fetchCommentDetail(Context context, Map<String, String> params, RequestCallBack callBack) {
        String url = processUrl("order", "reviewDetail");
        // Base + "order/reviewDetail".
        post(context, url, "fetchCommentDetail", params, callBack);
    }


    /**
     * 删除评论回复
     */
    public void delCommentDetail(Context context, Map<String, String> params, RequestCallBack callBack) {
        String url = processUrl("order", "delReviewReply");
        // Base + "order/delReviewReply".
        post(context, url, "delCommentDetail", params, callBack);
    }


    /**
     * 回复评论
     */
    public void replyReview(Context context, Map<String, String> params, RequestCallBack callBack) {
        String url = processUrl("order", "replyReview");
        // Base + "order/replyReview".
        post(context, url, "replyReview", params, callBack);
    }


    /**
     * 获取图集数据
     */
    public void getSharePic(Context context, final Map<String, String> params,
                            final RequestCallBack callBack) {
        String url = processUrl("user", "ppic");
        // Base + "user/ppic", logged under the getNewsList label.
        post(context, url, "getNewsList", params, callBack);
    }

    /**
     * 上传图片
     */
    public void uploadImageApi(Context context, final Map<String, String> params, File file,
                               final RequestCallBack callBack) {
        String url = processUrl("upload", "done");
        // The only wrapper that takes a File. It uses the multipart overload, which keeps a nonce
        // entry; a null file sends only the map fields.
        post(context, url, "uploadImageApi", params, file, callBack);
    }

    /**
     * 上传轨迹
     */

    public void updateRoute(Context context, final Map<String, String> params, RequestCallBack callBack) {
        String url = processUrl("order", "route");
        // Base + "order/route".
        post(context, url, "updateRoute", params, callBack);
    }

    //用户打开APP请求接口
    public void openAppAddScore(Context context, final Map<String, String> params, RequestCallBack callBack) {
        String url = processUrl("user", "openapp");
        // Base + "user/openapp".
        post(context, url, "openAppAddScore", params, callBack);
    }

    /**
     * 是否可以修改库存
     *
     * @param params
     * @param callBack
     */
    public void orderStock(Context context, final Map<String, String> params,
                           final RequestCallBack callBack) {
        String url = processUrl("order", "stock");
        // Base + "order/stock".
        post(context, url, "orderStock", params, callBack);
    }


    /**
     * Form post for Map parameters. The reply must be a JSON object with err_code, err_msg and, on
     * success, data. Several err_code values are handled here instead of being passed to the
     * callback.
     */
    private void post(Context context, final String url, final String api,
                      final Map<String, String> params, final RequestCallBack callBack) {
        Log.d(TAG, "\t url: \t" + url);
        // When offline, the callback gets onFailure with a fixed text and then onComplete,
        // synchronously on the caller's thread, and no request is sent.
        if (!Utils.isNetworkConnected(context)) {
            if (callBack != null) {
                callBack.onFailure("网络未连接");
                callBack.onComplete();
            }
        } else {
            // A new RequestParams is built for each call; a null map sends no fields.
            RequestParams param = new RequestParams();
            if (params != null) {
                Iterator<Map.Entry<String, String>> iterator = params.entrySet()
                        .iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    // Every entry except the one keyed nonce is copied. For example, {uid=7,
                    // nonce=x} sends only uid=7.
                    if (!entry.getKey().equals("nonce")) {
                        param.add(entry.getKey(), entry.getValue());
                    }
                }
            }
            // The handler is bound to the main looper, so onSuccess and onFailure below run on the
            // UI thread, where the toasts and activity starts they trigger must happen.
            mClient.post(context, url, param, new AsyncHttpResponseHandler(
                    Looper.getMainLooper()) {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    // Decodes with the platform default charset, which is UTF-8 on Android.
                    String response = new String(responseBody);
                    Log.d(TAG, api + "\t from netGet, onSuccess(),response="
                            + response);
                    try {
                        // A reply that is not JSON, or that lacks err_code or err_msg, ends in the
                        // JSONException branch below.
                        JSONObject responseHandle = new JSONObject(response);
                        // err_code is read as text and then parsed, so both 0 and "0" in the reply
                        // give 0.
                        int errorCode = Integer.parseInt(responseHandle.getString("err_code"));
                        String message = responseHandle.getString("err_msg");

                        if (errorCode == 0) {
                            // 正常情况
                            if (callBack != null) {
                                // data is read as text even when it is an object or array;
                                // org.json gives its JSON text, so {"data":{"a":1}} passes
                                // {"a":1}.
                                String data = responseHandle.getString("data");
                                callBack.onSuccess(data);
                            }
                        } else {
                            Log.d(TAG, api + "\t from netGet," + errorCode
                                    + "onFailure(),code isn't 0,error=" + message);
                            // For codes 101, 102 and 103, loginOut shows err_msg and goes to the
                            // login screen. The callback gets no onFailure, only the onComplete at
                            // the end.
                            if (errorCode == 101 || errorCode == 102
                                    || errorCode == 103) {
                                // 用户登录过期
                                loginOut(context, message);
                            } else if (errorCode == 104) {
                                // Code 104 needs context to be an Activity. The extras of the
                                // Intent that launched it, if any, are forwarded to
                                // UserInfoActivity, and then the current activity finishes.
                                if(((Activity) context).getIntent().getExtras() != null){
                                    Utils.skipActivity(context, UserInfoActivity.class, ((Activity) context).getIntent().getExtras());
                                }else{
                                    Utils.skipActivity(context, UserInfoActivity.class);
                                }
                                ((Activity) context).finish();
                            } else if(errorCode == 4001){
                                // Codes 4001, 4002 and 4003 each open one screen with NEW_TASK and
                                // CLEAR_TASK, which clears the current task so that screen is left
                                // alone in it. No onFailure is sent.
                                Intent intent = new Intent(context, VerifySuccessActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                            } else if(errorCode == 4002){
                                Intent intent = new Intent(context, TestSuccessActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                            } else if(errorCode == 4003){
                                Intent intent = new Intent(context, AppointActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                            } else {
                                if (callBack != null) {
                                    // Code 1007 is passed as its number in text, "1007", instead
                                    // of err_msg. Every other code passes err_msg.
                                    if (errorCode == 1007) {
                                        callBack.onFailure("" + errorCode);
                                    } else {
                                        callBack.onFailure(message);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // The failure text starts with the api label, so a parse error names the
                        // label the wrapper passed, for example "homePage\t from netGet,Error of
                        // root json ...".
                        String errorStr = api
                                + "\t from netGet,Error of root json string to json object!";
                        Log.d(TAG, errorStr);
                        e.printStackTrace();
                        if (callBack != null)
                            callBack.onFailure(errorStr);
                    }
                    // Runs after the success branch, the error-code branches and the parse-error
                    // branch alike.
                    if (callBack != null)
                        callBack.onComplete();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    // Transport failure or non-2xx status; the log carries the error's message.
                    if (responseBody != null) {
                        Log.d(TAG, api
                                + "\t from netGet,onSuccess(),code isn't 0,error="
                                + error.getMessage() + "message="
                                + responseBody.toString());
                    } else {
                        Log.d(TAG, api
                                + "\t from netGet,onSuccess(),code isn't 0,error="
                                + error.getMessage());
                    }
                    // The caller gets a fixed network-error text, not the error details.
                    callBack.onFailure("网络异常，请稍后再试！");
                    callBack.onComplete();
                }
            });
        }
    }

    /**
     * Form post with an optional file. Every map entry is kept, including nonce, and once a file
     * is attached the library sends multipart/form-data instead of URL-encoded fields.
     */
    private void post(Context context, final String url, final String api,
                      final Map<String, String> params, final File file, final RequestCallBack callBack) {
        Log.d(TAG, "\t url: \t" + url);
        if (!Utils.isNetworkConnected(context)) {
            if (callBack != null) {
                callBack.onFailure("网络未连接");
                callBack.onComplete();
            }
        } else {
            RequestParams param = new RequestParams();
            if (params != null) {
                Iterator<Map.Entry<String, String>> iterator = params.entrySet()
                        .iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    // No nonce filtering here, so a nonce entry is sent as an ordinary field.
                    param.add(entry.getKey(), entry.getValue());
                }
            }
            if (file != null) {
                try {
                    // The file is always sent under the field name "photo1". If the file cannot be
                    // opened, the callback gets onFailure and onComplete and nothing is sent.
                    param.put("photo1", file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onFailure(e.toString());
                        callBack.onComplete();
                    }
                    return;
                }
            }
            mClient.post(context, url, param, new AsyncHttpResponseHandler(
                    Looper.getMainLooper()) {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    String response = new String(responseBody);
                    Log.d(TAG, api + "\t from netGet, onSuccess(),response="
                            + response);
                    try {
                        JSONObject responseHandle = new JSONObject(response);
                        int errorCode = Integer.parseInt(responseHandle.getString("err_code"));
                        String message = responseHandle.getString("err_msg");

                        if (errorCode == 0) {
                            // 正常情况
                            if (callBack != null) {
                                String data = responseHandle.getString("data");
                                callBack.onSuccess(data);
                            }
                        } else {
                            Log.d(TAG, api + "\t from netGet," + errorCode
                                    + "onFailure(),code isn't 0,error=" + message);
                            // Only 101 to 103 are handled specially here. Codes such as 104, 4001
                            // or 1007 go to onFailure with err_msg.
                            if (errorCode == 101 || errorCode == 102
                                    || errorCode == 103) {
                                // 用户登录过期
                                loginOut(context, message);
                            } else {
                                if (callBack != null) {
                                    callBack.onFailure(message);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        String errorStr = api
                                + "\t from netGet,Error of root json string to json object!";
                        Log.d(TAG, errorStr);
                        e.printStackTrace();
                        if (callBack != null)
                            callBack.onFailure(errorStr);
                    }
                    if (callBack != null)
                        callBack.onComplete();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    if (responseBody != null) {
                        Log.d(TAG, api
                                + "\t from netGet,onSuccess(),code isn't 0,error="
                                + error.getMessage() + "message="
                                + responseBody.toString());
                    } else {
                        Log.d(TAG, api
                                + "\t from netGet,onSuccess(),code isn't 0,error="
                                + error.getMessage());
                    }
                    // Unlike the plain form post, the failure text is error.toString(), which
                    // carries the exception class and message.
                    callBack.onFailure(error.toString());
                    callBack.onComplete();
                }
            });
        }
    }

    /**
     * JSON post for JSONObject parameters. It adds identity, language, client and signing fields,
     * sends the object as an application/json body, and reads a reply that carries either a
     * top-level errCode and errMsg or a body object.
     */
    private void post(Context context, final String url, final String api,
                      JSONObject params, final RequestCallBack callBack) {
        if (!Utils.isNetworkConnected(context)) {
            if (callBack != null) {
                callBack.onFailure("网络未连接");
                callBack.onComplete();
            }
        } else {
            // A null params becomes an empty object so the fields below can be added; a non-null
            // one is changed in place.
            if (params == null) {
                params = new JSONObject();
            }

            // One time value is captured here and used for both timeStamp and the signature.
            String time = DataUtil.getTimeNowForParams();

            try {
                // With nobody signed in, userId, token and executorID are all left out.
                if (LorratoApplication.account != null) {
                    params.put("userId", LorratoApplication.account.uid);
                    params.put("token", LorratoApplication.account.token);
                }
                Configuration config = context.getResources().getConfiguration();
                // The locales are compared with equals, so any locale equal to
                // Locale.TRADITIONAL_CHINESE selects zh_tw. Any other locale sends zh_cn.
                if (Locale.TRADITIONAL_CHINESE.equals(config.locale)) {
                    params.put("lang", "zh_tw");
                } else {
                    params.put("lang", "zh_cn");
                }

                // This snapshot is taken before client is added. contains searches the whole JSON
                // text, so any key or value that includes "client", such as a key clientId, counts
                // as present.
                String strParams = params.toString();
                if (!strParams.contains("client"))
                    params.put("client", "目的地司导分销");

                // Checks the same earlier snapshot, so a client added just above does not affect
                // this check.
                if (!strParams.contains("channel_id"))
                    params.put("channel_id", "目的地司导分销");


                // executorID is the account's uid parsed as an int, so uid must be numeric text.
                // It is added only while an account is signed in. An exception here is handled by
                // the catch below.
                if (LorratoApplication.account != null)
                    params.put("executorID", Integer.parseInt(LorratoApplication.account.uid));

                // These three are then set unconditionally, so whenever this point is reached,
                // client, channel_id and fxClientName hold this fixed text whatever the caller or
                // the checks above put.
                params.put("channel_id", "目的地司导分销");
                params.put("fxClientName", "目的地司导分销");
                params.put("client", "目的地司导分销");
                // version and appKey come from Configs; timeStamp is the time captured at the top.
                params.put("version", Configs.API_VERSION);
                params.put("appKey", Configs.API_APP_KEY);
                params.put("timeStamp", time);

                // The signature is computed only from the time captured at the top of the method
                // and the app secret. The timeStamp above is that same time.
                params.put("sign",
                        MD5.getSignature(time, Configs.API_APP_SECRET));
                // JSON keys are case-sensitive, so Version here and version above are both sent as
                // separate fields.
                params.put("apiVersion", "v1.0.0");
                params.put("Version", "0.0.1");
				params.put("appVersion", Utils.getVersionName(LorratoApplication.sLorrato));
            } catch (Exception e) {
                e.printStackTrace();
            }

            StringEntity entity = null;
            try {
                // Serializes the object, with every added field, as UTF-8 JSON text.
                entity = new StringEntity(params.toString(), "utf-8");
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
            entity.setContentEncoding("utf-8");
            entity.setContentType("application/json");
            // The application/json content type is passed to the client as well as set on the
            // entity.
            mClient.post(context, url, entity, "application/json",
                    new AsyncHttpResponseHandler(Looper.getMainLooper()) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            String response = new String(responseBody);
                            // For a URL containing .php, the reply text is passed to onSuccess
                            // without parsing.
                            if (url.contains(".php")) {
                                callBack.onSuccess(response);
                            } else {
                                try {
                                    JSONObject responseHandle = new JSONObject(
                                            response);
                                    // A reply without errCode must carry a "body" object. Without
                                    // it, or on any other parse error, the exception is printed and
                                    // the callback gets onFailure and then onComplete.
                                    JSONObject body = responseHandle.has("errCode") ? null
                                            : responseHandle.getJSONObject("body");
                                    // A top-level errCode marks the reply as an error, whatever
                                    // the body holds.
                                    if (responseHandle.has("errCode")) {
                                        // errCode 10007 calls UserStore.logout and shows errMsg.
                                        // It then starts ActivityLogin for result with request
                                        // code 9999 and calls Utils.skipActivity with
                                        // ActivityLogin, so context must be an Activity. The
                                        // method returns without calling any callback method.
                                        if (responseHandle.getString("errCode")
                                                .equals("10007")) {
                                            UserStore.logout();
                                            Utils.showToast(context, responseHandle.getString("errMsg"));
                                            ((Activity) context).startActivityForResult(new Intent(
                                                            context, ActivityLogin.class),
                                                    9999);
                                            Utils.skipActivity(context, ActivityLogin.class);
                                            return;
                                        }
                                        callBack.onFailure(responseHandle
                                                .getString("errMsg"));
                                    } else if (body.optBoolean("isSucceed", true)) {
                                        callBack.onSuccess(body.toString());
                                    } else {
                                        // A failed body reports its msg, or a fixed fallback text
                                        // when msg is absent.
                                        callBack.onFailure(body.optString("msg",
                                                "未知错误"));
                                    }
                                    callBack.onComplete();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callBack.onFailure(e.toString());
                                    callBack.onComplete();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            callBack.onFailure(error.toString());
                            callBack.onComplete();
                        }
                    });
        }
    }

    /**
     * A second JSON sender: the fields go through RequestParams as a streamed JSON object instead
     * of a StringEntity. It also uses account.userId and different fixed client values.
     */
    private void postNew(Context context, final String url, final String api,
                         JSONObject params, final RequestCallBack callBack) {
        if (!Utils.isNetworkConnected(context)) {
            if (callBack != null) {
                callBack.onFailure("网络未连接");
                callBack.onComplete();
            }
        } else {
            if (params == null) {
                params = new JSONObject();
            }

            String time = DataUtil.getTimeNowForParams();

            try {
                if (LorratoApplication.account != null) {
                    // userId here comes from account.userId, while post uses account.uid.
                    params.put("userId", LorratoApplication.account.userId);
                    params.put("token", LorratoApplication.account.token);
                }
                Configuration config = context.getResources().getConfiguration();
                if (Locale.TRADITIONAL_CHINESE == config.locale) {
                    params.put("lang", "zh_tw");
                } else {
                    params.put("lang", "zh_cn");
                }
                // client is set to App only when the JSON text does not already contain "client";
                // channel_id and fxClientName are always overwritten.
                String strParams = params.toString();
                if (!strParams.contains("client"))
                    params.put("client", "App");

                params.put("channel_id", "android");
                params.put("fxClientName", "capp");
                params.put("version", Configs.API_VERSION);
                params.put("appKey", Configs.API_APP_KEY);
                params.put("timeStamp", DataUtil.getTimeNowForParams());

                params.put("sign",
                        MD5.getSignature(time, Configs.API_APP_SECRET));
                params.put("apiVersion", "v1.0.0");
                params.put("Version", "0.0.1");
				params.put("appVersion", Utils.getVersionName(LorratoApplication.sLorrato));
            } catch (Exception e) {
                e.printStackTrace();
            }

            RequestParams param = new RequestParams();
            // With the JSON streamer on, the library writes the params as one JSON object body
            // instead of form fields.
            param.setUseJsonStreamer(true);
            //参数放这里
            for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                try {
                    String key = it.next();
                    //如果是mpField格式，get出的值转成JSONObject放入
                    if (TextUtils.equals(key, "mpField--")) {
                        JSONObject value = new JSONObject(params.get(key).toString());
                        param.put(key, value);
                    }
                    //如果是travelFormField格式，get出的值转成JsonArray放入
                    if (TextUtils.equals(key, "travelFormField--")) {
                        // The value under travelFormField-- must be a List of TravelFormField held
                        // as a Java object. Gson converts it with the generic list type, and a
                        // value of any other type throws ClassCastException, which this catch does
                        // not handle.
                        List<TravelFormField> travelFormFields = (List<TravelFormField>) params.get(key);
                        Gson gson = new Gson();
                        JsonArray array = gson.toJsonTree(travelFormFields, new TypeToken<List<TravelFormField>>() {
                        }.getType()).getAsJsonArray();
                        param.put(key, array);
                    } else {
                        //普通get就加进去就行
                        param.put(key, params.get(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Sent with no extra headers and content type application/json.
            mClient.post(context, url, null, param, "application/json",
                    new AsyncHttpResponseHandler(Looper.getMainLooper()) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            String response = new String(responseBody);
                            if (url.contains(".php")) {
                                callBack.onSuccess(response);
                            } else {
                                try {
                                    JSONObject responseHandle = new JSONObject(
                                            response);
                                    JSONObject body = responseHandle.getJSONObject("body");
                                    if (responseHandle.has("errCode")) {
                                        if (responseHandle.getString("errCode")
                                                .equals("10007")) {
                                            UserStore.logout();
                                            Utils.showToast(context, responseHandle.getString("errMsg"));
                                            ((Activity) context).startActivityForResult(new Intent(
                                                            context, ActivityLogin.class),
                                                    9999);
                                            Utils.skipActivity(context, ActivityLogin.class);
                                            return;
                                        }
                                        callBack.onFailure(responseHandle
                                                .getString("errMsg"));
                                    } else if (body.optBoolean("isSucceed", true)) {
                                        callBack.onSuccess(body.toString());
                                    } else {
                                        callBack.onFailure(body.optString("msg",
                                                "未知错误"));
                                    }
                                    callBack.onComplete();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            callBack.onFailure(error.toString());
                            callBack.onComplete();
                        }
                    });
        }
    }

    /**
     * 判断用户登录过期回调
     */
    public void loginOut(Context context, String message) {
        // Signs the user out locally: shows the server message, clears WebView cookies and the
        // stored username, logs out of EMClient and UserStore, opens ActivityLogin and finishes
        // the current screen. The final cast means context must be an Activity.
        Utils.showToast(context, message);
        //清除Cookie缓存
        CookieSyncManager.createInstance(context);
        // CookieSyncManager.createInstance has been called above, before this CookieManager use;
        // removeAllCookie then clears every cookie in the WebView store, not only this server's.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        // Mode 0 is MODE_PRIVATE. The username is set to an empty string rather than removed, and
        // commit writes it synchronously.
        context.getSharedPreferences("userinfo", 0).edit().putString("username", "").commit();
        //退出环信
        EMClient.getInstance().logout(true);
        // Clears the app's own user state after the chat logout and before the move to the login
        // screen.
        UserStore.logout();
        Utils.skipActivity(context, ActivityLogin.class);
        ((Activity) context).finish();
    }

    /**
     * Appends the module, a slash and the api to Config.getAPI_BASE_URL, with nothing inserted
     * between the base and the module. For example, base B with ("user", "login") gives
     * "Buser/login". Every form wrapper in this class uses it.
     */
    public String processUrl(String module, String api) {
        String url = Config.getAPI_BASE_URL();
        StringBuilder builder = new StringBuilder(url);
        builder.append(module);
        builder.append("/" + api);
        return builder.toString();
    }

    /**
     * 取消网络请求
     *
     * @param context
     */
    public void cancelRequest(Context context, boolean mayInterruptIfRunning) {
        // Cancels the client's requests that were started with this context. mayInterruptIfRunning
        // is passed to the library and decides whether a request already running is interrupted.
        mClient.cancelRequests(context, mayInterruptIfRunning);
    }

    /**
     * 取消所有网络请求
     *
     * @param mayInterruptIfRunning
     */
    public void cancelAllRequest(boolean mayInterruptIfRunning) {
        // Cancels every request on the shared client, whichever screen started it, including ones
        // sent directly through getAsyncHttpClient.
        mClient.cancelAllRequests(mayInterruptIfRunning);
    }
}
