/*
 * Lists the user's withdrawal accounts from the server and lets them pick, add or delete one. The
 * list is refetched on every onStart, so returning from AddAccountActivity shows a newly added
 * account. The adapter renders type "1" as a bank card with bank name and last four digits, and
 * any other type as a Payoneer payee with its status. Tapping a row returns RESULT_OK with "id",
 * "name" and "no" and finishes. The delete icon calls the server, refetches, and sets result code
 * 9 with the deleted "id" but keeps the screen open. Requests are signed from the shared
 * LorratoApplication.account.
 */
package com.lorrato.guide.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.TixianAccount;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.SideslipListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TixianAccountActivity extends BaseActivity {

    /**
     * Backing list for the adapter; it is refilled in place so the adapter always reads the
     * current contents.
     */
    List<TixianAccount> mData;
    SideslipListView mListAccount;
    RelativeLayout mAddAccount;
    AccountAdatper mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian_account);
        mData = new ArrayList<>();
        mListAccount = (SideslipListView) findViewById(R.id.list_account);
        mAddAccount = (RelativeLayout) findViewById(R.id.layout_add_acount);
        mAdapter = new AccountAdatper();
        mListAccount.setAdapter(mAdapter);
        mAddAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TixianAccountActivity.this, AddAccountActivity.class));
            }
        });
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.ab_title)).setText("选择提现账号");
        findViewById(R.id.ab_customer).setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first show and again whenever the screen becomes visible, such as after adding
        // an account.
        fetchTixianAccount();
    }

    private void fetchTixianAccount() {
        Map<String, String> params = new HashMap<String, String>();
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("nonce", account.nonce);
        try {
            // Signs username, token and nonce with an empty key; if signing throws, the request
            // goes out without "signature".
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // nonce is signed but not posted on this request.
        params.remove("nonce");
        HttpRequests.getInstance().fetchTixianAccount(TixianAccountActivity.this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                // Gson maps the JSON array to TixianAccount objects. An empty or "null" body
                // yields null, which leaves the list empty rather than throwing.
                List<TixianAccount> list = new Gson().fromJson(json, new TypeToken<List<TixianAccount>>() {}.getType());
                // Clearing before adding replaces the old rows, so repeated onStart calls do not
                // duplicate entries.
                mData.clear();
                if (list != null) {
                    mData.addAll(list);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void delAccount(final String id) {
        Map<String, String> params = new HashMap<String, String>();
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("nonce", account.nonce);
        params.put("id", id);
        try {
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Unlike fetchTixianAccount, nonce stays in the posted parameters here.
        HttpRequests.getInstance().delTixianAccount(TixianAccountActivity.this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Utils.showToast(TixianAccountActivity.this, "删除成功！");
                // The list is reloaded from the server instead of removing the row locally.
                fetchTixianAccount();
                Intent data = new Intent();
                data.putExtra("id", id);
                // Result code 9 is set without finishing, so the caller sees it only when the user
                // later leaves; a later row tap replaces it with RESULT_OK.
                setResult(9, data);
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public class AccountAdatper extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        /**
         * getItem and getItemId return placeholders; rows read mData by position directly.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflated with a null parent, so the root layout params from the XML are not
                // applied.
                convertView = LayoutInflater.from(TixianAccountActivity.this).inflate(R.layout.tixian_account, null);
                holder = new ViewHolder();
                holder.mIcon = (ImageView) convertView.findViewById(R.id.account_logo);
                holder.mTitle = (TextView) convertView.findViewById(R.id.account_name);
                holder.mSubTitle = (TextView) convertView.findViewById(R.id.account_subtitle);
                holder.mDel = (ImageView) convertView.findViewById(R.id.txtv_delete);
                holder.mStatus = (TextView) convertView.findViewById(R.id.status);
                holder.mLayoutAccount = (RelativeLayout) convertView.findViewById(R.id.layout_account);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Glide.with(TixianAccountActivity.this).load(mData.get(position).icon)
                    .into(holder.mIcon);
            // type must be non-null; "1" is rendered as a savings card, every other value as
            // Payoneer.
            if (mData.get(position).type.equals("1")) {
                String no = "";
                // Only the last four characters are shown. For bank_no "6222021234" (length 10),
                // substring(6, 10) gives "尾号1234"; a number of four or fewer characters is shown
                // whole.
                if (mData.get(position).bank_no.length() > 4) {
                    no = "尾号" + mData.get(position).bank_no.substring(mData.get(position).bank_no.length() - 4, mData.get(position).bank_no.length());
                } else {
                    no = "尾号" + mData.get(position).bank_no;
                }
                holder.mTitle.setText(mData.get(position).bank_name);
                holder.mSubTitle.setText("储蓄卡" + "  " + no);
                holder.mStatus.setText("");
            } else {
                holder.mTitle.setText("Payoneer");
                holder.mSubTitle.setText(mData.get(position).payoneer_payee_id);
                holder.mStatus.setText(mData.get(position).payoneer_status);
            }
            // Listeners are reassigned on every getView because a recycled row still carries the
            // listeners for its previous position.
            holder.mDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delAccount(mData.get(position).id);
                }
            });
            holder.mLayoutAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    // Uses the same tail-number formatting as the row, so "no" carries exactly the
                    // subtitle's "尾号" text.
                    if (mData.get(position).type.equals("1")) {
                        String no = "";
                        if (mData.get(position).bank_no.length() > 4) {
                            no = "尾号" + mData.get(position).bank_no.substring(mData.get(position).bank_no.length() - 4, mData.get(position).bank_no.length());
                        } else {
                            no = "尾号" + mData.get(position).bank_no;
                        }
                        data.putExtra("id", mData.get(position).id);
                        data.putExtra("name", mData.get(position).bank_name);
                        data.putExtra("no", no);
                    } else {
                        // A Payoneer account whose status is not exactly "已激活" only shows a toast
                        // and stays on screen; nothing is returned.
                        if (!mData.get(position).payoneer_status.equals("已激活")) {
                            Utils.showToast(TixianAccountActivity.this, "账号激活");
                            return;
                        }
                        data.putExtra("id", mData.get(position).id);
                        data.putExtra("name", "Payoneer");
                        data.putExtra("no", mData.get(position).payoneer_payee_id);
                    }
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's child views on the row through setTag, so findViewById runs once per inflated
     * row.
     */
    public class ViewHolder {
        ImageView mIcon;
        ImageView mDel;
        TextView mTitle;
        TextView mSubTitle;
        TextView mStatus;
        RelativeLayout mLayoutAccount;
    }
}
