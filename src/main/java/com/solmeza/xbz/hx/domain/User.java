/*
 * Holds a contact's username, nick and unread count.
 */
package com.solmeza.xbz.hx.domain;

/**
 * 联系人（也用于“新的朋友”“群通知”等入口项，显示未读数）
 */
public class User {
    private String username;
    private String nick;
    /**
     * Kept only in memory: UserDao saves username and nick but not this count, and FriendFrag
     * reads it for its badges.
     */
    private int unreadMsgCount;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }
}
