// Stand-in for the Hyphenate chat SDK (not served): conversations come from a local store, which
// the host fills with receiveMessages (the server's part in the real SDK).
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private final Map<String, EMConversation> mConversations = new HashMap<>();
    private final List<EMMessageListener> mListeners = new ArrayList<>();

    public void loadAllConversations() {
    }

    public EMConversation getConversation(String id) {
        return mConversations.get(id);
    }

    public void addMessageListener(EMMessageListener listener) {
        mListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        mListeners.remove(listener);
    }

    public void receiveMessages(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            EMConversation conversation = mConversations.get(message.conversationId());
            if (conversation == null) {
                conversation = new EMConversation();
                mConversations.put(message.conversationId(), conversation);
            }
            conversation.add(message);
        }
        for (EMMessageListener listener : new ArrayList<>(mListeners)) {
            listener.onMessageReceived(messages);
        }
    }
}
