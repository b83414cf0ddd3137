/*
 * Collects a guide's basic registration profile and submits it to the server: bid countries and
 * cities, visa, driving licence, guide card, name, sex, phone, WeChat, email and an optional
 * referral code. onCreate seeds the fields from an optional UserShenhe passed in the intent and
 * wires each row to a picker activity. onActivityResult writes each picker's result back into the
 * matching String fields and labels. When the next button is tapped, the form is validated and a
 * signed parameter map is sent through HttpRequests.saveAuthInfo; the reply's has_car chooses
 * between CarInfoActivity and a summary lookup that routes by guide_auth. The shared static
 * Constants.REG_TYPE is set to "1" on create and read in onResume to relabel the next button.
 */
package com.lorrato.guide.module.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrato.guide.MainActivity;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.Constants;
import com.lorrato.guide.model.CountryList;
import com.lorrato.guide.model.UserShenhe;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.AccountUtil;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.wheelview.WheelView;
import com.lorrato.guide.widget.wheelview.adapters.AbstractWheelTextAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form values live in plain fields filled from the intent, the model and the picker results;
 * nothing here writes them to the saved instance state, and onBackPressed warns that they are lost
 * on leaving.
 */
public class UserInfoActivity extends BaseActivity {
    LinearLayout mLayoutBalanceType, mLayoutSelectVisa;
    LinearLayout mLayoutSelectCountry, mLayoutSelectCity, mLayoutSex, mLayoutDrivingLicense;
    TextView mNext, mCountry, mCity, mVisa, mBalanceType, mDrivingLicense, mGuiderCard;
    TextView mSex;
    EditText mName, mMail, mWechat, mTuijian;
    TextView mPhone;
    LinearLayout mLayoutGuiderCard;
    /**
     * Profile passed as the "model" extra, or null when the intent carries none; when present it
     * supplies the bid lists, the label texts and every picker-backed field below.
     */
    UserShenhe model = null;
    /**
     * Comma-joined en values of the chosen countries; CitySelectActivity receives it as "en", and
     * it is replaced by the stored account's country_en when the country row is hidden.
     */
    String countryEn;
    String country;
    /**
     * Starts at "0" and becomes "1" only when the passed model has has_car equal to "1".
     */
    String auth;
    String city;
    String countrycode;
    /**
     * Visa picture, type and date, set from the model or from the 3333 result, and sent as
     * visa_pic, visa_type and visa_datetime.
     */
    String visaPic;
    String visaType;
    String visaDate;
    /**
     * Driving licence picture and expiry date, set from the model or from the 4444 result; the
     * date also forms the licence label text.
     */
    String drivingLicensePic;
    String drivingLicenseDate, guiderPic, guiderType;
    /**
     * Bank, Alipay and PayPal details are copied from the model at the end of onCreate.
     */
    String bankNet;
    String bankAccountId;
    String bankAccountName;
    String bankName;
    String bankArea;//区域
    String bankProvince;//省份
    private String alipayUserName;//支付宝开户名
    String alipayAccount;//支付宝账户
    String payPalAccount;
    private String payPalUserName;//PAYPAL用户名
    /**
     * Intent extra with a default of 0; the value 1 selects the visible branch for the
     * balance-type row.
     */
    private int showPayStyle;
    /**
     * Two-item sex picker shown inside the detail_bottom sheet.
     */
    private WheelView wheelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Shared registration step marker; onResume relabels the next button only when this static
        // value has been changed to "3" elsewhere.
        Constants.REG_TYPE = "1";
        // Country, city and pay style come from the launching intent first; a model with non-empty
        // bid arrays overrides country and city below.
        countryEn = getIntent().getStringExtra("countryEn");
        country = getIntent().getStringExtra("country");
        city = getIntent().getStringExtra("city");
        showPayStyle = getIntent().getIntExtra("showPayStyle", 0);
        auth = "0";
        model = (UserShenhe) getIntent().getSerializableExtra("model");
        if (model != null) {
            // A model with has_car "1" also switches the next button to the account step at the
            // end of onCreate.
            if (model.has_car.equals("1")) {
                auth = "1";
            }
            // Builds parallel comma lists from each country's cn and en, then drops the trailing
            // comma; for example, en values "Japan" and "Korea" give "Japan,Korea". The length
            // check keeps substring from running on an empty string, where length() - 1 would be
            // -1.
            if (model.bidcountryArray.length > 0) {
                String country = "";
                String countryen = "";
                for (CountryList.Country city : model.bidcountryArray) {
                    country += city.cn + ",";
                    countryen += city.en + ",";
                }
                country = country.substring(0, country.length() - 1);
                countryen = countryen.substring(0, countryen.length() - 1);
                this.country = country;
                countryEn = countryen;
            }

            // Same joining for cities: bidcityArray ["A","B"] becomes "A,B", and an empty array
            // leaves the intent's city as it was.
            if (model.bidcityArray.length > 0) {
                String city = "";
                for (String s : model.bidcityArray) {
                    city += s + ",";
                }
                city = city.substring(0, city.length() - 1);
                this.city = city;
            }
        }
        // Needs the content view set above, because it looks up the action bar views by id.
        initActionBar();
        mNext = (TextView) findViewById(R.id.btn_next);
        mCountry = (TextView) findViewById(R.id.tv_country);
        mCity = (TextView) findViewById(R.id.tv_city);
        mVisa = (TextView) findViewById(R.id.tv_visa);
        mDrivingLicense = (TextView) findViewById(R.id.tv_driving_license);
        mGuiderCard = (TextView) findViewById(R.id.tv_guider_card);
        mBalanceType = (TextView) findViewById(R.id.tv_balance_type);
        mLayoutSelectCity = (LinearLayout) findViewById(R.id.btn_select_city);
        mLayoutSelectCountry = (LinearLayout) findViewById(R.id.btn_select_country);
        mLayoutSelectVisa = (LinearLayout) findViewById(R.id.btn_visa);
        mLayoutGuiderCard = (LinearLayout) findViewById(R.id.btn_guider_card);
        mLayoutBalanceType = (LinearLayout) findViewById(R.id.btn_balance_type);
        mLayoutSex = (LinearLayout) findViewById(R.id.btn_sex);
        mLayoutDrivingLicense = (LinearLayout) findViewById(R.id.btn_driving_license);
        mName = (EditText) findViewById(R.id.et_name);
        mSex = (TextView) findViewById(R.id.tv_sex);
        mPhone = (TextView) findViewById(R.id.et_phone);
        mMail = (EditText) findViewById(R.id.et_mail);
        mWechat = (EditText) findViewById(R.id.et_wechat);
        mTuijian = (EditText) findViewById(R.id.et_tuijian);
        // Phone is a display-only TextView filled from the stored account; a non-null model
        // overwrites it with model.mobile further down.
        mPhone.setText(UserStore.loadUserInfo().mobile);
        wheelView = (WheelView) findViewById(R.id.wv_selector);
        ((TextView) findViewById(R.id.tv_get_order_now)).setText("性别");
        // Opens the multi-select country picker for the account's area; its 1111 result sets
        // country, countryEn, city and countrycode together.
        mLayoutSelectCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("areaId", UserStore.loadUserInfo().areaid);
                bundle.putBoolean("multi", true);
                Intent intent = new Intent(UserInfoActivity.this, CountrySelectActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1111);
            }
        });
        mLayoutSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city picker needs countryEn, so it is blocked while the country label is
                // empty, but only when bidding_country_show is "1"; otherwise countryEn comes from
                // the stored account's country_en.
                if (TextUtils.isEmpty(mCountry.getText().toString()) && UserStore.loadUserInfo().bidding_country_show.equals("1")) {
                    Utils.showToast(UserInfoActivity.this, "请选择国家!");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("en", countryEn);
                    bundle.putBoolean("multi", true);
                    Intent intent = new Intent(UserInfoActivity.this, CitySelectActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2222);
                }
            }
        });
        // Sends the incoming model to VisaSetActivity; once a visa type is known, a fresh
        // UserShenhe holding only the visa fields replaces it under the same key, so the
        // sub-screen shows the latest pick.
        mLayoutSelectVisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, VisaSetActivity.class);
                if (model != null) {
                    intent.putExtra("model", model);
                }
                if (!TextUtils.isEmpty(visaType)) {
                    UserShenhe userModel = new UserShenhe();
                    userModel.visa_datetime = visaDate;
                    userModel.visa_pic = visaPic;
                    userModel.visa_type = visaType;
                    intent.putExtra("model", userModel);
                }
                startActivityForResult(intent, 3333);
            }
        });
        // Same pattern as the visa row, keyed on a non-empty licence date; the replacement model
        // carries only the licence date and picture.
        mLayoutDrivingLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, DrivingLicenseActivity.class);
                if (model != null) {
                    intent.putExtra("model", model);
                }
                if (!TextUtils.isEmpty(drivingLicenseDate)) {
                    UserShenhe userModel = new UserShenhe();
                    userModel.driving_license_datetime = drivingLicenseDate;
                    userModel.driving_license_pic = drivingLicensePic;
                    intent.putExtra("model", userModel);
                }
                startActivityForResult(intent, 4444);
            }
        });
        // Same pattern again, keyed on a non-empty guide card type; the replacement model carries
        // the guide card picture and type.
        mLayoutGuiderCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, GuiderCardSetActivity.class);
                if (model != null) {
                    intent.putExtra("model", model);
                }
                if (!TextUtils.isEmpty(guiderType)) {
                    UserShenhe userModel = new UserShenhe();
                    userModel.guide_card_pic = guiderPic;
                    userModel.guide_card_type = guiderType;
                    intent.putExtra("model", userModel);
                }
                startActivityForResult(intent, 5555);
            }
        });
        // Opens the account description page in the web activity with type 5, the same target the
        // next button uses once it shows the add-settlement-account caption.
        mLayoutBalanceType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, ActivityWebOthers.class);
                intent.putExtra("type", 5);
                intent.putExtra("url", LorratoApplication.account.account_des);
                startActivity(intent);
            }
        });
        // Shows the bottom sheet holding the sex wheel; the complete, cancel and touch_view
        // handlers hide it again.
        mLayoutSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.detail_bottom).setVisibility(View.VISIBLE);
            }
        });
        if (showPayStyle == 1) {
            mLayoutBalanceType.setVisibility(View.VISIBLE);
        } else {
            mLayoutBalanceType.setVisibility(View.GONE);
        }
        mLayoutBalanceType.setVisibility(View.GONE);
        mNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The button has two roles, chosen by its caption. With the add-settlement-account
                // text, set when the model has has_car "1" or REG_TYPE is "3", it only opens the
                // account page; with any other caption it validates and submits.
                if (TextUtils.equals("添加结算账户", mNext.getText().toString())) {
                    Intent intent1 = new Intent(UserInfoActivity.this, ActivityWebOthers.class);
                    intent1.putExtra("type", 5);
                    intent1.putExtra("url", LorratoApplication.account.account_des);
                    startActivity(intent1);
                } else {
                    // The checks run in this order and stop at the first empty field, showing one
                    // toast. The country check applies only when bidding_country_show is "1".
                    if (TextUtils.isEmpty(mCountry.getText().toString()) && UserStore.loadUserInfo().bidding_country_show.equals("1")) {
                        Utils.showToast(UserInfoActivity.this, "请选择国家!");
                    } else {
                        // Falls back to the country label when the intent, the model and the
                        // picker left country empty; with the country row hidden, the label is
                        // empty too.
                        if (TextUtils.isEmpty(country)) {
                            country = mCountry.getText().toString();
                        }
                        if (TextUtils.isEmpty(mCity.getText().toString())) {
                            Utils.showToast(UserInfoActivity.this, "请选择城市!");
                        } else if (TextUtils.isEmpty(mVisa.getText().toString())) {
                            Utils.showToast(UserInfoActivity.this, "请选择签证!");
                        } else if (TextUtils.isEmpty(mDrivingLicense.getText().toString())) {
                            Utils.showToast(UserInfoActivity.this, "请选择驾照!");
                        } else if (TextUtils.isEmpty(mGuiderCard.getText().toString())) {
                            Utils.showToast(UserInfoActivity.this, "请选择导游证!");
                        } else if (TextUtils.isEmpty(mName.getText().toString())) {
                            Utils.showToast(UserInfoActivity.this, "请选择姓名!");
                        } else if (TextUtils.isEmpty(mSex.getText().toString())) {
                            Utils.showToast(UserInfoActivity.this, "请选择性别!");
                        } else if (TextUtils.isEmpty(mPhone.getText().toString())) {
                            Utils.showToast(UserInfoActivity.this, "请选择电话!");
                        } else if (TextUtils.isEmpty(mWechat.getText().toString())) {
                            Utils.showToast(UserInfoActivity.this, "请输入微信号!");
                        } else if (TextUtils.isEmpty(mMail.getText().toString())) {
                            Utils.showToast(UserInfoActivity.this, "请输入邮箱!");
                        } else {
                            Pattern p = Pattern.compile("^[a-zA-Z0-9_.-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$");
                            Matcher m = p.matcher(mMail.getText().toString());
                            if (!m.matches()) {
                                Utils.showToast(UserInfoActivity.this, "邮箱格式不正确!");
                            } else {
                                // The progress dialog stays up until saveAuthInfo reports back;
                                // onFailure and the end of onSuccess dismiss it.
                                Utils.showProgressDialog(UserInfoActivity.this);
                                // Map of the submitted fields: the stored username, the text of
                                // each form field, and the picker-backed strings.
                                HashMap<String, String> params = new HashMap<String, String>();
                                Account account = UserStore.loadUserInfo();
                                params.put("username", account.username);
                                params.put("name", mName.getText().toString());
                                params.put("sex", mSex.getText().toString());
                                params.put("mobile", mPhone.getText().toString());
                                params.put("wechat", mWechat.getText().toString());
                                params.put("email", mMail.getText().toString());
                                params.put("bidcity", city);
                                params.put("bidcountry", country);
                                params.put("auth", "0");
                                params.put("reg_status", "2");
                                params.put("visa_type", visaType);
                                params.put("visa_datetime", visaDate);
                                params.put("visa_pic", visaPic);
                                params.put("driving_license_datetime", drivingLicenseDate);
                                params.put("driving_license_pic", drivingLicensePic);
                                params.put("guide_card_type", guiderType);
                                // The guide_card_pic and recode keys are added only when they have
                                // text, while the visa and licence keys are put even when their
                                // fields are null.
                                if (!TextUtils.isEmpty(guiderPic)) {
                                    params.put("guide_card_pic", guiderPic);
                                }
                                if (!TextUtils.isEmpty(mTuijian.getText().toString())) {
                                    params.put("recode", mTuijian.getText().toString());
                                }
                                // The token and nonce from the stored account are added before
                                // signing, so the signature input includes them; signature is
                                // added last and is not part of its own input.
                                params.put("token", account.token);
                                params.put("nonce", account.nonce);
                                try {
                                    // The signature is computed by MD5.getSignatureByValue over
                                    // the current map, with an empty string as the second
                                    // argument; an IOException from it is only printed.
                                    params.put("signature", MD5.getSignatureByValue(params, ""));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // Submits the profile; the callback stores the new name and then
                                // routes on the reply's has_car.
                                HttpRequests.getInstance().saveAuthInfo(UserInfoActivity.this, params, new HttpRequests.RequestCallBack() {
                                    @Override
                                    public void onSuccess(String json) {
                                        try {
                                            // The local account gets the entered name before
                                            // routing, so screens opened next read the updated
                                            // name.
                                            Account account = UserStore.loadUserInfo();
                                            account.name = mName.getText().toString();
                                            UserStore.saveUserInfo(account);

                                            // has_car "0" leads to CarInfoActivity with the stored
                                            // account country. If that country is empty, the
                                            // dialog is closed and a toast is shown; the return
                                            // skips the dismiss at the end of this method.
                                            if (new JSONObject(json).optString("has_car").equals("0")) {
                                                Bundle bundle = new Bundle();
                                                if (TextUtils.isEmpty(account.country)) {
                                                    Utils.dismissProgressDialog(UserInfoActivity.this);
                                                    Utils.showToast(UserInfoActivity.this, "请选择国家！");
                                                    return;
                                                }
                                                bundle.putString("country", account.country);
                                                Utils.skipActivity(UserInfoActivity.this, CarInfoActivity.class, bundle);
                                            } else {
                                                // Any other has_car value fetches the account
                                                // summary and routes on guide_auth: "3" to the
                                                // failed screen, "2" to the verifying screen, "1" to
                                                // the main screen. For any other value no screen
                                                // opens, but this one still finishes.
                                                AccountUtil.getSummery(UserInfoActivity.this, new HttpRequests.RequestCallBack() {
                                                    @Override
                                                    public void onSuccess(String json) {
                                                        try {
                                                            String auth = new JSONObject(json).optString("guide_auth");
                                                            if (auth.equals("3")) {
                                                                Utils.skipActivity(UserInfoActivity.this, VerifyFailedActivity.class);
                                                            } else if (auth.equals("2")) {
                                                                Utils.skipActivity(UserInfoActivity.this, VerifyingActivity.class);
                                                            } else if (auth.equals("1")) {
                                                                Utils.skipActivity(UserInfoActivity.this, MainActivity.class);
                                                            }
                                                            finish();
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(String msg) {
                                                        // A failed summary request shows its message and
                                                        // leaves this screen open.
                                                        Utils.showToast(UserInfoActivity.this, msg);
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }
                                                });
                                            }

                                        } catch (JSONException e) {
                                            // A reply that is not valid JSON is only printed; the
                                            // dismiss below still runs because the catch falls
                                            // through.
                                            e.printStackTrace();
                                        }
                                        Utils.dismissProgressDialog(UserInfoActivity.this);
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        // On a failed submit the dialog is closed and the server
                                        // message shown; the form keeps its values for another
                                        // try.
                                        Utils.dismissProgressDialog(UserInfoActivity.this);
                                        Utils.showToast(UserInfoActivity.this, msg);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
        // The two sex options, in display order; the chosen string is sent as the "sex" parameter
        // unchanged.
        List<String> list = new ArrayList<>();
        list.add("男");
        list.add("女");
        wheelView.setViewAdapter(new SelectorVisaAdapter(this, list));
        findViewById(R.id.tv_selector_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the adapter value at the wheel's current index and copies it into the sex
                // label, which both the validation and the submitted "sex" parameter read.
                String content = wheelView.getViewAdapter().getItemValue(wheelView.getCurrentItem());
                mSex.setText(content);
                findViewById(R.id.detail_bottom).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.tv_selector_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.detail_bottom).setVisibility(View.GONE);
            }
        });
        // bidding_country_show "1" shows the country row and its divider; any other value hides
        // them.
        if (UserStore.loadUserInfo().bidding_country_show.equals("1")) {
            mLayoutSelectCountry.setVisibility(View.VISIBLE);
            findViewById(R.id.linetop).setVisibility(View.VISIBLE);
        } else {
            mLayoutSelectCountry.setVisibility(View.GONE);
            findViewById(R.id.linetop).setVisibility(View.GONE);
            // With the country row hidden, the city picker uses the stored account's country_en,
            // overriding what the intent or the model supplied.
            countryEn = UserStore.loadUserInfo().country_en;
        }
        // Copies the model into the labels and the picker-backed fields, so submitting without
        // opening a sub-screen sends the model's values. The country and city labels take the
        // joined strings built earlier.
        if (model != null) {
            mName.setText(model.name);
            mSex.setText(model.sex);
            // The licence label is set only when a date exists; otherwise it stays empty, and the
            // licence check in the submit handler stops there.
            if (!TextUtils.isEmpty(model.driving_license_datetime)) {
                mDrivingLicense.setText("驾照有效期" + model.driving_license_datetime);
            }
            mGuiderCard.setText(model.guide_card_type);
            mPhone.setText(model.mobile);
            mMail.setText(model.email);
            mCountry.setText(country);
            mCity.setText(city);
            mVisa.setText(model.visa_type);
            mWechat.setText(model.wechat);
            visaType = model.visa_type;
            visaDate = model.visa_datetime;
            visaPic = model.visa_pic;
            drivingLicenseDate = model.driving_license_datetime;
            drivingLicensePic = model.driving_license_pic;
            guiderType = model.guide_card_type;
            guiderPic = model.guide_card_pic;
            bankAccountName = model.bank_user_name;
            bankName = model.bank_name;
            bankNet = model.bank_address;
            bankProvince = model.bank_province;
            bankArea = model.bank_district;
            bankAccountId = model.bank_no;
            alipayAccount = model.alipay;
            alipayUserName = model.alipay_username;
            payPalAccount = model.paypal;
            payPalUserName = model.paypal_username;
        }
        // Touching the area outside the sheet closes it without changing the sex label.
        findViewById(R.id.touch_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.detail_bottom).setVisibility(View.GONE);
            }
        });
        // A model with a car starts at the account step: this caption makes the next button open
        // the account page instead of submitting.
        if (model != null && model.has_car.equals("1")) {
            mNext.setText("添加结算账户");
        }
    }

    /**
     * Runs after onCreate and on each return to this screen; a REG_TYPE of "3" switches the button
     * to the account step, and nothing here switches it back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.equals(Constants.REG_TYPE, "3")) {
            mNext.setText("添加结算账户");
        }
    }

    /**
     * Each request code matches one picker launched above. Any result other than RESULT_OK, such
     * as backing out of a picker, leaves the fields unchanged, and data is read only after
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The country picker also returns a city, so a new country choice replaces both labels at
        // once.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            country = data.getStringExtra("country");
            countryEn = data.getStringExtra("countryEn");
            city = data.getStringExtra("city");
            countrycode = data.getStringExtra("countrycode");
            mCity.setText(city);
            mCountry.setText(country);

        }
        if (requestCode == 2222 && resultCode == RESULT_OK) {
            // A city pick replaces the whole city string, the same comma list the submit sends as
            // bidcity.
            city = data.getStringExtra("city");
            mCity.setText(city);
        }
        if (requestCode == 3333 && resultCode == RESULT_OK) {
            // The visa screen returns its values under the keys "pic", "type" and "date"; only the
            // type is shown in the label.
            visaPic = data.getStringExtra("pic");
            visaType = data.getStringExtra("type");
            visaDate = data.getStringExtra("date");
            mVisa.setText(visaType);
        }
        if (requestCode == 4444 && resultCode == RESULT_OK) {
            // The licence screen returns its date under the "type" key; the label shows the expiry
            // prefix followed by that value.
            drivingLicensePic = data.getStringExtra("pic");
            drivingLicenseDate = data.getStringExtra("type");
            mDrivingLicense.setText("驾照有效期" + drivingLicenseDate);
        }
        if (requestCode == 5555 && resultCode == RESULT_OK) {
            // The guide card screen returns its picture and type; the type is both shown in the
            // label and sent as guide_card_type.
            guiderPic = data.getStringExtra("pic");
            guiderType = data.getStringExtra("type");
            mGuiderCard.setText(guiderType);
        }
    }

    /**
     * The back arrow goes through onBackPressed, so it shows the same leave confirmation as the
     * system back key. The customer button is hidden without giving up its space, and the title is
     * set.
     */
    private void initActionBar() {
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.ab_title)).setText("基本资料");
    }

    /**
     * Asks before leaving because the form is not saved. Only the leave button calls the
     * superclass to close the screen; cancel just dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        Utils.showDialog(UserInfoActivity.this, "提示", "确定要离开当前页面吗,填写数据不保存", "离开",
                "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserInfoActivity.super.onBackPressed();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Wheel adapter over a fixed string list: each row uses item_appoint_selector with the string
     * in its flag TextView. Id, value and text are all the same string, so getItemValue can feed
     * the sex label directly.
     */
    private class SelectorVisaAdapter extends AbstractWheelTextAdapter {
        List<String> members;

        protected SelectorVisaAdapter(Context context, List<String> members) {
            super(context, R.layout.item_appoint_selector, 0);
            setItemTextResource(R.id.flag);
            this.members = members;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // The base adapter builds the row, and the returned view is used as it is.
            View view = super.getItem(index, cachedView, parent);
            TextView view1 = (TextView) view.findViewById(R.id.flag);
            return view;
        }

        @Override
        public String getItemId(int index) {
            // Returns the string itself as the id; an index outside the list makes List.get throw
            // IndexOutOfBoundsException.
            return members.get(index);
        }

        @Override
        public String getItemValue(int index) {
            return members.get(index);
        }

        @Override
        public int getItemsCount() {
            // The wheel's row count, which is two for the sex list built in onCreate.
            return members.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return members.get(index);
        }
    }
}
