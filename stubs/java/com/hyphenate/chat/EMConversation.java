// Stand-in for the Hyphenate chat SDK (not served): one conversation of the local store.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final List<EMMessage> mMessages = new ArrayList<>();
    private int mUnread;

    void add(EMMessage message) {
        mMessages.add(message);
        mUnread++;
    }

    public int getUnreadMsgCount() {
        return mUnread;
    }

    public void markAllMessagesAsRead() {
        mUnread = 0;
    }

    public EMMessage getLastMessage() {
        return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
    }
}
