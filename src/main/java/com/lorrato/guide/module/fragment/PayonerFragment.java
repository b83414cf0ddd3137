/*
 * Loads the signed-in user's Payoneer account state once and fills a status screen from it.
 * onCreateView inflates the layout, signs a request with LorratoApplication.account, shows a
 * progress dialog and calls HttpRequests.payoneerAccount. The success callback parses a
 * PayoneerAccount and chooses one of three displays by its status text. An unbound account gets
 * bind and register rows that open the returned URLs in ActivityWebOthers. A bound account is
 * shown either as not yet activated or with whatever other status it has. onComplete dismisses the
 * dialog however the call ends.
 */
package com.lorrato.guide.module.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.PayoneerAccount;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseFragment;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Payoneer
 */
public class PayonerFragment extends BaseFragment {
    TextView mStatus;
    TextView mAccountId;
    TextView mAccountStatus;
    TextView mAccountIdValue;
    TextView mAccountStatusValue;
    LinearLayout mLayoutBind;
    LinearLayout mLayoutRegister;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views and the request are set up only while mRoot is null, so the account is fetched
        // once per fragment instance rather than on every view creation.
        if (mRoot == null) {
            mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_payoner, container, false);
            mLayoutBind = (LinearLayout) mRoot.findViewById(R.id.layout_bind);
            mLayoutRegister = (LinearLayout) mRoot.findViewById(R.id.layout_register);
            mStatus = (TextView) mRoot.findViewById(R.id.status);
            mAccountId = (TextView) mRoot.findViewById(R.id.account_id);
            mAccountStatus = (TextView) mRoot.findViewById(R.id.account_status);
            mAccountIdValue = (TextView) mRoot.findViewById(R.id.account_id_value);
            mAccountStatusValue = (TextView) mRoot.findViewById(R.id.account_status_value);

            // nonce is included so that it feeds the signature and is removed before sending,
            // leaving username, token and signature in the request.
            Map<String, String> params = new HashMap<String, String>();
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
            Utils.showProgressDialog(getActivity());
            HttpRequests.getInstance().payoneerAccount(getActivity(), params, new HttpRequests.RequestCallBack() {
                @Override
                public void onSuccess(String content) {
                    Gson gson = new Gson();
                    final PayoneerAccount accountPay = gson.fromJson(content, PayoneerAccount.class);
                    // A null parse or a missing status shows the text meaning "data load failed,
                    // please retry", and the account rows are left unset.
                    if (accountPay == null || accountPay.status == null) {
                        mStatus.setText("数据加载失败，请重试");
                        return;
                    }
                    // Status "未完成绑定" (not yet bound) is the only case that wires the bind and
                    // register rows; in every other case this code attaches no click listener to
                    // them.
                    if (accountPay.status.equals("未完成绑定")) {
                        mStatus.setText("您的账号尚" + accountPay.status);
                        // accountPay is final so these listeners can read its login_url and
                        // register_url, each of which is passed to ActivityWebOthers under the
                        // "url" key.
                        mLayoutBind.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), ActivityWebOthers.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", accountPay.login_url);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                        mLayoutRegister.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), ActivityWebOthers.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", accountPay.register_url);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    } else {
                        // Any other status is treated as a bound account, so the payee id and
                        // status rows get their labels and values.
                        mAccountId.setText("payeeID");
                        mAccountStatus.setText("账户状态");
                        mAccountIdValue.setText(accountPay.payeeId);

                        // The status "未激活" (not activated) is prefixed with a word meaning "for
                        // now" and followed by a note asking the user to check the activation
                        // status later. Other statuses are shown as received.
                        if (accountPay.status.equals("未激活")) {
                            mStatus.setText("您绑定的payoneer账户暂" + accountPay.status);
                            mAccountStatusValue.setText("暂" + accountPay.status + "(请稍后关注激活状态)");
                        } else {
                            mStatus.setText("您绑定的payoneer账户" + accountPay.status);
                            mAccountStatusValue.setText(accountPay.status);
                        }
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // A network failure shows the same load-failed text as an unparseable
                    // response.
                    mStatus.setText("数据加载失败，请重试");
                }

                @Override
                public void onComplete() {
                    Utils.dismissProgressDialog(getActivity());
                }
            });
        }

        return mRoot;
    }
}
