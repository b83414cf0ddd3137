/*
 * Holds app-wide state in static fields that screens read directly, and on start restores the
 * saved login into account.
 */
package com.lorrato.guide.module.frame;

import android.app.Application;

import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.NotificationCount;
import com.lorrato.guide.user.UserStore;

public class LorratoApplication extends Application {

    public static LorratoApplication sLorrato;
    public static Account account;
    public static String sLevel;
    public static boolean runService;
    public static NotificationCount notificationCount = new NotificationCount();
    private static boolean sCanChat;

    @Override
    public void onCreate() {
        super.onCreate();
        sLorrato = this;
        //恢复登录的账号
        account = UserStore.loadUserInfo();
    }

    public static void setCanChat(boolean canChat) {
        sCanChat = canChat;
    }
}
