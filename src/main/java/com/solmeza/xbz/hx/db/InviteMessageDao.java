/*
 * Stores friend and group invitation messages in the invitation table and reads them back, newest
 * first. The status enum is written as its ordinal and turned back into the enum by index on read,
 * so both directions depend on the enum's declaration order. saveMessage also writes the new row
 * id back into the message.
 */
package com.solmeza.xbz.hx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solmeza.xbz.hx.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友申请与群申请/邀请消息表
 */
public class InviteMessageDao {
    private final DbOpenHelper mHelper;

    public InviteMessageDao(Context context) {
        mHelper = new DbOpenHelper(context);
    }

    /**
     * @return 新消息的id
     */
    public Integer saveMessage(InviteMessage message) {
        ContentValues values = new ContentValues();
        values.put("username", message.getFrom());
        values.put("groupid", message.getGroupId());
        values.put("groupname", message.getGroupName());
        values.put("reason", message.getReason());
        values.put("time", message.getTime());
        // getStatus() must not be null; the ordinal is the stored integer, e.g. AGREED is stored
        // as 4.
        values.put("status", message.getStatus().ordinal());
        // insert returns the row id as a long, or -1 on failure, which then also becomes the
        // message's id.
        int id = (int) mHelper.getWritableDatabase().insert(DbOpenHelper.TABLE_INVITE, null, values);
        message.setId(id);
        return id;
    }

    /**
     * The keys of values must be column names of the invitation table; only the row with this id
     * changes.
     */
    public void updateMessage(int msgId, ContentValues values) {
        mHelper.getWritableDatabase().update(DbOpenHelper.TABLE_INVITE, values, "id = ?", new String[]{String.valueOf(msgId)});
    }

    /**
     * @return 全部消息，新的在前
     */
    public List<InviteMessage> getMessagesList() {
        List<InviteMessage> msgs = new ArrayList<>();
        Cursor cursor = mHelper.getReadableDatabase().rawQuery("SELECT * FROM " + DbOpenHelper.TABLE_INVITE + " ORDER BY time DESC", null);
        try {
            while (cursor.moveToNext()) {
                InviteMessage msg = new InviteMessage();
                msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
                msg.setFrom(cursor.getString(cursor.getColumnIndex("username")));
                msg.setGroupId(cursor.getString(cursor.getColumnIndex("groupid")));
                msg.setGroupName(cursor.getString(cursor.getColumnIndex("groupname")));
                msg.setReason(cursor.getString(cursor.getColumnIndex("reason")));
                msg.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                // A stored number outside 0 to 6 throws ArrayIndexOutOfBoundsException here.
                msg.setStatus(InviteMessage.InviteMesageStatus.values()[cursor.getInt(cursor.getColumnIndex("status"))]);
                msgs.add(msg);
            }
        } finally {
            cursor.close();
        }
        return msgs;
    }

    /**
     * Removes every row from this username, friend and group rows alike.
     */
    public void deleteMessage(String from) {
        mHelper.getWritableDatabase().delete(DbOpenHelper.TABLE_INVITE, "username = ?", new String[]{from});
    }
}
