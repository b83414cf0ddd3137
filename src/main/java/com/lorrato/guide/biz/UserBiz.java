/*
 * Logs a guide in: it builds the form fields, signs them, sends them through HttpRequests and
 * turns the reply JSON into an Account handed to the listener.
 */
package com.lorrato.guide.biz;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;

import java.io.IOException;
import java.util.HashMap;

public class UserBiz implements IUserBiz {

    private Context context;

    public UserBiz(Context context) {
        this.context = context;
    }

    @Override
    public void login(final String username, final String password, final OnLoginListener loginListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("passwd", password);
        params.put("type", "android");
        Account account = LorratoApplication.account;
        // Without a saved account or IMEI, "default" is sent as the device token.
        params.put("devicetoken", account == null || TextUtils.isEmpty(account.imei) ? "default" : account.imei);
        // the nonce only feeds the signature and is not sent
        params.put("nonce", "SIGNATURE_NONCE_PLACEHOLDER");
        try {
            // The signature covers every field put so far, the nonce included, and removing the
            // nonce afterwards keeps it out of the request. A failure to sign is only logged, and
            // the request still goes out without a signature.
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.remove("nonce");
        HttpRequests.getInstance().userLoginApi(context, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Account user = new Gson().fromJson(json, Account.class);
                // The typed user name and password overwrite whatever the reply had in those
                // fields, so the Account passed on holds the credentials just used.
                user.username = username;
                user.password = password;
                loginListener.onLoginSuccess(user);
            }

            @Override
            public void onFailure(String msg) {
                loginListener.onLoginFailed(msg);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
