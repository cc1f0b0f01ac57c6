// Stand-in for the EaseMob chat SDK's group manager: groups, members and applications kept in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public class EMGroupManager {
    private static final EMGroupManager INSTANCE = new EMGroupManager();
    private static final AtomicLong SEQUENCE = new AtomicLong();

    final Map<String, EMGroup> groups = new LinkedHashMap<>();
    private final List<GroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    void resetSession() {
        listeners.clear();
    }

    public void addGroupChangeListener(GroupChangeListener listener) {
        listeners.add(listener);
    }

    /** Groups are kept in memory: nothing to load. */
    public void loadAllGroups() {
    }

    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public synchronized EMGroup createPublicGroup(String groupName, String desc, String[] members,
            boolean needApprovalRequired) throws EaseMobException {
        String me = EMContactManager.me();
        EMGroup group = new EMGroup(System.currentTimeMillis() + "-" + SEQUENCE.incrementAndGet(), groupName, desc, me,
                needApprovalRequired);
        group.members.add(me);
        Collections.addAll(group.members, members);
        groups.put(group.getGroupId(), group);
        return group;
    }

    public synchronized void joinGroup(String groupId) throws EaseMobException {
        EMGroup group = known(groupId);
        if (group.isMembersOnly()) {
            throw new EaseMobException("group " + groupId + " needs approval: apply to join");
        }
        group.members.add(EMContactManager.me());
    }

    public synchronized void applyJoinToGroup(String groupId, String reason) throws EaseMobException {
        final String me = EMContactManager.me();
        final EMGroup group = group(groupId);
        if (group.members.contains(me)) {
            return;
        }
        group.applications.put(me, reason);
        if (group.getOwner() != null) {
            tell(group.getOwner(), l -> l.onApplicationReceived(groupId, group.getGroupName(), me, reason));
        }
    }

    /** The owner may add anyone, so a missing application is no error. */
    public synchronized void acceptApplication(String username, String groupId) throws EaseMobException {
        final String me = EMContactManager.me();
        final EMGroup group = group(groupId);
        group.applications.remove(username);
        group.members.add(username);
        tell(username, l -> l.onApplicationAccept(groupId, group.getGroupName(), me));
    }

    public synchronized void declineApplication(String username, String groupId, String reason)
            throws EaseMobException {
        final String me = EMContactManager.me();
        final EMGroup group = group(groupId);
        group.applications.remove(username);
        tell(username, l -> l.onApplicationDeclined(groupId, group.getGroupName(), me, reason));
    }

    /** Invited users join at once and are told so. */
    public synchronized void inviteUser(String groupId, String[] usernames, String reason) throws EaseMobException {
        final String me = EMContactManager.me();
        final EMGroup group = group(groupId);
        for (String username : usernames) {
            group.members.add(username);
            tell(username, l -> l.onInvitationReceived(groupId, group.getGroupName(), me, reason));
        }
    }

    public synchronized void exitFromGroup(String groupId) throws EaseMobException {
        known(groupId).members.remove(EMContactManager.me());
    }

    /** Dissolves the group; only its owner may. */
    public synchronized void exitAndDeleteGroup(String groupId) throws EaseMobException {
        EMGroup group = known(groupId);
        if (group.getOwner() != null && !group.getOwner().equals(EMContactManager.me())) {
            throw new EaseMobException("only the owner may dissolve group " + groupId);
        }
        groups.remove(groupId);
    }

    private EMGroup known(String groupId) throws EaseMobException {
        EMGroup group = groups.get(groupId);
        if (group == null) {
            throw new EaseMobException("group not found: " + groupId);
        }
        return group;
    }

    /** Groups made by the app's server are new here: they are added on first use, owner unknown. */
    private EMGroup group(String groupId) {
        EMGroup group = groups.get(groupId);
        if (group == null) {
            groups.put(groupId, group = new EMGroup(groupId, groupId, null, null, true));
        }
        return group;
    }

    void tell(String user, Consumer<GroupChangeListener> event) {
        EMChatManager.getInstance().deliver(user, () -> {
            for (GroupChangeListener listener : listeners) {
                event.accept(listener);
            }
        });
    }
}
