/*
 * Collects a bank account for the logged-in user and submits it to the server. Two picker panels
 * built on wheel views supply the bank name and the province/district. Each list is downloaded on
 * the first tap of its row, kept in a field, and reopened from that field on later taps. The
 * pickers' confirm buttons write the chosen values into bankcardName, bankcardProvince and
 * bankcardArea, which the add button's checks and request then read. A successful submission
 * finishes the host activity.
 */
package com.lorrato.guide.module.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.module.frame.BaseFragment;
import com.lorrato.guide.module.frame.LorratoApplication;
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
import java.util.Map;

public class BankAccountFragment extends BaseFragment {

    /**
     * wheelView lists bank names, while wheelViewProvince and wheelViewArea are the linked
     * province and district wheels of the region picker.
     */
    private WheelView wheelView, wheelViewProvince, wheelViewArea;
    TextView bankPlace, mBankName;
    /**
     * Both lists start empty, and an empty list is what triggers a download on the next tap; each
     * is replaced wholesale by the parsed response.
     */
    List<Province> provinces = new ArrayList<>();
    List<String> bank = new ArrayList<>();
    /**
     * Set only by the picker confirm buttons, so they stay null until the user confirms a choice,
     * and the add handler treats null as not chosen.
     */
    String bankcardProvince, bankcardArea, bankcardName;
    /**
     * Kept as a field so the province wheel's change listener can push a new district list into
     * the district wheel's current adapter.
     */
    SelectorVisaAdapter mAreaApdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated and wired only once; when the fragment's view is recreated, the
        // existing root with its listeners is returned as is.
        if (mRoot == null) {
            mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_add_bank, container, false);
            final EditText accountName = (EditText) mRoot.findViewById(R.id.account_name), accountTv = (EditText) mRoot.findViewById(R.id.account);
            final TextView bankName = (TextView) mRoot.findViewById(R.id.bank_name);
            final EditText bankNameFull = (EditText) mRoot.findViewById(R.id.bank_name_full);

            wheelView = (WheelView) mRoot.findViewById(R.id.wv_selector);
            wheelViewProvince = (WheelView) mRoot.findViewById(R.id.wv_selector_province);
            wheelViewArea = (WheelView) mRoot.findViewById(R.id.wv_selector_area);
            bankPlace = (TextView) mRoot.findViewById(R.id.bank_place);
            mBankName = (TextView) mRoot.findViewById(R.id.bank_name);

            ((TextView) mRoot.findViewById(R.id.tv_get_order_now_2)).setText("开户地区");
            ((TextView) mRoot.findViewById(R.id.tv_get_order_now)).setText("开户银行");
            LinearLayout layoutKaihudi = (LinearLayout) mRoot.findViewById(R.id.layout_kaihudi);
            LinearLayout layoutBank = (LinearLayout) mRoot.findViewById(R.id.layout_bank);

            TextView add = (TextView) mRoot.findViewById(R.id.add);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Checks run in a fixed order and stop at the first missing value, so the user
                    // sees a single prompt for that value only.
                    if (TextUtils.isEmpty(accountName.getText().toString().trim())) {
                        Utils.showToast(getActivity(), "请输入户名");
                        return;
                    }
                    if (TextUtils.isEmpty(accountTv.getText().toString().trim())) {
                        Utils.showToast(getActivity(), "请输入账号");
                        return;
                    }
                    // The bank is checked through the field rather than the label, so only a name
                    // confirmed in the picker passes.
                    if (TextUtils.isEmpty(bankcardName)) {
                        Utils.showToast(getActivity(), "请选择开户行");
                        return;
                    }

                    if (TextUtils.isEmpty(bankNameFull.getText().toString().trim())) {
                        Utils.showToast(getActivity(), "请输入支行");
                        return;
                    }
                    // Only the province is checked, because the region confirm button always sets
                    // the province and the district together.
                    if (TextUtils.isEmpty(bankcardProvince)) {
                        Utils.showToast(getActivity(), "请选择开户地");
                        return;
                    }

                    if (TextUtils.isEmpty(bankName.getText().toString().trim())) {
                        Utils.showToast(getActivity(), "请输入账号");
                        return;
                    }
                    // Request body: the account's username, token and nonce come from the
                    // application-wide account, the rest from the form and the picker fields.
                    Map<String, String> params = new HashMap<>();
                    Account account = LorratoApplication.account;
                    params.put("username", account.username);
                    params.put("user_name", accountName.getText().toString());
                    params.put("name", bankcardName);
                    params.put("address", bankNameFull.getText().toString());
                    params.put("province", bankcardProvince);
                    params.put("no", accountTv.getText().toString());
                    params.put("district", bankcardArea);
                    params.put("token", account.token);
                    params.put("nonce", account.nonce);
                    // The signature is computed over every parameter including the nonce; if
                    // signing throws, the error is only logged and the request is still sent
                    // without a signature.
                    try {
                        String signature = MD5.getSignatureByValue(params, "");
                        params.put("signature", signature);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The nonce takes part in the signature but is removed here, so it is not sent
                    // with the request.
                    params.remove("nonce");
                    HttpRequests.getInstance().addBankAccount(getActivity(), params, new HttpRequests.RequestCallBack() {
                        @Override
                        public void onSuccess(String json) {
                            // The response can arrive after the fragment has detached, so the
                            // activity is checked before the screen is closed.
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            Utils.showToast(getActivity(), msg);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
            });

            layoutKaihudi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Downloads the region list only while the cached list is empty; later taps
                    // open the picker straight from the cache.
                    if (provinces.isEmpty()) {
                        Utils.showProgressDialog(getActivity());
                        HashMap<String, String> params = new HashMap<>();
                        // These lookups sign a fixed nonce instead of the account's nonce and,
                        // unlike the submission, keep it in the request.
                        params.put("nonce", "guide.example~");
                        try {
                            String signature = MD5.getSignatureByValue(params, "");
                            params.put("signature", signature);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        HttpRequests.getInstance().fetchBankArea(getActivity(), params, new HttpRequests.RequestCallBack() {
                            @Override
                            public void onSuccess(String json) {

                                // Gson maps each JSON object onto Province by field name, so the
                                // response must be an array of objects with province and district
                                // keys.
                                provinces = new Gson().fromJson(json, new TypeToken<List<Province>>() {
                                }.getType());
                                setBankAreaWheelView();

                            }

                            @Override
                            public void onFailure(String msg) {
                                Utils.showToast(getActivity(), msg);
                            }

                            @Override
                            public void onComplete() {
                                // The progress dialog is closed in onComplete so that it ends on
                                // success and on failure alike.
                                Utils.dismissProgressDialog(getActivity());
                            }
                        });
                    } else {
                        setBankAreaWheelView();
                    }
                }
            });

            layoutBank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same caching rule as the region list: the bank names are fetched once, then
                    // reused.
                    if (bank.isEmpty()) {
                        Utils.showProgressDialog(getActivity());
                        HashMap<String, String> params = new HashMap<>();
                        params.put("nonce", "guide.example~");
                        try {
                            String signature = MD5.getSignatureByValue(params, "");
                            params.put("signature", signature);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        HttpRequests.getInstance().fetchBankList(getActivity(), params, new HttpRequests.RequestCallBack() {
                            @Override
                            public void onSuccess(String json) {

                                bank = new Gson().fromJson(json, new TypeToken<List<String>>() {
                                }.getType());
                                setBankWheelView();

                            }

                            @Override
                            public void onFailure(String msg) {
                                Utils.showToast(getActivity(), msg);
                            }

                            @Override
                            public void onComplete() {
                                Utils.dismissProgressDialog(getActivity());
                            }
                        });
                    } else {
                        setBankWheelView();
                    }
                }
            });
        }

        return mRoot;
    }

    /**
     * Fills the bank wheel from the cached list, binds the confirm button, and shows the bank
     * panel while hiding the region panel, so only one picker is open at a time.
     */
    private void setBankWheelView() {
        wheelView.setViewAdapter(new SelectorVisaAdapter(getActivity(), bank));
        mRoot.findViewById(R.id.tv_selector_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads whichever name the wheel shows at the moment of confirmation, colours the
                // label as a real value, stores the name for submission and closes the panel.
                String content = wheelView.getViewAdapter().getItemValue(wheelView.getCurrentItem());
                mBankName.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_main));
                mBankName.setText(content);
                bankcardName = content;
                mRoot.findViewById(R.id.detail_bottom).setVisibility(View.GONE);
            }
        });
        mRoot.findViewById(R.id.detail_bottom_2).setVisibility(View.GONE);
        mRoot.findViewById(R.id.detail_bottom).setVisibility(View.VISIBLE);
    }

    private void setBankAreaWheelView() {
        // An empty province list leaves the picker closed.
        if (provinces.isEmpty()) {
            return;
        }
        // The district wheel starts with the districts of the province the province wheel
        // currently shows.
        mAreaApdapter = new SelectorVisaAdapter(getActivity(), provinces.get(wheelViewProvince.getCurrentItem()).district);
        wheelViewProvince.setViewAdapter(new SelectorProvinceAdapter(getActivity(), provinces));
        wheelViewArea.setViewAdapter(mAreaApdapter);

        // When the province changes, the same district adapter receives that province's districts
        // and the district wheel goes back to its first entry; for example, moving from index 0 to
        // 2 shows provinces.get(2).district starting at its first item.
        wheelViewProvince.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mAreaApdapter.setData(provinces.get(newValue).district);
                wheelViewArea.setCurrentItem(0);
            }
        });
        mRoot.findViewById(R.id.tv_selector_complete_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both values come from the wheels' current items when confirm is pressed; the
                // label joins them as province/district, for example a province and district shown
                // as "A/B".
                String contentProvince = wheelViewProvince.getViewAdapter().getItemValue(wheelViewProvince.getCurrentItem());
                String contentArea = wheelViewArea.getViewAdapter().getItemValue(wheelViewArea.getCurrentItem());
                bankPlace.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_main));
                bankPlace.setText(contentProvince + "/" + contentArea);
                bankcardArea = contentArea;
                bankcardProvince = contentProvince;
                mRoot.findViewById(R.id.detail_bottom_2).setVisibility(View.GONE);
            }
        });
        mRoot.findViewById(R.id.detail_bottom_2).setVisibility(View.VISIBLE);
        mRoot.findViewById(R.id.detail_bottom).setVisibility(View.GONE);
    }

    /**
     * Wheel adapter over a plain string list, used for the bank names and for the districts of one
     * province; id, value and display text are all the string itself.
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
            View view = super.getItem(index, cachedView, parent);
            TextView flag = (TextView) view.findViewById(R.id.flag);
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
            return members.size();
        }

        /**
         * Swaps the list in place so the district wheel keeps its adapter, then fires both the
         * change event and the invalidation event so the wheel re-reads the count and the items.
         */
        public void setData(List<String> district) {
            this.members = district;
            notifyDataChangedEvent();
            notifyDataInvalidatedEvent();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return members.get(index);
        }
    }

    /**
     * Gson target for one entry of the region response: a province name and the names of its
     * districts.
     */
    class Province {
        String province;
        List<String> district;
    }

    /**
     * Wheel adapter over Province entries that exposes only the province name as id, value and
     * display text.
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
            TextView flag = (TextView) view.findViewById(R.id.flag);
            return view;
        }

        @Override
        public String getItemId(int index) {
            return members.get(index).province;
        }

        @Override
        public String getItemValue(int index) {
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
