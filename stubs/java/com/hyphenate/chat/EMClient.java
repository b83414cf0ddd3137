// Stand-in for the Hyphenate chat SDK (not served): a local chat store.
package com.hyphenate.chat;

public class EMClient {

    private static final EMClient sInstance = new EMClient();
    private final EMChatManager mChatManager = new EMChatManager();
    private final EMGroupManager mGroupManager = new EMGroupManager();

    public static EMClient getInstance() {
        return sInstance;
    }

    public EMChatManager chatManager() {
        return mChatManager;
    }

    public EMGroupManager groupManager() {
        return mGroupManager;
    }

    public void logout(boolean unbindToken) {
        ChatClient.getInstance().logout();
    }
}
