// Stand-in for the Hyphenate chat SDK (not served): a chat message of the local store.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * Only text messages exist here, and nothing ever sets an attribute, so getStringAttribute always
 * returns its default, unlike the SDK.
 */
public class EMMessage {

    public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD}

    private final String mConversationId;
    private final Type mType;
    private final EMMessageBody mBody;
    private final long mTime;
    private final Map<String, String> mAttributes = new HashMap<>();

    public EMMessage(String conversationId, String text, long time) {
        mConversationId = conversationId;
        mType = Type.TXT;
        mBody = new EMTextMessageBody(text);
        mTime = time;
    }

    String conversationId() {
        return mConversationId;
    }

    public Type getType() {
        return mType;
    }

    public EMMessageBody getBody() {
        return mBody;
    }

    public long getMsgTime() {
        return mTime;
    }

    public String getStringAttribute(String name, String defaultValue) {
        String value = mAttributes.get(name);
        return value == null ? defaultValue : value;
    }
}
