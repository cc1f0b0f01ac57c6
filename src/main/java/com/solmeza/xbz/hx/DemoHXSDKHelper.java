/*
 * Extends the chat helper with handling for contact and group events. Each invitation,
 * application, acceptance or refusal passes through saveInvite into the invite-message table. A
 * reply first looks for a matching pending application and updates its status; any other event
 * adds a new row. Each saved event then raises an unread count on an entry in the application's
 * contact map and refreshes an open NewFriendsFrag. The class also keeps a list of foreground
 * activities, which HXNotifier checks to choose between a notification and vibration alone.
 */
package com.solmeza.xbz.hx;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.GroupChangeListener;
import com.solmeza.xbz.CommunityApplication;
import com.solmeza.xbz.hx.db.InviteMessageDao;
import com.solmeza.xbz.hx.domain.InviteMessage;
import com.solmeza.xbz.hx.domain.User;
import com.solmeza.xbz.neighbor.friends.NewFriendsFrag;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的环信帮助类：记录前台页面，监听好友与群的申请、邀请并存入本地库
 */
public class DemoHXSDKHelper extends HXSDKHelper {

    /**
     * Kept newest first and without duplicates; an empty list means no activity of the app is
     * pushed as being in the foreground.
     */
    private final List<Activity> activityList = new ArrayList<>();

    @Override
    public synchronized void onInit(Context context) {
        // Must run first, because it sets appContext, which saveInvite needs to open the DAO.
        super.onInit(context);
        EMContactManager.getInstance().setContactListener(new EMContactListener() {
            @Override
            public void onContactInvited(String username, String reason) {
                saveInvite(username, reason, null, null, InviteMessage.InviteMesageStatus.BEINVITEED);
            }

            @Override
            public void onContactAgreed(String username) {
                saveInvite(username, null, null, null, InviteMessage.InviteMesageStatus.BEAGREED);
            }

            @Override
            public void onContactRefused(String username) {
                saveInvite(username, null, null, null, InviteMessage.InviteMesageStatus.BEREFUSED);
            }
        });
        EMGroupManager.getInstance().addGroupChangeListener(new GroupChangeListener() {
            @Override
            public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
                saveInvite(inviter, reason, groupId, groupName, InviteMessage.InviteMesageStatus.BEINVITEED);
            }

            @Override
            public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {
                saveInvite(applyer, reason, groupId, groupName, InviteMessage.InviteMesageStatus.BEAPPLYED);
            }

            @Override
            public void onApplicationAccept(String groupId, String groupName, String accepter) {
                saveInvite(accepter, null, groupId, groupName, InviteMessage.InviteMesageStatus.BEAGREED);
            }

            @Override
            public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
                saveInvite(decliner, reason, groupId, groupName, InviteMessage.InviteMesageStatus.BEREFUSED);
            }
        });
    }

    private void saveInvite(String from, String reason, String groupId, String groupName, InviteMessage.InviteMesageStatus status) {
        InviteMessageDao dao = new InviteMessageDao(appContext);
        // Only agreements and refusals can answer an earlier application; other statuses go
        // straight to a new row.
        if (status == InviteMessage.InviteMesageStatus.BEAGREED || status == InviteMessage.InviteMesageStatus.BEREFUSED) {
            // 对方的答复写回自己发出的申请
            for (InviteMessage apply : dao.getMessagesList()) {
                // A group reply matches on group id alone; a contact reply matches a row with no
                // group id that came from the same user.
                boolean same = groupId == null ? apply.getGroupId() == null && from.equals(apply.getFrom()) : groupId.equals(apply.getGroupId());
                // Only the first matching row still in APPLY is updated, and the method returns so
                // no new row is added. When none matches, the reply falls through and is stored as
                // its own message.
                if (same && apply.getStatus() == InviteMessage.InviteMesageStatus.APPLY) {
                    ContentValues values = new ContentValues();
                    // The status is stored as the enum's ordinal, so reordering InviteMesageStatus
                    // would change what stored rows mean.
                    values.put("status", status.ordinal());
                    dao.updateMessage(apply.getId(), values);
                    countUnread(groupId);
                    return;
                }
            }
        }
        InviteMessage msg = new InviteMessage();
        msg.setFrom(from);
        msg.setReason(reason);
        msg.setGroupId(groupId);
        msg.setGroupName(groupName);
        // Messages are stamped with the time they are received on this device.
        msg.setTime(System.currentTimeMillis());
        msg.setStatus(status);
        dao.saveMessage(msg);
        countUnread(groupId);
    }

    // 入口项的未读数，打开着的申请列表随之刷新
    private void countUnread(String groupId) {
        if (CommunityApplication.getInstance().getContactList() != null) {
            // Contact events count against the item_new_friends entry and group events against
            // item_groups; a missing entry is skipped.
            User item = CommunityApplication.getInstance().getContactList().get(groupId == null ? "item_new_friends" : "item_groups");
            if (item != null) {
                item.setUnreadMsgCount(item.getUnreadMsgCount() + 1);
            }
        }
        if (NewFriendsFrag.mInstance != null) {
            NewFriendsFrag.mInstance.openUrl();
        }
    }

    public boolean hasForegroundActivies() {
        return !activityList.isEmpty();
    }

    public void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            // An activity already in the list keeps its place instead of moving to the front.
            activityList.add(0, activity);
        }
    }

    public void popActivity(Activity activity) {
        activityList.remove(activity);
    }
}
