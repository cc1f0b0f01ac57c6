// Stand-in for EaseMob's server REST API, which the app's backend calls: any user's contacts and groups.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public final class EMServerApi {
    private EMServerApi() {
    }

    public static List<String> getContacts(String user) {
        EMContactManager cm = EMContactManager.getInstance();
        synchronized (cm) {
            return new ArrayList<>(cm.contacts(user));
        }
    }

    /** Makes (or, with add false, ends) the contact between two users. */
    public static void setContact(String a, String b, boolean add) {
        EMContactManager cm = EMContactManager.getInstance();
        synchronized (cm) {
            if (add) {
                cm.contacts(a).add(b);
                cm.contacts(b).add(a);
            } else {
                cm.contacts(a).remove(b);
                cm.contacts(b).remove(a);
            }
        }
    }

    /** Whether an invitation from one user to another waits for an answer. */
    public static boolean isInvited(String from, String to) {
        EMContactManager cm = EMContactManager.getInstance();
        synchronized (cm) {
            return cm.invitations(to).containsKey(from);
        }
    }

    /** A group whose joining needs the owner's approval. */
    public static void createGroup(String groupId, String name, String desc, String owner, List<String> members) {
        EMGroupManager gm = EMGroupManager.getInstance();
        synchronized (gm) {
            EMGroup group = new EMGroup(groupId, name, desc, owner, true);
            group.members.add(owner);
            group.members.addAll(members);
            gm.groups.put(groupId, group);
        }
    }

    public static List<String> getMembers(String groupId) {
        EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
        return group == null ? new ArrayList<String>() : group.getMembers();
    }

    /** Adds the users to the group; each is told of the inviter's invitation. */
    public static void addMembers(final String groupId, final String inviter, List<String> users) {
        EMGroupManager gm = EMGroupManager.getInstance();
        synchronized (gm) {
            final EMGroup group = gm.groups.get(groupId);
            for (String user : users) {
                if (group.members.add(user)) {
                    gm.tell(user, l -> l.onInvitationReceived(groupId, group.getGroupName(), inviter, null));
                }
            }
        }
    }

    public static void removeMember(String groupId, String user) {
        EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
        if (group != null) {
            group.members.remove(user);
        }
    }

    public static void deleteGroup(String groupId) {
        EMGroupManager gm = EMGroupManager.getInstance();
        synchronized (gm) {
            gm.groups.remove(groupId);
        }
    }
}
