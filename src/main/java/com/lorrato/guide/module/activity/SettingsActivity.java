/*
 * The account settings screen has three rows. The password and message-push rows open
 * ActivityWebOthers with a page URL that carries the account's uid and token as query parameters.
 * The logout row asks for confirmation and then hands off to AccountUtil.logout.
 */
package com.lorrato.guide.module.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;


import com.lorrato.guide.Config;
import com.lorrato.guide.R;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.util.AccountUtil;
import com.lorrato.guide.util.Utils;


public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initActionbar();
        findViewById(R.id.layout_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                // The uid and token are appended to the query string as they are, with no
                // encoding.
                bundle.putString("url", Config.getWEB_BASE_URL_HTTPS()+ "user/passwd?hm=1&uid=" + LorratoApplication.account.uid + "&token=" + LorratoApplication.account.token);
                Utils.skipActivity(SettingsActivity.this, ActivityWebOthers.class, bundle);
            }
        });
        findViewById(R.id.layout_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putString("url", Config.getWEB_BASE_URL_HTTPS() + "setup/msgpush?hm=1&uid=" + LorratoApplication.account.uid + "&token=" + LorratoApplication.account.token);
                Utils.skipActivity(SettingsActivity.this, ActivityWebOthers.class, bundle);
            }
        });
        findViewById(R.id.layout_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

    }

    private void logout() {
        // Only the confirm button starts the logout; cancel just closes the dialog.
        Utils.showDialog(this, "确认登出", "登出后您将不再接收推送消息,\n无该账号的自动登录状态,\n 确认登出?", "登出", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logoutWeb();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void logoutWeb() {
        // Everything the logout involves is left to AccountUtil.logout, which gets this activity.
        AccountUtil.logout(this);
    }

    private void initActionbar() {
        // This screen has no action-bar button, so ab_customer is hidden.
        this.findViewById(R.id.ab_customer).setVisibility(View.GONE);
        ((TextView) this.findViewById(R.id.ab_title)).setText("设置");
        this.findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
