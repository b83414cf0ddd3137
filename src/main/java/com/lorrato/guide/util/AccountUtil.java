/*
 * Account helpers. They remember the username in the "userinfo" preferences, fetch the guide
 * summary with a signed request built from LorratoApplication.account, and run a full logout.
 * Logout clears push alias, web cookies, stored login and chat session, then restarts at the login
 * screen.
 */
package com.lorrato.guide.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.hyphenate.chat.EMClient;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.module.activity.ActivityLogin;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.user.UserStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

public class AccountUtil {

    //记录用户名
    public static void recodeUserName(Context context, Account account) {
        context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("username", account.username).commit();
    }

    //获取导游简介
    public static void getSummery(Context context, HttpRequests.RequestCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        Account account = LorratoApplication.account;
        // Needs a logged-in LorratoApplication.account; with none this throws a
        // NullPointerException.
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("nonce", account.nonce);
        try {
            // Values are signed in key order (nonce, token, username) with an empty secret; if
            // signing throws, the request still goes out without a signature.
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The nonce takes part in the signature but is not sent.
        params.remove("nonce");
        HttpRequests.getInstance().userSummaryApi(context, params, callBack);
    }

    //登出: 推送别名、Cookie、保存的账号和聊天登录都清除, 回到登录页
    public static void logout(Activity activity) {
        // Replacing the push alias stops pushes addressed to this user's alias reaching the
        // device; the callback result is ignored.
        JPushInterface.setAlias(activity, "logout", new TagAliasCallback() {
            @Override
            public void gotResult(int arg0, String arg1, Set<String> arg2) {
            }
        });
        // CookieSyncManager must exist before CookieManager is used on older Android versions.
        CookieSyncManager.createInstance(activity);
        CookieManager.getInstance().removeAllCookie();
        activity.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().clear().commit();
        UserStore.logout();
        EMClient.getInstance().logout(true);
        Intent intent = new Intent(activity, ActivityLogin.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to logged-in
        // screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
