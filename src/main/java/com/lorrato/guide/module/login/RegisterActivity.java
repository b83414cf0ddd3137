/*
 * Runs the sign-up screen. The user picks a country and city through CountrySelectActivity, asks
 * for an SMS code, and then registers either with that code or without it. onActivityResult sets
 * isSelectCountry and the place fields, which the code request and register() both read, so each
 * submit button checks that flag first. A successful code request starts a 120-second countdown;
 * when it ends, the code button is enabled again and the skip row appears. register() signs and
 * posts the form, then stores the returned Account, registers the user with the chat client, sets
 * a JPush alias, and shows a dialog that leads to UserInfoActivity and closes this screen.
 */
package com.lorrato.guide.module.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.lorrato.guide.Config;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    TextView mCityCountry;
    TextView mCountryCode;
    LinearLayout mLayoutSelectCity;
    EditText mPhone;
    EditText mPassword;
    TextView mGetVerifyCode;
    EditText mVerifyCode;
    TextView mJump;
    RelativeLayout mLayoutJump;
    TextView mRegister;

    /**
     * Becomes true only when CountrySelectActivity returns RESULT_OK and is never set back, so a
     * later cancelled pick keeps the earlier place.
     */
    private boolean isSelectCountry = false;

    /**
     * Filled from the country picker's result extras. The register request sends country and city,
     * UserInfoActivity receives countryEn with country and city, and the SMS code request sends
     * countrycode.
     */
    String country;
    String city;
    String countryEn;
    String cityEn;
    String countrycode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initActionBar();
        mLayoutJump = findViewById(R.id.layout_jump);
        mJump = findViewById(R.id.label4);
        mVerifyCode = findViewById(R.id.et_verify_code);
        mCityCountry = findViewById(R.id.country_city);
        mGetVerifyCode = findViewById(R.id.btn_get_verify_code);
        mPhone = findViewById(R.id.et_phone);
        mPassword = findViewById(R.id.et_password);
        mCountryCode = findViewById(R.id.countrycode);
        mRegister = findViewById(R.id.register);

        // Checks run in a fixed order: place first, then phone. The button is disabled before the
        // request, so more taps cannot send a second request while one is in flight.
        mGetVerifyCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelectCountry) {
                    Utils.showToast(RegisterActivity.this, "请选择国家和城市!");
                } else if (TextUtils.isEmpty(mPhone.getText().toString())) {
                    Utils.showToast(RegisterActivity.this, "请输入手机号!");
                } else {
                    mGetVerifyCode.setEnabled(false);
                    mGetVerifyCode.setText("获取中……");
                    HashMap<String,String> params=new HashMap<>();
                    params.put("mobile",mPhone.getText().toString());
                    params.put("code",countrycode);
                    // The nonce is put in the map before signing, so the signature covers mobile,
                    // code and nonce. The signature entry is added afterwards and is not itself
                    // signed.
                    params.put("nonce","lorrato.xyz~");
                    try {
                        String signature = MD5.getSignatureByValue(params, "");
                        params.put("signature", signature);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    HttpRequests.getInstance().sendMCode(RegisterActivity.this, params, new HttpRequests.RequestCallBack() {
                        @Override
                        public void onSuccess(String json) {
                            // The response's code field is copied into the verification input;
                            // optString gives an empty string when the field is missing. A JSON
                            // error skips only this fill, and the countdown below still starts.
                            try {
                                JSONObject object=new JSONObject(json);
                                String code=object.optString("code");
                                mVerifyCode.setText(code);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Keeps the button disabled and starts the shared timer. The timer
                            // counts the label down and restores the button in onFinish.
                            mGetVerifyCode.setEnabled(false);
                            mGetVerifyCode.setText("120秒");
                            timer.start();
                        }

                        @Override
                        public void onFailure(String msg) {
                            // On failure the button label and enabled state are restored at once
                            // so the user can ask again, and no countdown runs.
                            Utils.showToast(RegisterActivity.this, msg);
                            mGetVerifyCode.setEnabled(true);
                            mGetVerifyCode.setText("获取验证码");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
            }
        });

        // This path runs the same checks as the register button except the code check, and calls
        // register(false) so the server is told not to verify a code. Its row only becomes visible
        // after a countdown finishes.
        mJump.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelectCountry) {
                    Utils.showToast(RegisterActivity.this, "请选择国家和城市!");
                } else if (TextUtils.isEmpty(mPhone.getText().toString())) {
                    Utils.showToast(RegisterActivity.this, "请输入手机号!");
                } else if (TextUtils.isEmpty(mPassword.getText().toString())) {
                    Utils.showToast(RegisterActivity.this, "请输入密码!");
                } else if (!(mPassword.getText().toString().length() >= 6 && mPassword.getText().toString().length() <= 18)) {
                    Utils.showToast(RegisterActivity.this, "密码长度为6到18位");
                } else {
                    register(false);
                }
            }
        });

        mRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelectCountry) {
                    Utils.showToast(RegisterActivity.this, "请选择国家和城市!");
                } else if (TextUtils.isEmpty(mPhone.getText().toString())) {
                    Utils.showToast(RegisterActivity.this, "请输入手机号!");
                } else if (TextUtils.isEmpty(mPassword.getText().toString())) {
                    Utils.showToast(RegisterActivity.this, "请输入密码!");
                } else if (!(mPassword.getText().toString().length() >= 6 && mPassword.getText().toString().length() <= 18)) {
                    Utils.showToast(RegisterActivity.this, "密码长度为6到18位");
                } else if (TextUtils.isEmpty(mVerifyCode.getText().toString().trim())) {
                    Utils.showToast(RegisterActivity.this, "验证码不能为空!");
                } else {
                    register(true);
                }
            }
        });

        mLayoutSelectCity = findViewById(R.id.btn_select_city);
        mLayoutSelectCity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, CountrySelectActivity.class);
                // Request code 1111 is the one onActivityResult matches to pick up the chosen
                // place.
                startActivityForResult(intent, 1111);
            }
        });
        // Both agreement links open ActivityWebOthers with type 6, a title, and a page under
        // Config's web base URL.
        findViewById(R.id.xieyi).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 6);
                bundle.putString("name", "蜜柚司导协议");
                bundle.putString("url", Config.getWEB_BASE_URL() + "help/gagreement.html");
                Utils.skipActivity(RegisterActivity.this, ActivityWebOthers.class, bundle);
            }
        });
        findViewById(R.id.prixieyi).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 6);
                bundle.putString("name", "蜜柚隐私政策");
                bundle.putString("url", Config.getWEB_BASE_URL() + "help/privacy.html");
                Utils.skipActivity(RegisterActivity.this, ActivityWebOthers.class, bundle);
            }
        });
    }

    private void initActionBar() {
        findViewById(R.id.ab_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // INVISIBLE hides the customer button but keeps its space in the action bar.
        findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
        TextView mActionBarTitle = findViewById(R.id.ab_title);
        mActionBarTitle.setText("注册");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code is ignored, and any earlier selection stays
        // in place.
        if (requestCode == 1111
                && resultCode == RESULT_OK) {
            isSelectCountry = true;
            country = data.getStringExtra("country");
            city = data.getStringExtra("city");
            countryEn = data.getStringExtra("countryEn");
            cityEn = data.getStringExtra("cityEn");
            countrycode = data.getStringExtra("countrycode");

            // Switching to the main text colour and showing "country - city" marks the place as
            // chosen.
            mCityCountry.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.text_color_main));
            mCityCountry.setText(country + " - " + city);
            mCountryCode.setText(countrycode);
        }
    }

    /**
     * Created with the activity and shared by every code request: 120000 ms in 1000 ms ticks.
     * Integer division truncates, so 119999 ms shows as 119.
     */
    private CountDownTimer timer = new CountDownTimer(120 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mGetVerifyCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            mGetVerifyCode.setEnabled(true);
            // The skip row appears only here, after a full countdown, so skipping the code is
            // offered only once a code request has gone through.
            mLayoutJump.setVisibility(View.VISIBLE);
            mGetVerifyCode.setText("获取验证码");
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling first stops further ticks or onFinish from touching the views of a destroyed
        // activity.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * @param needVerifyCode 是否开启验证码校验
     */
    private void register(boolean needVerifyCode) {
        // The progress dialog is dismissed in both onSuccess and onFailure.
        Utils.showProgressDialog(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("country", country);
        params.put("city", city);
        params.put("mobile", mPhone.getText().toString());
        params.put("passwd", mPassword.getText().toString());
        // check_verify is 1 together with the typed code, or 0 with no code entry for the skip
        // path.
        if (needVerifyCode) {
            params.put("check_verify", "1");
            params.put("code", mVerifyCode.getText().toString());
        } else {
            params.put("check_verify", "0");
        }
        // devicetoken and type are fixed values. Like the nonce, they are part of the signed map.
        params.put("devicetoken", "miu");
        params.put("type", "android");
        params.put("nonce", "lorrato.xyz~");
        try {
            String signature = MD5.getSignatureByValue(params, "");
            params.put("signature", signature);
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpRequests.getInstance().register(this, params, new HttpRequests.RequestCallBack() {

            @Override
            public void onSuccess(String json) {
                Utils.dismissProgressDialog(RegisterActivity.this);
                String jsonObj = json;
                Gson gson = new Gson();
                // The whole response body is parsed as an Account, set as the app-wide account,
                // and saved through UserStore. The steps below read its username, uid and
                // showPayStyle.
                final Account item = gson.fromJson(jsonObj,
                        new TypeToken<Account>() {
                        }.getType());
                LorratoApplication.account = item;
                UserStore.saveUserInfo(item);
                // Registers a chat account with the typed password and logs in through UserStore
                // on success. The same login also runs when the error text is exactly "user
                // already exist", so registering again still ends logged in.
                ChatClient.getInstance().register(item.username, mPassword.getText().toString(), new Callback() {
                    @Override public void onSuccess() {
                        Log.d("main", "注册成功！");
                        UserStore.loginHuanxinServer(item.username, mPassword.getText().toString());
                    }

                    @Override
                    public void onError(int code, String error) {
                        Log.d("main", "注册失败！" + error);
                        if (TextUtils.equals(error, "user already exist")) {
                            UserStore.loginHuanxinServer(item.username, mPassword.getText().toString());
                        }
                    }
                    @Override
                    public void onProgress(int progress, String status) {
                    }
                });
                // The alias is "notice" followed by the uid and Config's JPush environment string;
                // for example, uid 42 gives notice42 followed by that string. The null check
                // covers Gson returning null for an empty body.
                final String enviroment = Config.getJpushEnv();
                if (LorratoApplication.account != null) {
                    JPushInterface.setAlias(RegisterActivity.this, "notice" + LorratoApplication.account.uid + enviroment, new TagAliasCallback() {
                        @Override
                        public void gotResult(int arg0, String arg1, Set<String> arg2) {

                        }
                    });
                }
                // Confirming opens UserInfoActivity with the place and showPayStyle. Any
                // dismissal, including the one after confirming, triggers the dismiss listener,
                // which finishes this activity.
                Dialog dialog = Utils.showDialog(RegisterActivity.this, "提示", "注册成功，请填写基本信息否则无法接单", "确定", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(RegisterActivity.this, UserInfoActivity.class);
                        intent.putExtra("countryEn",countryEn);
                        intent.putExtra("country",country);
                        intent.putExtra("city",city);
                        intent.putExtra("showPayStyle",item.showPayStyle);
                        startActivity(intent);
                    }
                }, null);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                // On failure the progress dialog is closed and the message is shown, and the user
                // stays on the form to retry.
                Utils.dismissProgressDialog(RegisterActivity.this);
                Utils.showToast(RegisterActivity.this, msg);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
