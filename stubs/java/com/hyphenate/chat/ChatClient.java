// Stand-in for the Hyphenate customer-service SDK (not served): register and log in succeed
// locally; a name registered twice answers "user already exist", as the app expects.
package com.hyphenate.chat;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.HashSet;
import java.util.Set;

public class ChatClient {

    private static final ChatClient sInstance = new ChatClient();
    private final Set<String> mUsers = new HashSet<>();
    private String mLoggedIn;

    public static ChatClient getInstance() {
        return sInstance;
    }

    public void register(String username, String password, Callback callback) {
        if (mUsers.add(username)) {
            callback.onSuccess();
        } else {
            callback.onError(203, "user already exist");
        }
    }

    public void login(String username, String password, Callback callback) {
        mLoggedIn = username;
        callback.onSuccess();
    }

    public boolean isLoggedInBefore() {
        return mLoggedIn != null;
    }

    void logout() {
        mLoggedIn = null;
    }
}
