/*
 * Sends JSON POST requests to remote endpoints through one shared asynchronous HTTP client, and
 * turns each reply into success, failure and completion callbacks on the main thread. Each public
 * endpoint method builds a URL from a module and an action name with one of three base-URL
 * builders, then hands it to one of three private post routines. The two String-body routines send
 * the caller's JSON text unchanged and read either an errCode/errMsg or an err_code/err_msg
 * envelope. The JSONObject routine first adds account, locale, client, signing and version fields,
 * and answers errCode "10007" by logging out and opening the login screen. When the device is
 * offline, each routine reports a no-network failure, if a callback was given, and sends nothing.
 */
package com.lorrato.guide.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.Config;
import com.lorrato.guide.model.Configs;
import com.lorrato.guide.module.activity.ActivityLogin;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.DataUtil;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestsNet {
	private final String TAG = "HttpRequests";

	/**
	 * The one client used by every request here, so settings changed through getAsyncHttpClient
	 * affect all later calls.
	 */
	private AsyncHttpClient mClient;
	private static HttpRequestsNet mInstance = null;

	/**
	 * Takes a client from HttpRequests.newClient and replaces its SSL socket factory with the one
	 * from SSLSocketFactory.getSocketFactory().
	 */
	private HttpRequestsNet() {
		mClient = HttpRequests.newClient();
		mClient.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
	}

	/**
	 * Lazy creation with a double check: the outer test skips the lock once the instance exists,
	 * and the inner test under the class lock keeps two racing threads from building two
	 * instances.
	 */
	public static HttpRequestsNet getInstance() {
		if (mInstance == null) {
			synchronized (HttpRequestsNet.class) {
				if (mInstance == null) {
					mInstance = new HttpRequestsNet();
				}
			}
		}
		return mInstance;
	}

	public AsyncHttpClient getAsyncHttpClient() {
		return mClient;
	}

	public void transferFlyList(final Context context, JSONObject params,
			final HttpRequests.RequestCallBack callBack) {

		String url = "";
		 // Goes through the JSONObject post routine, so the common account, signing and version
		 // fields are added to params before sending.
		 url = processLogUrl("Vari", "FlightNo");
		final String api = "transferFlyList";
		post(context, url, api, params, callBack);

	}

	public void FlightAd(final Context context, JSONObject params,
			final HttpRequests.RequestCallBack callBack) {
		// Uses the third base URL, unlike transferFlyList, which uses the log base URL.
		String url1 = processUrl2("AppHome", "FlightAd");
		final String api = "FlightAd";
		post(context, url1, api, params, callBack);
	}
	
	// 获取更新
		public void updateApi(final Context context, String params,
				final DonetRequestCallBack callBack) {

			String url = "";
			 // Goes through the String-body routine, so params must already be the complete JSON
			 // request text; nothing is added to it.
			 url = processUrl("appversion", "validate");
			final String api = "updateApi";
			post(context, url, api, params, callBack);

		}
		
		public void getMessageListApi(final Context context, String params,
				final DonetRequestCallBack callBack) {

			String url = "";
			 url = processLogUrl("Notice", "GetAppLog");
			 Log.i("url", url);
			final String api = "getMessageListApi";
			post(context, url, api, params, callBack);

		}
		
		public void clearNotification(final Context context, String params,
				final DonetRequestCallBack callBack) {

			String url = "";
			 url = processLogUrl("Notice", "ClearUnRead");
			 Log.i("url", url);
			final String api = "clearNotification";
			post(context, url, api, params, callBack);

		}
		
				public void orderTags(final Context context, String params,
						final DonetRequestCallBack callBack) {

					String url = "";
					 url = processLogUrl("order", "orderTags");
					 Log.i("url", url);
					final String api = "orderTags";
					// Uses postTwo, so success needs err_code to be exactly "0" in the reply.
					postTwo(context, url, api, params, callBack);

				}
				
				public void getMyMessageList(final Context context, String params,
						final DonetRequestCallBack callBack) {

					String url = "";
					 url = processUrl2("Huanxin", "GetGuidGroup");
					 Log.i("url", url);
					final String api = "getMyMessageList";
					post(context, url, api, params, callBack);

				}
				
				public void getNotificationCountApi(final Context context, String params,
						final DonetRequestCallBack callBack) {

					String url = "";
					 url = processLogUrl("Notice", "StatUnReadLog");
					 Log.i("url", url);
					final String api = "getNotificationCountApi";
					post(context, url, api, params, callBack);

				}

	/**
	 * Sends params as the body unchanged and reads the reply as RequestJson, where only a null
	 * errCode counts as success, so any errCode value, even "0", goes to onFailure with errMsg.
	 */
	private void post(Context context, String url, final String api,
			String params, final DonetRequestCallBack callBack) {
		Log.d(TAG, "\t url: \t" + url);
		// On this path the callbacks run right away on the caller's thread, not through the
		// handler.
		if (!Utils.isNetworkConnected(context)) {
			if (callBack != null) {
				callBack.onFailure("网络未连接");
				callBack.onComplete();
			}
		} else {
			StringEntity stringEntity = null;
			try {
				stringEntity = new StringEntity(params, "utf-8");
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
			stringEntity.setContentEncoding("utf-8");
			stringEntity.setContentType("application/json");
			
			mClient.post(context, url, stringEntity, "application/json",
					new AsyncHttpResponseHandler(Looper.getMainLooper()) {
						@Override
						public void onSuccess(int mStateCode, Header[] mHeads,
								byte[] mResponseBody) {
							// Decoded with the platform default charset, which is UTF-8 on
							// Android.
							String response = new String(mResponseBody);
							Log.d(TAG, api
									+ "\t from netGet, onSuccess(),"
									+ "response=" + response);
							Gson gson = new Gson();

							RequestJson t = gson.fromJson(response,
									new TypeToken<RequestJson>() {
									}.getType());
							// Gson fills body as a plain Object, so a JSON object body reaches
							// onSuccess as a map, not as text.
							if (t.errCode == null) {
								callBack.onSuccess(t.body);
							} else {
								callBack.onFailure(t.errMsg);
							}
							callBack.onComplete();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Log.d(TAG, api
									+ "\t from netGet," + "onSuccess(),"
									+ "code isn't 0,error=" + error.getMessage());
							// Reached on a transport error or a non-success HTTP status; only the
							// throwable's text is passed on.
							callBack.onFailure(error.toString());
							callBack.onComplete();
						}
					});
		}
	}

	/**
	 * Same flow as the String post, but reads a snake_case envelope: {"err_code":"0","body":…}
	 * succeeds, while a missing err_code is null, fails TextUtils.equals and sends err_msg to
	 * onFailure.
	 */
	private void postTwo(Context context, String url, final String api,
			String params, final DonetRequestCallBack callBack) {
		Log.d(TAG, "\t url: \t" + url);
		if (!Utils.isNetworkConnected(context)) {
			if (callBack != null) {
				callBack.onFailure("网络未连接");
				callBack.onComplete();
			}
		} else {
			StringEntity stringEntity = null;
			try {
				stringEntity = new StringEntity(params, "utf-8");
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
			stringEntity.setContentEncoding("utf-8");
			stringEntity.setContentType("application/json");
			
			mClient.post(context, url, stringEntity, "application/json",
					new AsyncHttpResponseHandler(Looper.getMainLooper()) {
						@Override
						public void onSuccess(int mStateCode, Header[] mHeads,
								byte[] mResponseBody) {
							String response = new String(mResponseBody);
							Log.d(TAG, api
									+ "\t from netGet, onSuccess(),"
									+ "response=" + response);
							Gson gson = new Gson();

							RequestJsonTwo t = gson.fromJson(response,
									new TypeToken<RequestJsonTwo>() {
									}.getType());
							if (TextUtils.equals(t.err_code, "0")) {
								callBack.onSuccess(t.body);
							} else {
								callBack.onFailure(t.err_msg);
							}
							callBack.onComplete();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Log.d(TAG, api
									+ "\t from netGet," + "onSuccess(),"
									+ "code isn't 0,error=" + error.getMessage());
							callBack.onFailure(error.toString());
							callBack.onComplete();
						}
					});
		}
	}

	/**
	 * Gson fills these fields by matching JSON key names exactly, so an "err_code" reply leaves
	 * errCode null here.
	 */
	class RequestJson {
		public String errCode;
		public String errMsg;
		public Object body;
	}
	
	class RequestJsonTwo {
		public String err_code;
		public String err_msg;
		public Object body;
	}

	/**
	 * In the String-body routines, onComplete follows each onSuccess or onFailure call.
	 */
	public interface DonetRequestCallBack {
		void onSuccess(Object object);

		void onFailure(String msg);

		void onComplete();
	}

	/**
	 * Null params become an empty object. The fields added below overwrite any keys of the same
	 * name the caller set. An exception while adding them is printed, and the request is still
	 * sent with the fields added before it.
	 */
	private void post(final Context context, String url, final String api,
			JSONObject params, final HttpRequests.RequestCallBack callBack) {
		if (!Utils.isNetworkConnected(context)) {
			if (callBack != null) {
				callBack.onFailure("网络未连接");
				callBack.onComplete();
			}
		} else {
			if (params==null) {
				params=new JSONObject();
			}
			
			String timeNow=DataUtil.getTimeNowForParams();
			try {
				if (LorratoApplication.account!=null) {
					params.put("userId", LorratoApplication.account.userId);
					params.put("token", LorratoApplication.account.token);
				}
				Configuration	config=context.getResources().getConfiguration();
				// Compared with equals, so a zh_TW locale gives zh_tw. Every
				// other locale gets zh_cn.
				if (Locale.TRADITIONAL_CHINESE.equals(config.locale)) {
					params.put("lang", "zh_tw");
				}else {
					params.put("lang", "zh_cn");
				}
				// Tests the whole JSON text, not just the keys, so {"note":"clientele"} also stops
				// "client" from being added; the test is case-sensitive, so "fxClientName" does
				// not count.
				if (!params.toString().contains("client")) {
					params.put("client", "App");
				}
				if (LorratoApplication.account!=null) {
					// A non-numeric uid throws NumberFormatException, which jumps to the catch and
					// leaves channel_id through appVersion unset.
					params.put("executorID",Integer.parseInt(  LorratoApplication.account.uid));
				}
				params.put("channel_id", "android");
				params.put("fxClientName", "capp");
				params.put("version", Configs.API_VERSION);
				params.put("appKey", Configs.API_APP_KEY);
				params.put("timeStamp", timeNow);
				// The signature is built from the same timeNow string sent as timeStamp, together
				// with the app secret.
				params.put("sign", MD5.getSignature(timeNow, Configs.API_APP_SECRET));
				params.put("apiVersion", "v1.0.0");
				params.put("Version", "0.0.1");
				params.put("appVersion", Utils.getVersionName(LorratoApplication.sLorrato));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			StringEntity stringEntity = null;
			try {
				stringEntity = new StringEntity(params.toString(),
						"utf-8");
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
			stringEntity.setContentEncoding("utf-8");
			stringEntity.setContentType("application/json");
			mClient.post(context, url, stringEntity, "application/json",
					new AsyncHttpResponseHandler(Looper.getMainLooper()) {
						@Override
						public void onSuccess(int mStateCode, Header[] mHeads,
								byte[] mResponseBody) {
							String response = new String(mResponseBody);
							// For a URL containing ".php", the raw text goes to onSuccess with no
							// envelope checks, and onComplete is not called on this path.
							if (url.contains(".php")) {
								callBack.onSuccess(response);
							}else {
								try {
									JSONObject json = new JSONObject(response);
									if (json.has("errCode")) {
										// On "10007" the method logs out, shows errMsg, starts the
										// login screen through both calls below and returns, so
										// neither onFailure nor onComplete runs. The cast needs
										// context to be an Activity.
										if (json.getString("errCode").equals(
												"10007")) {
											// 登录失效，跳转到登录页
											UserStore.logout();
											Utils.showToast(context,
													json.getString("errMsg"));
											((Activity) context)
													.startActivityForResult(
															new Intent(context,
																	ActivityLogin.class),
															9999);
											Utils.skipActivity(context,
													ActivityLogin.class);
											return;
										} else {
											callBack.onFailure(json
													.getString("errMsg"));
										}
									} else {
										// Without errCode, a response without a "body" object throws,
										// and the catch below calls onFailure and onComplete.
										JSONObject body = json.getJSONObject("body");
										// A missing isSucceed counts as success.
										// {"body":{"isSucceed":false,"msg":"x"}} gives
										// onFailure("x"), and without msg it gives "未知错误".
										if (body.optBoolean("isSucceed", true)) {
											callBack.onSuccess(body.toString());
										} else {
											callBack.onFailure(body.optString(
													"msg", "未知错误"));
										}

									}

									// Runs after either the errMsg failure or the body branch;
									// only the 10007 return skips it.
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
	 * Joins the base URL, the module, a slash and the action, so the base must end with its own
	 * separator: a base ending in "/" with "appversion" and "validate" gives
	 * "…/appversion/validate".
	 */
	public String processUrl(String module, String api) {
		String url = Config.getAPI_BASE_URL_DONET();
		StringBuilder sb = new StringBuilder(url);
		sb.append(module);
		sb.append("/" + api);
		return sb.toString();
	}

	/**
	 * Same joining as processUrl, but on the log base URL.
	 */
	public String processLogUrl(String module, String api) {
		String url = Config.getAPI_BASE_URL_DONET_LOG();
		StringBuilder sb = new StringBuilder(url);
		sb.append(module);
		sb.append("/" + api);
		return sb.toString();
	}

	/**
	 * Same joining as processUrl, but on the third base URL.
	 */
	public String processUrl2(String module, String api) {
		String url = Config.getAPI_BASE_URL_DONET1();
		StringBuilder sb = new StringBuilder(url);
		sb.append(module);
		sb.append("/" + api);
		return sb.toString();
	}

}
