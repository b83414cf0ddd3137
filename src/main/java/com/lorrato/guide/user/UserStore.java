/*
 * Keeps the logged-in account and the custom charter draft (daily routes, departure city,
 * departure date) in PreferenceManagers, each as one string under its own PrefKeys key. Objects
 * are saved as Gson JSON and the date as epoch milliseconds. Each getter returns null when its key
 * is absent or empty, so callers must check for null. Also starts the chat-server login and opens
 * customer service.
 */
package com.lorrato.guide.user;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.EMClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.CityList;
import com.lorrato.guide.model.RouteDetail;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.util.pref.PrefKeys;
import com.lorrato.guide.util.pref.PreferenceManagers;

import java.util.ArrayList;
import java.util.Date;

/**
 * The logged-in account, saved as JSON under PrefKeys.USER_CONFIG_INFO.
 */
public class UserStore {

    public static void saveUserInfo(Account account) {
        PreferenceManagers.getInst().setKey(PrefKeys.USER_CONFIG_INFO, new Gson().toJson(account));
    }

    public static Account loadUserInfo() {
        String json = PreferenceManagers.getInst().getKeyString(PrefKeys.USER_CONFIG_INFO, "");
        // The "" default means a never-saved or deleted key comes back as null, not an empty
        // Account.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, Account.class);
    }

    public static boolean isUserLogin() {
        Account account = loadUserInfo();
        // Being logged in needs a stored token; a saved account with an empty token counts as
        // logged out.
        return account != null && !TextUtils.isEmpty(account.token);
    }

    public static void logout() {
        PreferenceManagers.getInst().deleteKey(PrefKeys.USER_CONFIG_INFO);
        // Clearing the in-memory copy too means code reading LorratoApplication.account no longer
        // sees the old user.
        LorratoApplication.account = null;
    }

    //登录环信聊天服务器
    public static void loginHuanxinServer(String uname, String upwd) {
        // Login is skipped when a chat session already exists; errors and progress are ignored, so
        // a failed login is not retried here.
        if (!ChatClient.getInstance().isLoggedInBefore()) {
            ChatClient.getInstance().login(uname, upwd, new Callback() {
                @Override
                public void onSuccess() {
                    // Groups and conversations are loaded only after a successful login.
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                }

                @Override
                public void onError(int code, String error) {
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
        }
    }

    //联系客服
    public static void goToKefu(Context context) {
        Utils.connectCustomerService(context);
    }

    // 定制包车：每天的行程、出发城市、出发时间
    public static void saveBaocheInfo(ArrayList<RouteDetail> routeDetails) {
        PreferenceManagers.getInst().setKey(PrefKeys.USER_BAOCHE_INFO, new Gson().toJson(routeDetails));
    }

    public static ArrayList<RouteDetail> getBaocheInfo() {
        String json = PreferenceManagers.getInst().getKeyString(PrefKeys.USER_BAOCHE_INFO, "");
        // The TypeToken keeps the element type, so Gson builds RouteDetail objects rather than
        // generic maps.
        return TextUtils.isEmpty(json) ? null
                : new Gson().<ArrayList<RouteDetail>>fromJson(json, new TypeToken<ArrayList<RouteDetail>>() {
                }.getType());
    }

    public static void clearBaocheInfo() {
        // Only the route list is removed; the title city and date keys stay until overwritten.
        PreferenceManagers.getInst().deleteKey(PrefKeys.USER_BAOCHE_INFO);
    }

    public static void saveBaocheInfoTitle(CityList city) {
        PreferenceManagers.getInst().setKey(PrefKeys.USER_BAOCHE_INFO_TITLE, new Gson().toJson(city));
    }

    public static CityList getBaocheInfoTitle() {
        String json = PreferenceManagers.getInst().getKeyString(PrefKeys.USER_BAOCHE_INFO_TITLE, "");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, CityList.class);
    }

    public static void saveBaocheDate(Date date) {
        // A null date throws here; getBaocheDate turns the stored millisecond string back into a
        // Date.
        PreferenceManagers.getInst().setKey(PrefKeys.USER_BAOCHE_DATE, String.valueOf(date.getTime()));
    }

    public static Date getBaocheDate() {
        String time = PreferenceManagers.getInst().getKeyString(PrefKeys.USER_BAOCHE_DATE, "");
        return TextUtils.isEmpty(time) ? null : new Date(Long.parseLong(time));
    }
}
