/*
 * Creates the local SQLite database "hx.db" at version 1 with a contact table keyed by username
 * and an invitation table whose rows get an auto-increment id; each DAO opens it through its own
 * instance.
 */
package com.solmeza.xbz.hx.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 环信本地库：联系人与好友/群申请消息
 */
class DbOpenHelper extends SQLiteOpenHelper {

    static final String TABLE_USER = "uers";
    static final String TABLE_INVITE = "new_friends_msgs";

    DbOpenHelper(Context context) {
        // The application context keeps the helper from holding on to an Activity.
        super(context.getApplicationContext(), "hx.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " (username TEXT PRIMARY KEY, nick TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_INVITE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT, "
                + "groupname TEXT, reason TEXT, status INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
