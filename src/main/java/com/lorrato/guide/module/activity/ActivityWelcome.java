/*
 * Splash screen that checks for updates and routes the user into the app. It goes fullscreen and,
 * from API 23, requests any missing phone-state, storage or camera permissions. preLoad runs once
 * everything is granted, or after the request returns whatever the answer. preLoad posts a signed
 * update-check JSON. Success and failure both call goMain after 500 ms, and the update response
 * kept in updateJsonStr is passed on to the next screen. goMain sends logged-out users to login.
 * Otherwise it fetches the user summary, copies it into the shared account, saves it, and routes
 * by guide_auth and reg_step.
 */
package com.lorrato.guide.module.activity;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.MainActivity;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.UserInfo;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.module.login.AppointActivity;
import com.lorrato.guide.module.login.TestSuccessActivity;
import com.lorrato.guide.module.login.VerifyFailedActivity;
import com.lorrato.guide.module.login.VerifySuccessActivity;
import com.lorrato.guide.module.login.VerifyingActivity;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.net.HttpRequestsNet;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.DataUtil;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类：ActivityWelcome
 * 功能：欢迎页面
 */
public class ActivityWelcome extends BaseActivity {

    /**
     * Filled only by a successful update check and null otherwise. Forwarded as the "updatejson"
     * extra.
     */
    private String updateJsonStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flags are set before the content view is inflated so the first layout is
        // already fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Runtime permission checks apply only from API 23; older versions go straight to preLoad.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            List<String> mPermissionList = new ArrayList<>();
            for (String permission : mPermissions) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permission);
                }
            }
            // Only permissions not yet granted are requested, with request code 1.
            if (mPermissionList.isEmpty()) {
                preLoad();
            }else{
                ActivityCompat.requestPermissions(this,mPermissionList.toArray(new String[0]),1);
            }
        } else {
            preLoad();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // preLoad runs whatever the grant results or request code, so a denial does not block
        // startup.
        preLoad();
    }
    /**
     * 正式进入预加载环节
     */
    private void preLoad() {
        updateApk();
    }

    /**
     * 功能：更新
     */
    private void updateApk() {
        // The same timestamp goes into "timeStamp" and into the signature, so the two must match.
        String timeNow = DataUtil.getTimeNowForParams();
        JSONObject jobject = new JSONObject();
        try {
            jobject.put("version", "0.0.1");
            jobject.put("appProduct", "2");
            jobject.put("appSystem", "1");
            jobject.put("appKey", "YOUR_APP_KEY");
            // This is an empty string if the package info lookup failed.
            jobject.put("versionNo", getVersion());
            jobject.put("timeStamp", timeNow);
            if (LorratoApplication.account != null) {
                // parseInt throws NumberFormatException for a non-numeric uid, and the
                // JSONException handler does not catch it.
                jobject.put("executorID", Integer.parseInt(LorratoApplication.account.uid));
            } else {
                // With no account loaded, the fixed executor id 2 is sent.
                jobject.put("executorID", 2);
            }
            try {
                // The signature covers only the timestamp and the key, not the other fields.
                jobject.put("Sign", MD5.getSignature(timeNow, "YOUR_SIGN_KEY"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both outcomes lead to goMain(500), so a failed update check still lets the app start.
        HttpRequestsNet.getInstance().updateApi(this, jobject.toString(), new HttpRequestsNet.DonetRequestCallBack() {
            @Override
            public void onFailure(String msg) {
                Utils.showToast(ActivityWelcome.this, msg);
                goMain(500);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(Object json) {
                Gson gson = new Gson();
                // The parsed response is serialised back to a JSON string so it can travel in a
                // Bundle.
                updateJsonStr = gson.toJson(json);
                goMain(500);
            }
        });
    }

    /**
     * 功能：进入主界面
     *
     * @param delayed 延迟毫秒数
     */
    private void goMain(long delayed) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A logged-out user goes to ActivityLogin with the update JSON, and this activity
                // finishes.
                if (!UserStore.isUserLogin()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("updatejson", updateJsonStr);
                    Utils.skipActivity(ActivityWelcome.this, ActivityLogin.class,bundle);
                    finish();
                } else {
                    // For a logged-in user, this activity finishes inside the summary callbacks
                    // instead.
                    getSummery();
                }

            }
        }, delayed);
    }

    /**
     * Signs the request the same way as other calls: the nonce is included for the signature and
     * removed before sending.
     */
    private void getSummery() {
        Map<String, String> params = new HashMap<>();
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("nonce", account.nonce);
        try {
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        params.remove("nonce");
        HttpRequests.getInstance().userSummaryApi(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                UserInfo userInfo = gson.fromJson(json,new TypeToken<UserInfo>(){}.getType());
                // Summary fields are copied into the shared account and saved, so later screens
                // read the updated values.
                LorratoApplication.sLevel = userInfo.mylevel;
                LorratoApplication.account.avatar = userInfo.avatar;
                LorratoApplication.account.is_practical = userInfo.is_practical;
                LorratoApplication.account.drive_status = userInfo.drive_status;
                LorratoApplication.account.visa_status = userInfo.visa_status;
                LorratoApplication.account.reg_step = userInfo.reg_step;
                LorratoApplication.account.vip_info = userInfo.vip_info;
                LorratoApplication.account.account_des = userInfo.account_des;
                UserStore.saveUserInfo(LorratoApplication.account);
                LorratoApplication.setCanChat(false);
                Bundle bundle = new Bundle();
                bundle.putString("summery", json);
                bundle.putString("updatejson", updateJsonStr);
                bundle.putString("from", "welcome");
                try {
                    // guide_auth "3" opens VerifyFailedActivity and "2" opens VerifyingActivity.
                    // For "1", reg_step chooses the screen: "100" opens MainActivity with the
                    // bundle, and "1", "2" or "3" open the onboarding screens. For example, auth
                    // "1" with reg_step "2" opens TestSuccessActivity. Any other value opens
                    // nothing.
                    String auth = (new JSONObject(json)).optString("guide_auth");
                    if (auth.equals("3")) {
                        Utils.skipActivity(ActivityWelcome.this, VerifyFailedActivity.class);
                    } else if (auth.equals("2")) {
                        Utils.skipActivity(ActivityWelcome.this, VerifyingActivity.class);
                    } else if(auth.equals("1")){
                        if(userInfo.reg_step.equals("100")) {
                            Utils.skipActivity(ActivityWelcome.this, MainActivity.class, bundle);
                        }else if (userInfo.reg_step.equals("1")) {
                            Utils.skipActivity(ActivityWelcome.this, VerifySuccessActivity.class);
                        }else if (userInfo.reg_step.equals("2")) {
                            Utils.skipActivity(ActivityWelcome.this, TestSuccessActivity.class);
                        }else if (userInfo.reg_step.equals("3")) {
                            Utils.skipActivity(ActivityWelcome.this, AppointActivity.class);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every branch, including ones that opened no screen.
                finish();
            }

            @Override
            public void onFailure(String msg) {
                // If the summary fails, the user still reaches MainActivity, but without the
                // "summery" extra.
                LorratoApplication.setCanChat(false);
                Bundle bundle = new Bundle();
                bundle.putString("updatejson", updateJsonStr);
                bundle.putString("from", "welcome");
                Utils.skipActivity(ActivityWelcome.this, MainActivity.class, bundle);
                finish();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Returns the installed versionName, or "" if the lookup throws.
     */
    private String getVersion() {
        String version = "";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
