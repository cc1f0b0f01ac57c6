// Stand-in for the EaseMob chat SDK's contact manager: contacts and invitations kept in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Keeps contacts and pending invitations per user for the life of the JVM, and every call needs a
 * signed-in user. addContact records an invitation and tells the invitee through
 * EMChatManager.deliver, which holds the event until that user signs in. Accepting adds each user
 * to the other's set and tells the inviter, while refusing only tells. One listener serves every
 * user.
 */
public class EMContactManager {
    private static final EMContactManager INSTANCE = new EMContactManager();

    private final Map<String, Set<String>> contacts = new HashMap<>();
    /** invitee -> inviter -> reason */
    private final Map<String, Map<String, String>> invitations = new HashMap<>();
    private volatile EMContactListener listener;

    public static EMContactManager getInstance() {
        return INSTANCE;
    }

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }

    public synchronized void addContact(String username, String reason) throws EaseMobException {
        final String me = me();
        if (username == null || username.isEmpty() || username.equals(me)) {
            throw new EaseMobException("invalid contact: " + username);
        }
        invitations(username).put(me, reason);
        tell(username, l -> l.onContactInvited(me, reason));
    }

    public synchronized void deleteContact(String username) throws EaseMobException {
        String me = me();
        contacts(me).remove(username);
        contacts(username).remove(me);
    }

    public synchronized List<String> getContactUserNames() throws EaseMobException {
        return new ArrayList<>(contacts(me()));
    }

    synchronized void accept(String inviter) throws EaseMobException {
        final String me = takeInvitation(inviter);
        contacts(me).add(inviter);
        contacts(inviter).add(me);
        tell(inviter, l -> l.onContactAgreed(me));
    }

    synchronized void refuse(String inviter) throws EaseMobException {
        final String me = takeInvitation(inviter);
        tell(inviter, l -> l.onContactRefused(me));
    }

    /** Removes the signed-in user's invitation from the inviter; returns the signed-in user. */
    private String takeInvitation(String inviter) throws EaseMobException {
        String me = me();
        if (!invitations(me).containsKey(inviter)) {
            throw new EaseMobException("no invitation from " + inviter);
        }
        invitations(me).remove(inviter);
        return me;
    }

    private void tell(String user, Consumer<EMContactListener> event) {
        EMChatManager.getInstance().deliver(user, () -> {
            EMContactListener l = listener;
            if (l != null) {
                event.accept(l);
            }
        });
    }

    static String me() throws EaseMobException {
        String me = EMChatManager.getInstance().getCurrentUser();
        if (me == null) {
            throw new EaseMobException("not logged in");
        }
        return me;
    }

    Set<String> contacts(String user) {
        Set<String> set = contacts.get(user);
        if (set == null) {
            contacts.put(user, set = new LinkedHashSet<>());
        }
        return set;
    }

    Map<String, String> invitations(String user) {
        Map<String, String> map = invitations.get(user);
        if (map == null) {
            invitations.put(user, map = new LinkedHashMap<>());
        }
        return map;
    }
}
