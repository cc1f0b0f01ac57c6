// Stand-in for the EaseMob chat SDK's chat manager: an in-memory chat service shared by the whole JVM.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private static final int NOT_LOGGED_IN = -1;
    /** The error ChatFrag reports as "not in the group". */
    private static final int NOT_IN_GROUP = -2000;
    private static final EMChatManager INSTANCE = new EMChatManager();

    // The service's data: kept for the life of the JVM. user -> conversation id -> conversation.
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    /** Events for users who are not signed in, handed over when they sign in. */
    private final Map<String, List<Runnable>> pending = new HashMap<>();
    /** Accounts the app's backend made (user -> password); a name not among them signs in with any password. */
    private final Map<String, String> accounts = new HashMap<>();
    // This client's session: reset by EMChat.init.
    private String currentUser;
    private EMChatOptions options = new EMChatOptions();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners = new LinkedHashMap<>();

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    synchronized void resetSession() {
        currentUser = null;
        options = new EMChatOptions();
        connectionListeners.clear();
        eventListeners.clear();
    }

    /** The backend makes (or makes again) a user's chat account. */
    public synchronized void createAccount(String username, String password) {
        accounts.put(username, password);
    }

    /** A non-empty user name signs in, with its account's password where the backend made one. The callback may be null. */
    public void login(String username, String password, EMCallBack callback) {
        // Signs in and calls back on the caller's thread before returning, unlike EaseMob, whose
        // login completes in the background.
        String known;
        synchronized (this) {
            known = accounts.get(username);
        }
        if (username == null || username.isEmpty() || (known != null && !known.equals(password))) {
            if (callback != null) {
                callback.onError(EMError.WRONG_USER_OR_PASSWORD, "wrong user name or password");
            }
            return;
        }
        List<Runnable> events;
        synchronized (this) {
            currentUser = username;
            events = pending.remove(username);
        }
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
        if (callback != null) {
            callback.onSuccess();
        }
        if (events != null) {
            // Handed over after sign-in has finished, once the app's listeners are in place.
            Handler main = new Handler(Looper.getMainLooper());
            for (Runnable event : events) {
                main.post(event);
            }
        }
    }

    public void logout(EMCallBack callback) {
        synchronized (this) {
            currentUser = null;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized EMChatOptions getChatOptions() {
        return options;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        eventListeners.put(listener, Arrays.asList(events));
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        eventListeners.remove(listener);
    }

    /** Conversations are kept in memory: nothing to load. */
    public void loadAllConversations() {
    }

    public EMConversation getConversation(String username) {
        return getConversationByType(username, EMConversation.EMConversationType.Chat);
    }

    public synchronized EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
        return conversation(owner(), username, type);
    }

    public synchronized boolean clearConversation(String username) {
        EMConversation conversation = conversations(owner()).get(username);
        if (conversation != null) {
            conversation.clear();
        }
        return conversation != null;
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation conversation : conversations(owner()).values()) {
            EMMessage message = conversation.getMessage(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /** Chat rooms are not kept by this service: nothing to leave. */
    public void leaveChatRoom(String roomId) {
    }

    /** Stores the message in its conversation and hands a copy to each receiver. */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        // Sends and calls back on the caller's thread before returning, unlike EaseMob's
        // background send; the callback must be non-null here.
        String from = getCurrentUser();
        List<String> receivers = new ArrayList<>();
        int error = 0;
        if (from == null) {
            error = NOT_LOGGED_IN;
        } else if (message.getChatType() == EMMessage.ChatType.Chat) {
            receivers.add(message.getTo());
        } else {
            EMGroup group = EMGroupManager.getInstance().getGroup(message.getTo());
            if (group != null) {
                receivers.addAll(group.getMembers());
                if (!receivers.contains(from)) {
                    error = NOT_IN_GROUP;
                }
            }
        }
        if (error != 0) {
            message.status = EMMessage.Status.FAIL;
            message.error = error;
            callback.onError(error, "send failed");
            return;
        }
        message.from = from;
        message.status = EMMessage.Status.SUCCESS;
        message.progress = 100;
        importMessage(message, false);
        for (String receiver : receivers) {
            if (!receiver.equals(from)) {
                final EMMessage copy = message.receivedCopy();
                synchronized (this) {
                    store(receiver, copy);
                }
                deliver(receiver, () -> fire(EMNotifierEvent.Event.EventNewMessage, copy));
            }
        }
        callback.onSuccess();
    }

    public synchronized void importMessage(EMMessage message, boolean unused) {
        store(owner(), message);
    }

    /** Marks the sender's copy as read and tells the sender. */
    public void ackMessageRead(String from, String msgId) throws EaseMobException {
        String me = getCurrentUser();
        if (me == null) {
            throw new EaseMobException("not logged in");
        }
        final EMMessage sent;
        synchronized (this) {
            EMConversation conversation = conversations(from).get(me);
            sent = conversation == null ? null : conversation.getMessage(msgId);
        }
        if (sent != null) {
            sent.isAcked = true;
            deliver(from, () -> fire(EMNotifierEvent.Event.EventReadAck, sent));
        }
    }

    public void acceptInvitation(String username) throws EaseMobException {
        EMContactManager.getInstance().accept(username);
    }

    public void refuseInvitation(String username) throws EaseMobException {
        EMContactManager.getInstance().refuse(username);
    }

    /** Runs the event now if the user is signed in here, else when the user signs in. */
    void deliver(String user, Runnable event) {
        synchronized (this) {
            if (!user.equals(currentUser)) {
                List<Runnable> events = pending.get(user);
                if (events == null) {
                    pending.put(user, events = new ArrayList<>());
                }
                events.add(event);
                return;
            }
        }
        event.run();
    }

    private void fire(EMNotifierEvent.Event event, Object data) {
        List<EMEventListener> listeners = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : eventListeners.entrySet()) {
                if (entry.getValue().contains(event)) {
                    listeners.add(entry.getKey());
                }
            }
        }
        for (EMEventListener listener : listeners) {
            listener.onEvent(new EMNotifierEvent(event, data));
        }
    }

    private String owner() {
        return currentUser == null ? "" : currentUser;
    }

    private Map<String, EMConversation> conversations(String user) {
        Map<String, EMConversation> map = conversations.get(user);
        if (map == null) {
            conversations.put(user, map = new LinkedHashMap<>());
        }
        return map;
    }

    private EMConversation conversation(String user, String id, EMConversation.EMConversationType type) {
        EMConversation conversation = conversations(user).get(id);
        if (conversation == null) {
            conversations(user).put(id, conversation = new EMConversation(id, type));
        }
        return conversation;
    }

    /** Files the message under the user's conversation with the other party or group. */
    private void store(String user, EMMessage message) {
        boolean single = message.getChatType() == EMMessage.ChatType.Chat;
        String id = single && message.direct == EMMessage.Direct.RECEIVE ? message.getFrom() : message.getTo();
        EMConversation.EMConversationType type = single ? EMConversation.EMConversationType.Chat
                : message.getChatType() == EMMessage.ChatType.GroupChat ? EMConversation.EMConversationType.GroupChat
                : EMConversation.EMConversationType.ChatRoom;
        conversation(user, id, type).addMessage(message);
    }
}
