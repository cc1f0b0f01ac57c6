// Stand-in for the EaseMob chat SDK's chat group.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EMGroup {
    private final String groupId;
    private final String groupName;
    private final String description;
    private final String owner;
    private final boolean membersOnly;
    final Set<String> members = new CopyOnWriteArraySet<>();
    /** applicant -> reason */
    final Map<String, String> applications = new HashMap<>();

    EMGroup(String groupId, String groupName, String description, String owner, boolean membersOnly) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.description = description;
        this.owner = owner;
        this.membersOnly = membersOnly;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    /** Null for a group the app's server made, whose owner this service never saw. */
    public String getOwner() {
        return owner;
    }

    /** True when joining needs the owner's approval. */
    public boolean isMembersOnly() {
        return membersOnly;
    }

    public List<String> getMembers() {
        return new ArrayList<>(members);
    }
}
