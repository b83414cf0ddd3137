/*
 * Runs the login flow for a view. It shows loading, checks the credentials through the business
 * layer, and on success stores the account both globally and persistently and sets the push alias.
 * For guide_auth "1" it registers the chat account, or only logs in when the user already exists,
 * and fetches the guide summary; when that finishes it copies the profile fields onto the account
 * and chooses the exam or main screen. guide_auth "3" and "2" open the two verification screens,
 * and a failed login dismisses loading and shows the error.
 */
package com.lorrato.guide.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.helpdesk.callback.Callback;
import com.lorrato.guide.Config;
import com.lorrato.guide.biz.IUserBiz;
import com.lorrato.guide.biz.UserBiz;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.UserInfo;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.view.IUserLoginView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginPresenter {

    private IUserLoginView userLoginView;
    private IUserBiz userBiz;
    private Context context;

    /**
     * The context is shared by UserBiz, the push alias call and the summary request.
     */
    public UserLoginPresenter(IUserLoginView view, Context context) {
        this.context = context;
        userLoginView = view;
        userBiz = new UserBiz(context);
    }

    public void login() {
        userLoginView.showLoading();
        userBiz.login(userLoginView.getUserName(),
                userLoginView.getPassword(), new IUserBiz.OnLoginListener() {
            @Override
            public void onLoginSuccess(final Account user) {
                // Must be set before getSummery, which reads the account from this global.
                LorratoApplication.account = user;
                LorratoApplication.sLevel = user.mylevel;
                UserStore.saveUserInfo(LorratoApplication.account);
                String enviroment = Config.getJpushEnv();
                // The alias is "notice" + uid + environment, and the result callback ignores the
                // outcome.
                JPushInterface.setAlias(context, "notice" + user.uid + enviroment, new TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {

                    }
                });
                // Any guide_auth value other than "1", "2" or "3" takes none of these branches.
                if (user.guide_auth.equals("1")) {
                    // The password is read again from the view, not from the returned account.
                    ChatClient.getInstance().register(user.username, userLoginView.getPassword(), new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d("main", "注册成功！");
                            UserStore.loginHuanxinServer(user.username, userLoginView.getPassword());
                        }

                        @Override
                        public void onError(int code, String error) {
                            Log.d("main", "注册失败！" + error);
                            // Only this exact error text falls back to logging in; any other
                            // registration error leaves the chat login untried.
                            if (TextUtils.equals(error, "user already exist")) {
                                UserStore.loginHuanxinServer(user.username, userLoginView.getPassword());
                            }
                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }
                    });
                    // Runs at once, without waiting for the chat registration callback.
                    getSummery();
                } else if (user.guide_auth.equals("3")) {
                    userLoginView.goVeriyFailedActivity();
                } else if (user.guide_auth.equals("2")) {
                    userLoginView.goVeriyActivity();
                }
            }


            @Override
            public void onLoginFailed(String errorMsg) {
                userLoginView.dismissLoading();
                userLoginView.showLoginError(errorMsg);
            }
        });
    }

    //登录环信聊天服务器
    public void loginHuanxinServer(String uname, String upwd) {
        UserStore.loginHuanxinServer(uname, upwd);
    }

    /**
     * Reads the "weichat" string attribute as JSON. An absent attribute gives an empty object, and
     * malformed JSON is printed and gives null.
     */
    private JSONObject getWeichatJSONObject(EMMessage message) {
        JSONObject weichat = null;
        try {
            String ext = message.getStringAttribute("weichat", null);
            if (ext == null) {
                weichat = new JSONObject();
            } else {
                weichat = new JSONObject(ext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return weichat;
    }


    //获取导游简介
    private void getSummery() {
        // The signature covers username, token and nonce with an empty second argument. The nonce
        // is removed afterwards, so it is not in the map passed on.
        Map<String, String> map = new HashMap<>();
        Account account = LorratoApplication.account;
        map.put("username", account.username);
        map.put("token", account.token);
        map.put("nonce", account.nonce);
        // If signing throws, the map is sent without a signature.
        try {
            String signature = MD5.getSignatureByValue(map, "");
            map.put("signature", signature);
        } catch (IOException e) {
            e.printStackTrace();
        }
        map.remove("nonce");
        HttpRequests.getInstance().userSummaryApi(context, map, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String body) {
                Gson gson = new Gson();
                UserInfo ui = gson.fromJson(body, new TypeToken<UserInfo>() {
                }.getType());

                // Replaces the level that was set from the login result.
                LorratoApplication.sLevel = ui.mylevel;

                LorratoApplication.account.avatar = ui.avatar;
                LorratoApplication.account.is_practical = ui.is_practical;
                LorratoApplication.account.drive_status = ui.drive_status;
                LorratoApplication.account.visa_status = ui.visa_status;
                LorratoApplication.account.is_selfrun = ui.is_selfrun;
                LorratoApplication.account.reg_step = ui.reg_step;
                LorratoApplication.account.vip_info = ui.vip_info;
                LorratoApplication.account.account_des = ui.account_des;


                // Persists the account after the summary fields are merged in, replacing the copy
                // saved at login.
                UserStore.saveUserInfo(LorratoApplication.account);
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onComplete() {
                // Routing lives here, so when this follows a failed summary, reg_step still holds
                // its value from login.
                userLoginView.dismissLoading();
                // An approved guide who has not taken the written exam yet goes to it first.
                if (TextUtils.equals(LorratoApplication.account.reg_step, "1")) {
                    userLoginView.goWrittenExam();
                } else {
                    userLoginView.goMainActivity();
                }
            }
        });

    }
}
