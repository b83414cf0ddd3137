/*
 * Shows a menu of order categories and fits its fourth entry to the signed-in user's role.
 * onCreate wires the first three entries, each logging a TCAgent event and then calling
 * Utils.skipActivity with its target class. It then sets up the action bar and starts initData,
 * which signs the shared account's credentials and requests the user summary. The success callback
 * parses the result into UserInfo, hides the fourth entry unless role is "2" or "3", and gives it
 * a click listener that passes recode and country_code on to ActivityFleetInfo.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.UserInfo;
import com.lorrato.guide.module.fragment.main.FragmentPriceOrderList;
import com.lorrato.guide.module.fragment.main.FragmentReward;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OrderTypeActivity extends BaseActivity {
    /**
     * mLayout4 gets its click listener only in the summary callback, not in onCreate.
     */
    LinearLayout mLayout1,mLayout2,mLayout3,mLayout4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_type);
        mLayout1=(LinearLayout)findViewById(R.id.layout_1);
        mLayout2=(LinearLayout)findViewById(R.id.layout_2);
        mLayout3=(LinearLayout)findViewById(R.id.layout_3);
        mLayout4=(LinearLayout)findViewById(R.id.layout_4);

        mLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //tendcloud订单分类-我的订单点击次数
                TCAgent.onEvent(OrderTypeActivity.this, "订单分类-我的订单点击次数");
                Utils.skipActivity(OrderTypeActivity.this, ActivityMyOrderList.class);
            }
        });
        mLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //tendcloud订单分类-竞标中订单点击次数
                TCAgent.onEvent(OrderTypeActivity.this, "订单分类-竞标中订单点击次数");
                Utils.skipActivity(OrderTypeActivity.this, FragmentPriceOrderList.class);
            }
        });
        mLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //tendcloud订单分类-限时单点击次数
                TCAgent.onEvent(OrderTypeActivity.this, "订单分类-限时单点击次数");
                Utils.skipActivity(OrderTypeActivity.this, FragmentReward.class);
            }
        });
        initActionbar();
        initData();
    }

    private void initData() {
        Map<String, String> map = new HashMap<>();
        Account account = LorratoApplication.account;
        map.put("username", account.username);
        map.put("token", account.token);
        map.put("nonce", account.nonce);

        try {
            // As in order search, the signature covers username, token and nonce, and nonce is
            // then removed before sending. If signing throws, the request goes out with no
            // signature entry.
            String signature = MD5.getSignatureByValue(map, "");
            map.put("signature", signature);
        } catch (IOException e) {
            e.printStackTrace();
        }
        map.remove("nonce");
        // Shown before the request starts and dismissed in onComplete.
        Utils.showProgressDialog(this);
        HttpRequests.getInstance().userSummaryApi(this, map, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
               final UserInfo userInfo = gson.fromJson(result, new TypeToken<UserInfo>() {
                }.getType());
                // 角色为2或3时才显示车队入口
                if(!userInfo.role.equals("2") && !userInfo.role.equals("3")) {
                    mLayout4.setVisibility(View.GONE);
                }
                mLayout4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle buld = new Bundle();
                        // recode is passed under the key "qrid".
                        buld.putString("qrid", userInfo.recode);
                        buld.putString("country_code", userInfo.country_code);
                        Utils.skipActivity(OrderTypeActivity.this, ActivityFleetInfo.class, buld);
                    }
                });

            }

            @Override
            public void onFailure(String msg) {
                Utils.showToast(OrderTypeActivity.this, msg);
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog(OrderTypeActivity.this);
            }
        });
    }

    private void initActionbar(){
        // Hides the action bar's customer button and sets the bar's title; the back button only
        // finishes this screen.
        findViewById(R.id.ab_customer).setVisibility(View.GONE);
        TextView title=(TextView) findViewById(R.id.ab_title);
        title.setText("订单分类");
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
