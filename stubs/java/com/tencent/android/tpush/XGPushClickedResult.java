// Stand-in for the Tencent XG push SDK's notification-click result (no notifications are shown).
package com.tencent.android.tpush;

/**
 * Nothing sets these fields, so every getter gives null or zero, unlike the SDK's result.
 */
public class XGPushClickedResult {
    public static final int NOTIFACTION_CLICKED_TYPE = 0;

    private String title;
    private String content;
    private String customContent;
    private String activityName;
    private int actionType;
    private long msgId;
    private int notificationActionType;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public String getActivityName() {
        return activityName;
    }

    public int getActionType() {
        return actionType;
    }

    public long getMsgId() {
        return msgId;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }
}
