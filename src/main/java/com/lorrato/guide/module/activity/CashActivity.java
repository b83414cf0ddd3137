/*
 * Shows the wallet summary and runs a withdrawal form. initData requests the summary from
 * fetchAccountMain, parses it into Cash with Gson and passes it to initUI. initUI fills the views
 * and wires the confirm button against that summary. The withdrawal account is picked in
 * TixianAccountActivity, and its id is held in mId until a withdrawal is sent. initView must run
 * before initData, because initUI writes into the views that initView looks up.
 */
package com.lorrato.guide.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.Cash;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CashActivity extends BaseActivity {
    TextView mBuketixian, mKetixian, mLeiji, mYueValue,
            mRule, mTixian, mConfirm;
    EditText mTixianValue, mPwd;
    TextView mAccountValue;
    LinearLayout mLayoutBuketixian, mLayoutKetixian, mLayoutTixianAccount, mLayoutDetail;
    /**
     * Id of the chosen withdrawal account, sent as bank_id; an empty value means none is chosen.
     * initUI resets it on every refresh.
     */
    String mId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Signs username, token and nonce, then sends the request without the nonce. A failure is
     * ignored, so the views keep whatever they showed before. This method is also called again
     * after a successful withdrawal.
     */
    public void initData() {

        Map<String, String> params = new HashMap<>();
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("nonce", account.nonce);
        try {
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.remove("nonce");
        HttpRequests.getInstance().fetchAccountMain(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Cash cash = new Gson().fromJson(json, Cash.class);
                initUI(cash);
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void initView() {
        mYueValue = (TextView) findViewById(R.id.zhanghu_yue);
        mLeiji = (TextView) findViewById(R.id.leiji);
        mKetixian = (TextView) findViewById(R.id.ketixian);
        mBuketixian = (TextView) findViewById(R.id.buketixian);
        mRule = (TextView) findViewById(R.id.rule);
        mTixian = (TextView) findViewById(R.id.tixian);
        mConfirm = (TextView) findViewById(R.id.confirm);
        mPwd = (EditText) findViewById(R.id.pwd);
        mTixianValue = (EditText) findViewById(R.id.tixian_value);
        mAccountValue = (TextView) findViewById(R.id.account_value);
        mLayoutTixianAccount = (LinearLayout) findViewById(R.id.layout_tixian_account);
        mLayoutDetail = (LinearLayout) findViewById(R.id.layout_detail);
        mLayoutKetixian = (LinearLayout) findViewById(R.id.layout_ketixian);
        mLayoutBuketixian = (LinearLayout) findViewById(R.id.layout_buketixian);
        // Both summary rows open WithDrawActivity. The non-withdrawable row also passes "index" 1.
        mLayoutKetixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CashActivity.this, WithDrawActivity.class);
                startActivity(intent);
            }
        });
        mLayoutBuketixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CashActivity.this, WithDrawActivity.class);
                intent.putExtra("index", 1);
                startActivity(intent);
            }
        });

        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.ab_title)).setText("钱包");
        findViewById(R.id.ab_customer).setVisibility(View.GONE);

    }

    /**
     * The Cash fields are set directly as text, and the form is cleared on each call. The confirm
     * listener is registered again each time, so it always checks against the latest summary.
     */
    private void initUI(final Cash cash) {
        mYueValue.setText(cash.balance);
        mLeiji.setText(cash.amount);
        mKetixian.setText(cash.withdraw_cash);
        mBuketixian.setText(cash.no_withdraw_cash);
        mRule.setText(cash.rule);
        mTixian.setText(cash.paymark);
        // For example, if withdraw_cash is "120.50", the hint reads 本次最多提现120.50元.
        mTixianValue.setHint("本次最多提现" + cash.withdraw_cash + "元");
        mTixianValue.setText("");
        mPwd.setText("");
        mAccountValue.setText("选择提现方式及账号");
        mId = "";
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String tixian = mTixianValue.getText().toString();
                if (TextUtils.isEmpty(tixian)) {
                    Utils.showToast(CashActivity.this, "提现金额不能为空");
                    return;
                }
                // Checks run in order: the amount is present, it parses as a number, it is not
                // zero, and it does not exceed the withdrawable balance. After that an account
                // must be chosen and a password entered.
                final float amount;
                try {
                    amount = Float.parseFloat(tixian);
                } catch (NumberFormatException e) {
                    Utils.showToast(CashActivity.this, "提现金额格式不正确");
                    return;
                }
                // Zero in any written form, such as "0" or "0.0", is caught here.
                if (amount == 0) {
                    Utils.showToast(CashActivity.this, "提现金额不能为零");
                    return;
                }
                // The limit is compared as a float. For example, entering 150 against "120.50"
                // shows the insufficient-balance toast, while entering exactly 120.50 passes.
                if (amount > Float.parseFloat(cash.withdraw_cash)) {
                    Utils.showToast(CashActivity.this, "可提现余额不足");
                    return;
                }
                if (TextUtils.isEmpty(mId)) {
                    Utils.showToast(CashActivity.this, "账号不能为空");
                    return;
                }
                final String password = mPwd.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    Utils.showToast(CashActivity.this, "密码不能为空");
                    return;
                }

                Map<String, String> params = new HashMap<>();
                Account account = LorratoApplication.account;
                params.put("username", account.username);
                params.put("token", account.token);
                // The amount is sent as the text the user typed, not the parsed float, so "100.0"
                // is sent as "100.0".
                params.put("fee", tixian);
                params.put("bank_id", mId);
                params.put("passwd", password);
                params.put("nonce", account.nonce);
                // The signature covers the password, fee, bank_id and nonce. The nonce is then
                // removed before sending.
                try {
                    params.put("signature", MD5.getSignatureByValue(params, ""));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                params.remove("nonce");
                // On success the summary is reloaded and the records screen opens. On failure the
                // message is shown and the entered values stay in the form.
                HttpRequests.getInstance().withdrawCash(CashActivity.this, params, new HttpRequests.RequestCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        initData();
                        Intent intent = new Intent(CashActivity.this, WithDrawActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(String msg) {

                        Utils.showToast(CashActivity.this, msg);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        });
        // Opens the account picker with request code 1121; its result is handled in
        // onActivityResult.
        mLayoutTixianAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CashActivity.this, TixianAccountActivity.class);
                startActivityForResult(intent, 1121);
            }
        });
        mLayoutDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CashActivity.this, WithDrawActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * With RESULT_OK, the returned id becomes mId and the label shows name(no), for example
     * "X(1234)". With result code 9, the selection is cleared only when the returned id matches
     * the current mId; a different id leaves the selection unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1121 && resultCode == RESULT_OK) {
            mId = data.getStringExtra("id");
            mAccountValue.setText(data.getStringExtra("name") + "(" + data.getStringExtra("no") + ")");
        } else if (requestCode == 1121 && resultCode == 9) {
            if (data.getStringExtra("id").equals(mId)) {
                mId = "";
                mAccountValue.setText("选择提现方式及账号");
            }
        }
    }
}
