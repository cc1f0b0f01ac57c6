/*
 * Holds one friend or group invitation as InviteMessageDao stores it, with a plain getter and
 * setter per column.
 */
package com.solmeza.xbz.hx.domain;

import java.io.Serializable;

/**
 * 好友申请与群申请/邀请消息；groupId为null时是好友申请
 */
public class InviteMessage implements Serializable {
    /**
     * The database row id, assigned by InviteMessageDao.saveMessage after the insert; it stays 0
     * until then.
     */
    private int id;
    private String from;
    /**
     * Sort key: getMessagesList returns rows with the largest time first.
     */
    private long time;
    private String reason;
    private String groupId;
    private String groupName;
    /**
     * Persisted as the ordinal, so BEINVITEED is stored as 0 and APPLY as 6; inserting or
     * reordering constants changes what existing rows read back as.
     */
    private InviteMesageStatus status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public InviteMesageStatus getStatus() {
        return status;
    }

    public void setStatus(InviteMesageStatus status) {
        this.status = status;
    }

    /** 按序号存库，顺序不可调整 */
    public enum InviteMesageStatus {
        /** 被邀请 */
        BEINVITEED,
        /** 被拒绝 */
        BEREFUSED,
        /** 对方同意 */
        BEAGREED,
        /** 收到申请 */
        BEAPPLYED,
        /** 我同意了 */
        AGREED,
        /** 我拒绝了 */
        REFUSED,
        /** 我发出的申请 */
        APPLY
    }
}
