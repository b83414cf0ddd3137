/*
 * A form screen for adding a fleet member. It collects name, phone, SMS verification code,
 * password, email, WeChat, licence expiry date, licence photo and a country/city, then posts them
 * through HttpRequests.addFleetMember. The country picker (request 3333), city picker (1111) and
 * photo chooser (2222) are started for a result, and onActivityResult stores their answers in
 * fields that the submit handler checks and register() sends. Requesting a code disables its
 * button and starts a 120-second CountDownTimer that enables it again. A flag in the stored user
 * info decides whether the country picker is shown.
 */
package com.lorrato.guide.module.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.crazydemon.imageloader.ImageLoader;

import com.lorrato.guide.R;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.module.login.CitySelectActivity;
import com.lorrato.guide.module.login.CountrySelectActivity;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddMember extends BaseActivity {

    TextView mDate;
    TextView mCityCountry,mCountry;
    TextView mGetVerifyCode;
    TextView mCountryCode;
    TextView mDone;
    EditText mMail;
    EditText mVerifyCode;
    EditText mPhone;
    EditText mName;
    EditText mPassword;
    EditText mWechat;
    ImageView mImg;
    LinearLayout mLayoutSelectCity;
    LinearLayout mLayoutChooseDate,mLayoutSelectCountry;

    /**
     * Filled only from picker results: city and country from 1111/3333, countryEn from 3333 or
     * from user info, uri from 2222; they stay null until then.
     */
    String city, uri ,country,countryEn;
    String cityEn;
    String date;
    String countryCode;
    /**
     * Set true by either the city or the country result, and required by both the code request and
     * submit.
     */
    private boolean isSelectCountry = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_member);


        // The launching Intent must carry extras with "country_code", or getExtras() is null and
        // this throws; the value is the default dial code shown and sent until a country result
        // replaces it.
        countryCode = getIntent().getExtras().getString("country_code");
        initActionbar();
        mLayoutSelectCountry=(LinearLayout) findViewById(R.id.btn_select_country);
        mLayoutSelectCity = (LinearLayout) findViewById(R.id.btn_select_city);
        mCityCountry = (TextView) findViewById(R.id.tv_country);
        mCountry = (TextView) findViewById(R.id.tv_country1);
        mGetVerifyCode = (TextView) findViewById(R.id.btn_get_verify_code);
        mVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        mPhone = (EditText) findViewById(R.id.et_phone);
        mName = (EditText) findViewById(R.id.et_name);
        mPassword = (EditText) findViewById(R.id.et_password);
        mCountryCode = (TextView) findViewById(R.id.countrycode);
        mCountryCode.setText(countryCode);

        mWechat = (EditText) findViewById(R.id.et_wechat);
        mMail = (EditText) findViewById(R.id.et_mail);

        mImg = (ImageView) findViewById(R.id.img);

        // With the flag "1" the user must pick a country; otherwise the country picker is hidden
        // and the user's own English country name is what the city picker receives.
        if (UserStore.loadUserInfo().bidding_country_show.equals("1")) {
            mLayoutSelectCountry.setVisibility(View.VISIBLE);
            findViewById(R.id.linetop).setVisibility(View.VISIBLE);
        } else {
            mLayoutSelectCountry.setVisibility(View.GONE);
            findViewById(R.id.linetop).setVisibility(View.GONE);
            countryEn = UserStore.loadUserInfo().country_en;
        }

        mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityAddMember.this, ActivityChoosePic.class);
                // 2222 is matched in onActivityResult, which reads the chosen image URL from the
                // "url" extra.
                startActivityForResult(intent, 2222);
                return;
            }
        });

        mLayoutSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city list is filtered by countryEn, so a country must be chosen first
                // whenever the country picker is visible.
                if (TextUtils.isEmpty(mCountry.getText().toString()) && UserStore.loadUserInfo().bidding_country_show.equals("1")) {
                    Utils.showToast(ActivityAddMember.this, "请选择国家!");
                    return;
                }


                Bundle bundle = new Bundle();

                bundle.putString("en", countryEn);
                bundle.putBoolean("multi", false);
                Intent intent = new Intent(ActivityAddMember.this, CitySelectActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1111);
            }
        });
        mLayoutSelectCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("areaId", UserStore.loadUserInfo().areaid);
                bundle.putBoolean("multi", false);
                Intent intent = new Intent(ActivityAddMember.this, CountrySelectActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 3333);
            }
        });

        mDate = (TextView) findViewById(R.id.tv_driving_license_limit_date);

        mLayoutChooseDate = (LinearLayout) findViewById(R.id.btn_driving_license_limit_date);

        mLayoutChooseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on today's date, parsed back out of the yyyy-MM-dd string.
                String time = getDateNow();
                Dialog dialog = new DatePickerDialog(ActivityAddMember.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String month,day;
                        // DatePicker months are 0-based, so 1 is added and single digits are
                        // zero-padded; monthOfYear 2 and dayOfMonth 7 give "03" and "07".
                        int k=monthOfYear+1;
                        if (k < 10) {
                            month = "0" + k;
                        } else {
                            month = "" + k;
                        }
                        if (dayOfMonth < 10) {
                            day = "0" + dayOfMonth;
                        } else {
                            day = "" + dayOfMonth;
                        }
                        mDate.setText(year + "-" + month + "-" + day);
                        // Submit validation and register() read this field, not the TextView, so
                        // the date counts only once it has been picked here.
                        date = year + "-" + month + "-" + day;
                    }
                }, Integer.parseInt(time.split("-")[0]), Integer.parseInt(time.split("-")[1]) - 1,// 月份从0开始
                        Integer.parseInt(time.split("-")[2]));
                dialog.setTitle("请选择日期");
                dialog.show();
            }
        });


        mGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelectCountry) {
                    Utils.showToast(ActivityAddMember.this, "请选择国家和城市!");
                    return;
                }
                if (TextUtils.isEmpty(mPhone.getText().toString())) {
                    Utils.showToast(ActivityAddMember.this, "请输入手机号!");
                    return;
                }
                // Disabling before the request stops repeat sends; only onFailure or the timer's
                // onFinish enables the button again.
                mGetVerifyCode.setEnabled(false);
                mGetVerifyCode.setText("获取中……");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("mobile", mPhone.getText().toString());
                params.put("code", countryCode);
                params.put("nonce", "lorrato.xyz~");
                try {
                    // The signature is computed over mobile, code and nonce, so it must be added
                    // after them; if it throws, the request goes out unsigned.
                    params.put("signature", MD5.getSignatureByValue(params, ""));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                HttpRequests.getInstance().sendMCode(ActivityAddMember.this, params, new HttpRequests.RequestCallBack() {

                    @Override
                    public void onSuccess(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String code = jsonObject.optString("code");
                            // The "code" value from the response is copied straight into the
                            // verification field.
                            mVerifyCode.setText(code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mGetVerifyCode.setEnabled(false);
                        mGetVerifyCode.setText("120秒");
                        // Starting the timer hands the label over to onTick, which replaces "120秒"
                        // a second later.
                        timer.start();
                    }

                    @Override
                    public void onFailure(String msg) {
                        Utils.showToast(ActivityAddMember.this, msg);
                        mGetVerifyCode.setEnabled(true);
                        mGetVerifyCode.setText("获取验证码");
                    }

                    @Override
                    public void onComplete() {
                    }
                });

            }
        });

        mDone = (TextView) findViewById(R.id.done);

        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in this order and the first failure shows its toast and returns, so
                // register() runs only when every field is present.
                if(TextUtils.isEmpty(mName.getText().toString())) {
                    Utils.showToast(ActivityAddMember.this, "请填写姓名");
                    return;
                }
                if (TextUtils.isEmpty(mCountry.getText().toString()) && UserStore.loadUserInfo().bidding_country_show.equals("1")) {
                    Utils.showToast(ActivityAddMember.this, "请选择国家!");
                    return;
                }
                if (!isSelectCountry) {
                    Utils.showToast(ActivityAddMember.this, "请选择城市");
                    return;
                }
                if (TextUtils.isEmpty(mPhone.getText().toString())) {
                    Utils.showToast(ActivityAddMember.this, "请填写手机号");
                    return;
                }
                if (TextUtils.isEmpty(mVerifyCode.getText().toString().trim())) {
                    Utils.showToast(ActivityAddMember.this, "请填写验证码");
                    return;
                }
                if (TextUtils.isEmpty(mPassword.getText().toString())) {
                    Utils.showToast(ActivityAddMember.this, "请填写密码");
                    return;
                }

                // Accepts lengths 6 to 18 inclusive, so 5 and 19 characters are both rejected.
                if (mPassword.getText().toString().length() < 6 || mPassword.getText().toString().length() > 18) {
                    Utils.showToast(ActivityAddMember.this, "密码长度为6到18位");
                    return;
                }
                if (TextUtils.isEmpty(mMail.getText().toString())) {
                    Utils.showToast(ActivityAddMember.this, "请填写邮箱");
                    return;
                }
                if (TextUtils.isEmpty(mWechat.getText().toString())) {
                    Utils.showToast(ActivityAddMember.this, "请填写微信号");
                    return;
                }
                if (TextUtils.isEmpty(date)) {
                    Utils.showToast(ActivityAddMember.this, "请填写驾照有效期");
                    return;
                }

                if (TextUtils.isEmpty(uri)) {
                    Utils.showToast(ActivityAddMember.this, "请上传驾照");
                    return;
                }

                register();

            }
        });
    }


    private void register() {
        // The progress dialog stays up until one of the callbacks below dismisses it.
        Utils.showProgressDialog(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("username", LorratoApplication.account.username);
        // A country is only known after a country-picker result, so without one the key is left
        // out entirely.
        if(!TextUtils.isEmpty(country)){

            params.put("country", country);
        }

        params.put("city", city);
        params.put("country_code", countryCode);
        params.put("name", mName.getText().toString());
        params.put("mobile", mPhone.getText().toString());
        params.put("passwd", mPassword.getText().toString());

        params.put("wechat", mWechat.getText().toString());
        params.put("country_code", countryCode);
        params.put("email", mMail.getText().toString());
        params.put("driving_license_pic", uri);
        params.put("driving_license_datetime", date);
        params.put("code", mVerifyCode.getText().toString());
        params.put("token", LorratoApplication.account.token);
        params.put("nonce", LorratoApplication.account.nonce);
        try {
            // The signature covers every parameter above, including token and nonce.
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The nonce is removed after signing, so the request carries the signature and token but
        // not the nonce itself.
        params.remove("nonce");

        HttpRequests.getInstance().addFleetMember(this, params, new HttpRequests.RequestCallBack() {

            @Override
            public void onSuccess(String json) {
                // Both callbacks dismiss the dialog; only success closes the screen, so after a
                // failure the form stays filled in for another try.
                Utils.dismissProgressDialog(ActivityAddMember.this);
                Utils.showToast(ActivityAddMember.this, "提交成功,请耐心等待审核!");
                finish();
            }

            @Override
            public void onFailure(String msg) {
                Utils.dismissProgressDialog(ActivityAddMember.this);
                Utils.showToast(ActivityAddMember.this, msg);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A city result satisfies the isSelectCountry check on its own, even if no country result
        // has arrived.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            isSelectCountry = true;
            city = data.getStringExtra("city");
            cityEn = data.getStringExtra("cityEn");
            mCityCountry.setTextColor(ContextCompat.getColor(this,
                    R.color.text_color_main));
            mCityCountry.setText(city);
        }
        if (requestCode == 2222 && resultCode == RESULT_OK) {
            // This URL is the uri that submit requires and register() sends as
            // driving_license_pic.
            uri = data.getExtras().getString("url");
            ImageLoader.loadImage(this, uri, mImg);
        }
        // The country picker returns country, English name, city and dial code together,
        // overwriting the countryCode taken from the launching Intent.
        if(requestCode == 3333 && resultCode == RESULT_OK){
            country = data.getStringExtra("country");
            countryEn = data.getStringExtra("countryEn");
            city = data.getStringExtra("city");
            countryCode = data.getStringExtra("countrycode");
            mCityCountry.setText(city);
            mCountry.setText(country);
            mCountryCode.setText(countryCode);
            isSelectCountry = true;
        }
    }

    private void initActionbar() {
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.ab_title);
        title.setText("添加车队成员");
        // hide contact customer service
        findViewById(R.id.ab_customer).setVisibility(View.GONE); // hide contact customer service
    }

    /**
     * Counts down 120 s in 1 s ticks; the label shows whole seconds left, so 119500 ms remaining
     * reads "119秒".
     */
    private CountDownTimer timer = new CountDownTimer(120 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            mGetVerifyCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            mGetVerifyCode.setEnabled(true);
            mGetVerifyCode.setText("获取验证码");
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks and onFinish from updating the button after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }

    private String getDateNow() {

        // Uses the default locale and time zone, giving the yyyy-MM-dd form that the date dialog
        // splits on "-".
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }
}
