/*
 * Declares an asynchronous log-in whose result comes back through OnLoginListener, with the
 * account on success or a message on failure.
 */
package com.lorrato.guide.biz;

import com.lorrato.guide.model.Account;

public interface IUserBiz {

    void login(String username, String password, OnLoginListener loginListener);

    interface OnLoginListener {
        void onLoginSuccess(Account user);

        void onLoginFailed(String errorMsg);
    }
}
