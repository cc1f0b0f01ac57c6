// Stand-in for the EaseMob chat SDK's chat message.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    public enum Direct {SEND, RECEIVE}

    public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

    private static final AtomicLong SEQUENCE = new AtomicLong();

    public Direct direct;
    public Status status = Status.CREATE;
    public boolean isAcked;
    public int progress;
    boolean unread;
    int error;
    String from;
    private final Type type;
    private final String msgId;
    private final long msgTime;
    private final Map<String, Object> attributes = new HashMap<>();
    private ChatType chatType = ChatType.Chat;
    private String to;
    private MessageBody body;

    private EMMessage(Type type, Direct direct, String msgId, long msgTime) {
        this.type = type;
        this.direct = direct;
        this.msgId = msgId;
        this.msgTime = msgTime;
    }

    public static EMMessage createSendMessage(Type type) {
        long now = System.currentTimeMillis();
        EMMessage message = new EMMessage(type, Direct.SEND, now + "-" + SEQUENCE.incrementAndGet(), now);
        message.from = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    /** The copy a receiver keeps of a sent message: same id, unread. */
    EMMessage receivedCopy() {
        EMMessage copy = new EMMessage(type, Direct.RECEIVE, msgId, msgTime);
        copy.status = Status.SUCCESS;
        copy.unread = true;
        copy.from = from;
        copy.to = to;
        copy.chatType = chatType;
        copy.body = body;
        copy.attributes.putAll(attributes);
        return copy;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** Sets the receiver: a user name, or a group id in a group chat. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public MessageBody getBody() {
        return body;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public int getError() {
        return error;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, JSONArray value) {
        attributes.put(name, value);
    }

    public String getStringAttribute(String name) throws EaseMobException {
        Object value = attributes.get(name);
        if (!(value instanceof String)) {
            throw new EaseMobException("no string attribute " + name);
        }
        return (String) value;
    }

    public String getStringAttribute(String name, String defaultValue) {
        Object value = attributes.get(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    public JSONArray getJSONArrayAttribute(String name) throws EaseMobException {
        Object value = attributes.get(name);
        if (!(value instanceof JSONArray)) {
            throw new EaseMobException("no JSONArray attribute " + name);
        }
        return (JSONArray) value;
    }
}
