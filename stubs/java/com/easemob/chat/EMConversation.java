// Stand-in for the EaseMob chat SDK's conversation: the messages with one user or group, in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation {
    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    private final String username;
    private final EMConversationType type;
    private final List<EMMessage> messages = new CopyOnWriteArrayList<>();

    EMConversation(String username, EMConversationType type) {
        this.username = username;
        this.type = type;
    }

    public String getUserName() {
        return username;
    }

    public EMConversationType getType() {
        return type;
    }

    public List<EMMessage> getAllMessages() {
        return messages;
    }

    public int getAllMsgCount() {
        return messages.size();
    }

    public int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    public void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.unread = false;
        }
    }

    /** Returns the message at the position and marks it read. */
    public EMMessage getMessage(int position) {
        EMMessage message = messages.get(position);
        message.unread = false;
        return message;
    }

    EMMessage getMessage(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    /** Adds the message unless one with its id is already there. */
    public synchronized void addMessage(EMMessage message) {
        if (getMessage(message.getMsgId()) == null) {
            messages.add(message);
        }
    }

    /** Every message is already in memory, so there are no older ones to load. */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        return new ArrayList<>();
    }

    public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
        return new ArrayList<>();
    }

    void clear() {
        messages.clear();
    }
}
