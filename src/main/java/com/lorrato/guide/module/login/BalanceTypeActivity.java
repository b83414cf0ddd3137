/*
 * Lets the user choose a settlement method (bank card, Alipay or PayPal), enter the matching
 * account details, and return them to the calling activity as result extras. onCreate binds the
 * views through initActionBar and then pre-fills the fields from an optional serialized UserShenhe
 * extra. Two bottom panels hold wheel pickers. detail_bottom serves both the method picker and the
 * bank picker, and its complete button is re-bound each time one of them opens; detail_bottom_2
 * serves the province/district picker. Bank names and provinces are fetched from the server on
 * first use and kept in fields. The done button checks the fields for the chosen method and
 * finishes with RESULT_OK.
 */
package com.lorrato.guide.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.UserShenhe;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.wheelview.OnWheelChangedListener;
import com.lorrato.guide.widget.wheelview.WheelView;
import com.lorrato.guide.widget.wheelview.adapters.AbstractWheelTextAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BalanceTypeActivity extends BaseActivity {
    private WheelView wheelView;
    private WheelView wheelViewArea;
    private WheelView wheelViewProvince;
    LinearLayout mLayoutPaypal;
    LinearLayout mLayoutBankCard;
    LinearLayout mLayoutAliPay;
    LinearLayout mLayoutBalanceType;
    EditText mAlipayAccount;
    LinearLayout mLayoutBankName;
    LinearLayout mLayoutBankArea;
    EditText mPaypalAccount;
    EditText mAlipayName;
    EditText mPaypalName;
    EditText mBankNet;
    EditText mBankAccountName;
    EditText mBankAccountId;
    TextView mBankName;
    TextView mBankArea;
    TextView mBalanceType;
    /**
     * Bank names from fetchBankList. The list stays empty until the first successful fetch, and an
     * empty list makes the next tap on the bank row fetch again.
     */
    List<String> bank = new ArrayList<>();
    /**
     * Province and district data from fetchBankArea, cached the same way as bank: it is fetched
     * again only while the list is still empty.
     */
    List<Province> provinces = new ArrayList<>();
    UserShenhe model = null;
    /**
     * Display label of the chosen method. The done handler branches on these exact labels, and the
     * type extra returns the label itself, so it must match the strings the method picker offers.
     */
    private String balanceType;
    /**
     * Kept as a field so the province wheel's change listener can swap the district list inside
     * the adapter already attached to the area wheel.
     */
    SelectorVisaAdapter mAreaApdapter;
    /**
     * Bank selections come either from the pre-filled model or from the two pickers. The done
     * handler refuses a bank result while the name or the area is empty.
     */
    String bankcardName;
    String bankcardArea;
    String bankcardProvince;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_type);
        // This may be null when the caller passes no model. Then nothing is pre-filled, and
        // balanceType stays null until the user picks a method.
        model = (UserShenhe) getIntent().getSerializableExtra("model");
        // Must run before the pre-fill below, because it assigns every view field used there.
        initActionBar();

        if (model != null) {
            // Each pay_type value (bank, alipay, paypal) maps to one picker label. Any other value
            // leaves the three layouts as the XML declares them and leaves no method chosen.
            if ("bank".equals(model.pay_type)) {
                mLayoutPaypal.setVisibility(View.GONE);
                mLayoutAliPay.setVisibility(View.GONE);
                mLayoutBankCard.setVisibility(View.VISIBLE);
                mBankAccountName.setText(model.bank_user_name);
                mBankAccountId.setText(model.bank_no);
                mBankNet.setText(model.bank_address);
                mBankName.setText(model.bank_name);
                // Shown as province/district: a bank_province of A and a bank_district of B
                // display as A/B. Both parts are also copied into the fields below, so the done
                // check passes without reopening the area picker.
                mBankArea.setText(model.bank_province + "/" + model.bank_district);

                mBalanceType.setText("银行卡");
                balanceType = "银行卡";
                bankcardArea = model.bank_district;
                bankcardProvince = model.bank_province;
                bankcardName = model.bank_name;
            } else if ("alipay".equals(model.pay_type)) {
                mLayoutPaypal.setVisibility(View.GONE);
                mLayoutAliPay.setVisibility(View.VISIBLE);
                mLayoutBankCard.setVisibility(View.GONE);
                mAlipayAccount.setText(model.alipay);
                mAlipayName.setText(model.alipay_username);
                mBalanceType.setText("支付宝");
                balanceType = "支付宝";
            } else if ("paypal".equals(model.pay_type)) {
                mLayoutPaypal.setVisibility(View.VISIBLE);
                mLayoutAliPay.setVisibility(View.GONE);
                mLayoutBankCard.setVisibility(View.GONE);
                mPaypalAccount.setText(model.paypal);
                mPaypalName.setText(model.paypal_username);
                mBalanceType.setText("Paypal");
                balanceType = "Paypal";
            }
        }
        // Tapping touch_view closes detail_bottom without applying the wheel's current value.
        findViewById(R.id.touch_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.detail_bottom).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Besides the action bar, this binds all view fields and installs every click handler, so the
     * rest of the screen depends on it.
     */
    private void initActionBar() {
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.ab_title)).setText("结算方式");
        mLayoutBalanceType = (LinearLayout) findViewById(R.id.btn_balance_type);
        wheelView = (WheelView) findViewById(R.id.wv_selector);
        wheelViewProvince = (WheelView) findViewById(R.id.wv_selector_province);
        wheelViewArea = (WheelView) findViewById(R.id.wv_selector_area);
        mLayoutBalanceType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The method wheel is rebuilt on each tap and always starts at index 0, the
                // bank-card label, not at the current choice.
                List<String> list = new ArrayList<>();
                list.add("银行卡");
                list.add("支付宝");
                list.add("Paypal");
                final View line = findViewById(R.id.linetop);
                wheelView.setViewAdapter(new SelectorVisaAdapter(BalanceTypeActivity.this, list));
                wheelView.setCurrentItem(0);
                // The shared complete button is re-bound every time this picker opens, which
                // replaces any bank handler set by setBankWheelView. The picker opened last
                // decides what the button applies.
                findViewById(R.id.tv_selector_complete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String content = wheelView.getViewAdapter().getItemValue(wheelView.getCurrentItem());
                        mBalanceType.setText(content);
                        balanceType = content;
                        // linetop appears the first time a method is applied and stays visible
                        // afterwards.
                        if (line.getVisibility() == View.GONE) {
                            line.setVisibility(View.VISIBLE);
                        }
                        findViewById(R.id.detail_bottom).setVisibility(View.GONE);

                        // Shows only the layout that matches the chosen label, in the same way as
                        // the pre-fill branches in onCreate.
                        if (content.equals("银行卡")) {
                            mLayoutPaypal.setVisibility(View.GONE);
                            mLayoutAliPay.setVisibility(View.GONE);
                            mLayoutBankCard.setVisibility(View.VISIBLE);
                        } else if (content.equals("支付宝")) {
                            mLayoutPaypal.setVisibility(View.GONE);
                            mLayoutAliPay.setVisibility(View.VISIBLE);
                            mLayoutBankCard.setVisibility(View.GONE);
                        } else if (content.equals("Paypal")) {
                            mLayoutPaypal.setVisibility(View.VISIBLE);
                            mLayoutAliPay.setVisibility(View.GONE);
                            mLayoutBankCard.setVisibility(View.GONE);
                        }
                    }
                });

                // The panel is shown only after the adapter and the complete handler are in place.
                findViewById(R.id.detail_bottom).setVisibility(View.VISIBLE);
            }
        });

        mLayoutPaypal = (LinearLayout) findViewById(R.id.btn_paypal);
        mLayoutBankCard = (LinearLayout) findViewById(R.id.btn_bankcard);
        mLayoutAliPay = (LinearLayout) findViewById(R.id.btn_alipay);
        mLayoutBankName = (LinearLayout) findViewById(R.id.btn_bankcard_name);
        mLayoutBankArea = (LinearLayout) findViewById(R.id.btn_bankcard_area);
        mBankArea = (TextView) findViewById(R.id.tv_bankcard_area);
        mBankName = (TextView) findViewById(R.id.tv_bankcard_name);
        mAlipayAccount = (EditText) findViewById(R.id.et_alipay);
        mPaypalAccount = (EditText) findViewById(R.id.et_paypal);
        mAlipayName = (EditText) findViewById(R.id.et_alipayname);
        mPaypalName = (EditText) findViewById(R.id.et_paypalname);
        mBankNet = (EditText) findViewById(R.id.et_bankcard_net);
        mBankAccountName = (EditText) findViewById(R.id.et_bankcard_account_name);
        mBankAccountId = (EditText) findViewById(R.id.et_bankcard_account_id);
        ((TextView) findViewById(R.id.tv_get_order_now)).setText("结算方式");
        mBalanceType = (TextView) findViewById(R.id.tv_balance_type);
        findViewById(R.id.tv_selector_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.detail_bottom).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.tv_selector_cancel_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.detail_bottom_2).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Without a method, this shows a toast and does nothing more. In the branches
                // below, each empty check returns early, so no result is set and the screen stays
                // open.
                if (TextUtils.isEmpty(balanceType)) {
                    Utils.showToast(BalanceTypeActivity.this, "请选择结算方式");
                } else {
                    if (balanceType.equals("银行卡")) {
                        if (TextUtils.isEmpty(bankcardName)) {
                            Utils.showToast(BalanceTypeActivity.this, "请选择开户行");
                            return;
                        }
                        if (TextUtils.isEmpty(bankcardArea)) {
                            Utils.showToast(BalanceTypeActivity.this, "请选择开户地区");
                            return;
                        }
                        // Text fields are checked after trimming, but the extras carry the
                        // untrimmed text. An account entered as " 123 " passes the check and is
                        // returned with its spaces.
                        if (TextUtils.isEmpty(mBankNet.getText().toString().trim())) {
                            Utils.showToast(BalanceTypeActivity.this, "请输入开户网点");
                            return;
                        }
                        if (TextUtils.isEmpty(mBankAccountName.getText().toString().trim())) {
                            Utils.showToast(BalanceTypeActivity.this, "请输入户名");
                            return;
                        }
                        if (TextUtils.isEmpty(mBankAccountId.getText().toString().trim())) {
                            Utils.showToast(BalanceTypeActivity.this, "请输入账号");
                            return;
                        }
                        // A bank result uses six keys, while Alipay and PayPal share the keys
                        // account and accountUserName. The caller tells them apart by the type
                        // extra.
                        data.putExtra("accountName", mBankAccountName.getText().toString());
                        data.putExtra("accountId", mBankAccountId.getText().toString());
                        data.putExtra("bankNet", mBankNet.getText().toString());
                        data.putExtra("bankArea", bankcardArea);
                        data.putExtra("bankProvince", bankcardProvince);
                        data.putExtra("bankName", bankcardName);
                    } else if (balanceType.equals("支付宝")) {
                        if (TextUtils.isEmpty(mAlipayAccount.getText().toString().trim())) {
                            Utils.showToast(BalanceTypeActivity.this, "请输入支付宝账号");
                            return;
                        }
                        if (TextUtils.isEmpty(mAlipayName.getText().toString().trim())) {
                            Utils.showToast(BalanceTypeActivity.this, "请输入支付宝姓名");
                            return;
                        }
                        data.putExtra("account", mAlipayAccount.getText().toString());
                        data.putExtra("accountUserName", mAlipayName.getText().toString());
                    } else if (balanceType.equals("Paypal")) {
                        if (TextUtils.isEmpty(mPaypalAccount.getText().toString().trim())) {
                            Utils.showToast(BalanceTypeActivity.this, "请输入Paypal账号");
                            return;
                        }
                        if (TextUtils.isEmpty(mPaypalName.getText().toString().trim())) {
                            Utils.showToast(BalanceTypeActivity.this, "请输入Paypal姓名");
                            return;
                        }
                        data.putExtra("account", mPaypalAccount.getText().toString());
                        data.putExtra("accountUserName", mPaypalName.getText().toString());
                    }
                    // This is reached only after every check for the chosen branch has passed. The
                    // type extra holds the display label, not the pay_type code that the model
                    // uses.
                    data.putExtra("type", balanceType);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        ((TextView) findViewById(R.id.tv_get_order_now_2)).setText("开户地区");
        // Renames the shared panel title for bank selection. The bank list is fetched only while
        // the cache is empty; later taps reuse it.
        mLayoutBankName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) findViewById(R.id.tv_get_order_now)).setText("开户银行");
                if (bank.isEmpty()) {
                    Utils.showProgressDialog(BalanceTypeActivity.this);
                    HashMap<String, String> params = new HashMap<>();
                    // The request parameters hold a nonce and a signature that
                    // MD5.getSignatureByValue computes over the map. If signing throws, the
                    // request is still sent, just without a signature.
                    params.put("nonce", "app.example~");
                    try {
                        params.put("signature", MD5.getSignatureByValue(params, ""));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    HttpRequests.getInstance().fetchBankList(BalanceTypeActivity.this, params, new HttpRequests.RequestCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            // Gson parses the body as a JSON array of strings. The result replaces
                            // the empty list, so the next tap skips the fetch and opens the wheel
                            // directly.
                            bank = new Gson().fromJson(result, new TypeToken<List<String>>() {
                            }.getType());
                            setBankWheelView();
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            Utils.showToast(BalanceTypeActivity.this, errorMsg);
                        }

                        @Override
                        public void onComplete() {
                            // Closes the progress dialog that was opened before the request.
                            Utils.dismissProgressDialog(BalanceTypeActivity.this);
                        }
                    });
                } else {
                    setBankWheelView();
                }
            }
        });

        // The area row follows the same fetch-once pattern as the bank row, but it uses the second
        // panel.
        mLayoutBankArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (provinces.isEmpty()) {
                    Utils.showProgressDialog(BalanceTypeActivity.this);
                    HashMap<String, String> params = new HashMap<>();
                    // The same nonce and signature scheme as the bank-list request.
                    params.put("nonce", "app.example~");
                    try {
                        params.put("signature", MD5.getSignatureByValue(params, ""));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    HttpRequests.getInstance().fetchBankArea(BalanceTypeActivity.this, params, new HttpRequests.RequestCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            // Each array element needs province and district keys, matching the
                            // Province field names that Gson fills by reflection.
                            provinces = new Gson().fromJson(result, new TypeToken<List<Province>>() {
                            }.getType());
                            setBankAreaWheelView();
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            Utils.showToast(BalanceTypeActivity.this, errorMsg);
                        }

                        @Override
                        public void onComplete() {
                            Utils.dismissProgressDialog(BalanceTypeActivity.this);
                        }
                    });
                } else {
                    setBankAreaWheelView();
                }
            }
        });

    }

    /**
     * Fills the province wheel and the district wheel and sets both to index 0, so the districts
     * first shown belong to the first province.
     */
    private void setBankAreaWheelView() {
        mAreaApdapter = new SelectorVisaAdapter(BalanceTypeActivity.this, provinces.get(0).district);
        wheelViewProvince.setViewAdapter(new SelectorProvinceAdapter(BalanceTypeActivity.this, provinces));
        wheelViewArea.setViewAdapter(mAreaApdapter);
        wheelViewProvince.setCurrentItem(0);
        wheelViewArea.setCurrentItem(0);
        // When the province wheel moves, the district adapter takes the new province's list and
        // the area wheel returns to its first entry. Moving from index 0 to 2, for example, shows
        // provinces.get(2).district starting at its first district.
        wheelViewProvince.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mAreaApdapter.setData(provinces.get(newValue).district);
                wheelViewArea.setCurrentItem(0);
            }
        });
        findViewById(R.id.tv_selector_complete_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both wheels are read when Complete is tapped, so the stored pair matches their
                // final positions.
                String contentProvince = wheelViewProvince.getViewAdapter().getItemValue(wheelViewProvince.getCurrentItem());
                String contentArea = wheelViewArea.getViewAdapter().getItemValue(wheelViewArea.getCurrentItem());
                // Switches to text_color_main once a selected value replaces the row's initial
                // text.
                mBankArea.setTextColor(ContextCompat.getColor(BalanceTypeActivity.this, R.color.text_color_main));
                mBankArea.setText(contentProvince + "/" + contentArea);
                // The district and the province are stored separately; the done handler returns
                // them as the bankArea and bankProvince extras.
                bankcardArea = contentArea;
                bankcardProvince = contentProvince;
                findViewById(R.id.detail_bottom_2).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.detail_bottom_2).setVisibility(View.VISIBLE);
    }

    /**
     * Points the shared wheel at the bank list and takes over the complete button, so it sets a
     * bank name instead of a method.
     */
    private void setBankWheelView() {
        wheelView.setViewAdapter(new SelectorVisaAdapter(BalanceTypeActivity.this, bank));
        findViewById(R.id.tv_selector_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bank name is read from the wheel's position when Complete is tapped and
                // becomes the bankName extra on done.
                String content = wheelView.getViewAdapter().getItemValue(wheelView.getCurrentItem());
                mBankName.setTextColor(ContextCompat.getColor(BalanceTypeActivity.this, R.color.text_color_main));
                mBankName.setText(content);
                bankcardName = content;
                findViewById(R.id.detail_bottom).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.detail_bottom).setVisibility(View.VISIBLE);
    }

    /**
     * Gson target for the area response: one province name and the list of its districts.
     */
    class Province {
        String province;
        List<String> district;
    }

    /**
     * Wheel adapter over a plain list of strings, used for the method labels, the bank names and
     * the districts. The id, value and text at an index are all the same string.
     */
    private class SelectorVisaAdapter extends AbstractWheelTextAdapter {
        List<String> members;

        protected SelectorVisaAdapter(Context context, List<String> members) {
            super(context, R.layout.item_appoint_selector, 0);
            // R.id.flag names the TextView in item_appoint_selector that shows getItemText for
            // each row.
            setItemTextResource(R.id.flag);
            this.members = members;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Returns the base adapter's view, which already shows the item's text.
            View view = super.getItem(index, cachedView, parent);
            TextView tv = (TextView) view.findViewById(R.id.flag);
            return view;
        }

        @Override
        public String getItemId(int index) {
            return members.get(index);
        }

        @Override
        public String getItemValue(int index) {
            return members.get(index);
        }

        @Override
        public int getItemsCount() {
            // The wheel sizes itself from this count, so after setData the count follows the new
            // district list.
            return members.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return members.get(index);
        }

        /**
         * Swaps the list inside the adapter the area wheel already holds, then raises the change
         * and invalidation events so the wheel redraws with the new items and count.
         */
        public void setData(List<String> district) {
            members = district;
            notifyDataChangedEvent();
            notifyDataInvalidatedEvent();
        }
    }

    /**
     * Built on the same row layout as SelectorVisaAdapter, but each entry shows and returns the
     * province name of a Province.
     */
    private class SelectorProvinceAdapter extends AbstractWheelTextAdapter {
        List<Province> members;

        protected SelectorProvinceAdapter(Context context, List<Province> members) {
            super(context, R.layout.item_appoint_selector, 0);
            setItemTextResource(R.id.flag);
            this.members = members;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView tv = (TextView) view.findViewById(R.id.flag);
            return view;
        }

        @Override
        public String getItemId(int index) {
            return members.get(index).province;
        }

        @Override
        public String getItemValue(int index) {
            // The province name is what the area picker's Complete handler stores in
            // bankcardProvince.
            return members.get(index).province;
        }

        @Override
        public int getItemsCount() {
            return members.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return members.get(index).province;
        }
    }
}
