package com.lorrato.guide.module.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.hyphenate.chat.EMClient;
import com.lorrato.guide.Config;
import com.lorrato.guide.R;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.Utils;

import java.util.Set;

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
        // Replaces the account's push alias with a fixed one, so pushes sent to the account alias
        // stop reaching this device. The result is ignored.
        JPushInterface.setAlias(this, "logout", new TagAliasCallback() {
            @Override
            public void gotResult(int arg0, String arg1, Set<String> arg2) {
            }
        });

        // Older platform versions need the sync manager created before the cookie manager is used.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears web session cookies, including any from the password and message pages opened
        // with the token.
        cookieManager.removeAllCookie();

        SharedPreferences mSharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        // commit writes synchronously, so the stored user info is gone before the login screen
        // starts.
        edit.clear().commit();

        UserStore.logout();

        // The true argument also unbinds this device from the chat service's push token.
        EMClient.getInstance().logout(true);
        Intent intent = new Intent(this, ActivityLogin.class);
        // Clearing the task keeps back navigation from returning to screens of the logged-out
        // account.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }

    private void initActionbar() {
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
